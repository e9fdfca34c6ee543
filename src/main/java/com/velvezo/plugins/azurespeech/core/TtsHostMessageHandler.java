/*
 * Forwards a Flutter channel message and its reply callback to one static handler of the TTS host
 * API companion. The handler is picked by the id given at construction, so one class serves every
 * TTS operation.
 */
package com.velvezo.plugins.azurespeech.core;

import io.flutter.plugin.common.BasicMessageChannel;

public final class TtsHostMessageHandler implements BasicMessageChannel.MessageHandler {
   public final int id;
   public final AzureSpeechAsrTtsHostApi api;

   public TtsHostMessageHandler(AzureSpeechAsrTtsHostApi api, int id) {
      this.id = id;
      this.api = api;
   }

   @Override
   public final void onMessage(Object message, BasicMessageChannel.Reply reply) {
      // Ids 0 to 6 select initialize, the text-stream support check, start, text-stream start,
      // chunk write, text-stream end and stop, and any other id disposes. The called handler, not
      // this switch, must answer through reply.
      switch(this.id) {
      case 0:
         AzureSpeechAsrTtsHostApi.Companion.handleInitialize(this.api, message, reply);
         return;
      case 1:
         AzureSpeechAsrTtsHostApi.Companion.handleIsTextStreamSupported(this.api, message, reply);
         return;
      case 2:
         AzureSpeechAsrTtsHostApi.Companion.handleStart(this.api, message, reply);
         return;
      case 3:
         AzureSpeechAsrTtsHostApi.Companion.handleStartTextStream(this.api, message, reply);
         return;
      case 4:
         AzureSpeechAsrTtsHostApi.Companion.handleWriteTextChunk(this.api, message, reply);
         return;
      case 5:
         AzureSpeechAsrTtsHostApi.Companion.handleEndTextStream(this.api, message, reply);
         return;
      case 6:
         AzureSpeechAsrTtsHostApi.Companion.handleStop(this.api, message, reply);
         return;
      default:
         AzureSpeechAsrTtsHostApi.Companion.handleDispose(this.api, message, reply);
      }
   }
}
