package com.jalsaren.customize.siv;

public final class R {
    private R() {
    }

    ;

    public static final class attr {

        public static final int border_color = 0x7f040050;
        public static final int border_width = 0x7f040051;
        public static final int displayType = 0x7f0400a6;
        public static final int img = 0x7f0400e9;
        public static final int scaleType = 0x7f0401bc;
        private attr() {
        }

        ;
    }

    public static final class id {

        public static final int center_crop = 0x7f0900ea;
        public static final int center_inside = 0x7f0900ec;
        public static final int circle = 0x7f090103;
        public static final int five_pointed_star = 0x7f09016c;
        public static final int fix_XY = 0x7f09016d;
        public static final int oval = 0x7f090258;
        public static final int rect = 0x7f09028a;
        public static final int round_rect = 0x7f0902a8;

        private id() {
        }

        ;
    }

    public static final class string {

        public static final int app_name = 0x7f0e0099;

        private string() {
        }

        ;
    }

    public static final class styleable {

        public static final int[] SImageView;
        public static final int SImageView_border_color = 0;
        public static final int SImageView_border_width = 1;
        public static final int SImageView_displayType = 2;
        public static final int SImageView_img = 3;
        public static final int SImageView_scaleType = 4;

        static {
            SImageView = new int[]{0x7f040050, 0x7f040051, 0x7f0400a6, 0x7f0400e9, 0x7f0401bc};
        }

        private styleable() {
        }

        ;
    }

}
