/*
 * Re-exports some of the app's R.string ids as int constants of the app package; each field holds
 * the resource id of the same name, and nothing here reads or formats the texts.
 */
package app;

import com.gardatro.acapellaeditor.R;

public final class StringRes {
    /**
     * Texts of the info fragments, the cell panel and the preview.
     */
    public static final int contact_email = R.string.contact_email;
    public static final int policy_title = R.string.policy_title;
    public static final int privacy_policy = R.string.privacy_policy;
    public static final int preview_stop = R.string.preview_stop;
    public static final int preview_play = R.string.preview_play;
    public static final int volume = R.string.volume;
    public static final int preview_message = R.string.preview_message;
    public static final int preview_notice = R.string.preview_notice;
}
