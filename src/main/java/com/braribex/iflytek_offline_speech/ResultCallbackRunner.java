/*
 * Wraps a pending reply as a Runnable: run passes the stored Result and value to one of three
 * static handlers chosen by caseIndex and returns nothing.
 */
package com.braribex.iflytek_offline_speech;

import com.example.spark_chain.SparkChainPlugin;
import com.selrinor.record.RecordManager;

import io.flutter.plugin.common.MethodChannel;

// Delivers a success value to a result; the receiving handler is selected by caseIndex.
public final class ResultCallbackRunner implements Runnable {
   public final int caseIndex;
   /**
    * Held as given and never checked for null here; each handler receives it unchanged.
    */
   public final MethodChannel.Result result;
   public final Object value;

   public ResultCallbackRunner(MethodChannel.Result result, Object value, int caseIndex) {
      super();
      this.caseIndex = caseIndex;
      this.result = result;
      this.value = value;
   }

   @Override
   public final void run() {
      // Cases 0 to 2 are matched exactly; any other caseIndex, negatives included, does nothing.
      switch (this.caseIndex) {
         case 0: {
            IflytekOfflineSpeechPlugin.replySuccess(this.result, this.value);
            return;
         }
         case 1: {
            RecordManager.PcmSoundPlugin.replySuccess(this.result, this.value);
            return;
         }
         case 2: {
            SparkChainPlugin.sendAsyncSuccess(this.result, this.value);
            return;
         }
      }
   }
}
