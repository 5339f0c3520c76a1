/*
 * Converts a measured voltage into a water percentage and a fat value. The voltage is doubled and
 * scaled by the reference-voltage band in getAdcByVoltage, then clamped to the calibration range.
 * binarySearchKey finds the two Config.waterAndOilCorrect rows around it, and the value is
 * interpolated using getCoefficient's slope. The rounded water value passes through setWetMemory,
 * is capped at 95, and is looked up again in Config.wetAndOil to get fat. wetMemory is static, so
 * all calls in the process share it.
 */
package zalvotia.net.cn.arar.WaterAndOil;

import zalvotia.net.cn.arar.utils.LogUtil;

import java.util.List;

public class WaterAndOilCalculate {


    /**
     * Last water percentage recorded by setWetMemory; 0 means nothing has been stored yet. It is
     * static and not synchronized.
     */
    private static int wetMemory;

    /**
     * 根据电压和参考电压计算，返回pack[0]为水分，pack[1]为脂肪
     *
     * @param weightbody
     * @param voltage
     * @param VoltageRefIn
     * @return
     */
    public static int[] getWaterAndOilPercent(List<Integer> weightbody, int voltage, int VoltageRefIn) {
        LogUtil.i(VoltageRefIn);
        int[] pack = new int[2];
        // The voltage is doubled before scaling. VoltageRefIn is divided by 1000 before it is
        // compared with the volt bands, so it is expected in millivolts.
        int adc = getAdcByVoltage(voltage * 2, VoltageRefIn);
        LogUtil.i("adc" + adc);
        int max = Config.waterAndOilCorrect[Config.waterAndOilCorrect.length - 1][0];
        int min = Config.waterAndOilCorrect[0][0];
        // Clamping to the first and last calibration ADC values (0 and 1005) guarantees there are
        // two rows to interpolate between.
        if (adc > max)
            adc = max;
        else if (adc < min) {
            adc = min;
        }
        // res holds the indexes of the two adjacent rows around adc, for example 10 and 11 for an
        // ADC of 600.
        int[] res = binarySearchKey(Config.waterAndOilCorrect, (float) adc);
        float lowADC = Config.waterAndOilCorrect[res[0]][0];
        float lowPercent = Config.waterAndOilCorrect[res[0]][1];
        float mul = getCoefficient(lowADC, lowPercent, Config.waterAndOilCorrect[res[1]][0],
                Config.waterAndOilCorrect[res[1]][1]);
        float des = adc - lowADC;
        // Example: lowADC 570, lowPercent 44, slope 3/77 and des 30 give 45.17, which rounds to a
        // water value of 45.
        int wet = (int) Math.round(lowPercent + (double) mul * des);
        // Records this reading in wetMemory; the value returned always equals wet.
        wet = setWetMemory(wet);
        if (wet > 95)
            wet = 95;
        res = binarySearchKey(Config.wetAndOil, wet);
        // Fat is read from the lower bracketing row res[0]; an exact match returns that row
        // itself.
        int oil = Config.wetAndOil[res[0]][1];
        pack[0] = wet;// 水分
        pack[1] = oil;
        return pack;
    }


    /**
     * Picks the multiplier for the reference-voltage band, then scales and rounds. Example: a
     * voltage of 300 (doubled to 600) with a reference of 3300 gives 600 × 0.88226 ≈ 529. A
     * reference of zero or below gives -1, so the result is negative and the caller clamps it up
     * to 0.
     */
    private static int getAdcByVoltage(double adc, double VoltageRefIn) {
        double multiplier = 0;
        VoltageRefIn = VoltageRefIn / 1000;
        LogUtil.i(VoltageRefIn + "");
        if (VoltageRefIn >= 3.3)
            multiplier = Config.multiplier[0];
        else if (VoltageRefIn >= 3.2)
            multiplier = Config.multiplier[1];
        else if (VoltageRefIn >= 3.1)
            multiplier = Config.multiplier[2];
        else if (VoltageRefIn >= 3.0)
            multiplier = Config.multiplier[3];
        else if (VoltageRefIn >= 2.9)
            multiplier = Config.multiplier[4];
        else if (VoltageRefIn >= 2.8)
            multiplier = Config.multiplier[5];
        else if (VoltageRefIn >= 2.7)
            multiplier = Config.multiplier[6];
        else if (VoltageRefIn >= 2.6)
            multiplier = Config.multiplier[7];
        else if (VoltageRefIn >= 2.5)
            multiplier = Config.multiplier[8];
        else if (VoltageRefIn >= 2.4)
            multiplier = Config.multiplier[9];
        else if (VoltageRefIn >= 2.3)
            multiplier = Config.multiplier[10];
        else if (VoltageRefIn > 0)
            multiplier = Config.multiplier[11];
        else
            multiplier = -1;
        adc *= multiplier;
        return (int) Math.round(adc);
    }

    /**
     * 二分查找方法,找到左右两边的下标
     *
     * @param devicedata
     * @param searchkey
     * @return
     */
    private static int[] binarySearchKey(int[][] devicedata, float searchkey) {
        // The key is clamped to 0..1023 before the search.
        if (searchkey < 0) {
            searchkey = 0;
        } else if (searchkey > 1023) {
            searchkey = 1023;
        }
        int[] array = new int[2];
        int n = devicedata.length;
        int low = 0;
        int high = n - 1;
        int mid = 0;
        // low and high always bracket the key, and are never set to mid±1. The loop stops once
        // they are adjacent. An exact hit gives that row and the next one (mid is below n - 1).
        while (low != high) {
            mid = (low + high) / 2;
            int km = high - low;
            Double midkey = Double.valueOf(devicedata[mid][0]);   // 获取预设的主键值
            if (searchkey == midkey) {
                array[0] = mid;
                array[1] = mid + 1;
                return array;
            } else if (searchkey < midkey) {
                high = mid;
            } else {
                low = mid;
            }
            // km is the gap before this pass. When it was 1 and the key lies above low's key, low
            // is set to mid, which equals low, and nothing changes. Without this break the loop
            // would then never end.
            if (km <= 1) {
                break;
            }
        }
        array[0] = low;
        array[1] = high;
        return array;
    }

    /**
     * The first non-zero reading is stored and returned. After that, any different value replaces
     * the stored one. An equal value returns wetMemory, which is the same number.
     */
    private static int setWetMemory(int wet) {
        if (wetMemory == 0) {
            wetMemory = wet;
            return wet;
        } else {
            int value = Math.abs(wetMemory - wet);
            if (value > 0) {
                wetMemory = wet;
                return wet;
            } else {
                return wetMemory;
            }
        }
    }

    /**
     * 计算两点直线方程的系数K
     */
    private static float getCoefficient(float x1, float y1, float x2, float y2) {
        // Slope of the line through the two points. With float division, equal x values give
        // Infinity or NaN rather than throwing.
        return (y1 - y2) / (x1 - x2);
    }
}
