package me.dm7.barcodescanner.core;

public final class R {
    public static final class color {
        public static final int viewfinder_border = 2131099650;
        public static final int viewfinder_laser = 2131099649;
        public static final int viewfinder_mask = 2131099648;
    }

    public static final class id {
        public static final int camera_preview = 2131230793;
        public static final int view_finder_view = 2131230794;
    }

    public static final class integer {
        public static final int viewfinder_border_length = 2131165185;
        public static final int viewfinder_border_width = 2131165184;
    }

    public static final class layout {
        public static final int merge_camera_preview_view_finder = 2130903070;
    }
}
