package app.collage;

/**
 * What the collage panels tell the editor while the user edits a cell or the music: the preview
 * stops while an edit runs and shows the new trim afterwards.
 */
public interface PreviewCallback {
    /** True when an edit starts (the preview stops), false when it ends. */
    void onEditStateChanged(boolean editing);

    /** A trim range of the music or a cell changed. */
    void onRangeUpdated();

    void setPlaybackPaused(boolean paused);

    /** A cell's trim edge moved: its still shows the new start. */
    void refreshTimeline();
}
