/*
 * Overrides recordTake so that a take request opens a media-choice dialog instead of recording at
 * once. The dialog lists video overlays that have a URI, and the music if it has audio and a URI.
 * Picking a row starts a capture from that media. The buttons open a file picker (request 2001) or
 * the gallery (request 2002), or clear the take. onActivityResult sends those picker results to
 * the base recordTake, which skips this class's dialog.
 */
package app.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import media.MediaItem;
import app.imageloader.ImageLoader;
import logging.Logger;
import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;
import app.collage.CollageActivity;
import util.TimeUtils;

public class VideoUiActivity extends CollageActivity {

    /**
     * Typed as Object because it holds both OverlayControls and AudioTrackInfo entries; getView
     * checks the runtime type to fill each row.
     */
    public static final class MediaListAdapter extends ArrayAdapter<Object> {

        public MediaListAdapter(Context context) {
            super(context, LayoutRes.mediaItemLayout);
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(context, "context");
        }

        /**
         * Inflates a new row only when convertView is null, and otherwise reuses it. If the item
         * is neither of the two known types, text stays null and the title is set to empty.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(parent, "parent");
            Object item = getItem(position);
            String text = null;

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(LayoutRes.mediaItemLayout, parent, false);
                kotlin.jvm.internal.Intrinsics.checkNotNull(convertView);
            }

            ImageView thumbnail = convertView.findViewById(AppResources.thumbnail);
            TextView title = convertView.findViewById(AppResources.title);

            if (item instanceof OverlayControls) {
                ImageLoader.loadImage(getContext(), ((OverlayControls) item).getOutputPath(), thumbnail);
                var uri = ((OverlayControls) item).getVideoUri();
                // A local file URI with a path shows just the file name; for example,
                // /sdcard/clips/take.mp4 shows as take.mp4. Any other URI shows as its full
                // string.
                if (TimeUtils.isLocalFile(uri) && uri.getPath() != null)
                    text = new File(uri.getPath()).getName();
                else
                    text = uri.toString();
            } else if (item instanceof AudioTrackInfo) {
                // An audio row shows its codecName as the title, with the placeholder icon in
                // place of a thumbnail.
                text = ((AudioTrackInfo) item).codecName;
                thumbnail.setImageResource(IconRes.placeholderIcon);
            }

            title.setText(text);

            return convertView;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Builds one Companion and keeps no reference to it.
        new Companion(null);
    }

    @Override
    public void recordTake(boolean isVideo, Uri mediaUri) {
        showMediaOptions();
    }


    /**
     * Lists video overlays that have a URI, plus the music if it has sound (hasAudio) and a URI.
     * File, gallery and clear actions are then added.
     */
    private void showMediaOptions() {
        final MediaListAdapter adapter = new MediaListAdapter(this);

        // Iterates the raw overlay list; overlays that are not OverlayControls, or that are not
        // video, or that have no URI, are skipped.
        Iterable overlays = surfaceView.getOverlays();
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(overlays, "mSurfaceView.overlays");
        for (Object overlay : overlays) {
            if (overlay instanceof OverlayControls) {
                if (((OverlayControls) overlay).isVideo() && ((OverlayControls) overlay).getVideoUri() != null) adapter.add(overlay);
            }
        }

        // The music entry is added after all overlays, so it is always the last row.
        if (getMusicInfo() != null && getMusicInfo().hasAudio && getMusicInfo().uri != null) adapter.add(getMusicInfo());

        com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(this, ThemeRes.theme);
        builder.setTitle(DialogStrings.title);

        // With no rows, a message is shown instead of a list; the file, gallery and clear buttons
        // are still added below.
        if (adapter.getCount() == 0) {
            builder.setMessage(DialogStrings.emptyMessage);
        } else {
            builder.setAdapter(adapter, (dialog, which) -> {
                Object item = adapter.getItem(which);


                if (item instanceof OverlayControls) {
                    OverlayControls media = (OverlayControls) item;

                    // Overlays pass true and their start time multiplied by 1000, so 2500 becomes
                    // 2500000. Music passes false and startTimeUs unchanged.
                    super.startCapture(true, media.getStartTime() * 1000, media.getVideoUri());
                } else if (item instanceof AudioTrackInfo) {
                    AudioTrackInfo media = (AudioTrackInfo) item;
                    super.startCapture(false, media.startTimeUs, media.uri);
                }
            });
        }

        // The request codes 2001 and 2002 must match the cases in onActivityResult, or the picked
        // media is handed to the base handler instead.
        builder.setPositiveButton(DialogStrings.fileButton, (dialog, which) -> super.pickFile(2001));
        builder.setNegativeButton(DialogStrings.galleryButton, (dialog, which) -> super.pickFromGallery(2002));
        // Calls the base recordTake directly, because this class's override would reopen the
        // dialog instead of clearing.
        builder.setNeutralButton(DialogStrings.clearButton, (dialog, which) -> super.recordTake(false,  null));
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.log("BaseVideoUIActivity", "onActivityResult " + requestCode + ", " + resultCode);
        switch (requestCode) {
            case 2002:
                if (resultCode == RESULT_OK) {
                    // A gallery result is used only when exactly one item comes back; zero or
                    // several are ignored. The single item is passed as a video take.
                    ArrayList<MediaItem> mediaItems = (data != null) ? data.getParcelableArrayListExtra("INTENT_IMAGE_MODELS") : null;
                    if (mediaItems != null && mediaItems.size() == 1) super.recordTake(true, mediaItems.get(0).uri);
                }
                break;
            case 2001:
                if (resultCode == RESULT_OK) {
                    Uri uri = (data != null) ? data.getData() : null;
                    // A picked file is passed as a non-video take; a missing URI or a cancelled
                    // pick does nothing.
                    if (uri != null) super.recordTake(false, uri);
                }
                break;
            default:
                // Only request codes other than 2001 and 2002 reach the base handler.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
