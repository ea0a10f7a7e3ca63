/*
 * Passes on string resource ids from the app's R class as constants of one class.
 */
package app.video;

import com.gardatro.acapellaeditor.R;

/**
 * The constant names match the resource names, except title, which is dialog_title.
 */
public final class DialogStrings {
    /**
     * Texts of the track choice dialog and of the no-headphones dialog.
     */
    public static final int title = R.string.dialog_title;
    public static final int emptyMessage = R.string.emptyMessage;
    public static final int fileButton = R.string.fileButton;
    public static final int galleryButton = R.string.galleryButton;
    public static final int clearButton = R.string.clearButton;
    /**
     * The four confirm ids go together as a title, a message and two answers.
     */
    public static final int confirmTitle = R.string.confirmTitle;
    public static final int confirmMessage = R.string.confirmMessage;
    public static final int confirmYes = R.string.confirmYes;
    public static final int confirmNo = R.string.confirmNo;
}
