package res;

import com.gardatro.acapellaeditor.R;

public final class CameraDrawables {
    /**
     * The capture screen's placeholder and record button states.
     */
    public static final int placeholder = R.drawable.placeholder;
    public static final int recordStop = R.drawable.record_stop;
    public static final int recordStart = R.drawable.record_start;
}
