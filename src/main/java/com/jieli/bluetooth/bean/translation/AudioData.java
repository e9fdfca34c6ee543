/*
 * Holds one chunk of audio with its source, type, count and CRC, and converts it to and from a
 * 7-byte header followed by the payload. The header is three single bytes for source, type and
 * count, a 2-byte CRC, and a 2-byte payload size. parseData fills the fields from bytes, and the
 * byte-array constructor throws ParseDataException when it returns 0 or less. blockMtu is not part
 * of the binary form: the field constructor sets it, setBlockMtu changes it, and only the Parcel
 * path carries it.
 */
package com.jieli.bluetooth.bean.translation;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.IntRange;

import com.jieli.bluetooth.constant.Constants;
import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.CryptoUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

public class AudioData implements IDataOp, Parcelable {

    public static final int SOURCE_UNKNOWN = -1;
    public static final int SOURCE_FILE = 0;
    public static final int SOURCE_DEVICE_MIC = 1;
    public static final int SOURCE_PHONE_MIC = 2;
    public static final int SOURCE_E_SCO_UP_LINK = 3;
    public static final int SOURCE_E_SCO_DOWN_LINK = 4;
    public static final int SOURCE_M_SBC = 5;

    private int source;
    private int type;
    private int count;
    private short crc;
    private byte[] audioData = new byte[0];

    /**
     * Only the constructor that takes all fields, setBlockMtu and the Parcel path set this; an
     * object built from bytes keeps 0 until setBlockMtu is called.
     */
    @IntRange(from = 40, to = 230)
    private int blockMtu;

    /**
     * parseData returns 0 only for null or short input; a header whose payload is missing still
     * returns 7, so no exception is thrown.
     */
    public AudioData(byte[] bytes) throws ParseDataException {
        int len = parseData(bytes);
        if (len <= 0) {
            throw new ParseDataException(len);
        }
    }

    public AudioData(int source, int type, byte[] audioData) {
        // count is fixed at 0, and the CRC is CRC16 over the whole payload starting from 0.
        this(source, type, 0, CryptoUtil.CRC16(audioData, (short) 0x0000), audioData);
    }

    public AudioData(int source, int type, int count, short crc, byte[] audioData) {
        this.source = source;
        this.type = type;
        this.count = count;
        this.crc = crc;
        this.audioData = audioData;
        // Type 4 gets 210 and every other type gets 200.
        if (type == 4) {
            this.blockMtu = 210;
        } else {
            this.blockMtu = 200;
        }
    }

    public AudioData(Parcel in) {
        this.source = in.readInt();
        this.type = in.readInt();
        this.count = in.readInt();
        // The CRC was stored as a sign-extended int, so casting back to short restores the
        // original value.
        this.crc = (short) in.readInt();
        byte[] data = in.createByteArray();
        // A parcel that wrote a null array fails here with NullPointerException.
        Objects.requireNonNull(data);
        this.audioData = data;
        this.blockMtu = in.readInt();
    }

    public static final Creator<AudioData> CREATOR = new Creator<AudioData>() {
        @Override
        public AudioData createFromParcel(Parcel in) {
            return new AudioData(in);
        }

        @Override
        public AudioData[] newArray(int size) {
            return new AudioData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public byte[] getAudioData() {
        return audioData;
    }

    public int getBlockMtu() {
        return blockMtu;
    }

    public int getCount() {
        return count;
    }

    public short getCrc() {
        return crc;
    }

    public int getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    @Override
    public int parseData(byte[] data) {
        if (null == data || data.length < 7) return 0;
        // ByteBuffer reads big-endian by default, which sets the byte order of the CRC and size
        // fields.
        ByteBuffer buffer = ByteBuffer.wrap(data);
        source = CHexConver.byteToInt(buffer.get());
        type = CHexConver.byteToInt(buffer.get());
        count = CHexConver.byteToInt(buffer.get());
        crc = buffer.getShort();
        short size = buffer.getShort();
        // size is a signed short, so a value above 32767 reads as negative and the payload is
        // skipped. When fewer bytes remain than size, audioData keeps its earlier value, an empty
        // array on a fresh object, and the result is 7.
        if (size > 0 && buffer.remaining() >= size) {
            audioData = new byte[size];
            buffer.get(audioData);
        }
        return buffer.position();
    }

    public AudioData setBlockMtu(@IntRange(from = 40, to = 230) int blockMtu) {
        this.blockMtu = blockMtu;
        return this;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // Each cast keeps only the low 8 bits, so values above 255 wrap.
            stream.write((byte) source);
            stream.write((byte) type);
            stream.write((byte) count);
            stream.write(CHexConver.shortToBigBytes(crc));
            int size = audioData.length;
            // The size goes through int2byte2 at the position where parseData reads it back with
            // getShort.
            stream.write(CHexConver.int2byte2(size));
            if (size > 0) {
                stream.write(audioData);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return stream.toByteArray();
    }

    @Override
    public String toString() {
        return "AudioData{" +
                "source=" + source +
                ", type=" + Constants.printAudioType(type) +
                ", count=" + count +
                ", crc=" + crc +
                ", audioData=" + audioData.length +
                ", blockMtu=" + blockMtu +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.source);
        dest.writeInt(this.type);
        dest.writeInt(this.count);
        dest.writeInt(this.crc);
        dest.writeByteArray(this.audioData);
        dest.writeInt(this.blockMtu);
    }
}
