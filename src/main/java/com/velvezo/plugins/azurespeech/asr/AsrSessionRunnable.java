/*
 * Wraps one of three AsrSession calls as a Runnable, so a session step and its stored argument can
 * be handed to anything that takes a Runnable and run later.
 */
package com.velvezo.plugins.azurespeech.asr;

import com.velvezo.plugins.azurespeech.core.AsrResult;

import kotlin.jvm.functions.Function0;

// Runs one of several session callbacks, chosen by id
public final class AsrSessionRunnable implements Runnable {
   public final int id;
   public final Object argument;
   public final AzureAsrManager.AsrSession session;

   public AsrSessionRunnable(AzureAsrManager.AsrSession session, Object argument, int id) {
      this.id = id;
      this.session = session;
      this.argument = argument;
   }

   @Override
   public final void run() {
      // The argument's type must match the id: a String for 0, a Function0 for 1, and an AsrResult
      // for any other id. A mismatch throws ClassCastException when run.
      switch(this.id) {
      case 0:
         AzureAsrManager.AsrSession.notifyError(this.session, (String)this.argument);
         return;
      case 1:
         AzureAsrManager.AsrSession.executeBlock(this.session, (Function0)this.argument);
         return;
      default:
         AzureAsrManager.AsrSession.notifyResult(this.session, (AsrResult)this.argument);
      }
   }
}
