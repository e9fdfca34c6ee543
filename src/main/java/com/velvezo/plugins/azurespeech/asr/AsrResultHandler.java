/*
 * Passes a kotlin Result to one of two static AsrSession handlers: id 0 goes to
 * handleSendResultResult and any other id to handleSendErrorResult. It holds no session, only the
 * id.
 */
package com.velvezo.plugins.azurespeech.asr;

import kotlin.Result;
import kotlin.jvm.functions.Function1;

public final class AsrResultHandler implements Function1 {
   public final int id;

   public AsrResultHandler(int id) {
      this.id = id;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.id) {
      case 0:
         return AzureAsrManager.AsrSession.handleSendResultResult((Result)value);
      default:
         return AzureAsrManager.AsrSession.handleSendErrorResult((Result)value);
      }
   }
}
