/*
 * Gathers layout resource IDs as constants so that other classes can refer to them by field name.
 * For example, PlayerActivity inflates activityLayout as its content view.
 */
package app.video;

import com.gardatro.acapellaeditor.R;

/* Layouts */
public final class LayoutRes {
    public static final int activityLayout = R.layout.activity_video_ui;
    /**
     * VideoUiActivity's MediaListAdapter uses this layout twice: it passes it to the ArrayAdapter
     * constructor, and it inflates it for each new row view.
     */
    public static final int mediaItemLayout = R.layout.dialog_list_item_media;
    public static final int fragment_adjust = R.layout.fragment_adjust;
    public static final int fragment_audio_edit = R.layout.fragment_audio_edit;
    public static final int fragment_collage_music = R.layout.fragment_collage_music;
    public static final int fragment_bg = R.layout.fragment_bg;
    public static final int fragment_preview = R.layout.fragment_preview;
    public static final int gridPanel = R.layout.grid_panel;
    public static final int item_album_selector = R.layout.item_album_selector;
    public static final int item_image_selector = R.layout.item_image_selector;
    public static final int item_video_selector = R.layout.item_video_selector;
    public static final int fragment_contact = R.layout.fragment_contact;
    public static final int fragment_home = R.layout.fragment_home;
    public static final int fragment_info = R.layout.fragment_info;
    public static final int fragment_policy = R.layout.fragment_policy;
    public static final int fragment_collage_part = R.layout.fragment_collage_part;
}
