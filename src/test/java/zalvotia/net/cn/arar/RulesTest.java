/*
 * Checks the app's pure helpers under the Robolectric runner: command frames from IprettyBleConfig
 * compared byte by byte, reply frames built by reply() fed to the parser, scan records, water and
 * oil interpolation, test results, and input checks.
 */
package zalvotia.net.cn.arar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import zalvotia.net.cn.arar.WaterAndOil.WaterAndOilCalculate;
import zalvotia.net.cn.arar.utils.IprettyBleConfig;
import zalvotia.net.cn.arar.utils.ParseData;
import zalvotia.net.cn.arar.utils.Tools;

/** The rules the tester jobs rest on: frames, scan records, water and oil, results. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * A 20-byte frame: 0xAC at index 0, command at 2, payload from 3, checksum at 11 and 0xFF at
     * 12. The checksum is the low 8 bits of the sum of bytes 2 to 10. For example, reply(0x01, 0,
     * 0x02, 0x01, 0xA4) gives 1 + 2 + 1 + 164 = 168, or 0xA8.
     */
    private static byte[] reply(int command, int... payload) {
        byte[] b = new byte[20];
        b[0] = (byte) 0xAC;
        b[2] = (byte) command;
        for (int i = 0; i < payload.length; i++) b[3 + i] = (byte) payload[i];
        b[12] = (byte) 0xFF;
        int sum = 0;
        for (int i = 2; i <= 10; i++) sum += b[i];
        b[11] = (byte) sum;
        return b;
    }

    @Test
    public void commandFramesCarryTypeCommandPayloadAndChecksum() {
        byte[] bind = IprettyBleConfig.initCMD(IprettyBleConfig.BIND_STATE, null, 1, true, IprettyBleConfig.DEVICE_IPRETTY);
        // Only the first 13 bytes are compared.
        assertArrayEquals(new byte[]{(byte) 0xAC, 0x01, 0x0D, 0x02, 0x07, 0x01, 0, 0, 0, 0, 0, 0x17, (byte) 0xFF},
                java.util.Arrays.copyOf(bind, 13));
        byte[] userId = IprettyBleConfig.initCMD(IprettyBleConfig.SEND_USER_ID, null, 0, true, IprettyBleConfig.DEVICE_LIANDANG);
        assertEquals(0x00, userId[1]);
        assertEquals(0x01, userId[3]);
        assertEquals(0x0D, userId[11]);
        byte[] ios = IprettyBleConfig.initCMD(IprettyBleConfig.SEND_USER_ID, "258", 0, true, IprettyBleConfig.DEVICE_IPRETTY);
        assertEquals(0x01, ios[9]);
        assertEquals(0x02, ios[10]);
    }

    @Test
    public void repliesAreParsedOnlyWithAGoodChecksum() {
        Map<String, Object> stable = IprettyBleConfig.parseBleCMD(reply(0x01, 0, 0x02, 0x01, 0xA4));
        assertEquals(420, stable.get(IprettyBleConfig.STABLE_ADC));
        assertEquals("258_2026115", IprettyBleConfig.parseBleCMD(reply(0x0B, 0x05, 1, 2, 26, 11, 5))
                .get(IprettyBleConfig.DEVICE_VERSION));
        assertTrue(IprettyBleConfig.parseBleCMD(reply(0x02, 0, 0, 2)).containsKey(IprettyBleConfig.FAILED_STATE));
        assertTrue(IprettyBleConfig.parseBleCMD(reply(0x0C, 0, 0, 0)).containsKey(IprettyBleConfig.MATCH_SUCCESS));
        byte[] bad = reply(0xB1);
        // Changing only the checksum byte must make the parser return an empty map.
        bad[11]++;
        assertTrue(IprettyBleConfig.parseBleCMD(bad).isEmpty());
    }

    @Test
    public void scanRecordTellsBindStateAndType() {
        byte[] free = {0x06, (byte) 0xFF, 0x50, 0x54, (byte) 0xFF, 0x00, 0x02};
        byte[] taken = {0x06, (byte) 0xFF, 0x50, 0x54, (byte) 0xFF, 0x01, 0x00};
        assertTrue(ParseData.getDeviceBindState(free));
        assertEquals(2, ParseData.getDeviceType(free));
        assertFalse(ParseData.getDeviceBindState(taken));
        assertTrue(ParseData.getDeviceBindState(new byte[]{0x02, 0x01, 0x06}));
        // binaryToHex(10) padded by addZero must give two upper-case digits.
        assertEquals("0A", ParseData.addZero(ParseData.binaryToHex((byte) 10)));
    }

    @Test
    public void waterIsInterpolatedBetweenRowsAndClamped() {
        // At reference 3300, a reading of 0 clamps to 0 water and 50 oil, and 1000 clamps to 95
        // water.
        assertArrayEquals(new int[]{29, 44}, WaterAndOilCalculate.getWaterAndOilPercent(null, 50, 3300));
        assertArrayEquals(new int[]{95, 18}, WaterAndOilCalculate.getWaterAndOilPercent(null, 1000, 3300));
        assertArrayEquals(new int[]{0, 50}, WaterAndOilCalculate.getWaterAndOilPercent(null, 0, 3300));
        // 420 at 2.996 V: 840 x 1.03312 = 868, between {818, 56} and {881, 60}.
        assertEquals(59, WaterAndOilCalculate.getWaterAndOilPercent(null, 420, 2996)[0]);
        // A higher reference never reads more water: 3.31 V uses the lowest multiplier.
        assertTrue(WaterAndOilCalculate.getWaterAndOilPercent(null, 455, 3310)[0]
                < WaterAndOilCalculate.getWaterAndOilPercent(null, 455, 3290)[0]);
    }

    @Test
    public void resultDependsOnPartAndWater() {
        String[] status = {"dry", "normal", "moist"};
        String[] advise = {"a", "b", "c"};
        // For part 1, 35 is the lowest water value expected to read as normal; 34 reads as dry.
        assertEquals("dry", Tools.getTestResult(new int[]{34, 20}, 1, status, advise)[0]);
        assertEquals("normal", Tools.getTestResult(new int[]{35, 20}, 1, status, advise)[0]);
        assertEquals("normal", Tools.getTestResult(new int[]{50, 20}, 2, status, advise)[0]);
        // Part 3 with water 58 is expected to give the third advice entry.
        assertEquals("c", Tools.getTestResult(new int[]{58, 20}, 3, status, advise)[1]);
        // "a@b" fails the email check, and a space fails the letters-and-digits check.
        assertTrue(Tools.isEmail("a.b@example.co") && !Tools.isEmail("a@b"));
        assertTrue(Tools.isInputABC("abc123") && !Tools.isInputABC("abc 123"));
    }
}
