/*
 * Edits the collage's added music tracks. onCreate takes the activity's AudioPlayer and music
 * info, fills audioObjs through AudioLoader and wraps that same list in a ClipAdapter;
 * onCreateView wires the buttons and checkboxes and registers a player listener, which
 * onDestroyView removes. The adapter's row views call back into the listener methods here and pass
 * their model through view tags: either a bare OverlayControls or AudioTrackInfo, or a
 * three-element array of model, time label and RangeSeekBar for the step buttons. Times are
 * handled in milliseconds, while AudioTrackInfo stores microseconds, so every read divides by 1000
 * and every write multiplies by 1000.
 */
package app.collage2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.collage.CollageActivity;
import app.collage.PreviewCallback;
import adapters.ClipAdapter;
import app.audio.AudioPlayer;
import app.util.TimeFormatter;
import app.collage3.AudioLoader;
import app.collage3.CollageUtils;
import logging.Logger;
import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;
import res.DrawableResources;
import res.IdRes;
import app.video.LayoutRes;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages audio track adjustments for the Collage module: response to volume, added music selection, start/end editing with seeker, fade in and out.
 */
public class AudioEditFragment extends Fragment
		implements OnRangeChangedListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
		View.OnClickListener {

	private TextView playButton, addAudioButton;
	private CheckBox fadeInBox, fadeOutBox;
	private RecyclerView recyclerView;

	/**
	 * Fade flags passed to every play call. They are changed by the checkboxes or the public
	 * setters, and onCreateView pushes them into the boxes.
	 */
	private boolean fadeIn, fadeOut;

	private AudioPlayer audioPlayer;
	/**
	 * Shared by reference with the adapter and the player. During play-all the player reports this
	 * same list as its source, and onPlayStateChanged and onCheckedChanged compare against it by
	 * identity.
	 */
	private List<Object> audioObjs;
	private ClipAdapter adapter;
	/**
	 * When this has audio, updateVisibility hides the add button.
	 */
	private AudioTrackInfo musicInfo;

	/**
	 * Read once in onCreate and only consulted in onCreateView.
	 */
	private int type;
	private PreviewCallback callback;

	/**
	 * Accepts a step-button tag only when it is exactly a non-null model, a TextView label and a
	 * RangeSeekBar, so adjustRange can cast each slot without further checks.
	 */
	private boolean isValidTag(Object[] arg) {
		return (arg != null && arg.length == 3 && arg[0] != null && (arg[1] instanceof TextView)
				&& (arg[2] instanceof RangeSeekBar));
	}

	/**
	 * Plays the whole list at once. The player then reports audioObjs itself as the playing
	 * source, which drives the play-all icon in onPlayStateChanged.
	 */
	private void onPlayAllClicked(View view) {
		audioPlayer.playList(audioObjs, 2, fadeIn, fadeOut);
		audioPlayer.playWhenReady();
	}

	private void onAddClicked(View view) {
		((CollageActivity) getActivity()).startAudioPicker(101);
	}

	/**
	 * Only stores the flag; it is read when the next play call starts.
	 */
	private void onFadeInChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.debug("FragmentCollageMusic", " isFadeIn:" + isChecked);
		fadeIn = isChecked;
	}

	private void onFadeOutChanged(CompoundButton buttonView, boolean isChecked) {
		Logger.debug("FragmentCollageMusic", " isFadeOut:" + isChecked);
		fadeOut = isChecked;
	}

	private void clearSelection() {
		adapter.setPlayingItem(null);
	}

	private void selectItem(Object item) {
		adapter.setPlayingItem(item);
	}

	/**
	 * Routes player state reports. When the source is the whole list, only the play-all icon
	 * changes; otherwise the single playing item is highlighted or the highlight is cleared. The
	 * adapter change is posted to the RecyclerView, so it runs on the UI thread after the callback
	 * returns.
	 */
	private void onPlayStateChanged(Object playing, boolean isPlaying) {
		Logger.debug("FragmentCollageMusic", "onStateChanged:" + isPlaying);
		Logger.debug("FragmentCollageMusic", "playingObj==null?" + (playing == null));
		Logger.debug("FragmentCollageMusic", "playingObj==audioObjs?" + (playing == audioObjs));
		if (playing == audioObjs) {
			updateToggleIcon(isPlaying);
		} else {
			recyclerView.post(isPlaying ? () -> selectItem(playing) : () -> clearSelection());
		}
	}

	/**
	 * Moves one trim edge by 100 ms for the plus and minus buttons. Stepping the start up keeps it
	 * at least 1000 ms before the end, and the start is never below 0. Stepping the end down keeps
	 * it at least 1000 ms after the start, and the end is never above getMaxTime.
	 */
	private void adjustRange(View view, boolean isStart, boolean isDecrement) {
		// Buttons whose tag is not an array are ignored.
		if (!(view.getTag() instanceof Object[]))
			return;

		Object[] tagParams = (Object[]) view.getTag();
		if (!isValidTag(tagParams))
			return;

		Object model = tagParams[0];
		TextView timeLabel = (TextView) tagParams[1];
		RangeSeekBar rangeBar = (RangeSeekBar) tagParams[2];

		int timeValue;
		if (isStart) {
			// Example: start 0 and end 5000, start-plus gives min(100, 4000) = 100, then max(100,
			// 0) = 100.
			timeValue = Math.max(isDecrement ? getStartTime(model) - 100
					: Math.min(getStartTime(model) + 100, getEndTime(model) - 1000), 0);
			if (model instanceof OverlayControls) {
				OverlayControls overlayModel = (OverlayControls) model;
				overlayModel.setStartTime(timeValue);
			} else {
				if (model instanceof AudioTrackInfo) {
					AudioTrackInfo audioModel = (AudioTrackInfo) model;
					audioModel.startTimeUs = timeValue * 1000L;
				}
			}
			// Only a start step notifies the host, and it passes false; end steps do not notify.
			callback.onEditStateChanged(false);
		} else {
			// Example: start 600 and end 1500, end-minus gives max(1400, 1600) = 1600, which is
			// then capped by the track length.
			timeValue = Math.min(isDecrement ? Math.max(getEndTime(model) - 100, getStartTime(model) + 1000)
					: getEndTime(model) + 100, getMaxTime(model));
			if (model instanceof OverlayControls) {
				OverlayControls overlayModel = (OverlayControls) model;
				overlayModel.setEndTime(timeValue);
			} else {
				if (model instanceof AudioTrackInfo) {
					AudioTrackInfo audioModel = (AudioTrackInfo) model;
					audioModel.endTimeUs = timeValue * 1000L;
				}
			}
		}
		// The label shows the clamped value, and the range bar is redrawn from the model's stored
		// values rather than from the raw step.
		timeLabel.setText(TimeFormatter.format(timeValue));
		if (model instanceof OverlayControls) {
			CollageUtils.applyClipTrim(rangeBar, (OverlayControls) model);
		} else if (model instanceof AudioTrackInfo) {
			AudioTrackInfo audioModel = (AudioTrackInfo) model;
			// Passes duration, start and end as milliseconds.
			CollageUtils.applyTrimRange(rangeBar,
					(int) (audioModel.durationUs / 1000),
					(int) (audioModel.startTimeUs / 1000),
					(int) (audioModel.endTimeUs / 1000));
		}
	}

	/**
	 * Plays one item with the current fade flags. A null tag is ignored.
	 */
	private void playWithFades(Object model) {
		if (model == null)
			return;
		audioPlayer.play(model, fadeIn, fadeOut);
		audioPlayer.playWhenReady();
	}

	/**
	 * Fills audioObjs in place; does nothing while the fragment is detached.
	 */
	private void loadAudioList() {
		if (getActivity() != null) {
			AudioLoader.load((CollageActivity) getActivity(),
					audioObjs, true, true);
		}
	}

	/**
	 * Stops whatever the player has going, whether a single item or the list.
	 */
	private void stopPlayback() {
		audioPlayer.signalStop();
	}

	/**
	 * Puts the playing or idle icon at the left of the play-all button. setCompoundDrawables needs
	 * explicit bounds, which is why setBounds, using the drawable's own size, comes first.
	 */
	private void updateToggleIcon(boolean isPlaying) {
		if (playButton == null || getContext() == null)
			return;
		int iconRes = isPlaying ? DrawableResources.ic_state_playing : DrawableResources.ic_state_idle;
		Drawable icon = getContext().getResources().getDrawable(iconRes);
		icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
		playButton.setCompoundDrawables(icon, null, null, null);
	}

	/**
	 * Shows the play-all button, the list and the fade boxes only when there is at least one item.
	 * Returns early until onCreateView has set the views.
	 */
	private void updateVisibility() {
		if (playButton == null || addAudioButton == null || recyclerView == null)
			return;

		// fadeInBox and fadeOutBox are not null-checked. They are assigned in onCreateView alongside the
		// views checked above.
		if (audioObjs.size() > 0) {
			playButton.setVisibility(View.VISIBLE);
			recyclerView.setVisibility(View.VISIBLE);
			fadeInBox.setVisibility(View.VISIBLE);
			fadeOutBox.setVisibility(View.VISIBLE);
		} else {
			playButton.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			fadeInBox.setVisibility(View.GONE);
			fadeOutBox.setVisibility(View.GONE);
		}
		// Adding music is hidden while the activity's music has sound.
		if (musicInfo != null && musicInfo.hasAudio) {
			addAudioButton.setVisibility(View.GONE);
		} else {
			addAudioButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the end in milliseconds from either model kind; for example, endTimeUs 2,500,000 gives
	 * 2500. Any other object gives 0.
	 */
	private int getEndTime(Object overlayModel) {
		if (overlayModel instanceof OverlayControls) {
			return ((OverlayControls) overlayModel).getEndTime();
		} else if (overlayModel instanceof AudioTrackInfo) {
			AudioTrackInfo audioModel = (AudioTrackInfo) overlayModel;
			return (int) (audioModel.endTimeUs / 1000L);
		}
		return 0;
	}

	/**
	 * Same conversion as getEndTime, applied to the start time; an unknown object gives 0.
	 */
	private int getStartTime(Object overlayModel) {
		if (overlayModel instanceof OverlayControls) {
			return ((OverlayControls) overlayModel).getStartTime();
		} else if (overlayModel instanceof AudioTrackInfo) {
			AudioTrackInfo audioModel = (AudioTrackInfo) overlayModel;
			return (int) (audioModel.startTimeUs / 1000L);
		}
		return 0;
	}

	/**
	 * Can be called before the view exists, because onCreateView copies the value into the
	 * checkbox.
	 */
	public void setFadeIn(boolean value) {
		fadeIn = value;
	}

	public void setFadeOut(boolean value) {
		fadeOut = value;
	}

	public void setCallback(PreviewCallback customCallback) {
		callback = customCallback;
	}

	/**
	 * The host must be a CollageActivity, or the cast fails. The player's source is read before
	 * the list is built and is handed to the adapter as its current source.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		audioPlayer = ((CollageActivity) getActivity())
				.getAudioPlayer();
		Object sourceObj = audioPlayer.getSource();
		// TYPE defaults to 1 when there are no arguments or no TYPE entry. A value of 0 hides the
		// top card in onCreateView.
		type = getArguments() != null
				? getArguments().getInt("TYPE", 1)
				: 1;
		audioObjs = new ArrayList<>();
		musicInfo = ((CollageActivity) getActivity())
				.getMusicInfo();
		loadAudioList();
		// The adapter wraps this same list object, so later loads into it show up after
		// notifyDataSetChanged.
		adapter = new ClipAdapter(this, audioObjs);
		adapter.setCurrentSource(sourceObj);
	}

	/**
	 * Reloads into the same list, then notifies the adapter. This does nothing before onCreate has run
	 * or while detached.
	 */
	public void refreshAll() {
		if (audioObjs == null || getActivity() == null || adapter == null)
			return;
		loadAudioList();
		updateVisibility();
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Checkbox listeners are attached before setChecked, so restoring the fade state runs
		// through onFadeInChanged and onFadeOutChanged and writes back the same value.
		View cardLayout = inflater.inflate(LayoutRes.fragment_audio_edit, container, false);
		View topCardLayout = cardLayout.findViewById(IdRes.top_card);
		if (type == 0) {
			topCardLayout.setVisibility(View.GONE);
		}
		playButton = cardLayout.findViewById(IdRes.play_all_button);
		playButton.setOnClickListener(view -> onPlayAllClicked(view));
		addAudioButton = cardLayout.findViewById(IdRes.add_music_button);
		addAudioButton.setOnClickListener(view -> onAddClicked(view));
		fadeInBox = cardLayout.findViewById(IdRes.fade_in_check);
		fadeInBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFadeInChanged(buttonView, isChecked));
		fadeInBox.setChecked(fadeIn);
		fadeOutBox = cardLayout.findViewById(IdRes.fade_out_check);
		fadeOutBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFadeOutChanged(buttonView, isChecked));
		fadeOutBox.setChecked(fadeOut);
		recyclerView = cardLayout.findViewById(IdRes.audio_list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		recyclerView.setAdapter(adapter);
		// Clears any highlight once the list is attached. The listener registered below marks an
		// item again when the player next reports it playing.
		recyclerView.post(() -> clearSelection());
		updateVisibility();
		// onDestroyView removes this listener before it stops the player, so a state report caused
		// by that stop does not reach this fragment.
		audioPlayer.setListener((playing, isPlaying) -> onPlayStateChanged(playing, isPlaying));
		return cardLayout;
	}

	@Override
	public void onDestroyView() {
		Logger.debug("FragmentCollageMusic", "onDestroyView()");
		audioPlayer.setListener(null);
		audioPlayer.signalStop();
		super.onDestroyView();
	}

	/**
	 * Applies only user drags, with bar values in milliseconds. The left value is clamped to 0,
	 * and for audio tracks both values are scaled to microseconds. The labels are looked up by id
	 * in the bar's parent, so the row must keep start_time_text and end_time_text beside the bar.
	 * Any edit made during playback stops it.
	 */
	@Override
	public void onRangeChanged(RangeSeekBar view, float min, float max, boolean fromUser) {
		if (fromUser) {
			float effectiveMin = Math.max(0, min);
			if (view.getTag() instanceof OverlayControls) {
				OverlayControls overlayModel = (OverlayControls) view.getTag();

				overlayModel.setStartTime((int) effectiveMin);
				overlayModel.setEndTime((int) max);
			} else {
				if (view.getTag() instanceof AudioTrackInfo) {
					AudioTrackInfo audioModel = (AudioTrackInfo) view.getTag();

					audioModel.startTimeUs = (long) (effectiveMin * 1000);
					audioModel.endTimeUs = (long) (max * 1000);
				}
			}
			ViewGroup container = (ViewGroup) view.getParent();
			TextView startLabel = container.findViewById(IdRes.start_time_text);
			TextView endLabel = container.findViewById(IdRes.end_time_text);

			startLabel.setText(TimeFormatter.format((int) effectiveMin));
			endLabel.setText(TimeFormatter.format((int) max));
			if (callback != null)
				callback.onRangeUpdated();
			if (audioPlayer.isPlaying()) {
				stopPlayback();
			}
		}
	}

	@Override
	public void onStartTrackingTouch(RangeSeekBar view, boolean fromUser) {
	}

	/**
	 * Handles per-clip sound checkboxes tagged with an OverlayControls: checked means not muted.
	 * New volumes reach the player only while the play-all list is what is playing.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView.getTag() != null && buttonView.getTag() instanceof OverlayControls) {
			OverlayControls overlayModel = (OverlayControls) buttonView.getTag();

			overlayModel.setMuted(!isChecked);
			if (audioPlayer.isPlaying()) {
				if (audioPlayer.getSource() == audioObjs) {
					audioPlayer.updateVolumes(audioObjs);
				}
			}
		}
	}

	/**
	 * Dispatches the adapter's row buttons by view id. Play toggles: tapping the item the adapter
	 * marks as playing stops it, and tapping any other item plays it. Delete clears the activity's
	 * music state, then removes the track and refreshes the list and visibility.
	 */
	@Override
	public void onClick(View view) {
		int id = view.getId();

		if (id == IdRes.play_button || id == IdRes.play_icon) {
			if (view.getTag() != null) {
				Object model = view.getTag();
				if (adapter.getPlayingItem() == model) {
					stopPlayback();
				} else {
					playWithFades(model);
				}
			}

		} else {
			if (id == IdRes.delete_button) {
				if (view.getTag() instanceof AudioTrackInfo && getActivity() != null) {
					AudioTrackInfo audioModel = (AudioTrackInfo) view.getTag();

					((CollageActivity) getActivity()).clearMusicState();
					audioObjs.remove(audioModel);
					adapter.notifyDataSetChanged();
					updateVisibility();
				}
			} else {
				if (id == IdRes.audio_start_minus) {
					adjustRange(view, true, true);
				} else {
					if (id == IdRes.audio_start_plus) {
						adjustRange(view, true, false);
					} else {
						if (id == IdRes.audio_end_minus) {
							adjustRange(view, false, true);
						} else {
							if (id == IdRes.audio_end_plus) {
								adjustRange(view, false, false);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
		if (fromUser) {
			// Progress is divided by 100; for example, 75 gives 0.75. For overlays this becomes
			// the scale, and for tracks the volume, before the whole list's volumes are pushed to
			// the player.
			float scale = value * 1.0F / 100;
			if (seekBar.getTag() != null) {
				if (seekBar.getTag() instanceof OverlayControls) {
					OverlayControls overlayModel = (OverlayControls) seekBar.getTag();

					overlayModel.setScale(scale);
				} else if (seekBar.getTag() instanceof AudioTrackInfo) {
					AudioTrackInfo audioModel = (AudioTrackInfo) seekBar.getTag();

					audioModel.volume = scale;
				}
				audioPlayer.updateVolumes(audioObjs);
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * When a drag ends, only overlay clips notify the host, and they pass true.
	 */
	@Override
	public void onStopTrackingTouch(RangeSeekBar view, boolean fromUser) {
		if (view.getTag() instanceof OverlayControls && callback != null) {
			callback.onEditStateChanged(true);
		}
	}

	/**
	 * Upper bound for end steps: the source duration for overlays, the track duration in
	 * milliseconds for audio tracks, and 0 otherwise.
	 */
	public int getMaxTime(Object overlayModel) {
		if (overlayModel instanceof OverlayControls) {
			return ((OverlayControls) overlayModel).getSourceDuration();
		} else if (overlayModel instanceof AudioTrackInfo) {
			AudioTrackInfo audioModel = (AudioTrackInfo) overlayModel;
			return (int) (audioModel.durationUs / 1000L);
		}
		return 0;
	}

	public boolean isFadeIn() {
		return fadeIn;
	}

	public boolean isFadeOut() {
		return fadeOut;
	}
}
