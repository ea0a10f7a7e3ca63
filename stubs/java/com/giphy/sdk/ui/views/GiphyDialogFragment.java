package com.giphy.sdk.ui.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Images;
import com.giphy.sdk.core.models.Media;

import com.giphy.sdk.ui.GPHContentType;
import com.giphy.sdk.ui.GPHSettings;
import com.giphy.sdk.ui.themes.GPHTheme;

import java.io.File;
import java.util.Arrays;

/**
 * Stand-in for the Giphy SDK picker dialog (GiphyDialogFragment). Nothing is searched or fetched
 * from a network: the dialog lists the GIF files of one local folder, the app's external files
 * folder "Giphy" (Context.getExternalFilesDir("Giphy")), and hands the chosen one to the listener
 * as a Media whose id is the file's name without ".gif" and whose fixed-height GIF URL is the
 * file's file:// URL.
 */
public class GiphyDialogFragment extends DialogFragment {
    private GPHSettings settings;
    private GifSelectionListener gifSelectionListener;

    public void setGifSelectionListener(GifSelectionListener gifSelectionListener) {
        this.gifSelectionListener = gifSelectionListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        File folder = requireContext().getExternalFilesDir("Giphy");
        File[] gifs = folder == null ? null : folder.listFiles((dir, name) -> name.toLowerCase().endsWith(".gif"));
        if (gifs == null) {
            gifs = new File[0];
        }
        Arrays.sort(gifs);
        String[] names = new String[gifs.length];
        for (int i = 0; i < gifs.length; i++) {
            names[i] = gifs[i].getName();
        }
        final File[] choices = gifs;
        boolean dark = settings == null || settings.getTheme() == GPHTheme.Dark;
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), dark
                ? android.R.style.Theme_DeviceDefault_Dialog_Alert : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
                .setTitle("GIF");
        if (choices.length == 0) {
            builder.setMessage("No GIF files in " + folder);
        } else {
            builder.setItems(names, (dialog, which) -> onChosen(choices[which]));
        }
        return builder.create();
    }

    private void onChosen(File gif) {
        String name = gif.getName();
        Image fixedHeight = new Image(Uri.fromFile(gif).toString());
        Media media = new Media(name.substring(0, name.length() - ".gif".length()), new Images(fixedHeight));
        if (gifSelectionListener != null) {
            gifSelectionListener.onGifSelected(media, null, GPHContentType.gif);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (gifSelectionListener != null) {
            gifSelectionListener.onDismissed(GPHContentType.gif);
        }
    }

    public interface GifSelectionListener {
        void onDismissed(GPHContentType selectedContentType);

        void didSearchTerm(String term);

        void onGifSelected(Media media, String searchTerm, GPHContentType selectedContentType);
    }

    public static final class Companion {
        private Companion() {
        }

        /** The API key is not used: nothing is fetched. */
        public static GiphyDialogFragment newInstance(GPHSettings settings, String apiKey, Boolean verificationMode) {
            GiphyDialogFragment fragment = new GiphyDialogFragment();
            fragment.settings = settings;
            return fragment;
        }
    }
}
