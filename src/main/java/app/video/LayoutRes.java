package app.video;

/* Layouts */
public final class LayoutRes {
    /**
     * Layouts for the player screen and for each media dialog row.
     */
    public static final int activityLayout = R.layout.activity_video_ui;
    public static final int mediaItemLayout = R.layout.dialog_list_item_media;
}
