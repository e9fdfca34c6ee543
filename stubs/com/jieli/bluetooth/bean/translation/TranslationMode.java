/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a translation mode: mode, audio type, channels, sample rate, recording strategy. On the
 * wire it is mode, audio type and channels (a byte each), the sample rate (4 bytes, big-endian) and
 * the recording strategy (a byte). */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;
import com.jieli.bluetooth.interfaces.IDataOp;
import java.nio.ByteBuffer;

public class TranslationMode implements IDataOp, Parcelable {
    private int mode;
    private int audioType;
    private int channel;
    private int sampleRate;
    private int recordingStrategy;

    public TranslationMode(int mode, int audioType, int channel, int sampleRate) {
        this.mode = mode;
        this.audioType = audioType;
        this.channel = channel;
        this.sampleRate = sampleRate;
    }

    public TranslationMode(byte[] data) {
        parseData(data);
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
    public int parseData(byte[] data) {
        if (data == null || data.length < 8) return 0;
        ByteBuffer buffer = ByteBuffer.wrap(data);
        mode = buffer.get() & 0xFF;
        audioType = buffer.get() & 0xFF;
        channel = buffer.get() & 0xFF;
        sampleRate = buffer.getInt();
        recordingStrategy = buffer.get() & 0xFF;
        return buffer.position();
    }

    @Override
    public byte[] toData() {
        return ByteBuffer.allocate(8).put((byte) mode).put((byte) audioType).put((byte) channel)
                .putInt(sampleRate).put((byte) recordingStrategy).array();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags) { dest.writeByteArray(toData()); }

    public static final Creator<TranslationMode> CREATOR = new Creator<TranslationMode>() {
        @Override
        public TranslationMode createFromParcel(Parcel in) { return new TranslationMode(in.createByteArray()); }

        @Override
        public TranslationMode[] newArray(int size) { return new TranslationMode[size]; }
    };

    @Override
    public String toString() {
        return "TranslationMode{mode=" + mode + ", audioType=" + audioType + ", channel=" + channel + ", sampleRate=" + sampleRate + "}";
    }
}
