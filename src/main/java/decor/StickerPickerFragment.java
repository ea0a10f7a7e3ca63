/*
 * Lets the user choose pictures with the system content picker, copies each one into a cache file
 * and passes the absolute paths to the listener. The count limit from the arguments both enables
 * the button and caps how many results are copied.
 */
package decor;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import util.FileUtils;

/**
 * The sticker panel: picks up to MAX_STICKER_COUNT pictures with the system picker, copies them
 * to the app's files and hands their paths to the listener.
 */
public class StickerPickerFragment extends Fragment {

    public interface OnFilesSelectedListener {
        void onFilesSelected(String[] files);
    }

    private static final int REQUEST_PICK_IMAGES = 301;

    private OnFilesSelectedListener listener;

    public void setOnFilesSelectedListener(OnFilesSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Missing arguments or a missing key give 0, which disables the pick button.
     */
    private int getMaxCount() {
        return getArguments() != null ? getArguments().getInt("MAX_STICKER_COUNT", 0) : 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sticker_picker, container, false);
        ((TextView) root.findViewById(R.id.sticker_limit)).setText(getString(R.string.sticker_limit, getMaxCount()));
        View pick = root.findViewById(R.id.sticker_pick);
        pick.setEnabled(getMaxCount() > 0);
        pick.setOnClickListener(v -> startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE).putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true), REQUEST_PICK_IMAGES));
        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other requests, a cancel or an empty result go to the default handling.
        if (requestCode != REQUEST_PICK_IMAGES || resultCode != Activity.RESULT_OK || data == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clips = data.getClipData();
        // A multiple selection arrives as ClipData; a single pick may come only as the data Uri.
        if (clips != null) {
            for (int i = 0; i < clips.getItemCount(); i++) {
                uris.add(clips.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        // Pictures past the limit are left out.
        String[] files = new String[Math.min(uris.size(), getMaxCount())];
        // One timestamp per batch plus the index keeps names distinct: three pictures at time T
        // end in T-0, T-1 and T-2.
        long time = System.currentTimeMillis();
        for (int i = 0; i < files.length; i++) {
            File file = FileUtils.getCacheFile("stickers/sticker-" + time + "-" + i, true);
            // The copy runs on the main thread, where onActivityResult is called, before the path
            // is recorded.
            FileUtils.copyFile(uris.get(i), Uri.fromFile(file));
            files[i] = file.getAbsolutePath();
        }
        // The listener must already be set to receive the files; an empty pick or a zero limit
        // reports nothing.
        if (files.length > 0 && listener != null) {
            listener.onFilesSelected(files);
        }
    }
}
