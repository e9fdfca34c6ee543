/*
 * Exposes one of ten argument-free AsrSession operations as a Function0. The operation is selected
 * by the id fixed at construction, and invoke returns whatever that operation returns.
 */
package com.velvezo.plugins.azurespeech.asr;

import kotlin.jvm.functions.Function0;

// Invokes one of several session actions, chosen by id
public final class AsrSessionSupplier implements Function0 {
   public final int id;
   public final AzureAsrManager.AsrSession session;

   public AsrSessionSupplier(AzureAsrManager.AsrSession session, int id) {
      this.id = id;
      this.session = session;
   }

   @Override
   public final Object invoke() {
      // Ids 0 to 8 each map to one method. Every other id, negative ones included, falls through
      // to restartAfterRecognized, so an unlisted id does not throw but runs the restart.
      switch(this.id) {
      case 0:
         return AzureAsrManager.AsrSession.stopSession(this.session);
      case 1:
         return AzureAsrManager.AsrSession.runCommit(this.session);
      case 2:
         return AzureAsrManager.AsrSession.closeAudioStreamOnCommit(this.session);
      case 3:
         return AzureAsrManager.AsrSession.closeAudioStreamOnStop(this.session);
      case 4:
         return AzureAsrManager.AsrSession.closeSpeechRecognizer(this.session);
      case 5:
         return AzureAsrManager.AsrSession.closeAutoDetectConfig(this.session);
      case 6:
         return AzureAsrManager.AsrSession.closeAudioConfig(this.session);
      case 7:
         return AzureAsrManager.AsrSession.closeSpeechConfig(this.session);
      case 8:
         return AzureAsrManager.AsrSession.retryAfterDelay(this.session);
      default:
         return AzureAsrManager.AsrSession.restartAfterRecognized(this.session);
      }
   }
}
