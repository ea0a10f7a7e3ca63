/*
 * Re-exports the R.xml preferences resource id as an int constant.
 */
package app;

import com.gardatro.acapellaeditor.R;

public final class XmlRes {
    /**
     * The settings screen.
     */
    public static final int preferences = R.xml.preferences;
}
