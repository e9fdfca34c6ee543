/*
 * One Function1 type serves several one-argument calls. The mode fixed at construction selects
 * the call that receives the argument, after the argument is cast to that call's parameter type.
 * Modes 5 and 11 format a byte as two hex digits, as the offline speech log and the Bluetooth
 * plugin do; the others are the empty log, event and close callbacks of the Bluetooth plugin and
 * the floating window. No state is kept besides the mode, so each instance always does the same
 * thing.
 */
package androidx.activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ModeFunction implements Function1 {
    public final int mode;

    /**
     * For example, new ModeFunction(5) turns the byte 0x0a into "0A".
     */
    public ModeFunction(int mode) {
        this.mode = mode;
    }

    @Override
    public final Object invoke(Object obj) {
        // Modes 5 and 11 cast first, so an argument of another type throws ClassCastException.
        switch (mode) {
            case 5:
            case 11:
                // Modes 5 and 11 both expect a boxed Byte: OfflineAeeLog and BluetoothManager
                // format each byte the same way.
                return String.format("%02X", ((Byte) obj) & 0xFF);
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 27:
                // Modes 14 and 15 take a Map and modes 12, 13, 16 and 27 a String; the default
                // callbacks of JieliCallCodecDirection, JieliCallCodecSession,
                // JieliTranslationCoordinator and FloatingWindow drop it.
                return Unit.INSTANCE;
            // Every other mode's call lay in other apps' plugins and libraries.
            default:
                return null;
        }
    }
}
