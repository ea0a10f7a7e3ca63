/*
 * Trims overlay clips against the activity's OverlayPlayer. onCreate takes the player and its
 * current item, fills audioObjs through AudioLoader and wraps the list in a MusicAdapter.
 * onCreateView attaches the list and a playback listener that keeps the adapter's playing
 * highlight in step with the player. Row views call onClick and onRangeChanged with the clip in
 * their tag; both paths write the new start or end to the OverlayControls, update the row labels,
 * and then either seek or stop the player. onDestroyView stops playback and drops the listener
 * before onDestroy clears the player and the list.
 */
package app.collage2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.CollageActivity;
import app.collage.PreviewCallback;
import adapters.MusicAdapter;
import app.util.TimeFormatter;
import app.collage3.AudioLoader;
import app.collage3.CollageUtils;
import logging.Logger;
import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;
import app.player2.OverlayPlayer;
import res.IdRes;
import app.video.LayoutRes;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the overlay clips and lets the user trim each one, either by dragging a range bar or with
 * 100 ms step buttons, and plays one clip at a time through the activity's OverlayPlayer.
 */
public class CollageMusicFragment extends Fragment implements View.OnClickListener, OnRangeChangedListener {

   private MusicAdapter adapter;
   private RecyclerView recyclerView;
   private OverlayPlayer playerManager;
   private List<Object> audioObjs;
   private TextView emptyView;
   /**
    * The last left and right bar values applied, used to tell which thumb moved. They are shared
    * across all rows and start at 0, so a drag on one row is compared against whichever row was
    * touched last.
    */
   private float startValue;
   private float endValue;
   private PreviewCallback callback;

   /**
    * All three slots must have the expected types, so adjustTime can cast them without further
    * checks.
    */
   private boolean isValidTag(Object[] tagArray) {
      return (tagArray != null && tagArray.length == 3 && (tagArray[0] instanceof OverlayControls) && (tagArray[1] instanceof TextView) && (tagArray[2] instanceof RangeSeekBar));
   }

   /**
    * Uses the same 100 ms steps and 1000 ms minimum span as the audio editor, then seeks the
    * player to the moved edge. Example: start 1000 and end 2500, end-minus gives max(2400, 2000) =
    * 2400, which is then capped by the source duration.
    */
   private void adjustTime(View button, boolean isStart, boolean isDecrement) {
      if (!(button.getTag() instanceof Object[])) return;
      
      Object[] tagArray = (Object[]) button.getTag();
      if (!isValidTag(tagArray)) return;
      
      OverlayControls item = (OverlayControls) tagArray[0];
      TextView timeLabel = (TextView) tagArray[1];
      RangeSeekBar rangeBar = (RangeSeekBar) tagArray[2];
      
      int timeValue;
      if (isStart) {
         timeValue = Math.max(isDecrement ? item.getStartTime() - 100 : Math.min(item.getStartTime() + 100, item.getEndTime() - 1000), 0);
         item.setStartTime(timeValue);
         // Only start steps notify the host, and they pass false.
         callback.onEditStateChanged(false);
      } else {
         timeValue = Math.min(isDecrement ? Math.max(item.getEndTime() - 100, item.getStartTime() + 1000) : item.getEndTime() + 100, item.getSourceDuration());
         item.setEndTime(timeValue);
      }
      timeLabel.setText(TimeFormatter.format(timeValue));
      CollageUtils.applyClipTrim(rangeBar, item);
      
      playerManager.seek(item, timeValue);
   }

   /**
    * Only OverlayControls are played, with true as the second argument. An AudioTrackInfo tag only
    * logs an error, and anything else is ignored.
    */
   private void playItem(Object item) {
      if (item == null) return;
      if (item instanceof OverlayControls) {
         playerManager.play((OverlayControls) item, true);
      } else {
         if (item instanceof AudioTrackInfo) {
            Logger.error("FragmentCollageMusic", "cannot be an audioModel.");
         }
      }
   }

   /**
    * Loads into the shared list in place, with both flags false; does nothing while the fragment
    * is detached.
    */
   private void refreshAudioList() {
      if (getActivity() != null) {
         AudioLoader.load((CollageActivity) getActivity(), audioObjs, false, false);
      }
   }

   private void stopPlaying() {
      playerManager.stopPlayback();
   }

   /**
    * Shows the empty message instead of the list when there are no clips. Returns early until
    * onCreateView has set both views.
    */
   private void updateEmptyView() {
      if (recyclerView == null || emptyView == null) return;
      if (audioObjs.size() > 0) {
         emptyView.setVisibility(View.GONE);
         recyclerView.setVisibility(View.VISIBLE);
      } else {
         emptyView.setVisibility(View.VISIBLE);
         recyclerView.setVisibility(View.GONE);
      }
   }

   @Override
   public void onCreate(Bundle savedState) {
      super.onCreate(savedState);
      playerManager = ((CollageActivity) getActivity()).getPlayerManager();
      Object currentSource = playerManager.getCurrent();
      
      audioObjs = new ArrayList<>();
      refreshAudioList();
      
      adapter = new MusicAdapter(this, audioObjs);
      adapter.setCurrentSource(currentSource);
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
      View root = inflater.inflate(LayoutRes.fragment_collage_music, container, false);
      recyclerView = root.findViewById(IdRes.music_list);
      recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
      recyclerView.setAdapter(adapter);
      emptyView = root.findViewById(IdRes.empty_view);
      updateEmptyView();
      // Reports whose source is the whole list are ignored. So are reports that would not change
      // the highlight: a stop when nothing is marked, or play for the item already marked. Any
      // other change is posted to the RecyclerView.
      playerManager.setListener(new OverlayPlayer.PlaybackListener() {
         @Override
         public void onPositionChanged(Object source, long position) {
            // Unused here
         }

         @Override
         public void onPlayingChanged(Object source, boolean isPlaying) {
            if (source == audioObjs) {
               return;
            }
            if (!isPlaying && adapter.getPlayingItem() == null) {
               return;
            }
            if (isPlaying && adapter.getPlayingItem() == source) {
               return;
            }
            
            Object selection = isPlaying ? source : null;
            recyclerView.post(selection != null ? () -> notifySelection(selection) : () -> adapter.setPlayingItem(null));
         }

         private void notifySelection(Object selection) {
            adapter.setPlayingItem(selection);
         }
      });
      return root;
   }

   /**
    * onDestroyView still uses playerManager, so it must not run after this.
    */
   @Override
   public void onDestroy() {
      playerManager = null;
      audioObjs = null;
      super.onDestroy();
   }

   @Override
   public void onDestroyView() {
      playerManager.stopPlayback();
      playerManager.setListener(null);
      recyclerView = null;
      super.onDestroyView();
   }

   @Override
   public void onRangeChanged(RangeSeekBar seekbar, float leftPos, float rightPos, boolean isFromUser) {
      if (!(seekbar.getTag() instanceof Object[]) || !isFromUser) return;

      Object[] tagArray = (Object[]) seekbar.getTag();
      // Only the array length is checked here; the slot types are taken as given.
      if (tagArray.length != 3) return;
      
      OverlayControls item = (OverlayControls) tagArray[0];
      TextView startView = (TextView) tagArray[1];
      TextView endView = (TextView) tagArray[2];
      boolean wasPlaying = playerManager.isPlaying();

      Logger.debug("FragmentCollageMusic", "onRangeChanged() isPlaying:" + wasPlaying);

      // Negative left values are clamped to 0 before they are compared and stored.
      float leftFixed = Math.max(0, leftPos);
      if (leftFixed != startValue) {
         item.setStartTime((int) leftFixed);

         if (!wasPlaying) {
            playerManager.seek(item, (int) leftFixed);
         }
         startView.setText(TimeFormatter.format((int) leftFixed));
         callback.onRangeUpdated();
         startValue = leftFixed;
      }

      if (rightPos != endValue) {
         item.setEndTime((int) rightPos);
         
         if (!wasPlaying) {
            playerManager.seek(item, (int) rightPos);
         }
         endView.setText(TimeFormatter.format((int) rightPos));
         callback.onRangeUpdated();
         endValue = rightPos;
      }

      if (wasPlaying) {
         stopPlaying();
      }
   }

   @Override
   public void onStartTrackingTouch(RangeSeekBar seekbar, boolean isLeft) {
      if (callback != null) callback.onEditStateChanged(true);
   }

   @Override
   public void onClick(View button) {
      int id = button.getId();
      
      if (id == IdRes.play_button || id == IdRes.play_icon) {
         if (button.getTag() != null) {
            Object item = button.getTag();
            if (adapter.getPlayingItem() == item) {
               stopPlaying();
            } else {
               playItem(item);
            }
         }
         return;
      }
      
      if (id == IdRes.music_start_minus) {
         adjustTime(button, true, true);
         return;
      }
      
      if (id == IdRes.music_start_plus) {
         adjustTime(button, true, false);
         return;
      }
      
      if (id == IdRes.music_end_minus) {
         adjustTime(button, false, true);
         return;
      }
      
      if (id == IdRes.music_end_plus) {
         adjustTime(button, false, false);
      }
   }

   @Override
   public void onStopTrackingTouch(RangeSeekBar seekbar, boolean isLeft) {
      if (callback != null) callback.onEditStateChanged(true);
   }

   public void setCallback(PreviewCallback callback) {
      this.callback = callback;
   }
}
