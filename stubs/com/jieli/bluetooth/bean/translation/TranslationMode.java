/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a translation mode: mode, audio type, channels, sample rate, recording strategy. */
package com.jieli.bluetooth.bean.translation;

public class TranslationMode {
    private final int mode;
    private final int audioType;
    private final int channel;
    private final int sampleRate;
    private int recordingStrategy;

    public TranslationMode(int mode, int audioType, int channel, int sampleRate) {
        this.mode = mode;
        this.audioType = audioType;
        this.channel = channel;
        this.sampleRate = sampleRate;
    }

    public int getMode() { return mode; }
    public int getAudioType() { return audioType; }
    public int getChannel() { return channel; }
    public int getSampleRate() { return sampleRate; }
    public int getRecordingStrategy() { return recordingStrategy; }

    public TranslationMode setRecordingStrategy(int strategy) {
        this.recordingStrategy = strategy;
        return this;
    }

    @Override
    public String toString() {
        return "TranslationMode{mode=" + mode + ", audioType=" + audioType + ", channel=" + channel + ", sampleRate=" + sampleRate + "}";
    }
}
