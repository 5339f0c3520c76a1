/*
 * Plain stand-in for the Bluetooth skin tester (a device) on the Robolectric host. It advertises
 * to running LE scans, accepts the GATT connection (none while the phone's Bluetooth is off),
 * offers the tester's service and characteristic, takes the 20-byte command frames the app writes
 * and answers with its own frames: match state, test state, voltages, stable ADC, version and
 * call-phone. Its readings come from what the run gives it (skin ADC and supply voltage), as does
 * the signal strength the phone reads from it.
 *
 * Frame: [0] 0xAC, [1] product type, [2] command, [3..10] payload, [11] low byte of the sum of
 * [2..10], [12] 0xFF.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SkinTester {
    public static final String NAME = "ipretty";
    public static final UUID SERVICE = UUID.fromString("0f0e0d0c-0b0a-0908-0706-050403020100");
    public static final UUID CHARACTERISTIC = UUID.fromString("1f1e1d1c-1b1a-1918-1716-151413121110");
    public static final UUID CONFIG_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** Firmware version 1.2 (0x0102) built on 2026-11-05. */
    private static final int[] VERSION = {0x01, 0x02, 26, 11, 5};

    public final String address;
    /** 1 (the app's default) takes the user's id in command 11; 0 takes two fixed bytes there. */
    private final byte productType;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Written to from the app's RSSI timer thread too. */
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private int skinAdc;
    private int supplyMillivolts;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic characteristic;
    private boolean connected;
    private boolean testing;
    private boolean inRange = true;
    private Runnable pendingConnection;
    private BluetoothAdapter adapter;
    private Long userId;
    private int rssi = -50;

    public SkinTester(String address, int skinAdc, int supplyMillivolts) {
        this(address, skinAdc, supplyMillivolts, 1);
    }

    public SkinTester(String address, int skinAdc, int supplyMillivolts, int productType) {
        this.address = address;
        this.productType = (byte) productType;
        setReading(skinAdc, supplyMillivolts);
    }

    /** The skin under the probe (ADC 0-1023) and the battery voltage the next test reports. */
    public void setReading(int skinAdc, int supplyMillivolts) {
        this.skinAdc = skinAdc;
        this.supplyMillivolts = supplyMillivolts;
    }

    /** Linked to the phone; the link is gone once the phone closes its GATT. */
    public boolean isConnected() {
        return connected && !shadowOf(gatt).isClosed();
    }

    public boolean isTesting() {
        return testing;
    }

    /** The signal strength the phone reads from the tester (dBm). */
    public void setRssi(int rssi) {
        this.rssi = rssi;
        if (gatt != null) shadowOf(gatt).setRssi(rssi);
    }

    /** The user id the last command 11 carried (type 1), or null. */
    public Long userId() {
        return userId;
    }

    /** Every command frame the app has written, oldest first. */
    public List<byte[]> received() {
        return received;
    }

    /** Advertising: the scan record carries the name and the 50 54 FF marker, bind state (0: free), product type. */
    private byte[] scanRecord() {
        return new byte[]{0x08, 0x09, 'i', 'p', 'r', 'e', 't', 't', 'y',
                0x06, (byte) 0xFF, 0x50, 0x54, (byte) 0xFF, 0, productType};
    }

    /** Shows itself to every LE scan running on the adapter; returns whether one was running. */
    public boolean advertise(BluetoothAdapter adapter, int rssi) {
        this.adapter = adapter;
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(NAME);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        List<BluetoothAdapter.LeScanCallback> scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
        for (BluetoothAdapter.LeScanCallback scan : scans) {
            scan.onLeScan(device, rssi, scanRecord());
        }
        return !scans.isEmpty();
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY
                        | BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
        characteristic.addDescriptor(new BluetoothGattDescriptor(CONFIG_DESCRIPTOR,
                BluetoothGattDescriptor.PERMISSION_WRITE | BluetoothGattDescriptor.PERMISSION_READ));
        service.addCharacteristic(characteristic);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(characteristic);
        shadow.setRssi(rssi);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new Link());
        shadow.notifyConnection(address);
    }

    public boolean isInRange() {
        return inRange;
    }

    /** The tester goes out of range: the link drops and no connection succeeds until it is back. */
    public void disconnect() {
        inRange = false;
        linkLost();
    }

    /** The link drops (the phone's Bluetooth went off); the tester stays in range. */
    public void linkLost() {
        // Told to the link directly: the host's GATT may have lost track of a reconnect.
        if (gatt != null && connected) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                    BluetoothGatt.STATE_DISCONNECTED);
        }
    }

    /** Back in range: a connection the phone asked for meanwhile now comes up. */
    public void comeBack() {
        inRange = true;
        if (pendingConnection != null) handler.post(pendingConnection);
        pendingConnection = null;
    }

    /**
     * The probe touches the skin: testing state, the supply voltage three times, the changing
     * reading, then the stable one.
     */
    public void touchSkin() {
        if (!testing) {
            send(0x02, 0, 0, 2);
            return;
        }
        send(0x02, 0, 0, 1);
        int voltage = supplyMillivolts * 1023 / 3900;
        for (int i = 0; i < 3; i++) send(0x01, 0, 0x03, voltage >> 8, voltage & 0xFF);
        send(0x01, 0, 0x01, (skinAdc / 2) >> 8, (skinAdc / 2) & 0xFF);
        send(0x01, 0, 0x02, skinAdc >> 8, skinAdc & 0xFF);
    }

    /** The user presses the tester's button to find the phone. */
    public void callPhone() {
        send(0xB1);
    }

    private void receive(byte[] frame) {
        received.add(frame);
        if ((frame[0] & 0xFF) != 0xAC || (frame[12] & 0xFF) != 0xFF || frame[11] != checksum(frame)) return;
        switch (frame[2] & 0xFF) {
            case 0x00:
                testing = true;
                send(0x02, 0, 0, 0);
                break;
            case 0x09:
                testing = false;
                break;
            case 0x0B:
                // Only a frame of this tester's type is answered; type 1 carries the 8-byte id.
                if (frame[1] != productType) break;
                if (productType == 1) userId = java.nio.ByteBuffer.wrap(frame, 3, 8).getLong();
                send(0x0B, 0x05, VERSION[0], VERSION[1], VERSION[2], VERSION[3], VERSION[4]);
                send(0x0C, 0, 0, 0);
                break;
            default:
                break;
        }
    }

    /** Builds a frame from the command and its payload and notifies it to the app. */
    private void send(int command, int... payload) {
        byte[] frame = new byte[20];
        frame[0] = (byte) 0xAC;
        frame[1] = productType;
        frame[2] = (byte) command;
        for (int i = 0; i < payload.length; i++) frame[3 + i] = (byte) payload[i];
        frame[12] = (byte) 0xFF;
        frame[11] = checksum(frame);
        handler.post(() -> {
            if (!isConnected()) return;
            characteristic.setValue(frame);
            app.onCharacteristicChanged(gatt, characteristic);
        });
    }

    private static byte checksum(byte[] frame) {
        int sum = 0;
        for (int i = 2; i <= 10; i++) sum += frame[i];
        return (byte) (sum & 0xFF);
    }

    /** The radio link: passes everything to the app and reads each frame the app writes. */
    private class Link extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                // With the phone's Bluetooth off no connection is made.
                if (!adapter.isEnabled()) return;
                // The link comes up later, as on a phone, and only while the tester is in range.
                Runnable up = () -> {
                    connected = true;
                    app.onConnectionStateChange(g, status, newState);
                };
                if (inRange) handler.post(up);
                else pendingConnection = up;
                return;
            }
            if (newState == BluetoothGatt.STATE_DISCONNECTED) {
                connected = false;
                testing = false;
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] frame = c.getValue().clone();
            app.onCharacteristicWrite(g, c, status);
            receive(frame);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }
}
