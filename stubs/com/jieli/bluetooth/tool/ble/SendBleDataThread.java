/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the BLE write queue: a thread that writes each queued packet and waits for its write callback before reporting the result and taking the next. */
package com.jieli.bluetooth.tool.ble;

import android.bluetooth.BluetoothDevice;
import com.jieli.bluetooth.interfaces.OnThreadStateListener;
import com.jieli.bluetooth.interfaces.bluetooth.IBluetoothBle;
import com.jieli.bluetooth.interfaces.bluetooth.OnWriteDataCallback;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SendBleDataThread extends Thread {
    private static final long WRITE_TIMEOUT_MS = 3000;
    private final IBluetoothBle ble;
    private final OnThreadStateListener listener;
    private final LinkedBlockingQueue<BleSendTask> tasks = new LinkedBlockingQueue<>();
    private final LinkedBlockingQueue<Integer> writeStatus = new LinkedBlockingQueue<>();
    private volatile boolean running = true;

    public SendBleDataThread(IBluetoothBle ble, OnThreadStateListener listener) {
        super("SendBleDataThread");
        this.ble = ble;
        this.listener = listener;
    }

    public boolean addSendTask(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
        return running && tasks.offer(new BleSendTask(device, serviceUUID, characteristicUUID, data, callback));
    }

    /** Hands the status of the write callback to the waiting write. */
    public void wakeupSendThread(BleSendTask done) {
        writeStatus.offer(done.status);
    }

    public void stopThread() {
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        if (listener != null) listener.onStart(getId(), getName());
        try {
            while (running) {
                BleSendTask task = tasks.take();
                writeStatus.clear();
                boolean ok = ble.writeDataByBleSync(task.device, task.serviceUUID, task.characteristicUUID, task.data);
                if (ok) {
                    Integer status = writeStatus.poll(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS);
                    ok = status != null && status == 0;
                }
                if (task.callback != null) task.callback.onBleResult(task.device, task.serviceUUID, task.characteristicUUID, ok, task.data);
            }
        } catch (InterruptedException ignored) {
        } finally {
            if (listener != null) listener.onEnd(getId(), getName());
        }
    }

    public static class BleSendTask {
        final BluetoothDevice device;
        final UUID serviceUUID;
        final UUID characteristicUUID;
        final byte[] data;
        final OnWriteDataCallback callback;
        int status;

        public BleSendTask(BluetoothDevice device, UUID serviceUUID, UUID characteristicUUID, byte[] data, OnWriteDataCallback callback) {
            this.device = device;
            this.serviceUUID = serviceUUID;
            this.characteristicUUID = characteristicUUID;
            this.data = data;
            this.callback = callback;
        }

        public void setStatus(int status) { this.status = status; }
    }
}
