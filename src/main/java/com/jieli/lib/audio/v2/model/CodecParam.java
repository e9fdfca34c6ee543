/*
 * Holds audio codec settings (sample rate, bit rate, frame-length index, channel count, 24-bit
 * flag) with defaults and chainable setters, and implements Parcelable so the object can travel
 * inside an Android Parcel. Fields are written and read back in one fixed order.
 */
package com.jieli.lib.audio.v2.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编解码参数
 */
public class CodecParam implements Parcelable {

    /**
     * Fourteen candidate frame lengths in ascending order; nothing in this class checks
     * frameLenIdx against this table.
     */
    public static final int[] FRAME_LEN_ARRAY = {32, 40, 48, 60, 64, 80, 96, 120, 128, 160, 240, 320, 400, 480};

    private long sampleRate = 16000;
    private long bitRate = 48000;
    private int frameLenIdx = 9;
    private int channel = 1;

    private boolean isS24 = false;

    public long getSampleRate() {
        return sampleRate;
    }

    public CodecParam setSampleRate(long sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public long getBitRate() {
        return bitRate;
    }

    public CodecParam setBitRate(long bitRate) {
        this.bitRate = bitRate;
        return this;
    }

    public int getFrameLenIdx() {
        return frameLenIdx;
    }

    /**
     * Accepts any int without a range check, so values outside 0..13 are stored as given.
     */
    public CodecParam setFrameLenIdx(int frameLenIdx) {
        this.frameLenIdx = frameLenIdx;
        return this;
    }

    public int getChannel() {
        return channel;
    }

    public CodecParam setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    public boolean isS24() {
        return isS24;
    }

    public CodecParam setS24(boolean s24) {
        isS24 = s24;
        return this;
    }

    public CodecParam() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (long, long, int, int, byte);
     * changing one side without the other misreads every later field.
     */
    public CodecParam(Parcel in) {
        sampleRate = in.readLong();
        bitRate = in.readLong();
        frameLenIdx = in.readInt();
        channel = in.readInt();
        isS24 = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(sampleRate);
        dest.writeLong(bitRate);
        dest.writeInt(frameLenIdx);
        dest.writeInt(channel);
        // The boolean is packed as one byte, 1 or 0, and the reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (isS24 ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by the Parcelable contract so Android can rebuild single instances and arrays from
     * a Parcel.
     */
    public static final Creator<CodecParam> CREATOR = new Creator<CodecParam>() {
        @Override
        public CodecParam createFromParcel(Parcel in) {
            return new CodecParam(in);
        }

        @Override
        public CodecParam[] newArray(int size) {
            return new CodecParam[size];
        }
    };

    @Override
    public String toString() {
        return "CodecParam{" +
                "sampleRate=" + sampleRate +
                ", bitRate=" + bitRate +
                ", frameLenIdx=" + frameLenIdx +
                ", channel=" + channel +
                ", isS24=" + isS24 +
                '}';
    }
}
