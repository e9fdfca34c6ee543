// Stand-in for the Azure Speech SDK (served by no registry here). No cloud service is reached:
// the pushed 16-bit PCM is "recognised" as its length and loudness ("1000 ms of audio, loudness
// 812"), growing with each chunk (recognizing) and final at the end of the stream or on stop
// (recognized), in the given language or the first candidate. Events fire on the pushing thread.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;
import com.microsoft.cognitiveservices.speech.util.EventHandlerImpl;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class SpeechRecognizer implements AutoCloseable {
  public final EventHandlerImpl<SpeechRecognitionEventArgs> recognizing = new EventHandlerImpl<>();
  public final EventHandlerImpl<SpeechRecognitionEventArgs> recognized = new EventHandlerImpl<>();
  public final EventHandlerImpl<SessionEventArgs> sessionStopped = new EventHandlerImpl<>();
  public final EventHandlerImpl<SpeechRecognitionCanceledEventArgs> canceled = new EventHandlerImpl<>();
  private final SpeechConfig speechConfig;
  private final AudioConfig audioConfig;
  private final String language;
  private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
  private boolean running;

  public SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig) {
    this(speechConfig, audioConfig, speechConfig.recognitionLanguage);
  }

  public SpeechRecognizer(SpeechConfig speechConfig, AutoDetectSourceLanguageConfig autoDetect, AudioConfig audioConfig) {
    this(speechConfig, audioConfig, autoDetect.languages.get(0));
  }

  private SpeechRecognizer(SpeechConfig speechConfig, AudioConfig audioConfig, String language) {
    this.speechConfig = speechConfig;
    this.audioConfig = audioConfig;
    this.language = language;
  }

  public synchronized Future<Void> startContinuousRecognitionAsync() {
    // Here the refusal's events fire before the future is returned, whereas the SDK raises them
    // later on its own threads.
    if (!speechConfig.signedIn) {
      canceled.fireEvent(this, new SpeechRecognitionCanceledEventArgs(CancellationReason.Error,
          "Authentication error: the subscription key or region is missing"));
      sessionStopped.fireEvent(this, new SessionEventArgs());
    } else {
      running = true;
      audioConfig.input.setReader(this::hear);
    }
    return CompletableFuture.completedFuture(null);
  }

  public synchronized Future<Void> stopContinuousRecognitionAsync() {
    if (running) end(false);
    return CompletableFuture.completedFuture(null);
  }

  private synchronized void hear(byte[] chunk) {
    if (!running) return;
    if (chunk == null) {
      end(true);
      return;
    }
    heard.write(chunk, 0, chunk.length);
    recognizing.fireEvent(this, new SpeechRecognitionEventArgs(
        new SpeechRecognitionResult(ResultReason.RecognizingSpeech, describe(), language)));
  }

  private void end(boolean endOfStream) {
    running = false;
    if (heard.size() > 0) {
      recognized.fireEvent(this, new SpeechRecognitionEventArgs(
          new SpeechRecognitionResult(ResultReason.RecognizedSpeech, describe(), language)));
      heard.reset();
    }
    if (endOfStream) canceled.fireEvent(this, new SpeechRecognitionCanceledEventArgs(CancellationReason.EndOfStream, null));
    sessionStopped.fireEvent(this, new SessionEventArgs());
  }

  private String describe() {
    byte[] pcm = heard.toByteArray();
    int samples = pcm.length / 2;
    double sum = 0;
    for (int i = 0; i + 1 < pcm.length; i += 2) {
      short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
      sum += (double) sample * sample;
    }
    long rms = samples == 0 ? 0 : Math.round(Math.sqrt(sum / samples));
    // Only the format's rate is read; the bytes are taken as 16-bit mono whatever the format says,
    // unlike the SDK, which follows it: 32000 bytes at 16000 Hz give 16000 samples and "1000 ms".
    return (samples * 1000L / audioConfig.input.format.samplesPerSecond) + " ms of audio, loudness " + rms;
  }

  @Override
  public synchronized void close() {
    running = false;
    audioConfig.input.setReader(null);
  }
}
