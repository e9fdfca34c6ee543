/*
 * Wraps an error reply as a Runnable: run passes the stored Result and Exception to one of five
 * static handlers chosen by caseIndex, spread over this plugin, RecordManager.PcmSoundPlugin and
 * SparkChainPlugin. The fields are final, so the same pair is
 * delivered each time run is called.
 */
package com.braribex.iflytek_offline_speech;

import com.example.spark_chain.SparkChainPlugin;
import com.selrinor.record.RecordManager;

import io.flutter.plugin.common.MethodChannel;

// Delivers an exception to a result; the receiving handler is selected by caseIndex.
public final class ExceptionResultRunner implements Runnable {
   public final int caseIndex;
   public final MethodChannel.Result result;
   /**
    * Typed as Exception, so only Exception subclasses, not other Throwables such as Errors, can be
    * passed through.
    */
   public final Exception exception;

   public ExceptionResultRunner(MethodChannel.Result result, Exception exception, int caseIndex) {
      super();
      this.caseIndex = caseIndex;
      this.result = result;
      this.exception = exception;
   }

   @Override
   public final void run() {
      switch (this.caseIndex) {
         case 0: {
            IflytekOfflineSpeechPlugin.replyError(this.result, this.exception);
            return;
         }
         case 2: {
            RecordManager.PcmSoundPlugin.replyAsyncError(this.result, this.exception);
            return;
         }
         case 3: {
            RecordManager.PcmSoundPlugin.replyAsyncErrorWithResult(this.result, this.exception);
            return;
         }
         case 4: {
            SparkChainPlugin.sendAsyncError(this.result, this.exception);
            return;
         }
         // Covers every caseIndex outside 0 to 4, negatives included, calling sendAsyncErrorVoid.
         default: {
            SparkChainPlugin.sendAsyncErrorVoid(this.result, this.exception);
            return;
         }
      }
   }
}
