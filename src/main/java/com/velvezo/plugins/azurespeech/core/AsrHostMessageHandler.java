/*
 * Forwards each incoming Flutter channel message, with its reply callback and unchanged, to a
 * static handler on the ASR host API companion. Each instance serves the one operation fixed by
 * its id.
 */
package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;

// Routes a channel message to the host API handler chosen by id
public final class AsrHostMessageHandler implements BasicMessageChannel.MessageHandler {
   public final int id;
   public final AzureSpeechAsrAsrHostApi api;

   public AsrHostMessageHandler(AzureSpeechAsrAsrHostApi api, int id) {
      this.id = id;
      this.api = api;
   }

   @Override
   public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
      // Ids 0 to 4 cover initialize, start, write audio, commit and stop, and any other id runs
      // dispose. Nothing is returned here, so sending the reply is left to the called handler.
      switch(this.id) {
      case 0:
         AzureSpeechAsrAsrHostApi.Companion.handleInitialize(this.api, message, reply);
         return;
      case 1:
         AzureSpeechAsrAsrHostApi.Companion.handleStart(this.api, message, reply);
         return;
      case 2:
         AzureSpeechAsrAsrHostApi.Companion.handleWriteAudio(this.api, message, reply);
         return;
      case 3:
         AzureSpeechAsrAsrHostApi.Companion.handleCommit(this.api, message, reply);
         return;
      case 4:
         AzureSpeechAsrAsrHostApi.Companion.handleStop(this.api, message, reply);
         return;
      default:
         AzureSpeechAsrAsrHostApi.Companion.handleDispose(this.api, message, reply);
      }
   }
}
