/*
 * Shows a one-button dialog listing a video's resolution, duration, path and resolved location.
 * Nothing is shown when the uri is null or VideoUtils.parseVideo returns null.
 */
package app.draft;

import android.content.Context;
import android.net.Uri;

import app.core.StringIds;
import app.dialog.ConfirmDialog;
import app.media2.VideoTrackInfo;
import util.FileUtils;
import app.util.TimeFormatter;
import util.UriPathResolver;

public class MediaInfoDialog {
    public static void showMediaInfo(Context context, Uri uri, StringBuilder log) {
        if (uri != null) {
            VideoTrackInfo videoTrackInfo = VideoUtils.parseVideo(context, uri, log);
            if (videoTrackInfo == null) {
                return;
            }
            // Each line is a localized label followed by its value, e.g. the resolution label then
            // 1920x1080, and the duration formatted from milliseconds.
            String info = context.getString(StringIds.resolutionLabel) + videoTrackInfo.width + "x" + videoTrackInfo.height + "\n" +
                    context.getString(StringIds.durationLabel) + TimeFormatter.format(videoTrackInfo.durationMs) + "\n" +
                    context.getString(StringIds.pathLabel) + FileUtils.getPath(uri) + "\n" +
                    context.getString(StringIds.locationLabel) + UriPathResolver.resolve(uri);
            ConfirmDialog confirmDialog = new ConfirmDialog(context, context.getString(StringIds.mediaInfoTitle), info, context.getString(android.R.string.ok));
            confirmDialog.show();
        }
    }
}
