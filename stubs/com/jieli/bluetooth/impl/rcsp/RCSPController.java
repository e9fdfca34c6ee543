/*
 * Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the RCSP
 * controller. The earbuds are a device, so the controller plays one plain earbud firmware for each
 * connected device: it keeps the device info, default alarm bells, voice modes, EQ, key settings,
 * work mode and volume, answers reads with what was stored, reports changes to the registered
 * event callbacks, and answers a custom command by echoing the bytes sent. Callbacks run on the
 * calling thread.
 */
package com.jieli.bluetooth.impl.rcsp;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import com.jieli.bluetooth.bean.BluetoothOption;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.translation.TranslationModeCmd;
import com.jieli.bluetooth.bean.device.DeviceInfo;
import com.jieli.bluetooth.bean.device.alarm.AuditionParam;
import com.jieli.bluetooth.bean.device.alarm.DefaultAlarmBell;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.translation.TranslationMode;
import com.jieli.bluetooth.exception.ParseDataException;
import com.jieli.bluetooth.impl.JL_BluetoothManager;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothOperation;
import com.jieli.bluetooth.interfaces.bluetooth.RcspCommandCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.utils.CommandBuilder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class RCSPController extends RcspOpImpl {
    public static final int ERR_NOT_CONNECTED = 4113;
    public static final int ERR_BAD_PARAM = 4097;

    private static volatile RCSPController instance;

    private final JL_BluetoothManager bluetoothManager;
    private final List<BTRcspEventCallback> eventCallbacks = new CopyOnWriteArrayList<>();
    private final Map<String, Earbuds> devices = new ConcurrentHashMap<>();
    private volatile BluetoothOption option;

    private RCSPController(Context context, BluetoothOption option) {
        this.option = option;
        this.bluetoothManager = new JL_BluetoothManager(context, this, option);
    }

    public static synchronized void init(Context context, BluetoothOption option) {
        if (instance == null) instance = new RCSPController(context.getApplicationContext(), option);
    }

    public static boolean isInit() { return instance != null; }

    public static RCSPController getInstance() { return instance; }

    public void configure(BluetoothOption option) {
        this.option = option;
        bluetoothManager.getBluetoothOperation().setBluetoothOption(option);
    }

    public JL_BluetoothManager getBluetoothManager() { return bluetoothManager; }

    public IBluetoothOperation getBtOperation() { return bluetoothManager.getBluetoothOperation(); }

    public RCSPController getRcspOp() { return this; }

    public void addBTRcspEventCallback(BTRcspEventCallback callback) {
        if (!eventCallbacks.contains(callback)) eventCallbacks.add(callback);
    }

    public void removeBTRcspEventCallback(BTRcspEventCallback callback) { eventCallbacks.remove(callback); }

    public void unregisterOnRcspCallback(BTRcspEventCallback callback) { removeBTRcspEventCallback(callback); }

    public BluetoothDevice getUsingDevice() { return bluetoothManager.getConnectedDevice(); }

    @Override
    public BluetoothDevice getConnectedDevice() { return getUsingDevice(); }

    public boolean isDeviceConnected(BluetoothDevice device) { return device != null && bluetoothManager.isConnectedBtDevice(device); }

    public DeviceInfo getDeviceInfo() { return getDeviceInfo(getUsingDevice()); }

    public DeviceInfo getDeviceInfo(BluetoothDevice device) {
        Earbuds earbuds = earbuds(device);
        return earbuds == null ? null : earbuds.info;
    }

    /** Called by the Bluetooth manager when a device connects or disconnects. */
    public void onConnection(BluetoothDevice device, int status) {
        if (status == 1) {
            Earbuds earbuds = new Earbuds(device);
            devices.put(device.getAddress(), earbuds);
            DeviceStatusManager.getInstance().updateDeviceInfo(device, earbuds.info);
        }
        else if (status == 0) devices.remove(device.getAddress());
        for (BTRcspEventCallback callback : eventCallbacks) callback.onConnection(device, status);
    }

    public void onSwitchConnectedDevice(BluetoothDevice device) {
        for (BTRcspEventCallback callback : eventCallbacks) callback.onSwitchConnectedDevice(device);
    }

    public void readAlarmDefaultBellList(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        earbuds.info.setAlarmDefaultBells(Arrays.asList(new DefaultAlarmBell(0, "Bell 1"), new DefaultAlarmBell(1, "Bell 2")));
        callback.onSuccess(device, true);
    }

    public void auditionAlarmBell(BluetoothDevice device, AuditionParam param, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        earbuds.playingBell = param;
        if (callback != null) callback.onSuccess(device, true);
    }

    public void stopPlayAlarmBell(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        earbuds.playingBell = null;
        if (callback != null) callback.onSuccess(device, true);
    }

    public void getAllVoiceModes(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        for (BTRcspEventCallback event : eventCallbacks) event.onVoiceModeList(device, new ArrayList<>(earbuds.voiceModes));
        callback.onSuccess(device, true);
    }

    public void getCurrentVoiceMode(BluetoothDevice device, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        for (BTRcspEventCallback event : eventCallbacks) event.onCurrentVoiceMode(device, earbuds.currentVoiceMode);
        callback.onSuccess(device, true);
    }

    public void setCurrentVoiceMode(BluetoothDevice device, VoiceMode voiceMode, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        for (int i = 0; i < earbuds.voiceModes.size(); i++) {
            VoiceMode known = earbuds.voiceModes.get(i);
            if (known.getMode() == voiceMode.getMode()
                    && voiceMode.getLeftCurVal() <= known.getLeftMax() && voiceMode.getRightCurVal() <= known.getRightMax()) {
                known.setLeftCurVal(voiceMode.getLeftCurVal());
                known.setRightCurVal(voiceMode.getRightCurVal());
                earbuds.currentVoiceMode = known;
                for (BTRcspEventCallback event : eventCallbacks) event.onCurrentVoiceMode(device, known);
                callback.onSuccess(device, true);
                return;
            }
        }
        callback.onError(device, new BaseError(ERR_BAD_PARAM, "unsupported voice mode " + voiceMode));
    }

    /** Function 5 is the work (algorithm) mode; other functions are stored as sent. */
    public void modifyDeviceSettingsInfo(BluetoothDevice device, int function, byte[] data, OnRcspActionCallback<Integer> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        if (data == null || data.length == 0) {
            callback.onError(device, new BaseError(ERR_BAD_PARAM, "no data"));
            return;
        }
        if (function == 5) earbuds.adv.setWorkModel(data[0]);
        callback.onSuccess(device, 0);
    }

    public void getDeviceSettingsInfo(BluetoothDevice device, int mask, OnRcspActionCallback<ADVInfoResponse> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        callback.onSuccess(device, earbuds.adv);
    }

    public void configKeySettings(BluetoothDevice device, List<ADVInfoResponse.KeySettings> settings, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        earbuds.adv.setKeySettingsList(new ArrayList<>(settings));
        callback.onSuccess(device, true);
    }

    public void configEqInfo(BluetoothDevice device, EqInfo eqInfo, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        if (eqInfo == null) {
            callback.onError(device, new BaseError(ERR_BAD_PARAM, "no EQ"));
            return;
        }
        earbuds.eq = eqInfo;
        for (BTRcspEventCallback event : eventCallbacks) event.onEqChange(device, eqInfo);
        callback.onSuccess(device, true);
    }

    public void getEqInfo(BluetoothDevice device, OnRcspActionCallback<Integer> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        for (BTRcspEventCallback event : eventCallbacks) event.onEqChange(device, earbuds.eq);
        callback.onSuccess(device, 0);
    }

    public void adjustVolume(BluetoothDevice device, int volume, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        if (volume < 0 || volume > earbuds.info.getMaxVol()) {
            callback.onError(device, new BaseError(ERR_BAD_PARAM, "volume out of range"));
            return;
        }
        earbuds.info.setVolume(volume);
        VolumeInfo info = new VolumeInfo();
        info.setVolume(volume);
        info.setMaxVol(earbuds.info.getMaxVol());
        for (BTRcspEventCallback event : eventCallbacks) event.onVolumeChange(device, info);
        callback.onSuccess(device, true);
    }

    public void controlAdvBroadcast(BluetoothDevice device, boolean enable, OnRcspActionCallback<Boolean> callback) {
        Earbuds earbuds = connected(device, callback);
        if (earbuds == null) return;
        earbuds.advBroadcast = enable;
        if (callback != null) callback.onSuccess(device, true);
    }

    /**
     * The earbuds answer a custom command with the bytes sent, and a translation-mode command by
     * parsing its parameter bytes: set-mode stores the mode and answers result 0, read-mode answers
     * the stored mode. Other commands are refused.
     */
    @Override
    public void sendRcspCommand(BluetoothDevice device, CommandBase command, RcspCommandCallback callback) {
        Earbuds earbuds = earbuds(device);
        if (earbuds == null) {
            callback.onErrCode(device, new BaseError(ERR_NOT_CONNECTED, "device not connected"));
            return;
        }
        if (command instanceof TranslationModeCmd) {
            TranslationModeCmd cmd = (TranslationModeCmd) command;
            try {
                byte[] sent = cmd.getParam().toData();
                int op = new TranslationModeCmd.Param(sent).getOp();
                if (op == TranslationModeCmd.OP_SET_MODE_INFO) {
                    earbuds.translationMode = new TranslationModeCmd.SetModeParam(sent).getMode();
                    cmd.setResponse(new TranslationModeCmd.SetModeResponse(earbuds.translationMode == null ? 1 : 0));
                } else if (op == TranslationModeCmd.OP_READ_MODE_INFO) {
                    cmd.setResponse(new TranslationModeCmd.ReadModeResponse(earbuds.translationMode));
                } else {
                    callback.onErrCode(device, new BaseError(ERR_BAD_PARAM, "unsupported translation op " + op));
                    return;
                }
            } catch (ParseDataException e) {
                callback.onErrCode(device, new BaseError(ERR_BAD_PARAM, e.getMessage()));
                return;
            }
            cmd.setStatus(0);
            callback.onCommandResponse(device, cmd);
            return;
        }
        if (!(command instanceof CustomCmd)) {
            callback.onErrCode(device, new BaseError(ERR_BAD_PARAM, "unsupported command " + command.getId()));
            return;
        }
        byte[] data = ((CustomCmd) command).getParam().getData();
        CustomCmd answer = CommandBuilder.buildCustomCmd(data == null ? new byte[0] : data.clone());
        answer.setStatus(0);
        callback.onCommandResponse(device, answer);
    }

    private Earbuds earbuds(BluetoothDevice device) {
        return device == null || !isDeviceConnected(device) ? null : devices.get(device.getAddress());
    }

    private Earbuds connected(BluetoothDevice device, OnRcspActionCallback<?> callback) {
        Earbuds earbuds = earbuds(device);
        if (earbuds == null && callback != null) {
            callback.onError(device, new BaseError(ERR_NOT_CONNECTED, "device not connected"));
        }
        return earbuds;
    }

    /** The state one pair of earbuds keeps. */
    private static final class Earbuds {
        final DeviceInfo info = new DeviceInfo();
        final ADVInfoResponse adv = new ADVInfoResponse();
        final List<VoiceMode> voiceModes = new ArrayList<>();
        volatile VoiceMode currentVoiceMode;
        volatile EqInfo eq = new EqInfo(0, new byte[10], new int[] {31, 62, 125, 250, 500, 1000, 2000, 4000, 8000, 16000});
        volatile AuditionParam playingBell;
        volatile boolean advBroadcast = true;
        volatile TranslationMode translationMode;

        Earbuds(BluetoothDevice device) {
            String name = device.getName();
            info.setName(name);
            info.setEdrAddr(device.getAddress());
            info.setBleAddr(device.getAddress());
            info.setEdrStatus(1);
            info.setVersionName("1.0.0");
            info.setVersionCode(1);
            info.setProtocolVersion("V1.0");
            info.setLicense("");
            info.setVolume(8);
            info.setMaxVol(16);
            info.setQuantity(100);
            info.setSdkType(2);
            adv.setDeviceName(name);
            adv.setLeftDeviceQuantity(100);
            adv.setRightDeviceQuantity(100);
            adv.setChargingBinQuantity(100);
            adv.setKeySettingsList(new ArrayList<>());
            adv.setLedSettingsList(new ArrayList<>());
            adv.setModes(new int[] {0, 1, 2});
            for (int mode = 0; mode < 3; mode++) {
                VoiceMode vm = new VoiceMode();
                vm.setMode(mode);
                vm.setLeftMax(mode == 0 ? 0 : 10);
                vm.setRightMax(mode == 0 ? 0 : 10);
                voiceModes.add(vm);
            }
            currentVoiceMode = voiceModes.get(0);
        }
    }
}
