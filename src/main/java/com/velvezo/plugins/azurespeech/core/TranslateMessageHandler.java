/*
 * Forwards a Flutter channel message and its reply to a TranslateHostApi companion handler chosen
 * by id: 0 initializes, 1 translates and any other id disposes. Replying is up to that handler.
 */
package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;

public final class TranslateMessageHandler implements BasicMessageChannel.MessageHandler {
   public final int id;
   public final TranslateHostApi api;

   public TranslateMessageHandler(TranslateHostApi api, int id) {
      this.id = id;
      this.api = api;
   }

   @Override
   public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
      switch(this.id) {
      case 0:
         TranslateHostApi.Companion.handleInitialize(this.api, message, reply);
         return;
      case 1:
         TranslateHostApi.Companion.handleTranslate(this.api, message, reply);
         return;
      default:
         TranslateHostApi.Companion.handleDispose(this.api, message, reply);
      }
   }
}
