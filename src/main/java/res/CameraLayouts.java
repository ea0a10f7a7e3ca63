package res;

import com.gardatro.acapellaeditor.R;

public final class CameraLayouts {
    /**
     * The capture screen's controls row.
     */
    public static final int controls = R.layout.camera_controls;
}
