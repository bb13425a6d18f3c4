package com.cepheuen.progresspageindicator;

public final class R {
    public static final class attr {
        public static final int dotGap = 2130772305;
        public static final int fillColor = 2130772301;
        public static final int radius = 2130772303;
        public static final int strokeColor = 2130772302;
        public static final int strokeRadius = 2130772304;
    }

    public static final class string {
        public static final int app_name = 2131165267;
    }

    public static final class styleable {
        public static final int[] ProgressPageIndicator = {2130772301, 2130772302, 2130772303, 2130772304, 2130772305};
        public static final int ProgressPageIndicator_dotGap = 4;
        public static final int ProgressPageIndicator_fillColor = 0;
        public static final int ProgressPageIndicator_radius = 2;
        public static final int ProgressPageIndicator_strokeColor = 1;
        public static final int ProgressPageIndicator_strokeRadius = 3;
    }
}
