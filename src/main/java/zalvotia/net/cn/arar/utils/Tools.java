/*
 * Static helpers for input checks, date text, map and list conversion, and turning a water reading
 * into a skin status.
 */
package zalvotia.net.cn.arar.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * 常用工具
 */
public class Tools {
    /** 各部位水分的分界：低于第一个值偏干，低于第二个值正常，否则水润。下标为部位-1(手、脸、眼) */
    private static final int[][] WATER_LEVELS = {{35, 50}, {38, 55}, {40, 58}};

    /**
     * Null or empty input returns false before the regex runs; the domain needs a final label of
     * two or more letters.
     */
    public static boolean isEmail(String email) {
        return !TextUtils.isEmpty(email)
                && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
    }

    /** 只含字母和数字 */
    public static boolean isInputABC(String str) {
        // There is no null check here, so str must be non-null; an empty string fails the +
        // quantifier.
        return Pattern.matches("^[A-Za-z0-9]+$", str);
    }

    public static String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
    }

    public static String longtostr(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** 生日(UTC 当天 0 点的毫秒数)转 yyyy-MM-dd */
    public static String todatestr(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // UTC keeps a stored midnight from sliding to the previous day in zones behind UTC; for
        // example 0 gives 1970-01-01.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** 没有该 key 时返回 -1 */
    public static int getMapValueInteger(Map<String, Integer> map, String key) {
        // A null key, an absent key and a stored null all give -1.
        Integer value = key == null ? null : map.get(key);
        return value == null ? -1 : value;
    }

    public static String listToString(List<String> list) {
        return TextUtils.join(",", list);
    }

    /**
     * 根据部位和水分得出肤质状态和建议
     *
     * @param resultArr [0] 水分 [1] 油分
     * @param position  1 手 2 脸 3 眼
     * @return [0] 状态 [1] 建议
     */
    public static String[] getTestResult(int[] resultArr, int position, String[] status, String[] advise) {
        int[] levels = WATER_LEVELS[position - 1];
        // Only resultArr[0] is read: position 2 with water 50 gets {38, 55}; 50 is not below 38
        // but is below 55, so index 1 is picked. position must be 1 to 3.
        int index = resultArr[0] < levels[0] ? 0 : resultArr[0] < levels[1] ? 1 : 2;
        return new String[]{status[index], advise[index]};
    }
}
