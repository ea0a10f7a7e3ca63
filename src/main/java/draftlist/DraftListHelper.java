package draftlist;

import android.util.Pair;

import java.io.File;

import draft.DraftData;

/**
 * Rows of the draft list.
 */
public class DraftListHelper {

    /** One draft: its name, thumbnail path, duration text, and the draft with its file. */
    public static class DraftItem {
        public String name;
        public String thumbPath;
        public String time;
        public Pair<DraftData, File> draft;
    }
}
