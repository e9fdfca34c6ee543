/*
 * Records an audio source and the free space left in its buffer, and converts them to and from a
 * 5-byte record: one source byte followed by a 4-byte leftSize. parseData fills both fields
 * through the setters and returns the bytes consumed, and the byte-array constructor throws
 * ParseDataException when that result is not positive. The Parcel constructor and writeToParcel
 * carry the two fields in the same order.
 */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class CacheBufInfo implements IDataOp, Parcelable {
    private int source;//音频数据来源
    private int leftSize;//缓冲剩余可用空间

    public CacheBufInfo() {
    }

    public CacheBufInfo(byte[] bytes) throws ParseDataException {
        int len = parseData(bytes);
        if (len <= 0) {
            throw new ParseDataException(len);
        }
    }

    public CacheBufInfo(Parcel in) {
        this.source = in.readInt();
        this.leftSize = in.readInt();
    }

    public static final Creator<CacheBufInfo> CREATOR = new Creator<CacheBufInfo>() {
        @Override
        public CacheBufInfo createFromParcel(Parcel in) {
            return new CacheBufInfo(in);
        }

        @Override
        public CacheBufInfo[] newArray(int size) {
            return new CacheBufInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public int getLeftSize() {
        return leftSize;
    }

    public int getSource() {
        return source;
    }

    @Override
    public int parseData(byte[] bytes) {
        // Returning -1 for null or short input makes the byte-array constructor throw.
        if (null == bytes || bytes.length < 5) return -1;
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // The source byte is converted by CHexConver.byteToInt, giving a value between 0 and 255
        // when it treats the byte as unsigned.
        setSource(CHexConver.byteToInt(buffer.get()));
        // getInt reads 4 bytes in big-endian order, the ByteBuffer default, so the method returns
        // 5 and ignores any extra bytes.
        setLeftSize(buffer.getInt());
        return buffer.position();
    }

    public CacheBufInfo setLeftSize(int leftSize) {
        this.leftSize = leftSize;
        return this;
    }

    public CacheBufInfo setSource(int source) {
        this.source = source;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Only the low 8 bits of source are written, so a value above 255 wraps.
            stream.write((byte) source);
            stream.write(CHexConver.intToBigBytes(leftSize));
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }

    @Override
    public String toString() {
        return "CacheBufInfo{" +
                "source=" + source +
                ", leftSize=" + leftSize +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads source first and then leftSize.
        dest.writeInt(this.source);
        dest.writeInt(this.leftSize);
    }
}
