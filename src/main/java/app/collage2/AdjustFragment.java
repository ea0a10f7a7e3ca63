/*
 * Lets the user tune the collage border through two seek bars. Each bar starts from the activity's
 * current value, scaled to integer progress, and each change is scaled back and written to the
 * activity; the fragment keeps no state of its own.
 */
package app.collage2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import app.collage.CollageActivity;
import res.IdRes;
import app.video.LayoutRes;

/**
 * A simple {@link Fragment} subclass.
 */
public class AdjustFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate( LayoutRes.fragment_adjust, container, false );
        // Without an attached activity the bars are neither initialized nor wired, so the view is
        // returned exactly as inflated.
        CollageActivity activity = (CollageActivity) getActivity();
        if( activity != null ) {
            SeekBar widthBar = view.findViewById( IdRes.sb_width );
            // Width is scaled by 2000, e.g. 0.05 gives progress 100. It is set before the listener
            // is attached, so this initial value is not written back to the activity.
            widthBar.setProgress( (int) (activity.getBorderWidth() * 100 * 20) );
            widthBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                    // Reverses the scaling: progress 100 gives 100 / 100 / 20 = 0.05.
                    final float width = (progress * 1.0f / 100) / 20;
                    if( getActivity() != null ) {
                        CollageActivity activity = (CollageActivity) getActivity();
                        activity.setBorderWidth( width );
                    }
                }

                @Override
                public void onStartTrackingTouch( SeekBar seekBar ) {
                }

                @Override
                public void onStopTrackingTouch( SeekBar seekBar ) {
                }
            } );
            SeekBar radiusBar = view.findViewById( IdRes.sb_radius );
            // Radius uses a factor of 1000 instead, e.g. 0.1 gives progress 100.
            radiusBar.setProgress( (int) (activity.getBorderRadius() * 100 * 10) );
            radiusBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                    // Progress 100 gives 100 / 100 / 10 = 0.1.
                    final float radius = (progress * 1.0f / 100) / 10;
                    if( getActivity() != null ) {
                        CollageActivity activity = (CollageActivity) getActivity();
                        activity.setBorderRadius( radius );
                    }
                }

                @Override
                public void onStartTrackingTouch( SeekBar seekBar ) {
                }

                @Override
                public void onStopTrackingTouch( SeekBar seekBar ) {
                }
            } );
        }
        return view;
    }

}
