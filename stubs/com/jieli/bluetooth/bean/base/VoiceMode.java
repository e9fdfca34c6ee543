/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): a voice (noise-control) mode. */
package com.jieli.bluetooth.bean.base;

/** A noise-control mode with the left and right gains; 9 bytes on the wire. */
public class VoiceMode {
    private int mode;
    private int leftMax;
    private int leftCurVal;
    private int rightMax;
    private int rightCurVal;

    public int getMode() { return mode; }
    public void setMode(int mode) { this.mode = mode; }
    public int getLeftMax() { return leftMax; }
    public void setLeftMax(int leftMax) { this.leftMax = leftMax; }
    public int getLeftCurVal() { return leftCurVal; }
    public void setLeftCurVal(int leftCurVal) { this.leftCurVal = leftCurVal; }
    public int getRightMax() { return rightMax; }
    public void setRightMax(int rightMax) { this.rightMax = rightMax; }
    public int getRightCurVal() { return rightCurVal; }
    public void setRightCurVal(int rightCurVal) { this.rightCurVal = rightCurVal; }

    /** Mode byte, then left max, left value, right max and right value as big-endian shorts. */
    public static VoiceMode parse(byte[] data) {
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.wrap(data);
        VoiceMode vm = new VoiceMode();
        vm.mode = buffer.get() & 0xFF;
        vm.leftMax = buffer.getShort() & 0xFFFF;
        vm.leftCurVal = buffer.getShort() & 0xFFFF;
        vm.rightMax = buffer.getShort() & 0xFFFF;
        vm.rightCurVal = buffer.getShort() & 0xFFFF;
        return vm;
    }

    public byte[] toData() {
        return java.nio.ByteBuffer.allocate(9).put((byte) mode).putShort((short) leftMax)
                .putShort((short) leftCurVal).putShort((short) rightMax).putShort((short) rightCurVal).array();
    }

    @Override
    public String toString() {
        return "VoiceMode{mode=" + mode + ", left=" + leftCurVal + "/" + leftMax + ", right=" + rightCurVal + "/" + rightMax + "}";
    }
}
