/*
 * Offers the export sizes as a list and, when one is picked, stores its key in Preferences and
 * ends the hosting video activity with an Intent aimed at the export screen. Labels are built from
 * SIZES: a key ending in "k" is upper-cased (2k becomes 2K), and any other key gets a "p" suffix
 * (720 becomes 720p). The dialog's arguments are required, and their ratio, frame rate and length
 * feed the size estimate.
 */
package dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.gardatro.acapellaeditor.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.draft.VideoUtils;
import app.prefs.Preferences;

import routes.ActivityRoutes;

import video.ui.BaseVideoUIActivity;

/**
 * Asks for the exported video's size, each with its estimated file size when
 * BUNDLE_SHOW_VIDEO_SIZE is set; the choice is kept as PREF_OUTPUT_VIDEO_SIZE and starts the
 * export.
 */
public class VideoResoDialog extends DialogFragment {
    /** The sizes app.draft.VideoUtils.targetSize knows. */
    private static final String[] SIZES = {"480", "720", "1080", "2k", "4k"};

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String[] labels = new String[SIZES.length];
        for (int i = 0; i < SIZES.length; i++) {
            labels[i] = SIZES[i].endsWith("k") ? SIZES[i].toUpperCase() : SIZES[i] + "p";
            // When the flag is set, the label is formatted with reso_item together with
            // VideoUtils' estimate from the arguments; a missing argument reads as false or zero,
            // as Bundle getters give by default.
            if (args.getBoolean("BUNDLE_SHOW_VIDEO_SIZE")) {
                labels[i] = getString(R.string.reso_item, labels[i], VideoUtils.estimateFileSize(SIZES[i],
                        args.getFloat("BUNDLE_VIDEO_RESO_RATIO"), args.getDouble("BUNDLE_VIDEO_FRAMERATE"),
                        args.getInt("BUNDLE_VIDEO_LENGTH")));
            }
        }
        return new MaterialAlertDialogBuilder(requireContext(), R.style.AppDialogTheme)
                .setTitle(R.string.reso_title)
                .setItems(labels, (dialog, which) -> onSizeChosen(SIZES[which]))
                .create();
    }

    private void onSizeChosen(String size) {
        // The key is stored before the activity finishes so the export screen reads the new size;
        // the cast that follows requires a BaseVideoUIActivity host and throws ClassCastException
        // otherwise.
        Preferences.getInstance().putString("PREF_OUTPUT_VIDEO_SIZE", size);
        ((BaseVideoUIActivity) requireActivity()).finishWithResult(new Intent(getActivity(), ActivityRoutes.exportActivity));
    }
}
