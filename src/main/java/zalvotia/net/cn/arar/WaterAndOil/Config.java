/*
 * Holds the static lookup tables used by WaterAndOilCalculate. waterAndOilCorrect turns a
 * corrected ADC reading into a water percentage by straight-line interpolation between rows.
 * multiplier scales the raw reading according to the band the reference voltage falls in.
 * wetAndOil maps the final water percentage to the value returned as fat. Both int tables are
 * searched by bisection, so every row must stay sorted by its first column.
 */
package zalvotia.net.cn.arar.WaterAndOil;

public class Config {
    /**
     * Each row is {water percent, fat value}. Callers only look up water values from 0 to 95,
     * because the result is capped at 95 before the search. The fat value comes from the lower
     * bracketing row, so a water percentage of 40 gives 27.
     */
    public static final int[][] wetAndOil = {
            {0, 50},
            {1, 50},
            {2, 50},
            {3, 51},
            {4, 51},
            {5, 51},
            {6, 52},
            {7, 52},
            {8, 52},

            {9, 16},
            {10, 17},
            {11, 18},
            {12, 19},
            {13, 21},
            {14, 22},
            {15, 23},
            {16, 25},
            {17, 26},
            {18, 27},
            {19, 28},
            {20, 30},
            {21, 32},
            {22, 34},
            {23, 35},
            {24, 36},
            {25, 37},
            {26, 40},
            {27, 41},
            {28, 43},
            {29, 44},
            {30, 46},
            {31, 47},
            {32, 49},
            {33, 50},

            {34, 23},
            {35, 24},
            {36, 24},
            {37, 25},
            {38, 26},
            {39, 26},
            {40, 27},
            {41, 27},
            {42, 28},
            {43, 29},
            {44, 29},
            {45, 30},
            {46, 31},
            {47, 31},
            {48, 32},
            {49, 33},

            {50, 16},
            {51, 16},
            {52, 17},
            {53, 17},
            {54, 17},
            {55, 18},
            {56, 18},
            {57, 18},
            {58, 19},
            {59, 19},
            {60, 19},
            {61, 20},
            {62, 20},
            {63, 20},
            {64, 20},
            {65, 21},
            {66, 21},
            {67, 21},
            {68, 22},
            {69, 22},
            {70, 22},
            {71, 23},
            {72, 23},
            {73, 23},
            {74, 23},
            {75, 24},
            {76, 24},
            {77, 25},
            {78, 25},
            {79, 25},
            {80, 25},
            {81, 26},
            {82, 26},
            {83, 26},
            {84, 27},
            {85, 27},
            {86, 27},

            {87, 16},
            {88, 16},
            {89, 16},
            {90, 17},
            {90, 17},
            {91, 17},

            {92, 18},
            {93, 18},
            {94, 18},
            {95, 18},
            {96, 19},
            {97, 19},
            {98, 19},
            {99, 19}
    };

    /**
     * Indexed by the if-chain in getAdcByVoltage, so the order of entries must match that chain.
     * The 3.0–3.1 V entry is 1.00000, so readings taken in that band pass through unscaled.
     */
    public static double[] multiplier = new double[]{
            0.88226, // >=3.3
            0.91656, //3.2-3.3
            0.95534, //3.1-3.2
            1.00000,//3.0-3.1
            1.03312,//2.9-3.0
            1.08220,//2.8-2.9
            1.12694,// 2.7-2.8
            1.17812, //2.6-2.7
            1.24220,// 2.5-2.6
            1.30106,// 2.4-2.5
            1.38194,// 2.3-2.4
            1.44156//<2.3
    };

    /**
     * Each row is {corrected ADC, water percent}. The first row, new int[2], is {0, 0}, so
     * readings are clamped to 0..1005. Adjacent ADC values must differ, or getCoefficient divides
     * by zero. Example: an ADC of 600 lies between {570,44} and {647,47}, giving 44 + 30 × 3/77 ≈
     * 45.17, which rounds to 45.
     */
    public static int[][] waterAndOilCorrect = new int[][]{
            new int[2],
            new int[]{8, 6},
            new int[]{27, 17},
            new int[]{66, 28},
            new int[]{122, 30},
            new int[]{154, 31},
            new int[]{208, 33},
            new int[]{303, 36},
            new int[]{490, 41},
            new int[]{545, 43},
            new int[]{570, 44},
            new int[]{647, 47},
            new int[]{689, 49},
            new int[]{764, 52},
            new int[]{818, 56},
            new int[]{881, 60},
            new int[]{918, 63},
            new int[]{944, 69},
            new int[]{962, 80},
            new int[]{985, 88},
            new int[]{995, 93},
            new int[]{1005, 99}
    };
}
