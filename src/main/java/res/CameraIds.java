/*
 * Constants that expose the capture screen's view ids from the generated R class under shorter
 * names, for use wherever a view id is expected.
 */
package res;

import com.gardatro.acapellaeditor.R;

public final class CameraIds {
    /**
     * Views of the capture screen and its controls row.
     */
    public static final int record = R.id.record;
    public static final int retake = R.id.retake;
    public static final int confirm = R.id.confirm;
    public static final int timer = R.id.timer;
    public static final int optionExtra = R.id.optionExtra;
    public static final int optionSetting = R.id.optionSetting;
    public static final int photoAction = R.id.photoAction;
    public static final int photoOption = R.id.photoOption;
}
