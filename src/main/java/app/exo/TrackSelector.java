package app.exo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * The player's track selector, whose video can be switched off to play a cell's sound alone.
 */
public class TrackSelector extends DefaultTrackSelector {

    public TrackSelector() {
        super(Parameters.DEFAULT_WITHOUT_CONTEXT, new AdaptiveTrackSelection.Factory());
    }

    public void setVideoDisabled(boolean disabled) {
        setParameters(buildUponParameters().setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, disabled));
    }
}
