package editing;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;

import app.overlay.Clip;

import clips.AudioClip;

/**
 * The panel of the sticker or text being placed; the handles over the preview scale, turn and
 * place it.
 */
public class OverlayEditFragment extends Fragment {
    private Clip overlay;
    private TextView kindView;

    /** needShow: the panel is about to be shown, and shows the overlay when its view is made. */
    public static void bindOverlay(OverlayEditFragment fragment, Clip overlay, boolean needShow) {
        fragment.overlay = overlay;
        if (!needShow) {
            fragment.showOverlay();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_overlay_edit, container, false);
        kindView = root.findViewById(R.id.overlay_kind);
        showOverlay();
        return root;
    }

    private void showOverlay() {
        if (kindView != null) {
            // The texts are the editor's AudioClips (VideoEditorView.getTextOverlays).
            kindView.setText(overlay instanceof AudioClip ? R.string.overlay_text : R.string.overlay_sticker);
        }
    }
}
