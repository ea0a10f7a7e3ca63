package app;

import com.gardatro.acapellaeditor.R;

public final class DialogTheme {
    /**
     * The info dialog's theme.
     */
    public static final int AlertDialogTheme = R.style.AlertDialogTheme;
}
