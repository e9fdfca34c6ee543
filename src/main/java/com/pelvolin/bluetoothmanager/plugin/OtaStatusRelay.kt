/*
 * Relays each over-the-air upgrade event to the manager's sendOTAStatus. Each call carries the
 * controller's current device, the event's name and a map of details, which is empty for start,
 * stop and cancel.
 */
package com.pelvolin.bluetoothmanager.plugin

import com.jieli.bluetooth.impl.rcsp.RCSPController
import com.jieli.jl_bt_ota.interfaces.IUpgradeCallback
import com.jieli.jl_bt_ota.model.base.BaseError

internal class OtaStatusRelay(
    private val manager: BluetoothManager,
) : IUpgradeCallback {
    override fun onStartOTA() {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onStartOTA", HashMap<String, Any>())
    }

    override fun onProgress(type: Int, progress: Float) {
        val data = HashMap<String, Any>()
        // The type goes in as an integer and the progress as a float, under separate keys.
        data["ota_progress_int"] = type
        data["ota_progress_float"] = progress
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onProgress", data)
    }

    override fun onStopOTA() {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onStopOTA", HashMap<String, Any>())
    }

    override fun onCancelOTA() {
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onCancelOTA", HashMap<String, Any>())
    }

    override fun onError(baseError: BaseError?) {
        val data = HashMap<String, Any>()
        // A missing error message or code becomes an empty string or 0, because the map holds only
        // non-null values.
        data["ota_error_msg"] = baseError?.message ?: ""
        data["ota_error_code"] = baseError?.code ?: 0
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onError", data)
    }

    override fun onNeedReconnect(mac: String?, bleMode: Boolean) {
        val data = HashMap<String, Any>()
        // The mac, or an empty string when it is null, goes under ota_recoonect_type, and bleMode
        // goes under ota_reconnect.
        data["ota_recoonect_type"] = mac ?: ""
        data["ota_reconnect"] = bleMode
        manager.sendOTAStatus(RCSPController.getInstance().usingDevice, "onNeedReconnect", data)
    }
}
