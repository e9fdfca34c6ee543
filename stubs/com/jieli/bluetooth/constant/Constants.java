/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): names of constants. */
package com.jieli.bluetooth.constant;

public class Constants {
    public static String printAudioType(int type) {
        switch (type) {
            case 1: return "PCM";
            case 2: return "OPUS";
            case 4: return "JLA_V2";
            default: return "UNKNOWN(" + type + ")";
        }
    }
}
