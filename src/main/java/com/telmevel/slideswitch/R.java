package com.telmevel.slideswitch;

public final class R {
    private R() {}

    public static final class styleable {
        private styleable() {}
        public static final int slideswitch_isOpen = 0;
        public static final int slideswitch_shape = 1;
        public static final int slideswitch_themeColor = 2;
        public static final int[] slideswitch = { 2130903223,
                2130903360, 2130903409 };
    }

    public static final class style {
        private style() {}
        public static final int AppBaseTheme = 2131689477;
        public static final int AppTheme = 2131689478;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 2131623963;
    }

    public static final class id {
        private id() {}
        public static final int circle = 2131230805;
        public static final int rect = 2131230883;
    }

    public static final class attr {
        private attr() {}
        public static final int isOpen = 2130903223;
        public static final int shape = 2130903360;
        public static final int themeColor = 2130903409;
    }
}
