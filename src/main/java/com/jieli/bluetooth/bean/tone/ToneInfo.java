/*
 * Describes one tone entry and converts it to and from a binary record: one index byte, a 4-byte
 * offset, a 4-byte length, then a name and a nickname, each preceded by one length byte. parseData
 * fills the fields and returns how many bytes it consumed, and toData writes the same layout. A
 * Parcel constructor and writeToParcel carry all five fields in one fixed order.
 */
package com.jieli.bluetooth.bean.tone;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ToneInfo implements IDataOp, Parcelable {
    public static final Creator<ToneInfo> CREATOR = new Creator<ToneInfo>() {
        @Override
        public ToneInfo createFromParcel(Parcel in) {
            return new ToneInfo(in);
        }

        @Override
        public ToneInfo[] newArray(int size) {
            return new ToneInfo[size];
        }
    };

    private int index;

    private int offset;

    private int length;

    private String name;

    private String nickname;

    public ToneInfo() {
    }

    public ToneInfo(int index, int offset, int length, String name, String nickname) {
        this.index = index;
        this.offset = offset;
        this.length = length;
        this.name = name;
        this.nickname = nickname;
    }

    public ToneInfo(Parcel in) {
        this.index = in.readInt();
        this.offset = in.readInt();
        this.length = in.readInt();
        this.name = in.readString();
        this.nickname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public int getOffset() {
        return offset;
    }

    @Override
    public int parseData(byte[] data) {
        // 11 is the 10 fixed bytes before the name plus one more byte; shorter or null input
        // returns 0 and leaves every field unchanged.
        if (null == data || data.length < 11) return 0;

        index = CHexConver.byteToInt(data[0]);
        // offset is read from bytes 1 to 4 and length from bytes 5 to 8, the positions toData
        // writes them to with intToBigBytes.
        offset = CHexConver.bytesToInt(data, 1, 4);
        length = CHexConver.bytesToInt(data, 5, 4);
        int nameLength = CHexConver.byteToInt(data[9]);
        int bytesIndex = 10;
        // The name is decoded only when all nameLength bytes are present, using the platform
        // default charset, with surrounding whitespace trimmed.
        if ((bytesIndex + nameLength) <= data.length) {
            try {
                name = new String(data, 10, nameLength).trim();
                bytesIndex = bytesIndex + nameLength;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // When the input ends right after the name, nickname keeps its previous value. Example: 14
        // bytes with name length 3 put bytesIndex at 13; the nickname length byte at 13 is read,
        // and a value of 0 gives an empty nickname and a result of 14.
        if (bytesIndex < data.length) {
            int nickLen = CHexConver.byteToInt(data[bytesIndex]);
            bytesIndex++;
            if ((bytesIndex + nickLen) <= data.length) {
                try {
                    nickname = new String(data, bytesIndex, nickLen).trim();
                    bytesIndex = bytesIndex + nickLen;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesIndex;
    }

    @Override
    public byte[] toData() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            // OutputStream.write(int) keeps only the low 8 bits, so an index above 255 wraps, and
            // so do the name and nickname lengths written below.
            stream.write(index);
            stream.write(CHexConver.intToBigBytes(offset));
            stream.write(CHexConver.intToBigBytes(length));
            // The length byte counts encoded bytes in the default charset, not characters,
            // matching how parseData slices the name.
            int nameLen = name == null ? 0 : name.getBytes().length;
            stream.write(nameLen);
            if (nameLen > 0) {
                stream.write(name.getBytes());
            }
            int nickNameLength = nickname == null ? 0 : nickname.getBytes().length;
            stream.write(nickNameLength);
            if (nickNameLength > 0) {
                stream.write(nickname.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stream.toByteArray();
    }

    @Override
    public String toString() {
        return "ToneInfo{" +
                "index=" + index +
                ", offset=" + offset +
                ", length=" + length +
                ", name='" + name + '\'' +
                ", nickname='" + nickname + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this same order, so the two must change
        // together.
        dest.writeInt(this.index);
        dest.writeInt(this.offset);
        dest.writeInt(this.length);
        dest.writeString(this.name);
        dest.writeString(this.nickname);
    }
}
