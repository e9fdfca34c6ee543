/*
 * Sends file-operation commands (path data, storage format, file delete) to the currently
 * connected device through the shared RCSP operator and reports each outcome to an OperatCallback.
 * Each method builds a command, sends it to rcspOp.getConnectedDevice(), and handles the reply in
 * an anonymous callback. In that callback, a non-zero response status is rerouted into onErrCode
 * as a bad-status error, so transport errors and commands the device rejected both reach
 * callback.onError with the error's sub-code. A null error or null response is dropped without
 * notice, and a null callback means results are only logged or ignored.
 */
package com.jieli.filebrowse.impl;

import android.bluetooth.BluetoothDevice;

import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.command.file_op.DelDevFileCmd;
import com.jieli.bluetooth.bean.command.file_op.DeviceFormatCmd;
import com.jieli.bluetooth.bean.parameter.DelDevFileParam;
import com.jieli.bluetooth.impl.rcsp.RcspOpImpl;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import com.jieli.bluetooth.utils.JL_Log;
import com.jieli.filebrowse.bean.PathData;
import com.jieli.filebrowse.interfaces.OperatCallback;

/**
 * 设备文件浏览实现类
 */
public class RcspFileBrowseImpl {
    /**
     * Every method uses this one operator both to look up the connected device and to send its
     * command, so it must be non-null before any call.
     */
    public final RcspOpImpl rcspOp;

    public RcspFileBrowseImpl(RcspOpImpl rcspOp) {
        this.rcspOp = rcspOp;
    }

    /**
     * 发送"路径数据"
     *
     * @param pathData 路径数据
     * @param data     数据
     * @param callback 操作回调
     */
    public final void sendPathData(PathData pathData, byte[] data, OperatCallback callback) {
        CommandBase cmd = CommandBuilder.buildSendPathDataCmd(pathData);
        // The target device is looked up at send time rather than stored, so the command goes to
        // whichever device is connected when the method runs.
        rcspOp.sendRcspCommand(rcspOp.getConnectedDevice(), cmd, new RcspCommandCallback() {
            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                // A null error returns early, so the caller's callback then receives neither
                // onError nor onSuccess.
                if (error == null) return;
                JL_Log.i("RcspFileBrowseImpl", "sendPathDataCmd", "onErrCode : " + error);
                if (callback != null) {
                    callback.onError(error.getSubCode());
                }
            }

            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase command) {
                if (command == null) return;
                int status = command.getStatus();
                if (status != 0) {
                    // Only status 0 counts as success; any other status is wrapped with the
                    // command id and opcode sequence number and handed to onErrCode, so a caller
                    // sees it exactly like a transport error.
                    onErrCode(device, BaseError.buildResponseBadStatus(status, command.getId(), command.getOpCodeSn()));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 格式化存储设备
     *
     * @param storageType 存储设备类型
     * @param callback    操作回调
     */
    public final void formatDevice(int storageType, OperatCallback callback) {
        // The storage type picks which storage medium the device formats; the reply is mapped to
        // success or error the same way as in sendPathData.
        CommandBase cmd = new DeviceFormatCmd(new DeviceFormatCmd.Param(storageType));
        rcspOp.sendRcspCommand(rcspOp.getConnectedDevice(), cmd, new RcspCommandCallback() {
            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                if (error == null) return;
                JL_Log.i("RcspFileBrowseImpl", "formatDevice", "onErrCode : " + error);
                if (callback != null) {
                    callback.onError(error.getSubCode());
                }
            }

            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase command) {
                if (command == null) return;
                int status = command.getStatus();
                if (status != 0) {
                    onErrCode(device, BaseError.buildResponseBadStatus(status, command.getId(), command.getOpCodeSn()));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * 删除设备文件
     *
     * @param storageType 存储设备类型
     * @param fileType    文件类型
     * @param index       文件索引
     * @param isBattle    删除参数标志
     * @param callback    操作回调
     */
    public final void deleteFile(int storageType, byte fileType, int index, boolean isBattle, OperatCallback callback) {
        // Storage type, file type and index select the file on the device, and the isBattle flag
        // is passed unchanged into the delete parameter.
        CommandBase cmd = new DelDevFileCmd(new DelDevFileParam(storageType, fileType, index, isBattle));
        rcspOp.sendRcspCommand(rcspOp.getConnectedDevice(), cmd, new RcspCommandCallback() {
            @Override
            public void onErrCode(BluetoothDevice device, BaseError error) {
                if (error == null) return;
                JL_Log.i("RcspFileBrowseImpl", "deleteFile", "onErrCode : " + error);
                if (callback != null) {
                    callback.onError(error.getSubCode());
                }
            }

            @Override
            public void onCommandResponse(BluetoothDevice device, CommandBase command) {
                if (command == null) return;
                int status = command.getStatus();
                if (status != 0) {
                    onErrCode(device, BaseError.buildResponseBadStatus(status, command.getId(), command.getOpCodeSn()));
                    return;
                }
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }
}
