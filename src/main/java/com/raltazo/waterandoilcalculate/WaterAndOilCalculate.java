/*
 * Turns a raw ADC reading and a reference voltage into a water-content percentage and an
 * oil-content percentage. The reading is doubled and scaled by a voltage-band multiplier. It is
 * then clamped to the x range of Config.waterAndOilCorrect, bracketed by binary search and
 * linearly interpolated. The rounded water value passes through a static memory and is capped at
 * 95, then keys a second lookup in Config.wetAndOil for oil. The memory is class-wide static state
 * kept between calls and shared by all callers.
 */
package com.raltazo.waterandoilcalculate;

import java.util.List;

public class WaterAndOilCalculate {
    //记忆值,若差值小于1,则显示记忆值
    private static int wetMemory = 0;

    /*******
     * 获取水油值
     *
     * @param ADC        :测量得到的ADC值
     * @param voltageADC:参考电压
     * @return array [0]=含水率 [1]=含油率;
     */
    public static int[] getWaterAndOilPercent(List<Integer> adcDataList, int ADC, int voltageADC) {
        double wet;
        int oil, waterAndOilCorrectMax;
        int[] valueSearch;
        int[] waterAndOilPercentage = new int[2];
        ADC = ADC * 2;//ADC左移一位
        ADC = getAdcByVoltage(ADC, voltageADC);//使用速算系数计算ADC
        /************************
         * ADC只根据应用的实际修改
         * 以测量到的最大最小ADC值
         ******************************/

        waterAndOilCorrectMax = Config.waterAndOilCorrect[Config.waterAndOilCorrect.length - 1][0];
        //极大值、极小值限定

        /**********<获得输出:含水率>**********/
        if (ADC > waterAndOilCorrectMax) {
            // Clamping to the first and last x of the table keeps the key inside the table, so the
            // search below finds a bracketing pair.
            ADC = waterAndOilCorrectMax;
        } else if (ADC < Config.waterAndOilCorrect[0][0]) {
            ADC = Config.waterAndOilCorrect[0][0];
        }
        // Yields [lower, upper] row indices around ADC, or [match, 0] on an exact hit; the next
        // statement interpolates y0 + slope * (ADC - x0), e.g. rows (100,10) and (200,30) with ADC
        // 150 give slope 0.2 and 10 + 0.2 * 50 = 20.
        valueSearch = binarySearchKey(Config.waterAndOilCorrect, ADC);
        //根据ADC查找对应下标
        wet = Math.round((double) getCoefficient(Config.waterAndOilCorrect[valueSearch[0]][0],
                Config.waterAndOilCorrect[valueSearch[0]][1],
                Config.waterAndOilCorrect[valueSearch[1]][0],
                Config.waterAndOilCorrect[valueSearch[1]][1])
                * (ADC - Config.waterAndOilCorrect[valueSearch[0]][0]) +
                Config.waterAndOilCorrect[valueSearch[0]][1]);
        //根据区间系数计算得出输出
        wet = setWetMemory((int) wet);//使用记忆模块输出
        // The cap comes after the memory update, so the memory holds the uncapped value; oil is
        // then column 1 of the lower bracketing row of Config.wetAndOil, not interpolated.
        if (wet > 95)
            wet = 95;
        /**********<获得输出:含油率>**********/
        valueSearch = binarySearchKey(Config.wetAndOil, (int) wet);
        //根据输出的含水率查找对应下标
        oil = Config.wetAndOil[valueSearch[0]][1];
        //散表的下标和下标+1的含油率在根据含水率取值的时候取相同的值

        waterAndOilPercentage[0] = (int) wet;
        waterAndOilPercentage[1] = oil;
        return waterAndOilPercentage;
    }

    /*****
     * 速算,处理偏移
     ****/
    private static int getAdcByVoltage(double ADC, double vLevel) {
        // voltageADC is read as millivolts: 3250 becomes 3.25, falls in the >= 3.2 band and uses
        // multiplier[1]; a voltage of 0 or below multiplies by -1, and the caller clamps that
        // negative result up to the table minimum.
        double voltage = vLevel / 1000;
        ADC = ADC * (voltage >= 3.3 ? Config.multiplier[0] :
                voltage >= 3.2 ? Config.multiplier[1] :
                        voltage >= 3.1 ? Config.multiplier[2] :
                                voltage >= 3 ? Config.multiplier[3] :
                                        voltage >= 2.9 ? Config.multiplier[4] :
                                                voltage >= 2.8 ? Config.multiplier[5] :
                                                        voltage >= 2.7 ? Config.multiplier[6] :
                                                                voltage >= 2.6 ? Config.multiplier[7] :
                                                                        voltage >= 2.5 ? Config.multiplier[8] :
                                                                                voltage >= 2.4 ? Config.multiplier[9] :
                                                                                        voltage >= 2.3 ? Config.multiplier[10] :
                                                                                                voltage > 0 ? Config.multiplier[11] :
                                                                                                        -1);
        return (int) Math.round(ADC);
    }

    /********
     * 二分法查找目标值
     *
     * @param list  查找目标
     * @param key     查找目标值
     * @return 目标下标和目标的下一个，若完全相等，只返回下标
     ************/
    private static int[] binarySearchKey(int[][] list, float key) {
        int mid, Low, High, temp;
        // The key is clamped to 0..1023 whatever the table's own x range is.
        if (key < 0) {
            key = 0;
        } else if (key > 1023) {
            key = 1023;
        }
        int[] returnValue = new int[2];
        Low = 0;
        // A one-row table skips the loop and returns [0, 0].
        High = list.length - 1;
        while (Low != High) {
            mid = (Low + High) / 2;
            temp = High - Low;
            if (key == list[mid][0]) {
                // On an exact hit only index 0 is set, so index 1 stays 0.
                returnValue[0] = mid;
                return returnValue;
            } else if (key < list[mid][0]) {
                High = mid;
            } else {
                Low = mid;
            }
            // Low and High move to mid, not past it, and temp holds the width before narrowing;
            // e.g. x 0,100,200,300 with key 150 go Low 1 High 3, then High 2, then a width-1 pass
            // stops with [1, 2].
            if (temp <= 1)
                break;
        }
        returnValue[0] = Low;
        returnValue[1] = High;
        return returnValue;
    }

    /********
     * 设置记忆管理器
     ********/
    private static int setWetMemory(int wet) {
        // A stored 0 counts as empty; otherwise an equal value returns the memory and any
        // different value replaces it.
        if (wetMemory == 0) {
            wetMemory = wet;
        } else {
            if (Math.abs(wetMemory - wet) <= 0) {
                return wetMemory;
            } else {
                wetMemory = wet;
            }
        }
        return wet;
    }

    /**************
     * 获取斜率coefficient(系数)
     * coefficient=deltaY/deltaX
     *************/
    private static float getCoefficient(float lowValX, float lowValY, float highValX, float highValY) {
        // Slope through the two points; both differences are taken low minus high, so their signs
        // cancel.
        return (lowValY - highValY) / (lowValX - highValX);
    }
}
