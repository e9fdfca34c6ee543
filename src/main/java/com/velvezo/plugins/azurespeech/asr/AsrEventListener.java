/*
 * Adapts Azure Speech SDK event callbacks to static AsrSession handlers. It passes on the stop
 * signal and session it was built with, plus the sender and the event arguments.
 */
package com.velvezo.plugins.azurespeech.asr;

import com.microsoft.cognitiveservices.speech.SessionEventArgs;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;
import com.microsoft.cognitiveservices.speech.util.EventHandler;

public final class AsrEventListener implements EventHandler {
   public final int id;
   public final RecognitionStopSignal signal;
   public final AzureAsrManager.AsrSession session;

   public AsrEventListener(RecognitionStopSignal signal, AzureAsrManager.AsrSession session, int id) {
      this.id = id;
      this.signal = signal;
      this.session = session;
   }

   @Override
   public final void onEvent(Object sender, Object eventArgs) {
      // Id 0 treats the event as session-stopped and needs SessionEventArgs. Every other id treats
      // it as a recognition cancel and needs SpeechRecognitionCanceledEventArgs, so the listener
      // must be registered on the matching event.
      switch(this.id) {
      case 0:
         AzureAsrManager.AsrSession.onSessionStopped(this.signal, this.session, sender, (SessionEventArgs)eventArgs);
         return;
      default:
         AzureAsrManager.AsrSession.onRecognitionCanceled(this.signal, this.session, sender, (SpeechRecognitionCanceledEventArgs)eventArgs);
      }
   }
}
