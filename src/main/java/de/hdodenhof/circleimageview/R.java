package de.hdodenhof.circleimageview;

public final class R {
    public static final class styleable {
        // Attribute ids; the CircleImageView_* constants are offsets into this array.
        public static final int[] CircleImageView = {
            0x7f010118, 0x7f010119, 0x7f01011a
        };
        public static final int CircleImageView_border_color = 1;
        public static final int CircleImageView_border_overlay = 2;
        public static final int CircleImageView_border_width = 0;
    };
}
