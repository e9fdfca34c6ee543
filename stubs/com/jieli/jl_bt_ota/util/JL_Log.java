/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the OTA log switch. */
package com.jieli.jl_bt_ota.util;

import android.content.Context;

public class JL_Log {
    private static volatile boolean log;
    private static volatile boolean saveLogFile;

    public static void setLog(boolean log) { JL_Log.log = log; }

    public static void setIsSaveLogFile(Context context, boolean save) { saveLogFile = save; }
}
