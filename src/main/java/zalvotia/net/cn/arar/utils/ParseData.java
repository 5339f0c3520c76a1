/*
 * Byte helpers for BLE scan records and byte arrays, plus a distance table and a one-line version
 * fetch. The bind-state and device-type readers both locate the vendor marker with flagIndex and
 * read fixed offsets after it, treating a missing marker or a short record as the unbound, default
 * case.
 */
package zalvotia.net.cn.arar.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 蓝牙数据解析。广播包里厂商数据以 50 54 FF 开头，后面一个字节是绑定状态(1 已被别的手机绑定)，
 * 再后面一个字节是设备类型
 */
public class ParseData {
    private static final byte[] SCAN_FLAG = {0x50, 0x54, (byte) 0xFF};

    public static String binaryToHex(byte b) {
        // Masking with 0xFF drops sign extension: (byte) 0xAB is -85, becomes 171 and prints "AB";
        // no leading zero is added, which addZero supplies ("A" becomes "0A").
        return Integer.toHexString(b & 0xFF).toUpperCase();
    }

    public static String addZero(String hex) {
        return hex.length() < 2 ? "0" + hex : hex;
    }

    public static int binaryToDecimal(byte b) {
        return b & 0xFF;
    }

    /** data[start..end] 按高位在前拼成无符号整数 */
    public static int getData(int start, int end, byte[] data) {
        // end is inclusive and bytes are read high byte first: {0x01, 0x02} from 0 to 1 gives
        // 0x0102 = 258; past four bytes the earliest ones are shifted out of the int.
        int value = 0;
        for (int i = start; i <= end; i++) {
            value = (value << 8) | (data[i] & 0xFF);
        }
        return value;
    }

    public static boolean resultEquals(String result, String key) {
        return key.equals(result);
    }

    /** 没有被别的手机绑定时可以连接 */
    public static boolean getDeviceBindState(byte[] scanRecord) {
        int index = flagIndex(scanRecord);
        // Only the value 1 counts as bound; a missing marker or a record too short to hold the
        // byte returns true.
        return index < 0 || index + 3 >= scanRecord.length || scanRecord[index + 3] != 0x01;
    }

    /** 设备类型，没有时为 DEVICE_IPRETTY */
    public static int getDeviceType(byte[] scanRecord) {
        int index = flagIndex(scanRecord);
        // The byte is returned as a signed value, so types above 0x7F come out negative.
        return index < 0 || index + 4 >= scanRecord.length ? IprettyBleConfig.DEVICE_IPRETTY : scanRecord[index + 4];
    }

    private static int flagIndex(byte[] scanRecord) {
        for (int i = 0; i + SCAN_FLAG.length <= scanRecord.length; i++) {
            if (scanRecord[i] == SCAN_FLAG[0] && scanRecord[i + 1] == SCAN_FLAG[1] && scanRecord[i + 2] == SCAN_FLAG[2]) {
                return i;
            }
        }
        return -1;
    }

    /** 防丢提醒距离对应的 RSSI 绝对值，未知距离返回 -1 */
    public static int getDistance(int remindDistance) {
        // Example: DISTANCE_MID maps to 80.
        switch (remindDistance) {
            case Config.DISTANCE_NEAR:
                return 70;
            case Config.DISTANCE_MID:
                return 80;
            case Config.DISTANCE_FAR:
                return 90;
            default:
                return -1;
        }
    }

    /** 读取服务器上的版本号(第一行)，失败返回空串 */
    public static String getServerVerCode(String url) {
        try {
            // On the main thread Android refuses the network call; that exception lands in the
            // catch as well, so the caller gets an empty string.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            try {
                String line = reader.readLine();
                return line == null ? "" : line.trim();
            } finally {
                reader.close();
                connection.disconnect();
            }
        } catch (Exception e) {
            return "";
        }
    }
}
