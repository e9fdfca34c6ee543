/*
 * Mutable holder for a voice-input request: an input-way code, a function code, optional extension
 * bytes and a file path, each set and read through plain accessors without validation.
 */
package com.jieli.bluetooth.bean;

import java.util.Arrays;

public class InputWay {
    /**
     * Codes meant for inputWay; the setter accepts any int, so these values are not enforced.
     */
    public static final int WAY_SC0_INPUT = 0;
    public static final int WAY_SPEEX_INPUT = 1;
    /**
     * Codes meant for funCode, a separate field from inputWay even though both sets start at 0.
     */
    public static final int FUN_VOICE_CHAT = 0;
    public static final int FUN_VOICE_STREAM = 1;

    private int inputWay; // 获取语音方式
    private int funCode;  // 功能码
    private byte[] extendData; // 扩展数据
    private String filePath;   // 文件路径

    public byte[] getExtendData() {
        return extendData;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFunCode() {
        return funCode;
    }

    public int getInputWay() {
        return inputWay;
    }

    public void setExtendData(byte[] extendData) {
        this.extendData = extendData;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFunCode(int funCode) {
        this.funCode = funCode;
    }

    public void setInputWay(int inputWay) {
        this.inputWay = inputWay;
    }

    @Override
    public String toString() {
        return "InputWay{" +
                "inputWay=" + inputWay +
                ", funCode=" + funCode +
                ", extendData=" + Arrays.toString(extendData) +
                ", filePath='" + filePath + '\'' +
                '}';
    }
}
