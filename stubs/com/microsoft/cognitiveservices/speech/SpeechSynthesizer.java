// Stand-in for the Azure Speech SDK (served by no registry here). No cloud service is reached:
// text is "spoken" as 16-bit 16 kHz PCM, a 440 Hz tone of 80 ms per character, written to the
// output stream in 100 ms chunks on the calling thread. A blank key or region cancels with an
// error.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class SpeechSynthesizer implements AutoCloseable {
  private static final int RATE = 16000;
  public final EventHandlerImpl<SpeechSynthesisEventArgs> SynthesisCanceled = new EventHandlerImpl<>();
  private final SpeechConfig speechConfig;
  private final AudioConfig audioConfig;
  private long spokenSamples;

  public SpeechSynthesizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
    this.speechConfig = speechConfig;
    this.audioConfig = audioConfig;
  }

  public Future<SpeechSynthesisResult> SpeakTextAsync(String text) {
    SpeechSynthesisResult refused = refusal();
    if (refused != null) return CompletableFuture.completedFuture(refused);
    speak(text);
    return CompletableFuture.completedFuture(new SpeechSynthesisResult(ResultReason.SynthesizingAudioCompleted, null));
  }

  public Future<SpeechSynthesisResult> StartSpeakingRequestAsync(SpeechSynthesisRequest request) {
    SpeechSynthesisResult refused = refusal();
    if (refused != null) return CompletableFuture.completedFuture(refused);
    request.speaker = this::speak;
    return request.result;
  }

  public Future<Void> StopSpeakingAsync() {
    return CompletableFuture.completedFuture(null);
  }

  private SpeechSynthesisResult refusal() {
    if (speechConfig.signedIn) return null;
    SpeechSynthesisResult result = new SpeechSynthesisResult(ResultReason.Canceled,
        "Authentication error: the subscription key or region is missing");
    SynthesisCanceled.fireEvent(this, new SpeechSynthesisEventArgs(result));
    return result;
  }

  private void speak(String text) {
    int samples = text.length() * RATE * 80 / 1000;
    for (int chunkStart = 0; chunkStart < samples; chunkStart += RATE / 10) {
      byte[] pcm = new byte[2 * Math.min(RATE / 10, samples - chunkStart)];
      for (int i = 0; i < pcm.length / 2; i++, spokenSamples++) {
        short value = (short) (8000 * Math.sin(2 * Math.PI * 440 * spokenSamples / RATE));
        pcm[2 * i] = (byte) value;
        pcm[2 * i + 1] = (byte) (value >> 8);
      }
      audioConfig.output.write(pcm);
    }
  }

  @Override
  public void close() {
  }
}
