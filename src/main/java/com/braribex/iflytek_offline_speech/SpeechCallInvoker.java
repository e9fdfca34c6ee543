/*
 * Turns one of twelve IflytekOfflineSpeechPlugin methods into a deferred Function0 bound to a
 * single plugin and MethodCall; invoke passes both to the static method picked by caseIndex and
 * returns its result unchanged. Because caseIndex and both references are final, an instance
 * repeats the same call on the same arguments each time it is invoked.
 */
package com.braribex.iflytek_offline_speech;

import io.flutter.plugin.common.MethodCall;

import kotlin.jvm.functions.Function0;

// Shared callback whose plugin method is selected by caseIndex.
public final class SpeechCallInvoker implements Function0 {
   public final int caseIndex;
   public final IflytekOfflineSpeechPlugin plugin;
   /**
    * The incoming call is stored as received and every branch gets this same object, so its
    * arguments are read only when invoke runs.
    */
   public final MethodCall call;

   public SpeechCallInvoker(IflytekOfflineSpeechPlugin plugin, MethodCall call, int caseIndex) {
      super();
      this.caseIndex = caseIndex;
      this.plugin = plugin;
      this.call = call;
   }

   @Override
   public final Object invoke() {
      switch (this.caseIndex) {
         case 0: {
            return IflytekOfflineSpeechPlugin.invokeAsrStart(this.plugin, this.call);
         }
         case 1: {
            return IflytekOfflineSpeechPlugin.invokeAsrWrite(this.plugin, this.call);
         }
         case 2: {
            return IflytekOfflineSpeechPlugin.invokeAsrCommit(this.plugin, this.call);
         }
         case 3: {
            return IflytekOfflineSpeechPlugin.invokeAsrStop(this.plugin, this.call);
         }
         case 4: {
            return IflytekOfflineSpeechPlugin.invokeAsrDispose(this.plugin, this.call);
         }
         case 5: {
            return IflytekOfflineSpeechPlugin.invokeInitialize(this.plugin, this.call);
         }
         case 6: {
            return IflytekOfflineSpeechPlugin.invokeTranslate(this.plugin, this.call);
         }
         case 7: {
            return IflytekOfflineSpeechPlugin.invokeTtsStart(this.plugin, this.call);
         }
         case 8: {
            return IflytekOfflineSpeechPlugin.invokeTtsStop(this.plugin, this.call);
         }
         case 9: {
            return IflytekOfflineSpeechPlugin.invokePrepareResources(this.plugin, this.call);
         }
         case 10: {
            return IflytekOfflineSpeechPlugin.invokeCheckResources(this.plugin, this.call);
         }
         // Reached for every caseIndex outside 0 to 10, negatives included; for example 11 or -1
         // both call invokeAsrInit.
         default: {
            return IflytekOfflineSpeechPlugin.invokeAsrInit(this.plugin, this.call);
         }
      }
   }
}
