// Stand-in for the DIAN-JI bracelet under Robolectric; the device itself is not rebuilt. It
// advertises to the LE scans that run, accepts the GATT connection, offers service ff01 with
// characteristic ff02 (write, notify), refuses the first `refusals` connection attempts as a
// bracelet out of reach does, and answers each command written there by a notification
// computed from that command: an echo, the version for "version=?", its timers for "alarm=?".
package com.selvilor.fitzap.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.selvilor.fitzap.helper.BleHelper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Bracelet {

    private static final Pattern TIMER = Pattern.compile("^altimes=\\d+h=\\d+m=\\d+n=(\\d+)m=");

    public final String address;
    public String version = "1.0";
    /** Every command the app wrote, in order. */
    public final List<String> received = new ArrayList<>();
    /** How many connection attempts fail before one is accepted. */
    public int refusals;

    private final TreeMap<Integer, String> timers = new TreeMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device;
    private final BluetoothGattService service = new BluetoothGattService(
            UUID.fromString(BleHelper.SERVICE_UUID), BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic charact = new BluetoothGattCharacteristic(
            UUID.fromString(BleHelper.CHARACT_UUID),
            BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            BluetoothGattCharacteristic.PERMISSION_WRITE);
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private Set<BluetoothAdapter.LeScanCallback> scans = new HashSet<>();

    public Bracelet(String name, String address, String... timers) {
        this.address = address;
        for (String timer : timers) store(timer);
        service.addCharacteristic(charact);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        handler.postDelayed(advertising, 100);
    }

    /** Every 100 ms, to each scan that was already running at the last round. */
    private final Runnable advertising = new Runnable() {
        @Override
        public void run() {
            Set<BluetoothAdapter.LeScanCallback> now = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
            for (BluetoothAdapter.LeScanCallback scan : now) {
                if (scans.contains(scan)) scan.onLeScan(device, -60, new byte[0]);
            }
            scans = now;
            handler.postDelayed(this, 100);
        }
    };

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        if (refusals > 0) {
            refusals--;
            BluetoothGattCallback callback = shadow.getGattCallback();
            handler.postDelayed(() -> callback.onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED), 50);
            return;
        }
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(charact);
        gatt = newGatt;
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Relay());
        handler.postDelayed(() -> shadow.notifyConnection(address), 50);
    }

    /** Sends a notification on ff02 to the connected app. */
    public void sendNotification(String reply) {
        if (gatt == null || !shadowOf(gatt).isConnected()) return;
        charact.setValue(reply);
        app.onCharacteristicChanged(gatt, charact);
    }

    private String answer(String command) {
        if (command.equals("version=?")) return "version=" + version;
        if (command.equals("alarm=?")) return "alarm" + (timers.isEmpty() ? "" : "|" + String.join("|", timers.values()));
        if (command.equals("reset")) timers.clear();
        store(command);
        return command;
    }

    private void store(String command) {
        Matcher m = TIMER.matcher(command);
        if (m.find()) timers.put(Integer.parseInt(m.group(1)), command);
    }

    /**
     * Passes the stack's callbacks on to the app, a change of connection later as a phone's stack
     * does, and answers what the app writes.
     */
    private class Relay extends BluetoothGattCallback {

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            app.onCharacteristicWrite(g, c, status);
            String command = new String(c.getValue());
            received.add(command);
            handler.postDelayed(() -> sendNotification(answer(command)), 20);
        }
    }
}
