/*
 * Models one device command, id 52, whose parameters and replies share one byte layout: an op
 * byte, a one-byte length, then that many body bytes. Param and Response hold the generic op and
 * body and do this framing in parseData and toData. Each subclass checks that the frame carries
 * its own op and turns the body into a typed value: a TranslationMode, AudioData, a source byte,
 * CacheBufInfo or a result byte. Static build methods make outgoing commands from typed values,
 * while the byte[] constructors parse incoming frames and throw ParseDataException when the parse
 * result is negative. Subclasses that add a field to a Parcel write it after the base op and
 * bytes, and their Parcel constructors read in that same order.
 */
package com.jieli.bluetooth.bean.command.translation;

import android.os.Parcel;
import android.os.Parcelable;

import com.jieli.bluetooth.bean.base.BaseParameter;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.CommonResponse;
import com.jieli.bluetooth.bean.translation.AudioData;
import com.jieli.bluetooth.bean.translation.CacheBufInfo;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.interfaces.IDataOp;
import com.jieli.bluetooth.utils.CHexConver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.ByteBuffer;
import java.util.Objects;

/**
 * 翻译模式
 * 0x34
 *
 */
public class TranslationModeCmd extends CommandBase<TranslationModeCmd.Param, TranslationModeCmd.Response> {
    /**
     * Op codes carried in the first byte of each Param or Response frame; each subclass's
     * parseData returns -2 for a frame whose op differs from its own.
     */
    public static final int OP_READ_MODE_INFO = 0;
    public static final int OP_SET_MODE_INFO = 1;
    public static final int OP_NOTIFY_MODE_INFO = 2;
    public static final int OP_PUSH_AUDIO_DATA = 3;
    public static final int OP_CHECK_CACHE_INFO = 4;
    public static final int OP_NOTIFY_CACHE_INFO = 5;

    /**
     * Passes OP_NOTIFY_MODE_INFO to CommandBase as the command's op code, whatever op the param
     * itself carries.
     */
    public TranslationModeCmd(Param param) {
        this(OP_NOTIFY_MODE_INFO, param);
    }

    public TranslationModeCmd(int opCode, Param param) {
        // 52 is the command id, 0x34 as in the class comment; opCode is handed to CommandBase with
        // it.
        super(52, "TranslationModeCmd", opCode);
        setParam(param);
    }

    /**
     * 构建：读取翻译模式信息命令
     *
     * @return TranslationModeCmd
     */
    public static TranslationModeCmd buildReadModeCmd() {
        // The no-arg ReadModeParam has op OP_READ_MODE_INFO and an empty payload, so its toData
        // gives the two bytes {0, 0}.
        return new TranslationModeCmd(new ReadModeParam());
    }

    /**
     * 构建：设置翻译模式信息命令
     *
     * @param mode 翻译模式
     * @return TranslationModeCmd
     */
    public static TranslationModeCmd buildSetModeCmd(TranslationMode mode) {
        // mode must not be null, because the SetModeParam constructor calls mode.toData().
        return new TranslationModeCmd(new SetModeParam(mode));
    }

    /**
     * 构建：推送翻译音频数据命令
     *
     * @param audioData 音频数据
     * @return TranslationModeCmd
     */
    public static TranslationModeCmd buildPushAudioDataCmd(AudioData audioData) {
        // audioData must not be null; its toData() bytes become the payload behind op byte
        // OP_PUSH_AUDIO_DATA.
        return new TranslationModeCmd(OP_SET_MODE_INFO, new PushAudioDataParam(audioData));
    }

    /**
     * 构建：查看缓存信息命令
     *
     * @param source 音频源
     * @return TranslationModeCmd
     */
    public static TranslationModeCmd buildCheckCacheInfoCmd(int source) {
        // The source is packed into one payload byte through CHexConver.intToByte, so the frame is
        // {4, 1, source byte}.
        return new TranslationModeCmd(new CheckCacheInfoParam(source));
    }


    /**
     * Generic frame shared by every parameter type: an op, then the payload. Subclasses give the
     * payload meaning by overriding parseData, which the byte[] constructor calls.
     */
    public static class Param extends BaseParameter implements IDataOp, Parcelable {
        private int op;
        private byte[] payload;

        /**
         * payload is set to an empty array first, because parseData replaces it only when the
         * declared length is positive and fully present. parseData is virtual, so a subclass
         * override runs here, before that subclass's constructor body. Any subclass field it sets
         * must therefore have no field initializer, or the initializer would overwrite the parsed
         * value.
         */
        public Param(byte[] data) throws ParseDataException {
            payload = new byte[0];
            int result = parseData(data);
            // A result of zero, from null or empty input, is accepted. Only negative codes throw,
            // such as -1 for a single byte or -2 for a wrong op in a subclass. The raw input is
            // stored only after that check.
            if (result < 0) {
                throw new ParseDataException(result);
            }
            setParamData(data);
        }

        public Param(int op, byte[] payload) {
            this.op = op;
            this.payload = payload;
        }

        /**
         * Reads in the order writeToParcel writes: the op, then the byte array. A null array fails
         * in Objects.requireNonNull.
         */
        public Param(Parcel in) {
            op = in.readInt();
            payload = Objects.requireNonNull(in.createByteArray());
        }

        public static final Creator<Param> CREATOR = new Creator<Param>() {
            @Override
            public Param createFromParcel(Parcel in) {
                return new Param(in);
            }

            @Override
            public Param[] newArray(int size) {
                return new Param[size];
            }
        };

        public int getOp() {
            return op;
        }

        public byte[] getPayload() {
            return payload;
        }

        @Override
        public int parseData(byte[] data) {
            if (data == null || data.length == 0)
                return 0;
            if (data.length < 2) {
                return -1;
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            op = CHexConver.byteToInt(buffer.get());
            int len = CHexConver.byteToInt(buffer.get());
            // A zero length, or a declared length longer than the bytes left, leaves payload
            // unchanged. Bytes past len are neither read nor counted.
            if (len > 0 && buffer.remaining() >= len) {
                payload = new byte[len];
                buffer.get(payload);
            }
            return buffer.position();
        }

        @Override
        public byte[] toData() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write(op);
                int len = payload.length;
                baos.write(len);
                if (len > 0) {
                    baos.write(payload);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        @Override
        public byte[] getParamData() {
            return toData();
        }

        @Override
        public String toString() {
            // Logs only the payload length, not its bytes.
            return "Param{" +
                    "op=" + op +
                    ", payload=" + payload.length +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(op);
            dest.writeByteArray(payload);
        }
    }

    /**
     * Applies the same framing as Param to replies: one op byte, one length byte, then the body.
     * The byte[] constructor stores the original frame with setRawData after a non-negative parse.
     */
    public static class Response extends CommonResponse implements IDataOp, Parcelable {
        private int op;
        private byte[] responseData;

        public Response(byte[] data) throws ParseDataException {
            // Set before parseData for the same reason as in Param: a missing or zero-length body
            // leaves this empty array in place.
            responseData = new byte[0];
            int result = parseData(data);
            if (result < 0) {
                throw new ParseDataException(result);
            }
            setRawData(data);
        }

        public Response(int op, byte[] responseData) {
            this.op = op;
            this.responseData = responseData;
        }

        public Response(Parcel in) {
            op = in.readInt();
            responseData = Objects.requireNonNull(in.createByteArray());
        }

        public static final Creator<Response> CREATOR = new Creator<Response>() {
            @Override
            public Response createFromParcel(Parcel in) {
                return new Response(in);
            }

            @Override
            public Response[] newArray(int size) {
                return new Response[size];
            }
        };

        public int getOp() {
            return op;
        }

        public byte[] getResponseData() {
            return responseData;
        }

        @Override
        public int parseData(byte[] data) {
            if (data == null || data.length == 0)
                return 0;
            if (data.length < 2) {
                return -1;
            }
            ByteBuffer buffer = ByteBuffer.wrap(data);
            op = CHexConver.byteToInt(buffer.get());
            int len = CHexConver.byteToInt(buffer.get());
            if (len > 0 && buffer.remaining() >= len) {
                responseData = new byte[len];
                buffer.get(responseData);
            }
            return buffer.position();
        }

        @Override
        public byte[] toData() {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            try {
                baos.write(op);
                int len = responseData.length;
                baos.write(len);
                if (len > 0) {
                    baos.write(responseData);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return baos.toByteArray();
        }

        @Override
        public String toString() {
            return "Response{" +
                    "op=" + op +
                    ", responseData=" + responseData.length +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(op);
            dest.writeByteArray(responseData);
        }
    }

    /**
     * Typed read request that carries no payload, only its op byte.
     */
    public static class ReadModeParam extends Param {

        public ReadModeParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public ReadModeParam() {
            super(0, new byte[0]);
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_READ_MODE_INFO) {//不是属于该解析类型
                return -2;
            }
            return result;
        }
    }

    /**
     * Reply to a read request; its body is a TranslationMode encoding.
     */
    public static class ReadModeResponse extends Response implements Parcelable {
        /**
         * Has no initializer, so the value parseData stores during the super constructor is not
         * reset afterwards.
         */
        private TranslationMode mode;

        public ReadModeResponse(byte[] data) throws ParseDataException {
            super(data);
        }

        public ReadModeResponse(TranslationMode mode) {
            // A null mode sends an empty body, giving the frame {0, 0}.
            super(OP_READ_MODE_INFO, null == mode ? new byte[0] : mode.toData());
            this.mode = mode;
        }

        public ReadModeResponse(Parcel in) {
            super(in);
            // The Parcel carries the base fields first and the mode after them, matching
            // writeToParcel.
            mode = in.readParcelable(TranslationMode.class.getClassLoader());
        }

        public static final Creator<ReadModeResponse> CREATOR = new Creator<ReadModeResponse>() {
            @Override
            public ReadModeResponse createFromParcel(Parcel in) {
                return new ReadModeResponse(in);
            }

            @Override
            public ReadModeResponse[] newArray(int size) {
                return new ReadModeResponse[size];
            }
        };

        public TranslationMode getMode() {
            return mode;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_READ_MODE_INFO) {//不是属于该解析类型
                return -2;
            }

            mode = new TranslationMode(new byte[0]);
            if (mode.parseData(getResponseData()) <= 0) {
                mode = null;
            }
            return result;
        }

        @Override
        public String toString() {
            return "ReadModeResponse{" +
                    "mode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mode, flags);
        }
    }

    /**
     * Set-mode request whose payload is TranslationMode.toData().
     */
    public static class SetModeParam extends Param implements Parcelable {
        private TranslationMode mode;

        public SetModeParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public SetModeParam(TranslationMode mode) {
            super(OP_SET_MODE_INFO, mode.toData());
            this.mode = mode;
        }

        public SetModeParam(Parcel in) {
            super(in);
            mode = in.readParcelable(TranslationMode.class.getClassLoader());
        }

        public static final Creator<SetModeParam> CREATOR = new Creator<SetModeParam>() {
            @Override
            public SetModeParam createFromParcel(Parcel in) {
                return new SetModeParam(in);
            }

            @Override
            public SetModeParam[] newArray(int size) {
                return new SetModeParam[size];
            }
        };

        public TranslationMode getMode() {
            return mode;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_SET_MODE_INFO) {//不是属于该解析类型
                return -2;
            }

            mode = new TranslationMode(new byte[0]);
            if (mode.parseData(getPayload()) <= 0) {
                mode = null;
            }
            return result;
        }

        @Override
        public String toString() {
            return "SetModeParam{" +
                    "mode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mode, flags);
        }
    }

    /**
     * Reply to a set request; the first body byte is the result code.
     */
    public static class SetModeResponse extends Response implements Parcelable {
        private int result;

        public SetModeResponse(byte[] data) throws ParseDataException {
            super(data);
        }

        public SetModeResponse(int result) {
            // The result is packed into one body byte, giving the frame {1, 1, result byte}.
            super(OP_SET_MODE_INFO, new byte[]{CHexConver.intToByte(result)});
            this.result = result;
        }

        public SetModeResponse(Parcel in) {
            super(in);
            result = in.readInt();
        }

        public static final Creator<SetModeResponse> CREATOR = new Creator<SetModeResponse>() {
            @Override
            public SetModeResponse createFromParcel(Parcel in) {
                return new SetModeResponse(in);
            }

            @Override
            public SetModeResponse[] newArray(int size) {
                return new SetModeResponse[size];
            }
        };

        public int getResult() {
            return result;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_SET_MODE_INFO) {//不是属于该解析类型
                return -2;
            }
            byte[] responseData = getResponseData();
            if (responseData.length > 0) {
                this.result = CHexConver.byteToInt(responseData[0]);
            }
            return result;
        }

        @Override
        public String toString() {
            return "SetModeResponse{" +
                    "result=" + result +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(result);
        }
    }

    /**
     * Mode notification whose payload matches SetModeParam's but whose op is OP_NOTIFY_MODE_INFO.
     * The typed constructor needs a non-null mode.
     */
    public static class NotifyModeParam extends Param implements Parcelable {
        private TranslationMode mode;

        public NotifyModeParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public NotifyModeParam(TranslationMode mode) {
            super(OP_NOTIFY_MODE_INFO, mode.toData());
            this.mode = mode;
        }

        public NotifyModeParam(Parcel in) {
            super(in);
            mode = in.readParcelable(TranslationMode.class.getClassLoader());
        }

        public static final Creator<NotifyModeParam> CREATOR = new Creator<NotifyModeParam>() {
            @Override
            public NotifyModeParam createFromParcel(Parcel in) {
                return new NotifyModeParam(in);
            }

            @Override
            public NotifyModeParam[] newArray(int size) {
                return new NotifyModeParam[size];
            }
        };

        public TranslationMode getMode() {
            return mode;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_NOTIFY_MODE_INFO) {//不是属于该解析类型
                return -2;
            }

            mode = new TranslationMode(new byte[0]);
            if (mode.parseData(getPayload()) <= 0) {
                mode = null;
            }
            return result;
        }

        @Override
        public String toString() {
            return "NotifyModeParam{" +
                    "mode=" + mode +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(mode, flags);
        }
    }

    /**
     * Carries an AudioData encoding behind op OP_PUSH_AUDIO_DATA.
     */
    public static class PushAudioDataParam extends Param implements Parcelable {
        private AudioData audioData;

        public PushAudioDataParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public PushAudioDataParam(AudioData audioData) {
            super(OP_PUSH_AUDIO_DATA, audioData.toData());
            this.audioData = audioData;
        }

        public PushAudioDataParam(Parcel in) {
            super(in);
            audioData = in.readParcelable(AudioData.class.getClassLoader());
        }

        public static final Creator<PushAudioDataParam> CREATOR = new Creator<PushAudioDataParam>() {
            @Override
            public PushAudioDataParam createFromParcel(Parcel in) {
                return new PushAudioDataParam(in);
            }

            @Override
            public PushAudioDataParam[] newArray(int size) {
                return new PushAudioDataParam[size];
            }
        };

        public AudioData getAudioData() {
            return audioData;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_PUSH_AUDIO_DATA) {//不是属于该解析类型
                return -2;
            }
            // A ParseDataException from AudioData is only printed. audioData then keeps its
            // earlier value, which is null when parsing from the constructor, and the frame still
            // reports success.
            try {
                audioData = new AudioData(getPayload());
            } catch (ParseDataException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String toString() {
            return "PushAudioDataParam{" +
                    "audioData=" + audioData +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(audioData, flags);
        }
    }

    /**
     * Cache query whose payload is a single source byte.
     */
    public static class CheckCacheInfoParam extends Param {
        private int source; //音频源

        public CheckCacheInfoParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public CheckCacheInfoParam(int source) {
            super(OP_CHECK_CACHE_INFO, new byte[]{CHexConver.intToByte(source)});
            this.source = source;
        }

        public CheckCacheInfoParam(Parcel in) {
            super(in);
            // Reads source after the base fields, matching writeToParcel.
            source = in.readInt();
        }

        public static final Creator<CheckCacheInfoParam> CREATOR = new Creator<CheckCacheInfoParam>() {
            @Override
            public CheckCacheInfoParam createFromParcel(Parcel in) {
                return new CheckCacheInfoParam(in);
            }

            @Override
            public CheckCacheInfoParam[] newArray(int size) {
                return new CheckCacheInfoParam[size];
            }
        };

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_CHECK_CACHE_INFO) {//不是属于该解析类型
                return -2;
            }
            byte[] payload = getPayload();
            // Unlike the other subclasses, this one fails the parse with -1 when the body is
            // missing, so the byte[] constructor throws for a frame such as {4, 0}.
            if (payload.length < 1) {
                return -1;
            }
            source = CHexConver.byteToInt(payload[0]);
            return result;
        }

        @Override
        public String toString() {
            return "CheckCacheInfoParam{" +
                    "source=" + source +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(source);
        }
    }

    /**
     * Reply to a cache query; its body is decoded into CacheBufInfo.
     */
    public static class CheckCacheInfoResponse extends Response {
        private CacheBufInfo cacheBufInfo;

        public CheckCacheInfoResponse(byte[] data) throws ParseDataException {
            super(data);
        }

        public CheckCacheInfoResponse(CacheBufInfo info) {
            // A null info sends an empty body, giving the frame {4, 0}.
            super(OP_CHECK_CACHE_INFO, null == info ? new byte[0] : info.toData());
            cacheBufInfo = info;
        }

        /**
         * Reads back only the base op and body, since writeToParcel adds nothing after them;
         * cacheBufInfo is not set here.
         */
        public CheckCacheInfoResponse(Parcel in) {
            super(in);
        }

        public static final Creator<CheckCacheInfoResponse> CREATOR = new Creator<CheckCacheInfoResponse>() {
            @Override
            public CheckCacheInfoResponse createFromParcel(Parcel in) {
                return new CheckCacheInfoResponse(in);
            }

            @Override
            public CheckCacheInfoResponse[] newArray(int size) {
                return new CheckCacheInfoResponse[size];
            }
        };

        public CacheBufInfo getCacheBufInfo() {
            return cacheBufInfo;
        }

        /**
         * Returns this so that calls can be chained.
         */
        public CheckCacheInfoResponse setCacheBufInfo(CacheBufInfo cacheBufInfo) {
            this.cacheBufInfo = cacheBufInfo;
            return this;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_CHECK_CACHE_INFO) {//不是属于该解析类型
                return -2;
            }

            // A CacheBufInfo parse failure is only printed. cacheBufInfo is then not set, and the
            // byte count is still returned.
            try {
                setCacheBufInfo(new CacheBufInfo(getResponseData()));
            } catch (ParseDataException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String toString() {
            return "CheckCacheInfoResponse{" +
                    "cacheBufInfo=" + cacheBufInfo +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
        }
    }

    /**
     * Cache notification carrying a CacheBufInfo encoding; a null info sends an empty payload.
     */
    public static class NotifyCacheInfoParam extends Param {
        private CacheBufInfo cacheBufInfo;

        public NotifyCacheInfoParam(byte[] data) throws ParseDataException {
            super(data);
        }

        public NotifyCacheInfoParam(CacheBufInfo cacheBufInfo) {
            super(OP_NOTIFY_CACHE_INFO, (null == cacheBufInfo) ? new byte[0] : cacheBufInfo.toData());
            this.cacheBufInfo = cacheBufInfo;
        }

        public CacheBufInfo getCacheBufInfo() {
            return cacheBufInfo;
        }

        @Override
        public int parseData(byte[] data) {
            int result = super.parseData(data);
            if (result <= 0) {//接收的数据异常
                return result;
            }
            if (getOp() != OP_NOTIFY_CACHE_INFO) {//不是属于该解析类型
                return -2;
            }
            // As in CheckCacheInfoResponse, a decode failure is printed and the field is left
            // unset, while the frame still counts as parsed.
            try {
                cacheBufInfo = new CacheBufInfo(getPayload());
            } catch (ParseDataException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public String toString() {
            return "NotifyCacheInfoParam{" +
                    "cacheBufInfo=" + cacheBufInfo +
                    '}';
        }
    }

    /**
     * Marker annotation with no elements. With SOURCE retention it is discarded at compile time
     * and has no runtime effect.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Operation {
    }

}
