/*
 * Stand-in for the iFlytek AIKit SDK's AiHelper (served by no registry; its engines are native
 * libraries with their own models). It keeps the SDK's call shape and answers through the
 * listeners the caller registers, synchronously on the calling thread, with results computed from
 * the input: audio is "recognised" as its length and loudness, text is "translated" by tagging it
 * with the route type, and speech is synthesised as a 16-bit 24 kHz tone whose length follows the
 * text and whose pitch and volume follow the start parameters. Credentials are taken as given.
 */
package com.iflytek.aikit.core;

import android.content.Context;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AiHelper {
  /** Returned when an ability is used before initEntry authorised the SDK. */
  public static final int ERROR_NOT_AUTHORISED = 18300;
  /** Returned when an ability is started before its engine was initialised. */
  public static final int ERROR_ENGINE_NOT_INIT = 18301;
  /** Returned when a handle is used after end. */
  public static final int ERROR_HANDLE_ENDED = 18302;
  /** Returned when an engine resource directory does not exist. */
  public static final int ERROR_RESOURCE = 18303;

  private static final AiHelper INSTANCE = new AiHelper();
  private static final int TTS_RATE = 24000;

  private final Map<String, String> config = new HashMap<>();
  private final List<CoreListener> coreListeners = new ArrayList<>();
  private final Map<String, AiListener> listeners = new HashMap<>();
  private final Set<String> engines = Collections.synchronizedSet(new HashSet<>());
  private volatile boolean authorised;
  private int nextHandle = 1;

  public static AiHelper getInst() {
    return INSTANCE;
  }

  public void setConfig(String key, String value) {
    config.put(key, value);
  }

  public synchronized void registerListener(CoreListener listener) {
    if (!coreListeners.contains(listener)) coreListeners.add(listener);
  }

  public synchronized void registerListener(String ability, AiListener listener) {
    listeners.put(ability, listener);
  }

  public int initEntry(Context context, BaseLibrary.Params params) {
    boolean given = !isBlank(params.appId) && !isBlank(params.apiKey) && !isBlank(params.apiSecret);
    if (given && params.workDir != null) new File(params.workDir).mkdirs();
    authorised = given;
    int code = given ? 0 : ERROR_NOT_AUTHORISED;
    for (CoreListener listener : new ArrayList<>(coreListeners)) listener.onAuthStateChange(ErrType.AUTH, code);
    return code;
  }

  public int unInit() {
    authorised = false;
    engines.clear();
    return 0;
  }

  public int engineInitNoParams(String ability) {
    return engineInit(ability, AiRequest.builder().build());
  }

  public int engineInit(String ability, AiRequest request) {
    if (!authorised) return ERROR_NOT_AUTHORISED;
    Object dir = request.params.get("res_dir");
    if (dir != null && !new File(dir.toString()).isDirectory()) return ERROR_RESOURCE;
    engines.add(ability);
    return 0;
  }

  public int engineUnInit(String ability) {
    engines.remove(ability);
    return 0;
  }

  public synchronized AiHandle start(String ability, AiRequest request, Object usrContext) {
    int code = engines.contains(ability) ? 0 : ERROR_ENGINE_NOT_INIT;
    return new AiHandle(code, nextHandle++, ability, request.params, usrContext);
  }

  public int write(AiRequest request, AiHandle handle) {
    return write(request, handle, handle.usrContext);
  }

  public int write(AiRequest request, AiHandle handle, Object usrContext) {
    if (handle.ended) return ERROR_HANDLE_ENDED;
    if (handle.getCode() != 0) return handle.getCode();
    for (AiRequest.Payload payload : request.payloads) {
      if (payload instanceof AiAudio) {
        if (payload.status != AiStatus.END) handle.audio.write(payload.data, 0, payload.data.length);
        handle.unread += payload.data.length;
        if (payload.status == AiStatus.END) handle.finished = true;
      } else if (handle.params.containsKey("vcn")) {
        synthesise(handle, new String(payload.data, StandardCharsets.UTF_8), usrContext);
      } else {
        translate(handle, new String(payload.data, StandardCharsets.UTF_8), usrContext);
      }
    }
    return 0;
  }

  /** Hands the recognition of the audio written so far to the listener. */
  public int read(String ability, AiHandle handle) {
    if (handle.ended) return ERROR_HANDLE_ENDED;
    if (handle.unread == 0) return 0;
    handle.unread = 0;
    byte[] text = describeAudio(handle.audio.toByteArray()).getBytes(StandardCharsets.UTF_8);
    List<AiResponse> out = new ArrayList<>();
    out.add(new AiResponse("pgs", text, AiResponse.DataType.TEXT, DataStatus.CONTINUE.getValue()));
    if (handle.finished) out.add(new AiResponse("plain", text, AiResponse.DataType.TEXT, DataStatus.ONCE.getValue()));
    listener(handle).onResult(handle.getId(), out, handle.usrContext);
    return 0;
  }

  public int end(AiHandle handle) {
    if (handle == null || handle.ended) return 0;
    handle.ended = true;
    AiListener listener = listener(handle);
    if (listener != null) {
      listener.onEvent(handle.getId(), AeeEvent.AEE_EVENT_END.getValue(), new ArrayList<>(), handle.usrContext);
    }
    return 0;
  }

  private AiListener listener(AiHandle handle) {
    synchronized (this) {
      return listeners.get(handle.ability);
    }
  }

  /** 16-bit 16 kHz mono PCM is described by its length and its loudness. */
  private static String describeAudio(byte[] pcm) {
    int samples = pcm.length / 2;
    double sum = 0;
    for (int i = 0; i + 1 < pcm.length; i += 2) {
      short sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
      sum += (double) sample * sample;
    }
    long rms = samples == 0 ? 0 : Math.round(Math.sqrt(sum / samples));
    return (samples / 16) + " ms of audio, loudness " + rms;
  }

  private void translate(AiHandle handle, String text, Object usrContext) {
    Object type = handle.params.get("translateType");
    byte[] out = ((type == null ? "" : type + ": ") + text).getBytes(StandardCharsets.UTF_8);
    List<AiResponse> result = new ArrayList<>();
    result.add(new AiResponse("trans_result", out, AiResponse.DataType.TEXT, DataStatus.ONCE.getValue()));
    AiListener listener = listener(handle);
    listener.onResult(handle.getId(), result, usrContext);
    listener.onEvent(handle.getId(), AeeEvent.AEE_EVENT_END.getValue(), new ArrayList<>(), usrContext);
  }

  private void synthesise(AiHandle handle, String text, Object usrContext) {
    int pitch = number(handle.params.get("pitch"), 50);
    int volume = number(handle.params.get("volume"), 50);
    int speed = Math.max(1, number(handle.params.get("speed"), 50));
    int samples = text.codePointCount(0, text.length()) * TTS_RATE * 8 / 100 * 50 / speed;
    double frequency = 200 + pitch * 4;
    double amplitude = 32767.0 * Math.min(100, volume) / 100;
    AiListener listener = listener(handle);
    int chunk = TTS_RATE / 10;
    for (int start = 0; start < samples; start += chunk) {
      int count = Math.min(chunk, samples - start);
      byte[] pcm = new byte[count * 2];
      for (int i = 0; i < count; i++) {
        short value = (short) (amplitude * Math.sin(2 * Math.PI * frequency * (start + i) / TTS_RATE));
        pcm[2 * i] = (byte) value;
        pcm[2 * i + 1] = (byte) (value >> 8);
      }
      int status = start + count >= samples ? DataStatus.END.getValue() : DataStatus.CONTINUE.getValue();
      List<AiResponse> out = new ArrayList<>();
      out.add(new AiResponse("audio", pcm, AiResponse.DataType.AUDIO, status));
      listener.onResult(handle.getId(), out, usrContext);
    }
    listener.onEvent(handle.getId(), AeeEvent.AEE_EVENT_END.getValue(), new ArrayList<>(), usrContext);
  }

  private static int number(Object value, int fallback) {
    return value instanceof Number ? ((Number) value).intValue() : fallback;
  }

  private static boolean isBlank(String value) {
    return value == null || value.trim().isEmpty();
  }
}
