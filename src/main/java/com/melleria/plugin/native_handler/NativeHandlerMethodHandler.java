/*
 * Answers Flutter method-channel calls by dispatching on the method name to native Android work:
 * audio mode and speaker routing, Bluetooth device name lookup, saving PNGs to the gallery,
 * sharing files, text or bytes through a FileProvider, checking the app's installer, reading a
 * last known location, URI-to-file conversion, audio focus control and voice enhancement. The
 * constructor builds the shared helpers once. The audio focus helper is handed
 * mediaButtonListener, which sends media button events back to Dart over the same channel. Most
 * cases catch exceptions and answer with an error code, and unknown names get notImplemented.
 */
package com.melleria.plugin.native_handler;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import location.LocationFormatter;

import com.melleria.plugin.native_handler.audio_focus.AudioFocusHelper;
import com.melleria.plugin.native_handler.audio_focus.OnMediaButtonListener;
import com.melleria.plugin.native_handler.model.MethodResultWrapper;
import com.melleria.plugin.native_handler.model.UriToFile;
import com.melleria.plugin.native_handler.utils.AecEffect;
import com.melleria.plugin.native_handler.utils.LocationUtils;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Deprecation covers calls such as BluetoothAdapter.getDefaultAdapter and getInstallerPackageName;
 * unchecked covers the Map cast of call arguments.
 */
@SuppressWarnings({"deprecation", "unchecked"})
public class NativeHandlerMethodHandler implements MethodChannel.MethodCallHandler {
    public final Context context;
    // Used both to receive calls and, through mediaButtonListener, to push onMediaButtonEvent
    // calls to Dart.
    public final MethodChannel channel;
    public final UriToFile uriToFile;
    public final AudioFocusHelper audioFocusHelper;
    public final AudioManager audioManager;

    public NativeHandlerMethodHandler(Context context, MethodChannel channel) {
        this.context = context;
        this.channel = channel;
        this.uriToFile = new UriToFile(this.context);
        this.audioFocusHelper = new AudioFocusHelper();
        // mediaButtonListener is assigned by a field initializer, and Java runs field initializers
        // before the constructor body, so it is already non-null here even though it is declared
        // at the end of the class.
        this.audioFocusHelper.init(this.context, mediaButtonListener);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // Each call should be answered exactly once; the break statements inside try blocks leave the
    // switch right after an early error reply. Permission lint is suppressed, so Bluetooth and
    // location calls made without permission surface as exceptions, which the cases' catch blocks
    // turn into replies.
    @SuppressLint("MissingPermission")
    @Override
    public final void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "getAudioMode":
                try {
                    // Replies with the raw int mode constant from AudioManager, for example
                    // MODE_NORMAL or MODE_IN_COMMUNICATION.
                    result.success(audioManager.getMode());
                } catch (Exception e) {
                    result.error("AUDIO_ERROR", "Failed to get audio mode", e.getMessage());
                }
                break;
            case "switchToDefaultAudio":
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Restores normal mode and turns speakerphone off so output follows the
                    // system's default routing; the local audioManager is the same system service
                    // as the field.
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    result.success(null);
                } catch (Exception e) {
                    result.error("AUDIO_ERROR", "Failed to switch to default audio", e.getMessage());
                }
                break;
            case "switchToSpeaker":
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    // Switches to in-communication mode first and then enables the speakerphone,
                    // the pairing used for call-style audio.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                    result.success(null);
                } catch (Exception e) {
                    result.error("AUDIO_ERROR", "Failed to switch to speaker", e.getMessage());
                }
                break;
            case "getBluetoothDevice":
                try {
                    // Collects names of output devices of SCO or A2DP type; a headset exposed as
                    // both types contributes its name twice, and empty names are skipped. An empty
                    // list is returned when none qualify.
                    AudioDeviceInfo[] deviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    List<String> deviceNameList = new ArrayList<>();
                    for (AudioDeviceInfo audioDeviceInfo : deviceInfos) {
                        boolean isBluetooth = audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                        if (isBluetooth) {
                            String deviceName = audioDeviceInfo.getProductName().toString();
                            if (deviceName != null && !deviceName.isEmpty()) {
                                deviceNameList.add(deviceName);
                            }
                        }
                    }
                    result.success(deviceNameList);
                } catch (Exception e) {
                    result.error("BLUETOOTH_ERROR", "Failed to get bluetooth devices", e.getMessage());
                }
                break;
            case "getDeviceNameByAddress":
                try {
                    // Both arguments are optional; a blank bleName is normalised to null so the
                    // name-based searches below are skipped.
                    String address = call.argument("address");
                    String bleNameArg = call.argument("bleName");
                    String bleName = (bleNameArg != null) ? bleNameArg.trim() : null;
                    if (bleName != null && bleName.isEmpty()) {
                        bleName = null;
                    }
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    Set<BluetoothDevice> bondedDevices = (bluetoothAdapter != null) ? bluetoothAdapter.getBondedDevices() : null;
                    // Stage one matches a bonded device by address, ignoring case; a match answers
                    // with its name, or an empty string if the system has none, without trying the
                    // later stages.
                    if (address != null && !address.isEmpty() && bondedDevices != null) {
                        for (BluetoothDevice device : bondedDevices) {
                            if (device.getAddress().equalsIgnoreCase(address)) {
                                String name = device.getName();
                                result.success(name != null ? name : "");
                                return;
                            }
                        }
                    }
                    // Stage two matches a bonded device whose name equals bleName ignoring case
                    // and replies with the device's own spelling, e.g. bleName "  buds " is
                    // trimmed to "buds", matches a bonded "Buds" and answers "Buds".
                    if (bleName != null && bondedDevices != null) {
                        for (BluetoothDevice device : bondedDevices) {
                            String name = device.getName();
                            if (name != null && name.equalsIgnoreCase(bleName)) {
                                result.success(name);
                                return;
                            }
                        }
                    }
                    // Stage three looks for a Bluetooth SCO or A2DP output whose trimmed product
                    // name equals bleName, covering a name not found among bonded devices.
                    if (bleName != null) {
                        AudioDeviceInfo[] deviceInfos = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                        for (AudioDeviceInfo audioDeviceInfo : deviceInfos) {
                            int type = audioDeviceInfo.getType();
                            boolean isBluetooth = type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                                    type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
                            if (!isBluetooth) {
                                continue;
                            }
                            CharSequence productName = audioDeviceInfo.getProductName();
                            if (productName == null) {
                                continue;
                            }
                            if (bleName.equalsIgnoreCase(productName.toString().trim())) {
                                result.success(productName.toString());
                                return;
                            }
                        }
                    }
                    // No stage matched, so the reply is an empty string; the catch block does the
                    // same, so Dart always sees a missing name rather than an error for this
                    // method.
                    result.success("");
                } catch (Exception e) {
                    result.success("");
                }
                break;
            case "openBluetoothSettings":
                try {
                    Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SETTINGS_ERROR", "Failed to open settings", e.getMessage());
                }
                break;
            case "saveImageToGallery": {
                try {
                    byte[] bytes = call.argument("bytes");
                    // Null or zero-length data is rejected; break leaves the switch after the
                    // error reply.
                    if (bytes == null || bytes.length == 0) {
                        result.error("INVALID_ARGUMENT", "图片数据为空", null);
                        break;
                    }
                    String name = call.argument("name");
                    // Missing or blank names become a timestamped default, and any name not ending
                    // in .png (ignoring case) gets it appended, e.g. "cat" becomes "cat.png" while
                    // "Cat.PNG" is kept.
                    if (name == null || name.trim().isEmpty()) {
                        name = "ai_image_" + System.currentTimeMillis() + ".png";
                    }
                    if (!name.toLowerCase().endsWith(".png")) {
                        name = name + ".png";
                    }

                    ContentResolver resolver = context.getContentResolver();
                    Uri collection;
                    // Android 10 and later use the primary external volume URI; older versions use
                    // the legacy external images URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                    } else {
                        collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    // On Android 10 and later the image goes into a subfolder of Pictures and is
                    // marked pending, so other apps do not see a half-written file.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/VelveZo");
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                    }
                    Uri itemUri = resolver.insert(collection, values);
                    // A null URI from insert means no row was created, so there is nothing to
                    // clean up.
                    if (itemUri == null) {
                        result.error("SAVE_FAILED", "无法创建相册条目", null);
                        break;
                    }
                    try {
                        try (OutputStream out = resolver.openOutputStream(itemUri)) {
                            if (out == null) throw new IOException("无法打开输出流");
                            out.write(bytes);
                            out.flush();
                        }
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            // Clear the pending flag so the image becomes visible
                            ContentValues done = new ContentValues();
                            done.put(MediaStore.Images.Media.IS_PENDING, 0);
                            resolver.update(itemUri, done, null, null);
                        }
                        result.success(true);
                    } catch (Exception e2) {
                        // Any failure after insert deletes the row so no empty gallery entry
                        // remains; a SecurityException thrown here is reported as SAVE_FAILED, not
                        // PERMISSION_DENIED.
                        resolver.delete(itemUri, null, null);
                        result.error("SAVE_FAILED", e2.getMessage(), null);
                    }
                } catch (SecurityException e) {
                    result.error("PERMISSION_DENIED", "相册权限未授权", null);
                } catch (Exception e) {
                    result.error("SAVE_FAILED", e.getMessage(), null);
                }
                break;
            }
            case "shareFile":
                try {
                    String filePath = call.argument("filePath");
                    String title = call.argument("title");

                    // filePath is required and must name an existing file; title is optional.
                    if (filePath == null || filePath.isEmpty()) {
                        result.error("INVALID_ARGUMENT", "filePath is required", null);
                        break;
                    }

                    File file = new File(filePath);
                    if (!file.exists()) {
                        result.error("FILE_NOT_FOUND", "File not found: " + filePath, null);
                        break;
                    }

                    // The authority is the package name plus .fileProvider and must match a
                    // FileProvider declared by the app, otherwise getUriForFile throws and the
                    // case replies SHARE_ERROR.
                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    String mimeType = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
                    if (mimeType == null) {
                        mimeType = "*/*";
                    }
                    shareIntent.setType(mimeType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    if (title != null && !title.isEmpty()) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    }
                    // The read grant lets the receiving app open the content URI, and NEW_TASK is
                    // needed because the stored context may not be an Activity.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The chooser is the intent actually started, so it needs its own NEW_TASK
                    // flag; title may be null here.
                    Intent chooser = Intent.createChooser(shareIntent, title);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SHARE_ERROR", "Failed to share file", e.getMessage());
                }
                break;
            case "shareText":
                try {
                    String text = call.argument("text");
                    String fileName = call.argument("fileName");

                    // Only null text is rejected; an empty string is shared as an empty file.
                    if (text == null) {
                        result.error("INVALID_ARGUMENT", "text is required", null);
                        break;
                    }

                    if (fileName == null || fileName.isEmpty()) {
                        fileName = "shared_text.txt";
                    }

                    // Text is written as UTF-8 into share_temp under the app cache; an existing
                    // file with the same name is overwritten, so repeated shares reuse one path.
                    File cacheDir = new File(context.getCacheDir(), "share_temp");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    File textFile = new File(cacheDir, fileName);
                    try (FileOutputStream fos = new FileOutputStream(textFile)) {
                        fos.write(text.getBytes("UTF-8"));
                        fos.flush();
                    }

                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", textFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Declared as text/plain and attached as a stream, not passed as EXTRA_TEXT.
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent chooser = Intent.createChooser(shareIntent, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SHARE_ERROR", "Failed to share text", e.getMessage());
                }
                break;
            case "shareBytes":
                try {
                    byte[] bytes = (byte[]) call.argument("bytes");
                    String shareFileName = call.argument("fileName");
                    String mimeType = call.argument("mimeType");

                    if (bytes == null || bytes.length == 0) {
                        result.error("INVALID_ARGUMENT", "bytes is required", null);
                        break;
                    }

                    if (shareFileName == null || shareFileName.isEmpty()) {
                        shareFileName = "shared_file";
                    }

                    if (mimeType == null || mimeType.isEmpty()) {
                        mimeType = "*/*";
                    }

                    // Uses the same cache folder as shareText, so a file from one case can replace
                    // a same-named file from the other.
                    File cacheDir = new File(context.getCacheDir(), "share_temp");
                    if (!cacheDir.exists()) {
                        cacheDir.mkdirs();
                    }

                    File shareFile = new File(cacheDir, shareFileName);
                    try (FileOutputStream fos = new FileOutputStream(shareFile)) {
                        fos.write(bytes);
                        fos.flush();
                    }

                    Uri fileUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", shareFile);

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(mimeType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent chooser = Intent.createChooser(shareIntent, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SHARE_ERROR", "Failed to share bytes", e.getMessage());
                }
                break;
            case "isRunningInZhuoyitongContainer":
                try {
                    boolean isZhuoyitong = false;
                    // Compares the installer package name with a fixed value; Android 11 and later
                    // read it from InstallSourceInfo, older versions use the legacy call. A null
                    // installer gives false because equals is called on the literal.
                    if (context != null) {
                        String currentPackage = context.getPackageName();
                        String installer;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            installer = context.getPackageManager().getInstallSourceInfo(currentPackage).getInstallingPackageName();
                        } else {
                            installer = context.getPackageManager().getInstallerPackageName(currentPackage);
                        }
                        isZhuoyitong = "com.zhuoyi.appstore.lite".equals(installer);
                    }
                    result.success(isZhuoyitong);
                } catch (Exception e) {
                    // Any failure, such as the package lookup throwing, answers false instead of
                    // an error.
                    result.success(false);
                }
                break;
            case "getCurrentLocation":
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    // Only the GPS provider's enabled state is checked before asking LocationUtils
                    // for a last known location; with GPS off the call fails at once with
                    // LOCATION_ERROR.
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Location location = LocationUtils.getLastKnownLocation(context);
                        if (location != null) {
                            // The reply is whatever LocationFormatter.format builds from the
                            // latitude and longitude.
                            result.success(LocationFormatter.format(location.getLatitude(), location.getLongitude()));
                        } else {
                            result.error("LOCATION_ERROR", "No last known location available", null);
                        }
                    } else {
                        result.error("LOCATION_ERROR", "GPS provider is not enabled", null);
                    }
                } catch (Exception e) {
                    result.error("CurrentLocation Error", "Failed to get current location", e.getMessage());
                }
                break;
            case "fromUri":
                // These two cases hand the reply to uriToFile through MethodResultWrapper, so
                // nothing is answered directly here.
                uriToFile.convertFromUri(new MethodResultWrapper(result), call.argument("uriString"));
                break;
            case "clearTemporaryFiles":
                uriToFile.clearTemporary(new MethodResultWrapper(result));
                break;
            case "reRegisterAudioFocus":
                // delayMillis arrives as an Integer and is widened to long; both values are
                // unboxed before the try, so a missing or mistyped argument throws out of
                // onMethodCall rather than reaching this case's catch.
                long delayMillis = (Integer) call.argument("delayMillis");
                boolean enableFocus = call.argument("enablePlay");
                try {
                    audioFocusHelper.reRegister(delayMillis, enableFocus);
                    result.success(0);
                } catch (Exception e) {
                    result.error("RE_REGISTER_AUDIO_FOCUS_ERROR", "Failed to get Request Audio Focus", e.getMessage());
                }
                break;
            case "requestAudioFocus":
                // The argument is a bare Boolean, not a map; a false return from the helper is
                // reported as -1 and true as 0.
                Boolean focus = (Boolean) call.arguments;
                try {
                    int code = (!audioFocusHelper.requestAudioFocus(focus)) ? -1 : 0;
                    result.success(code);
                } catch (Exception e) {
                    result.error("REQUEST_AUDIO_FOCUS_ERROR", "Failed to get Request Audio Focus", e.getMessage());
                }
                break;
            case "requestAudioFocusPlayState":
                // Cast to a primitive boolean before the try, so a null argument throws out of
                // onMethodCall.
                boolean isPlayState = (boolean) call.arguments;
                try {
                    audioFocusHelper.setFocusPlayState(isPlayState);
                    result.success(0);
                } catch (Exception e) {
                    result.error("REQUEST_AUDIO_FOCUS_PLAY_STATE_ERROR", "Failed to get Request Audio Focus", e.getMessage());
                }
                break;
            case "abandonAudioFocus":
                Boolean isPauseState = (Boolean) call.arguments;
                try {
                    int code;
                    // true calls release() and false calls abandonAudioFocus(true); either way 0
                    // means the helper returned true and -1 false. A null argument throws on
                    // unboxing inside the try and is answered with ABANDON_AUDIO_FOCUS_ERROR.
                    if (isPauseState) {
                        boolean isRelease = audioFocusHelper.release();
                        code = isRelease ? 0 : -1;
                    } else {
                        boolean isAbandonAudio = audioFocusHelper.abandonAudioFocus(true);
                        code = isAbandonAudio ? 0 : -1;
                    }
                    result.success(code);

                } catch (Exception e) {
                    result.error("ABANDON_AUDIO_FOCUS_ERROR", "Failed to get Abandon Audio Focus", e.getMessage());
                }
                break;
            case "initVoiceEnhance":
                try {
                    // Expects a map holding an Integer audioSessionId; a missing key and a null
                    // value both give INVALID_ARGUMENT, while a non-Integer value throws
                    // ClassCastException and is reported as AEC_ERROR.
                    Map<String, Object> args = (Map<String, Object>) call.arguments();
                    if (args != null && args.containsKey("audioSessionId")) {
                        Integer sessionId = (Integer) args.get("audioSessionId");
                        if (sessionId != null) {
                            AecEffect.initVoiceEnhance(sessionId);
                            result.success(null);
                        } else {
                            result.error("INVALID_ARGUMENT", "Missing or invalid audioSessionId", null);
                        }
                    } else {
                        result.error("INVALID_ARGUMENT", "Missing or invalid audioSessionId", null);
                    }
                } catch (Exception e) {
                    result.error("AEC_ERROR", "Failed to initialize voice enhancement", e.getMessage());
                }
                break;
            case "releaseVoiceEnhance":
                try {
                    // This case and isAecAvailable call AecEffect statics directly and keep no
                    // state in this handler.
                    AecEffect.releaseVoiceEnhance();
                    result.success(null);
                } catch (Exception e) {
                    result.error("AEC_ERROR", "Failed to release voice enhancement", e.getMessage());
                }
                break;
            case "isAecAvailable":
                try {
                    boolean available = AecEffect.isAvailable();
                    result.success(available);
                } catch (Exception e) {
                    result.error("AEC_ERROR", "Failed to check AEC availability", e.getMessage());
                }
                break;
            default:
                // Unknown method names are answered as not implemented rather than left without a
                // reply.
                result.notImplemented();
                break;
        }
    }

    // Forwards each media button event to Dart as onMediaButtonEvent, passing the event itself as
    // the call argument.
    public final OnMediaButtonListener mediaButtonListener =
            buttonEvent -> NativeHandlerMethodHandler.this.channel.invokeMethod("onMediaButtonEvent", buttonEvent);
}
