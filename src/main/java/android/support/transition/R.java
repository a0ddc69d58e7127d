package android.support.transition;

public final class R {
    public static final class id {
        public static final int action_container = 0x7f080013;
        public static final int action_divider = 0x7f080015;
        public static final int action_image = 0x7f080016;
        public static final int action_text = 0x7f08001c;
        public static final int actions = 0x7f08001d;
        public static final int async = 0x7f08002f;
        public static final int blocking = 0x7f080035;
        public static final int chronometer = 0x7f080056;
        public static final int forever = 0x7f080096;
        public static final int ghost_view = 0x7f08009c;
        public static final int icon = 0x7f0800a4;
        public static final int icon_group = 0x7f0800ab;
        public static final int info = 0x7f0800b0;
        public static final int italic = 0x7f0800b2;
        public static final int line1 = 0x7f0800c0;
        public static final int line3 = 0x7f0800c2;
        public static final int normal = 0x7f0800e8;
        public static final int notification_background = 0x7f0800ea;
        public static final int notification_main_column = 0x7f0800eb;
        public static final int notification_main_column_container = 0x7f0800ec;
        public static final int parent_matrix = 0x7f0800fa;
        public static final int right_icon = 0x7f08011b;
        public static final int right_side = 0x7f08011c;
        public static final int save_image_matrix = 0x7f080120;
        public static final int save_non_transition_alpha = 0x7f080121;
        public static final int save_scale_type = 0x7f080122;
        public static final int tag_transition_group = 0x7f08015b;
        public static final int text = 0x7f08015c;
        public static final int text2 = 0x7f08015e;
        public static final int time = 0x7f08016d;
        public static final int title = 0x7f08016f;
        public static final int transition_current_scene = 0x7f08017b;
        public static final int transition_layout_save = 0x7f08017c;
        public static final int transition_position = 0x7f08017d;
        public static final int transition_scene_layoutid_cache = 0x7f08017e;
        public static final int transition_transform = 0x7f08017f;
    }
}
