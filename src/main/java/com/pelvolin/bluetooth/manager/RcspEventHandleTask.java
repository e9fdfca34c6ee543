/*
 * Receives RCSP device events from the controller and turns them into Flutter MethodChannel calls,
 * building nested maps of device name and address, EQ, voice-mode, advertising and call data. Some
 * events are sent with methodChannel.invokeMethod on the thread that delivered the callback.
 * Custom-command data, call-state changes and volume changes are instead wrapped in
 * RcspEventRunnable and posted to a main-looper Handler, which routes them back through the static
 * dispatch methods to the private invoke methods. Every device command is first passed to
 * StopAdvStreamHandler before the id switch in onDeviceCommand. Call state is kept in last/current
 * fields so that repeated statuses emit nothing.
 */
package com.pelvolin.bluetooth.manager;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.jieli.bluetooth.bean.BleScanMessage;
import com.jieli.bluetooth.bean.base.AttrBean;
import com.jieli.bluetooth.bean.base.BaseError;
import com.jieli.bluetooth.bean.base.CommandBase;
import com.jieli.bluetooth.bean.base.VoiceMode;
import com.jieli.bluetooth.bean.command.UpdateSysInfoCmd;
import com.jieli.bluetooth.bean.command.custom.CustomCmd;
import com.jieli.bluetooth.bean.command.tws.NotifyAdvInfoCmd;
import com.jieli.bluetooth.bean.command.tws.RequestAdvOpCmd;
import com.jieli.bluetooth.bean.device.alarm.AlarmBean;
import com.jieli.bluetooth.bean.device.double_connect.ConnectedBtInfo;
import com.jieli.bluetooth.bean.device.eq.EqInfo;
import com.jieli.bluetooth.bean.device.eq.EqPresetInfo;
import com.jieli.bluetooth.bean.device.voice.VolumeInfo;
import com.jieli.bluetooth.bean.parameter.CustomParam;
import com.jieli.bluetooth.bean.parameter.NotifyAdvInfoParam;
import com.jieli.bluetooth.bean.parameter.RequestAdvOpParam;
import com.jieli.bluetooth.bean.parameter.UpdateSysInfoParam;
import com.jieli.bluetooth.bean.response.ADVInfoResponse;
import com.jieli.bluetooth.bean.response.TargetInfoResponse;
import com.jieli.bluetooth.impl.rcsp.RCSPController;
import com.jieli.bluetooth.interfaces.rcsp.callback.BTRcspEventCallback;
import com.jieli.bluetooth.interfaces.rcsp.callback.OnRcspActionCallback;
import com.jieli.bluetooth.tool.DeviceStatusManager;
import com.jieli.bluetooth.utils.BluetoothUtil;
import com.jieli.bluetooth.utils.CHexConver;
import com.jieli.bluetooth.utils.JL_Log;

import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RcspEventHandleTask extends BTRcspEventCallback {
    /**
     * Minimum gap between two logAdvInfo calls that get through; with mLastAdvInfoLogTime starting
     * at 0, the first call always passes.
     */
    private static final long ADV_INFO_LOG_INTERVAL_MS = 5000;
    private long mLastAdvInfoLogTime = 0L;
    private final DeviceOpHandler mDeviceOpHandler;
    private final RCSPController mController;
    private final AlarmHandler mAlarmHandler;
    private final StopAdvStreamHandler mStopAdvStreamHandler;
    private final Handler mMainHandler;
    /**
     * Target of every Flutter call this class makes, whether sent directly or through a posted
     * RcspEventRunnable.
     */
    private MethodChannel methodChannel;

    /**
     * True only for the eight sdk type values listed; any other value, including an unknown one,
     * disables the TWS advertising query in getAdvInfo.
     */
    public static boolean isCanUseTwsCmd(int sdkType) {
        if (sdkType == 2
                || sdkType == 3
                || sdkType == 4
                || sdkType == 5
                || sdkType == 7
                || sdkType == 6
                || sdkType == 10
                || sdkType == 11) {
            return true;
        }
        return false;
    }

    public RcspEventHandleTask(MethodChannel methodChannel, RCSPController controller) {
        this.mDeviceOpHandler = DeviceOpHandler.getInstance();
        // Bound to the main looper, so every posted RcspEventRunnable, and the channel call it
        // leads to, runs on the main thread.
        this.mMainHandler = new Handler(Looper.getMainLooper());
        this.methodChannel = methodChannel;
        this.mController = controller;
        // Both handlers share this controller: alarm callbacks are forwarded to AlarmHandler, and
        // StopAdvStreamHandler sees every device command.
        this.mAlarmHandler = new AlarmHandler(controller);
        this.mStopAdvStreamHandler = new StopAdvStreamHandler(controller);
    }

    /**
     * Null means no call-state event has been sent yet, so the first status received always emits,
     * even if it is not a calling status.
     */
    private Boolean mLastCallState = null;
    /**
     * Volatile so that getCurrentCallState, which can be read from another thread, sees the latest
     * value written in onPhoneCallStatusChange.
     */
    private volatile boolean mCurrentCallState = false;
    private Boolean mLastIncomingCallState = null;
    private volatile boolean mCurrentIncomingCallState = false;
    /**
     * Needs device info from the controller; a device without it is treated as not supporting TWS,
     * so the sdk type is never read from null.
     */
    private boolean isCanUseTws(BluetoothDevice device) { // 检查设备的SDK类型是否支持TWS命令
            return mController.getDeviceInfo(device) != null
                    && RcspEventHandleTask.isCanUseTwsCmd(mController.getDeviceInfo(device).getSdkType()); }

    /**
     * Status 1 and status 3 both count as calling, while isIncomingCallStatus accepts only 1. So
     * status 3 gives calling true and incoming false.
     */
    private boolean isCallingStatus(int status) {
        return status == 1 || status == 3;
    }

    public boolean getCurrentCallState() {
        return mCurrentCallState;
    }

    private boolean isIncomingCallStatus(int status) {
        return status == 1;
    }

    public boolean getCurrentIncomingCallState() {
        return mCurrentIncomingCallState;
    }

    /**
     * Sends volume as a ratio clamped to 0..1. For example, volume 8 with maxVol 16 gives 0.5, and
     * volume 20 with maxVol 16 gives 1.0. A maxVol of zero or less returns early, so there is
     * never a division by zero.
     */
    private void emitDeviceVolumeChanged(int volume, int maxVol) {
        if (maxVol <= 0) {
            return;
        }
        double normalized = Math.min(1.0, Math.max(0.0, (double) volume / maxVol));
        HashMap<String, Object> map = new HashMap<>();
        map.put("value", normalized);

        // Event id 4 has no case of its own in RcspEventRunnable and falls to its default branch,
        // which sends onDeviceVolumeChanged.
        mMainHandler.post(new RcspEventRunnable(this, map, 4));
    }
    /**
     * Command ids matched in the onDeviceCommand switch; StopAdvStreamHandler keeps its own copy
     * of the notify id.
     */
    private static final int CMD_ID_NOTIFY_ADV_INFO = 194;

    private static final int CMD_ID_ADV_INFO = 196;

    private static final int CMD_ID_UPDATE_SYS_INFO = 9;

    private static final int CMD_ID_CUSTOM = 255;
    @Override
    public void onConnection(BluetoothDevice device, int status) {
    }

    /**
     * Neither this method nor onConnection sends anything to Flutter.
     */
    private void handleConnectionEvent(BluetoothDevice device, int status) {
    }

    /**
     * Sent directly, not posted, so the onEqChange channel call runs on the thread of the SDK
     * callback.
     */
    public void sendEqInfo( BluetoothDevice device, EqInfo info){
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name", device.getName());
        deviceMap.put("address", device.getAddress());

        Map<String, Object> aiMode = new HashMap<>();
        aiMode.put("device",deviceMap);
        Map<String, Object>eqInfo = new HashMap<>();

        eqInfo.put("mode",info.getMode());
        eqInfo.put("dynamic",info.isDynamic());
        eqInfo.put("value",info.getValue());
        eqInfo.put("freqs",info.getFreqs());
        eqInfo.put("count",info.getCount());

        aiMode.put("eqInfo", eqInfo);

        methodChannel.invokeMethod("onEqChange",  aiMode);
    }
    /**
     * Each entry in eqInfos takes its mode, dynamic, value and count from its own EqInfo, but its
     * freqs from the preset-level info. Every entry therefore carries the same frequency array.
     */
    public void sendPresetEqInfo( BluetoothDevice device, EqPresetInfo info){
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name", device.getName());
        deviceMap.put("address", device.getAddress());

        Map<String, Object> presetInfo = new HashMap<>();
        presetInfo.put("device",deviceMap);

        Map<String, Object>eqPresetInfo = new HashMap<>();
        eqPresetInfo.put("number",info.getNumber());
        eqPresetInfo.put("freqs",info.getFreqs());

        List<Map<String, Object>> eqInfos = new ArrayList<>();
        for (EqInfo item : info.getEqInfos()) {
            Map<String, Object> a = new HashMap<>();
            a.put("mode", item.getMode());
            a.put("dynamic", item.isDynamic());
            a.put("value", item.getValue());
            a.put("freqs", info.getFreqs());
            a.put("count", item.getCount());
            eqInfos.add(a);
        }

        eqPresetInfo.put("eqInfos", eqInfos);

        presetInfo.put("eqPresetInfo",eqPresetInfo);

        methodChannel.invokeMethod("onEqPreset",  presetInfo);
    }

    /**
     * 解析信息更新数据
     *
     * @param device          蓝牙设备
     * @param updateWhiteList 更新数据白名单
     * @param attr            属性数据
     */
    public void parseAttrMessage(BluetoothDevice device, byte updateWhiteList, List<AttrBean> attr) {
        // Function byte 13 and -1 both lead to parsePublicData; any other value drops the
        // attribute list.
        List<AttrBean> listAttr = attr;
        switch (updateWhiteList) {

            case 13:
                parsePublicData(device, listAttr);
                break;

            case -1:
                parsePublicData(device, listAttr);
                break;
        }
    }

    /**
     * 解析公共数据
     *
     * @param device   蓝牙设备
     * @param listAttr 属性数据
     */
    private void parsePublicData(BluetoothDevice device, List<AttrBean> listAttr) {
        // A null list is ignored, and attributes with null or empty data are skipped, so data[0]
        // below always exists.
        if (listAttr != null) {
            for (AttrBean attr : listAttr) {
                byte[] data = attr.getAttrData();
                if (data == null || data.length == 0) {
                    continue;
                }
                switch (attr.getType()) {
                    case 0: { // 电量
                        // Battery level from the first byte; onBatteryChange makes no channel call
                        // here.
                        int value = CHexConver.byteToInt(data[0]);
                        onBatteryChange(new BatteryInfo(value));
                        break;
                    }
                    case 15: { // 通话状态
                        JL_Log.e("sen","通话状态变化："+CHexConver.byte2HexStr(data, data.length));
                        // The first byte goes in as a signed byte widened to int. For example,
                        // 0x03 gives status 3, which counts as calling but not as incoming.
                        onPhoneCallStatusChange(device,data[0]);
                        break;
                    }
                    case 1: { // 媒体音量（相对比例：当前/最大）
                        TargetInfoResponse info = mController.getDeviceInfo(device);
                        // With no device info, maxVol becomes 0, and emitDeviceVolumeChanged drops
                        // the event.
                        int maxVol = info == null ? 0 : info.getMaxVol();
                        int volume = CHexConver.byteToInt(data[0]);
                        emitDeviceVolumeChanged(volume, maxVol);

                        break;
                    }
                    case 13: {
                        data.toString();
                        // Only the first 9 bytes are parsed into a VoiceMode, and shorter data is
                        // skipped. The case then falls through to default, which only breaks.
                        if (data.length >= 9) {
                            byte[] used = new byte[9];
                            System.arraycopy(data, 0, used, 0, 9);
                            VoiceMode vm = VoiceMode.parse(used);
                            Objects.toString(vm);
                            sendVoiceModeInfo( vm);
                        }
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends the five VoiceMode fields without any device identity, directly on the calling thread.
     */
    public void sendVoiceModeInfo(VoiceMode vm){
        Map<String, Object> voiceMode = new HashMap<>();
        voiceMode.put("mode",vm.getMode());
        voiceMode.put("leftMax",vm.getLeftMax());
        voiceMode.put("leftCurVal",vm.getLeftCurVal());
        voiceMode.put("rightMax",vm.getRightMax());
        voiceMode.put("rightCurVal",vm.getRightCurVal());

        voiceMode.toString();
        methodChannel.invokeMethod("voiceModeInfo",  voiceMode);


    }
    /**
     * Each case casts the command to the class that matches its id; the cast holds only if the SDK
     * builds commands of that class for that id.
     */
    @Override
    public void onDeviceCommand(BluetoothDevice device, CommandBase command) {
        // 传递给各个处理器
        mStopAdvStreamHandler.onDeviceCommand(device, command);

        switch (command.getId()) {
            case CMD_ID_UPDATE_SYS_INFO: {
                UpdateSysInfoParam param = ((UpdateSysInfoCmd) command).getParam();
                List<AttrBean> attrs = param.getAttrBeanList();

                parseAttrMessage(device, param.getFunction(),attrs);
                break;
            }
            case CMD_ID_ADV_INFO: {
                RequestAdvOpParam param = ((RequestAdvOpCmd) command).getParam();
                if (param != null) {
                    // Only op 0 starts the advertising-info query; other ops are ignored.
                    if (param.getOp() == 0) {
                        // 获取AdvInfo信息的命令
                        getAdvInfo(device);
                    }
                }
                break;
            }
            case CMD_ID_NOTIFY_ADV_INFO: {
                NotifyAdvInfoParam param = ((NotifyAdvInfoCmd) command).getParam();
                // The notify parameters are converted twice, so the response carries only the ids
                // and the battery and charging fields.
                BleScanMessage msg = convertBleScanMsgFromNotifyADVInfo(param);
                ADVInfoResponse response = convertADVInfoFromBleScanMessage(msg);
                // 保持工作模式信息的一致性
                ADVInfoResponse advInfo = DeviceStatusManager.getInstance().getAdvInfo(device);
                if (advInfo != null) {
                    if (advInfo.getWorkModel() > 0) {
                        response.setWorkModel(advInfo.getWorkModel());
                    }
                }
                sendAdvInfo(device,response);

                break;
            }
            case CMD_ID_CUSTOM: {
                CustomParam param = ((CustomCmd) command).getParam();
                byte[] data = param.getData();
                toHexString(data);
                // The raw bytes are always posted to Flutter as event 0 before any parsing. A JSON
                // parse failure later still leaves this event delivered.
                HashMap<String, Object> map = new HashMap<>();
                map.put("data", data);
                mMainHandler.post(new RcspEventRunnable(this, map, 0));

                // Data that JieliCustomDataParser rejects stops here after the raw event.
                if (!JieliCustomDataParser.shouldParseJson(data)) {
                    toHexString(data);
                    break;
                }

                try {
                    String json = new String(data, StandardCharsets.UTF_8);

                    Object value = new JSONTokener(json).nextValue();
                    if (value instanceof JSONObject) {
                        JSONObject jsonObj = (JSONObject) value;
                        // A JSON object with a "cmd" key goes to sendInfo with that value as mode.
                        // For example, {"cmd":"x"} gives mode "x". Objects without the key, and
                        // JSON values that are not objects, go to sendIvwInfo.
                        String keyword = jsonObj.optString("cmd", "");
                        boolean hasSignal = jsonObj.has("cmd");
                        if (hasSignal)
                            sendInfo(device, keyword, json);
                        else
                            sendIvwInfo(device, json);
                    } else {
                        sendIvwInfo(device, json);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                break;
            }

        }
    }

    /**
     * Uses the fixed mode "100"; the full JSON text goes under "keyword". The audio fields are the
     * same constants that sendInfo sends.
     */
    public void sendIvwInfo(BluetoothDevice device, String keyword) {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name", device.getName());
        deviceMap.put("address", device.getAddress());

        Map<String, Object> aiMode = new HashMap<>();
        aiMode.put("device", deviceMap);

        aiMode.put("mode", "100");
        aiMode.put("audioType", 0);
        aiMode.put("sampleRate", 16000);
        aiMode.put("channel", 1);
        aiMode.put("keyword", keyword);

        methodChannel.invokeMethod("onTranslateMode", aiMode);
    }

    /**
     * Despite the names, mode carries the JSON "cmd" value and keyword carries the whole JSON
     * text.
     */
    public void sendInfo(BluetoothDevice device, String mode, String keyword) {
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name", device.getName());
        deviceMap.put("address", device.getAddress());

        Map<String, Object> aiMode = new HashMap<>();
        aiMode.put("device", deviceMap);

        aiMode.put("mode", mode);
        aiMode.put("audioType", 0);
        aiMode.put("sampleRate", 16000);
        aiMode.put("channel", 1);
        aiMode.put("keyword", keyword);

        methodChannel.invokeMethod("onTranslateMode", aiMode);
    }

    /**
     * Each byte is masked with 0xFF so that negative bytes print as two hex digits. For example,
     * {0x01, -1} gives "01 FF". The capacity of three characters per byte covers two digits and a
     * space.
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return "";
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (byte b : bytes) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    @Override
    public void onVolumeChange(BluetoothDevice device, VolumeInfo info) {
        // A null VolumeInfo is ignored; a zero maxVol is filtered later in
        // emitDeviceVolumeChanged.
        if (info == null) {
            return;
        }
        emitDeviceVolumeChanged(info.getVolume(), info.getMaxVol());
    }

    public void getAdvInfo(BluetoothDevice device) {
        // The query is sent only when device info exists and its sdk type passes isCanUseTwsCmd.
        // Errors are ignored, so nothing reaches Flutter on failure.
        if (isCanUseTws(device)) {
            mController.getDeviceSettingsInfo(device, -1, new OnRcspActionCallback<ADVInfoResponse>() {
                @Override
                public void onSuccess(BluetoothDevice device, ADVInfoResponse message) {
                    Objects.toString(message);

                    if (message != null) {
                        // The response is cached in DeviceStatusManager before sending. The
                        // CMD_ID_NOTIFY_ADV_INFO case reads the work model back from this cache.
                        DeviceStatusManager.getInstance().updateDeviceAdvInfo(device, message);
                    }
                    // A null message is still sent; convertToMap turns it into an empty advInfo
                    // map.
                    sendAdvInfo(device,message);
                }

                @Override
                public void onError(BluetoothDevice device, BaseError error) {
                }
            });
        }
    }
    public void sendAdvInfo(BluetoothDevice device, ADVInfoResponse message){
        Map<String, Object> deviceMap = new HashMap<>();
        deviceMap.put("name", device.getName());
        deviceMap.put("address", device.getAddress());
        Map<String, Object> info = new HashMap<>();
        info.put("device",deviceMap);
        convertToMap(message);
        info.put("advInfo",convertToMap(message));
        methodChannel.invokeMethod("onAdvInfo", info);
    }

    /**
     * Copies only vid, uid, pid and the earbud and case battery and charging fields. Every other
     * response field keeps whatever ADVInfoResponse starts with.
     */
    public static ADVInfoResponse convertADVInfoFromBleScanMessage(BleScanMessage msg) {
        if (msg == null) return null;

        ADVInfoResponse resp = new ADVInfoResponse();
        resp.setVid(msg.getVid());
        resp.setUid(msg.getUid());
        resp.setPid(msg.getPid());

        // 耳机电量相关
        resp.setLeftDeviceQuantity(msg.getLeftDeviceQuantity());
        resp.setLeftCharging(msg.isLeftCharging());
        resp.setRightDeviceQuantity(msg.getRightDeviceQuantity());
        resp.setRightCharging(msg.isRightCharging());

        // 仓电量相关
        resp.setChargingBinQuantity(msg.getChargingBinQuantity());
        resp.setDeviceCharging(msg.isDeviceCharging());

        return resp;
    }

    /**
     * Builds with chained setters, which must each return the message. Seq, action, edrAddr,
     * deviceType and version are copied here but are not passed on by
     * convertADVInfoFromBleScanMessage.
     */
    public static BleScanMessage convertBleScanMsgFromNotifyADVInfo(NotifyAdvInfoParam param) {
        if (param == null) return null;

        return new BleScanMessage()
                .setSeq(param.getSeq())
                .setAction(param.getAction())
                .setVid(param.getVid())
                .setUid(param.getUid())
                .setPid(param.getPid())
                .setEdrAddr(param.getEdrAddr())
                .setDeviceType(param.getDeviceType())
                .setVersion(param.getVersion())
                .setLeftCharging(param.isLeftCharging())
                .setLeftDeviceQuantity(param.getLeftDeviceQuantity())
                .setRightCharging(param.isRightCharging())
                .setRightDeviceQuantity(param.getRightDeviceQuantity())
                .setDeviceCharging(param.isDeviceCharging())
                .setChargingBinQuantity(param.getChargingBinQuantity());
    }

    /**
     * A null entry becomes an empty map rather than being dropped, so list positions stay the
     * same.
     */
    private static Map<String, Integer> convertKeySettings(ADVInfoResponse.KeySettings ks) {
        Map<String, Integer> map = new HashMap<>();
        if (ks == null) return map;
        map.put("keyNum", ks.getKeyNum());
        map.put("action", ks.getAction());
        map.put("function", ks.getFunction());
        return map;
    }

    /**
     * A null list becomes an empty list, so Flutter always receives a list under these keys.
     */
    private static List<Map<String, Integer>> convertKeySettingsList(List<ADVInfoResponse.KeySettings> list) {
        List<Map<String, Integer>> result = new ArrayList<>();
        if (list != null) {
            for (ADVInfoResponse.KeySettings ks : list) {
                result.add(convertKeySettings(ks));
            }
        }
        return result;
    }

    private static Map<String, Integer> convertLedSettings(ADVInfoResponse.LedSettings ls) {
        Map<String, Integer> map = new HashMap<>();
        if (ls == null) return map;
        map.put("scene", ls.getScene());
        map.put("effect", ls.getEffect());
        return map;
    }

    private static List<Map<String, Integer>> convertLedSettingsList(List<ADVInfoResponse.LedSettings> list) {
        List<Map<String, Integer>> result = new ArrayList<>();
        if (list != null) {
            for (ADVInfoResponse.LedSettings ls : list) {
                result.add(convertLedSettings(ls));
            }
        }
        return result;
    }

    /**
     * A null response gives an empty map. Nested key and LED settings are turned into lists of
     * plain maps, so no SDK objects are put in the channel arguments.
     */
    public static Map<String, Object> convertToMap(ADVInfoResponse resp) {
        Map<String, Object> map = new HashMap<>();
        if (resp == null) return map;

        // 基础信息
        map.put("pid", resp.getPid());
        map.put("vid", resp.getVid());
        map.put("uid", resp.getUid());

        // 左耳机
        map.put("leftDeviceQuantity", resp.getLeftDeviceQuantity());
        map.put("isLeftCharging", resp.isLeftCharging());

        // 右耳机
        map.put("rightDeviceQuantity", resp.getRightDeviceQuantity());
        map.put("isRightCharging", resp.isRightCharging());

        // 耳机仓
        map.put("chargingBinQuantity", resp.getChargingBinQuantity());
        map.put("isDeviceCharging", resp.isDeviceCharging());

        // 其他信息
        map.put("deviceName", resp.getDeviceName());
        map.put("micChannel", resp.getMicChannel());
        map.put("workModel", resp.getWorkModel());
        map.put("inEarSettings", resp.getInEarSettings());
        map.put("language", resp.getLanguage());
        map.put("modes", resp.getModes());

        // 嵌套对象
        map.put("keySettingsList", convertKeySettingsList(resp.getKeySettingsList()));
        map.put("ledSettingsList", convertLedSettingsList(resp.getLedSettingsList()));

        return map;
    }

    public void onBatteryChange(BatteryInfo battery){
    }

    @Override
    public void onPhoneCallStatusChange(BluetoothDevice device, int status) {
        // The current states are updated on every status, but events are posted only when a state
        // differs from the last one sent.
        final boolean isCalling = isCallingStatus(status);
        final boolean isIncomingCall = isIncomingCallStatus(status);
        mCurrentCallState = isCalling;
        mCurrentIncomingCallState = isIncomingCall;

        // Checking for null first keeps the unboxing comparison from failing. For example, status
        // 1 then 3: the first call posts both events, and the second posts only the incoming-call
        // change to false, since calling stays true.
        if (mLastIncomingCallState == null || mLastIncomingCallState != isIncomingCall) {
            mLastIncomingCallState = isIncomingCall;
            HashMap<String, Object> args = new HashMap<>();
            args.put("isIncomingCall", isIncomingCall);
            args.put("status", status);
            args.put("uuid", device != null ? device.getAddress() : "");
            mMainHandler.post(new RcspEventRunnable(this, args, 1));
        }
        if (mLastCallState == null || mLastCallState != isCalling) {
            mLastCallState = isCalling;
            HashMap<String, Object> args2 = new HashMap<>();
            args2.put("isCalling", isCalling);
            args2.put("status", status);
            // A null device sends an empty uuid rather than failing.
            args2.put("uuid", device != null ? device.getAddress() : "");
            mMainHandler.post(new RcspEventRunnable(this, args2, 2));

            // A second message for the same change, posted as event 3, which RcspEventRunnable
            // sends as onJieliTranslationEvent.
            HashMap<String, Object> snake = new HashMap<>();
            snake.put("type", "callStateChanged");
            snake.put("isCalling", isCalling);
            snake.put("status", status);
            snake.put("uuid", device != null ? device.getAddress() : "");
            snake.put("platform", "android");
            snake.put("timestampMs", System.currentTimeMillis());
            mMainHandler.post(new RcspEventRunnable(this, snake, 3));
        }
    }

    @Override
    public void onSwitchConnectedDevice(BluetoothDevice device) {
        // Resolves the cached EDR device, and changes the active device only when it differs from
        // the current one, so repeated switches to the same device do nothing.
        BluetoothDevice validDevice = mController.getBtOperation().getCacheEdrDevice(device);
        if (!BluetoothUtil.deviceEquals(validDevice,
                mController.getBtOperation().getActivityBluetoothDevice())) {
            mController.getBtOperation().setActivityBluetoothDevice(validDevice);  // 设置当前活动蓝牙设备
        }
    }

    private void logAdvInfo(String message) { // 限频：间隔5秒内的重复调用直接返回
        long now = System.currentTimeMillis();
        // For example, calls at 10000 ms and 13000 ms: the second returns early, and a call at
        // 15000 ms passes and resets the timer.
        if (now - mLastAdvInfoLogTime < ADV_INFO_LOG_INTERVAL_MS) {
            return;
        }
        mLastAdvInfoLogTime = now;
    }

    @Override
    public void onAlarmNotify(BluetoothDevice device, AlarmBean alarmBean) {
        mAlarmHandler.onAlarmNotify(device, alarmBean);
    }

    @Override
    public void onAlarmStop(BluetoothDevice device, AlarmBean alarmBean) {
        mAlarmHandler.onAlarmStop(device, alarmBean);
    }

    @Override
    public void onBondStatus(BluetoothDevice device, int status) {
    }

    @Override
    public void onDeviceRequestOp(BluetoothDevice device, int op) {
        // 传递给设备操作处理器处理
        mDeviceOpHandler.onDeviceRequestOp(device, op);
    }

    @Override
    public void onConnectedBtInfo(BluetoothDevice device, ConnectedBtInfo info) {
    }

    /**
     * Forwarded directly on the callback thread, unlike call and volume events.
     */
    @Override
    public void onEqChange(BluetoothDevice device, EqInfo eqInfo) {
        eqInfo.getMode();
        sendEqInfo(device,eqInfo);
    }

    @Override
    public void onEqPresetChange(BluetoothDevice device, EqPresetInfo info) {
        info.toString();
        sendPresetEqInfo(device,info);
    }

    // 以下方法在主线程中把事件转发到 Flutter 侧
    public static void dispatchTranslationEvent(RcspEventHandleTask task, HashMap map) {
        task.invokeTranslationEvent(map);
    }

    /**
     * These methods are static and package-visible so that RcspEventRunnable can reach the private
     * invoke methods.
     */
    public static void dispatchCustomCommand(RcspEventHandleTask task, HashMap map) {
        task.invokeCustomCommandData(map);
    }

    public static void dispatchVolumeChanged(RcspEventHandleTask task, HashMap map) {
        task.invokeVolumeChanged(map);
    }

    public static void dispatchIncomingCallState(RcspEventHandleTask task, HashMap map) {
        task.invokeIncomingCallState(map);
    }

    public static void dispatchCallState(RcspEventHandleTask task, HashMap map) {
        task.invokeCallState(map);
    }

    /**
     * The only callers are the dispatch methods, which RcspEventRunnable calls on the main looper,
     * so these channel calls run on the main thread.
     */
    private void invokeVolumeChanged(HashMap map) {
        methodChannel.invokeMethod("onDeviceVolumeChanged", map);
    }

    private void invokeCustomCommandData(HashMap map) {
        methodChannel.invokeMethod("onJieliCustomCommandData", map);
    }

    private void invokeIncomingCallState(HashMap map) {
        methodChannel.invokeMethod("onIncomingCallStateChanged", map);
    }

    private void invokeCallState(HashMap map) {
        methodChannel.invokeMethod("onCallStateChanged", map);
    }

    private void invokeTranslationEvent(HashMap map) {
        methodChannel.invokeMethod("onJieliTranslationEvent", map);
    }
}
