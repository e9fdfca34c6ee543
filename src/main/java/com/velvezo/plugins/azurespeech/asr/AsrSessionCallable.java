/*
 * Binds an AsrSession and one argument into a Function0. When invoked, it runs session creation
 * and start, a session start, or an audio write, chosen by id.
 */
package com.velvezo.plugins.azurespeech.asr;

import com.velvezo.plugins.azurespeech.core.AudioData;
import com.velvezo.plugins.azurespeech.core.AzureSpeechAsrConfig;

import kotlin.jvm.functions.Function0;

public final class AsrSessionCallable implements Function0 {
   public final int id;
   public final Object argument;
   public final AzureAsrManager.AsrSession session;

   public AsrSessionCallable(AzureAsrManager.AsrSession session, Object argument, int id) {
      this.id = id;
      this.session = session;
      this.argument = argument;
   }

   @Override
   public final Object invoke() {
      // Ids 0 and 1 expect an AzureSpeechAsrConfig argument and any other id an AudioData. Any
      // other type fails the cast with ClassCastException.
      switch(this.id) {
      case 0:
         return AzureAsrManager.AsrSession.runCreateAndStart(this.session, (AzureSpeechAsrConfig)this.argument);
      case 1:
         return AzureAsrManager.AsrSession.startSession(this.session, (AzureSpeechAsrConfig)this.argument);
      default:
         return AzureAsrManager.AsrSession.writeAudio(this.session, (AudioData)this.argument);
      }
   }
}
