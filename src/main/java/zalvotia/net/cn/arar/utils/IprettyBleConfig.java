/*
 * Builds and reads the 20-byte frames exchanged with a device. initCMD sets a start marker at
 * b[0], a product byte at b[1], a command code at b[2], parameters from b[3], a checksum at b[11]
 * and an end marker at b[12]. parseBleCMD checks the checksum of an incoming frame and turns it
 * into a map keyed by the string constants. Both directions share getByte11, which sums
 * b[2]..b[10] only when both markers are present, so the markers must be in place before the
 * checksum is taken.
 */
package zalvotia.net.cn.arar.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IprettyBleConfig {
    private static final String TAG = "IprettyBleConfig";
    /**
     * Product byte written to b[1]: 0x01 for the two ipretty device types, 0x00 for any other
     * type.
     */
    private static final byte PRODUCT_TYPE = 0X01;
    private static final byte PRODUCT_TYPE1 = 0X00;
    /**
     * b[0] must hold FLAG_START and b[12] must hold FLAG_END, or getByte11 returns 0xFF instead of
     * a checksum.
     */
    private static final byte FLAG_START = (byte) 0Xac;
    private static final byte FLAG_END = (byte) 0Xff;
    /**
     * Command codes go in b[2]; parseBleCMD switches on the same byte in replies.
     */
    public static final byte START_TEST = (byte) 0X00;//开始检测
    public static final byte TEST_DATA = (byte) 0X01;// 检测数据
    public static final byte TEST_STATE = (byte) 0X02;// 检测状态
    public static final byte GET_STABLE = (byte) 0X03;// 获取稳定值
    public static final byte READY_PHOTO = (byte) 0X04;//准备拍照
    public static final byte TAKE_PHOTO = (byte) 0X05;//拍照
    public static final byte QUIT_PHOTO = (byte) 0X06;//退出拍照
    public static final byte STOP_TEST = (byte) 0x09;//停止检测
    public static final byte SEND_USER_ID = (byte) 0X0b;//发送用户id
    public static final byte MATCH_STATE = (byte) 0X0c;//匹配状态
    public static final byte BIND_STATE = (byte) 0X0d;// 绑定状态
    public static final byte DELETE_BIND = (byte) 0X0e;// 删除绑定

    //ipretty1
    public static final byte APP_TYPE = (byte) 0X0a;
    /**
     * Each on/off pair differs only in the low bit, for example 0xd1 for on and 0xd0 for off, and
     * 0xa3 and 0xa2 for the last pair.
     */
    public static final byte OVERHANG_REMIND_ON = (byte) 0Xd1;//悬空提醒开
    public static final byte OVERHANG_REMIND_OFF = (byte) 0Xd0;//悬空提醒关
    public static final byte DISCONNECT_REMIND_ON = (byte) 0Xf1;//断开连接提醒开
    public static final byte DISCONNECT_REMIND_OFF = (byte) 0Xf0;//断开连接提醒关
    public static final byte ANITLOST_ON = (byte) 0Xc1;//防丢开
    public static final byte ANITLOST_OFF = (byte) 0Xc0;//防丢关
    public static final byte CALL_PHONE = (byte) 0Xb1;//设备找手机
    public static final byte STOP_CALL_PHONE = (byte) 0Xb0;//停止设备找手机
    public static final byte CALL_DEVICE = (byte) 0Xa1;//找设备响
    public static final byte STOP_CALL_DEVICE = (byte) 0Xa0;//停止找设备响
    public static final byte OVERHANG_CALL = (byte) 0Xa3;//悬空告警响
    public static final byte OVERHANG_STOP_CALL = (byte) 0Xa2;//停止悬空告警响


    /**
     * Values for the DEVICE_TYPE argument of initCMD; IPRETTY and IPRETTY1 get product byte 0x01,
     * and LIANDANG or any other int gets 0x00.
     */
    public static final int DEVICE_LIANDANG = 0;
    public static final int DEVICE_IPRETTY = 1;
    public static final int DEVICE_IPRETTY1 = 2;


    /**
     * Keys of the maps returned by parseBleCMD; most are stored with themselves as the value, so
     * the key being present is the signal.
     */
    public static final String MATCH_SUCCESS = "MATCH_SUCCESS";
    public static final String MATCH_FAILED = "MATCH_FAILED";
    public static final String MATCH_TIMEOUT = "MATCH_TIMEOUT";
    public static final String PHOTO = "PHOTO";
    public static final String STABLE_ADC = "STABLE_ADC";
    public static final String CHANGE_ADC = "CHANGE_ADC";
    public static final String VOLTAGE = "VOLTAGE";
    public static final String DEVICE_VERSION = "DEVICE_VERSION";
    public static final String DEVICE_CALL_PHONE = "DEVICE_CALL_PHONE";
    public static final String DEVICE_STOP_CALL_PHONE = "DEVICE_STOP_CALL_PHONE";

    public static final String READY_STATE = "READY_STATE";
    public static final String TESTING_STATE = "TESTING_STATE";
    public static final String FAILED_STATE = "FAILED_STATE";
    public static final String DELETE_SUCCESS = "DELETE_SUCCESS";
    public static final String DELETE_FAILED = "DELETE_FAILED";

    /**
     * Returns a new 20-byte frame for runCMD. imei is read only for SEND_USER_ID on product 0x01,
     * bindState only for BIND_STATE, and equalsIOS picks between decimal and hex IMEI encoding. A
     * runCMD matching no case still gets markers, product byte and a checksum. Bytes 13..19 are
     * never written and stay 0.
     */
    public static byte[] initCMD(byte runCMD, String imei, int bindState, boolean equalsIOS, int DEVICE_TYPE) {
        byte[] b = new byte[20];
        b[0] = FLAG_START;
        if (DEVICE_TYPE == DEVICE_IPRETTY || DEVICE_TYPE == DEVICE_IPRETTY1) {
            b[1] = PRODUCT_TYPE;
        } else {
            b[1] = PRODUCT_TYPE1;
        }
        // The end marker is written before any command bytes and before the final getByte11 call;
        // without it isIpretty fails and b[11] becomes 0xFF.
        b[12] = FLAG_END;
        switch (runCMD) {
            case START_TEST:
                b[2] = START_TEST;
                break;
            case TEST_DATA:
                break;
            case TEST_STATE:
                break;
            case GET_STABLE:
                b[2] = GET_STABLE;
                break;
            case READY_PHOTO:
                b[2] = READY_PHOTO;
                break;
            case TAKE_PHOTO:
                break;
            case QUIT_PHOTO:
                b[2] = QUIT_PHOTO;
                break;
            case STOP_TEST:
                b[2] = STOP_TEST;
                break;
            case SEND_USER_ID:
                b[2] = SEND_USER_ID;
                // Only product 0x01 frames carry the IMEI, in b[3] onward.
                if (b[1] == PRODUCT_TYPE) {
                    if (equalsIOS) {
                        b = setIMEIEqualsIOS(b, imei);
                    } else {
                        b = setIMEI(b, imei);
                    }
                }

                // Product 0x00 frames carry two fixed parameter bytes instead of an IMEI.
                if (b[1] == PRODUCT_TYPE1) {
                    b[3] = (byte) 0x01;// 用户信息0  是否佩戴 1
                    b[4] = (byte) 0x01;  // 佩戴在左边是0  佩戴在右边是1 自动识别是2
                }
                break;
            case MATCH_STATE:
                break;
            case BIND_STATE:
                b[2] = BIND_STATE;
                b[3] = 0x02;//参数长度
                b[4] = 0x07;
                // Writes b[5] from bindState (0 or 1); any other value leaves b[5] at 0.
                b = setBindState(b, bindState);
                break;
            case DELETE_BIND:
                b[2] = DELETE_BIND;
                break;
            case APP_TYPE:
                b[2] = APP_TYPE;
                // Only IPRETTY1 sends the parameter 0x01; plain IPRETTY leaves b[3] at 0.
                if (DEVICE_TYPE == DEVICE_IPRETTY1) {
                    b[3] = 0x01;
                }
                break;
            case OVERHANG_REMIND_ON:
                b[2] = OVERHANG_REMIND_ON;
                break;
            case OVERHANG_REMIND_OFF:
                b[2] = OVERHANG_REMIND_OFF;
                break;
            case DISCONNECT_REMIND_ON:
                b[2] = DISCONNECT_REMIND_ON;
                break;
            case DISCONNECT_REMIND_OFF:
                b[2] = DISCONNECT_REMIND_OFF;
                break;
            case ANITLOST_ON:
                b[2] = ANITLOST_ON;
                break;
            case ANITLOST_OFF:
                b[2] = ANITLOST_OFF;
                break;
            case CALL_PHONE:
                b[2] = CALL_PHONE;
                break;
            case STOP_CALL_PHONE:
                b[2] = STOP_CALL_PHONE;
                break;
            case CALL_DEVICE:
                b[2] = CALL_DEVICE;
                break;
            case STOP_CALL_DEVICE:
                b[2] = STOP_CALL_DEVICE;
                break;
            case OVERHANG_CALL:
                b[2] = OVERHANG_CALL;
                break;
            case OVERHANG_STOP_CALL:
                b[2] = OVERHANG_STOP_CALL;
                break;
        }
        // The checksum is taken last so it covers every payload byte. Example: a BIND_STATE frame
        // with bindState 1 has b[2..5] = 0x0d, 0x02, 0x07, 0x01, so b[11] = 13+2+7+1 = 23 = 0x17.
        b[11] = getByte11(b);
        return b;
    }

    /**
     * Reads imei as hexadecimal digits and writes them big-endian from b[3]. Two digits make one
     * byte, and an odd leading digit makes a byte of its own. Example "12345": from the end
     * "45"→0x45, "23"→0x23, "1"→0x01, so tmp=[0x45,0x23,0x01] and b[3..5]=0x01,0x23,0x45. An empty
     * string writes nothing, and a non-hex character throws NumberFormatException. Up to 16 digits
     * keep the bytes within b[3..10].
     */
    public static byte[] setIMEI(byte[] b, String imei) {
        L.e(TAG, "setIMEI ----");
        List<Byte> tmp = new ArrayList<>();
        int index = imei.length() - 1;
        int data;
        while (index >= 0) {
            if (index >= 1) {
                // Takes the two digits ending at index and steps index back one extra time, so
                // together with the decrement below it moves two places.
                data = Integer.parseInt(imei.substring(index - 1, index + 1), 16);
                index--;
            } else {
                String sub = String.valueOf(imei.charAt(index));
                data = Integer.parseInt(sub, 16);
            }
            tmp.add((byte) data);
            index--;
        }
        int tmpIndex = 3;
        int tmpNumber = tmp.size();
        while (tmpIndex < (tmpNumber + 3)) {
            // tmp holds the least significant byte first, so index tmpNumber-1 is read for b[3];
            // with 3 bytes, b[3]←tmp[2], b[4]←tmp[1], b[5]←tmp[0].
            b[tmpIndex] = tmp.get(tmpNumber - tmpIndex + 2);
            tmpIndex++;
        }
        return b;
    }

    /**
     * Reads imei as a decimal number and writes its low 8 bytes big-endian into b[3..10], b[10]
     * holding the lowest byte. Example "258" = 0x0102 gives b[9]=0x01, b[10]=0x02 and zeros in
     * b[3..8]. Non-numeric input, or a value beyond the long range, throws NumberFormatException.
     */
    public static byte[] setIMEIEqualsIOS(byte[] b, String imei) {
        L.e(TAG, "setIMEIEqualsIOS ----");
        Long lIMEI = Long.valueOf(imei);
        for (int num = 10; num > 2; num--) {
            b[num] = new Long(lIMEI & 0Xff).byteValue();
            lIMEI = lIMEI >> 8;
        }
        return b;
    }

    /**
     * Sets b[5] for bindState 0 or 1 and refreshes b[11]; initCMD recomputes b[11] again
     * afterwards, so both writes agree.
     */
    private static byte[] setBindState(byte[] b, int bindState) {
        switch (bindState) {
            case 0:
                b[5] = (byte) 0X00;
                break;
            case 1:
                b[5] = (byte) 0X01;
                break;
        }
        b[11] = getByte11(b);
        return b;
    }

    private static boolean isIpretty(byte[] b) {
        if (b[0] == FLAG_START && b[12] == FLAG_END) {
            return true;
        }
        return false;
    }

    /**
     * Returns the low byte of b[2]+…+b[10] when both markers are present, else 0xFF. Example: an
     * IPRETTY1 APP_TYPE frame has b[2]=0x0a, b[3]=0x01 and zeros after, giving 0x0b.
     */
    private static byte getByte11(byte[] b) {
        if (isIpretty(b)) {
            int sum = 0;
            for (int i = 2; i <= 10; i++) {
                // Bytes are signed, but masking the sum with 0xFF yields the same low byte as an
                // unsigned sum: 0xd1 adds -47, and -47 & 0xFF = 0xd1.
                sum += b[i];
            }
            sum = sum & 0xFF;
            return (byte) sum;
        } else {
            return (byte) 0XFF;
        }
    }

    /**
     * Decodes a received frame of at least 13 bytes into a map keyed by the string constants. It
     * returns an empty map when the checksum fails or b[2] is not a reply it knows. Each
     * sub-parser builds and returns its own map, which replaces the empty one.
     */
    public static HashMap<String, Object> parseBleCMD(byte[] data) {
        L.i(TAG, "parseBleCMD b[2] = " + ParseData.binaryToHex(data[2]));
        HashMap<String, Object> map = new HashMap<String, Object>();
        // A frame without both markers passes this check only if data[11] is 0xFF, since getByte11
        // then returns 0xFF.
        if (data[11] != getByte11(data)) {
            return map;
        }
        switch (data[2]) {
            case TEST_DATA:
                map = parseTestData(data);
                break;
            case TEST_STATE:
                map = parseTestState(data);
                break;
            case TAKE_PHOTO:
                map.put(PHOTO, PHOTO);
                break;
            case MATCH_STATE:
                map = parseMatchState(data);
                break;
            case SEND_USER_ID:
                map.put(DEVICE_VERSION, getVersion(data));
                break;
            case CALL_PHONE:
                map.put(DEVICE_CALL_PHONE, DEVICE_CALL_PHONE);
                break;
            case STOP_CALL_PHONE:
                map.put(DEVICE_STOP_CALL_PHONE, DEVICE_STOP_CALL_PHONE);
                break;
        }
        return map;
    }

    /**
     * Builds a version string only when data[3] is 0x05, otherwise "". The text is
     * ParseData.getData(4, 5) and "_", then the data[6] term with its 2000 expression, data[7] and
     * data[8], all joined with no separator.
     */
    private static String getVersion(byte[] data) {
        String version = "";
        if (data[3] == 0x05) {
            version = String.valueOf(ParseData.getData(4, 5, data));
            version = version
                    + "_"
                    + (ParseData.binaryToDecimal(data[6]) + 2000)
                    + ParseData.binaryToDecimal(data[7])
                    + ParseData.binaryToDecimal(data[8]);
        }
        return version;
    }

    /**
     * b[4] picks which reading bytes 5..6 hold: 1 is a changing ADC value, 2 a stable one and 3
     * the voltage; any other sub-type gives an empty map.
     */
    private static HashMap<String, Object> parseTestData(byte[] b) {
        L.i(TAG, "parseTestData b[4] = " + ParseData.binaryToHex(b[4]));
        HashMap<String, Object> map = new HashMap<>();
        switch (b[4]) {
            case 0x01:
                L.i(TAG, "CHANGE_ADC = " + ParseData.getData(5, 6, b));
                map.put(CHANGE_ADC, ParseData.getData(5, 6, b));
                break;
            case 0X02:
                L.i(TAG, "STABLE_ADC = " + ParseData.getData(5, 6, b));
                map.put(STABLE_ADC, ParseData.getData(5, 6, b));
                break;
            case 0X03:
                L.i(TAG, "VOLTAGE = " + ParseData.getData(5, 6, b));
                map.put(VOLTAGE, ParseData.getData(5, 6, b));
                break;
        }
        return map;
    }

    /**
     * b[5] selects one of three state keys; any other value gives an empty map.
     */
    private static HashMap<String, Object> parseTestState(byte[] b) {
        L.i(TAG, "parseTestState");
        HashMap<String, Object> map = new HashMap<>();
        switch (b[5]) {
            case 0:
                map.put(READY_STATE, READY_STATE);
                break;
            case 1:
                map.put(TESTING_STATE, TESTING_STATE);
                break;
            case 2:
                map.put(FAILED_STATE, FAILED_STATE);
                break;
        }
        return map;
    }

    /**
     * b[5] values 0..4 cover match results and delete results; values outside that range give an
     * empty map.
     */
    private static HashMap<String, Object> parseMatchState(byte[] b) {
        L.i(TAG, "parseMatchState");
        HashMap<String, Object> map = new HashMap<>();
        switch (b[5]) {
            case 0:
                map.put(MATCH_SUCCESS, MATCH_SUCCESS);
                break;
            case 1:
                map.put(MATCH_FAILED, MATCH_FAILED);
                break;
            case 2:
                map.put(MATCH_TIMEOUT, MATCH_TIMEOUT);
                break;
            case 3:
                map.put(DELETE_SUCCESS, DELETE_SUCCESS);
                break;
            case 4:
                map.put(DELETE_FAILED, DELETE_FAILED);
                break;
        }
        return map;
    }

}
