package cn.net.zalvotia.CircleProgress;

public final class R {

    public static final class attr {

        public static final int donut_background_color = 2130968838;

        public static final int donut_circle_starting_degree = 2130968839;

        public static final int donut_finished_color = 2130968840;

        public static final int donut_finished_stroke_width = 2130968841;

        public static final int donut_inner_bottom_text = 2130968842;

        public static final int donut_inner_bottom_text_color = 2130968843;

        public static final int donut_inner_bottom_text_size = 2130968844;

        public static final int donut_inner_drawable = 2130968845;

        public static final int donut_max = 2130968846;

        public static final int donut_prefix_text = 2130968847;

        public static final int donut_progress = 2130968848;

        public static final int donut_show_text = 2130968849;

        public static final int donut_suffix_text = 2130968850;

        public static final int donut_suffix_text_padding = 2130968851;

        public static final int donut_suffix_text_size = 2130968852;

        public static final int donut_text = 2130968853;

        public static final int donut_text_color = 2130968854;

        public static final int donut_text_size = 2130968855;

        public static final int donut_unfinished_color = 2130968856;

        public static final int donut_unfinished_stroke_width = 2130968857;
    }

    public static final class styleable {

        public static final int DonutProgress_donut_background_color = 0;

        public static final int DonutProgress_donut_circle_starting_degree = 1;

        public static final int DonutProgress_donut_finished_color = 2;

        public static final int DonutProgress_donut_finished_stroke_width = 3;

        public static final int DonutProgress_donut_inner_bottom_text = 4;

        public static final int DonutProgress_donut_inner_bottom_text_color = 5;

        public static final int DonutProgress_donut_inner_bottom_text_size = 6;

        public static final int DonutProgress_donut_inner_drawable = 7;

        public static final int DonutProgress_donut_max = 8;

        public static final int DonutProgress_donut_prefix_text = 9;

        public static final int DonutProgress_donut_progress = 10;

        public static final int DonutProgress_donut_show_text = 11;

        public static final int DonutProgress_donut_suffix_text = 12;

        public static final int DonutProgress_donut_suffix_text_padding = 13;

        public static final int DonutProgress_donut_suffix_text_size = 14;

        public static final int DonutProgress_donut_text = 15;

        public static final int DonutProgress_donut_text_color = 16;

        public static final int DonutProgress_donut_text_size = 17;

        public static final int DonutProgress_donut_unfinished_color = 18;

        public static final int DonutProgress_donut_unfinished_stroke_width = 19;

        public static final int[] DonutProgress = new int[]{R.attr.donut_background_color, R.attr.donut_circle_starting_degree,
                R.attr.donut_finished_color, R.attr.donut_finished_stroke_width, R.attr.donut_inner_bottom_text,
                R.attr.donut_inner_bottom_text_color, R.attr.donut_inner_bottom_text_size, R.attr.donut_inner_drawable,
                R.attr.donut_max, R.attr.donut_prefix_text, R.attr.donut_progress, R.attr.donut_show_text, R.attr.donut_suffix_text,
                R.attr.donut_suffix_text_padding, R.attr.donut_suffix_text_size, R.attr.donut_text, R.attr.donut_text_color,
                R.attr.donut_text_size, R.attr.donut_unfinished_color, R.attr.donut_unfinished_stroke_width};
    }
}
