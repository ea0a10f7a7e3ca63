/*
 * Turns typed text into a PNG sticker. A tap on the add button trims the input and passes it to
 * addText, which ignores an empty string, draws the text with drawText and saves the picture to a
 * cache file named by the current time. Only after a successful save does it hand the file's path
 * and the text to the listener. A save that throws IOException is reported, and the listener is
 * not called.
 */
package decor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;

import java.io.File;
import java.io.IOException;

import util.FileUtils;

import reporting.ErrorReporter;

import util.BitmapDecoder;

/**
 * The text panel: the typed text is drawn into a picture, whose path the listener gets as the
 * status and the text itself as the detail.
 */
public class TextFragment extends Fragment {

    public interface OnMessageListener {
        void onMessage(String status, String detail);
    }

    /**
     * Text size in pixels; the padding (96 / 8 = 12 px) and the outline width (96 / 12 = 8 px) are
     * both derived from it.
     */
    private static final float TEXT_SIZE = 96f;

    private OnMessageListener listener;

    public void setOnMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_text, container, false);
        EditText input = root.findViewById(R.id.text_input);
        root.findViewById(R.id.text_add).setOnClickListener(v -> addText(input.getText().toString().trim()));
        return root;
    }

    private void addText(String text) {
        if (text.isEmpty()) {
            return;
        }
        // The millisecond timestamp in the name gives each tap its own file.
        File file = FileUtils.getCacheFile("texts/text-" + System.currentTimeMillis() + ".png", true);
        try {
            BitmapDecoder.saveBitmap(drawText(text), file.getAbsolutePath());
        } catch (IOException e) {
            ErrorReporter.report(e);
            return;
        }
        // With no listener set, the picture is still written but nobody hears of it.
        if (listener != null) {
            listener.onMessage(file.getAbsolutePath(), text);
        }
    }

    /** White letters with a dark outline, on a transparent picture just big enough. */
    private static Bitmap drawText(String text) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(TEXT_SIZE);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        int pad = (int) (TEXT_SIZE / 8);
        // Width is the measured text advance plus 12 px of padding on each side, and height is the
        // font's ascent-to-descent span plus the same padding; a text measuring 300.4 px gives a
        // picture 301 + 24 = 325 px wide.
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(paint.measureText(text)) + 2 * pad,
                (int) Math.ceil(metrics.descent - metrics.ascent) + 2 * pad, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // ascent is negative, so the baseline sits pad plus the ascent's height below the top,
        // which keeps the tallest glyphs inside the padding.
        float baseline = pad - metrics.ascent;
        // The outline is stroked first and the fill is drawn over it, so the fill covers the inner
        // half of the 8 px stroke and only the outer half shows as the dark border.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(TEXT_SIZE / 12);
        paint.setColor(Color.BLACK);
        canvas.drawText(text, pad, baseline, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, pad, baseline, paint);
        return bitmap;
    }
}
