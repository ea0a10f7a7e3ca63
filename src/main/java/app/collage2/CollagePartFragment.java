/*
 * Shows the editing tools for one overlay of a collage that the host CollageActivity holds. The
 * tools are a main panel, an options panel for picking new media, a volume panel and a trim panel.
 * onCreate picks the overlay and the repeat flag from the arguments, which applyRepeatOption may
 * have written. onCreateView inflates the layout, wires every listener and calls refreshViews,
 * which decides which group and which tool buttons are visible. Edits are written straight to the
 * OverlayControls object and then pushed to the OverlayPlayer (seek, volume) and the
 * PreviewCallback (refreshTimeline, setPlaybackPaused). isValid works as a back step that closes
 * whichever panel is open.
 */
package app.collage2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.OnRangeChangedListener;

import app.callback.Validatable;
import app.collage.CollageActivity;
import app.collage.OverlayActionListener;
import app.collage.PreviewCallback;
import app.collage.dialog.TimeInputDialog;
import app.collage3.CollageUtils;
import app.util.TimeFormatter;
import logging.Logger;
import app.overlay.Clip;
import app.overlay3.OverlayControls;
import app.player2.OverlayPlayer;
import reporting.ErrorReporter;
import res.DrawableResources;
import res.IdRes;
import app.video.LayoutRes;
import app.StringRes;
import routes.ActivityRoutes;

import java.util.ArrayList;
import java.util.List;

public class CollagePartFragment extends Fragment implements Validatable {

    /**
     * The overlay being edited, read by every handler. It stays null when the index in the
     * arguments is past the end of the activity's list, and most refresh and edit methods then do
     * nothing.
     */
    private OverlayControls overlay;
    /**
     * The four panel groups, looked up in onCreateView and nulled in onDestroyView. Visibility
     * checks on them decide what refreshViews, isValid and the playback callbacks do.
     */
    private Group mainGroup;
    private Group optionGroup;
    private Group volumeGroup;
    private Group timeGroup;
    /**
     * Only onExportClick sets this, to the overlay's index just before export starts. It stays 0
     * until then.
     */
    private int overlayIndex;
    /**
     * Set by the replace button. While it is true, refreshViews shows the main group, and the next
     * selectOverlayAt swaps overlays instead of switching to another one. selectOverlayAt and
     * isValid clear it.
     */
    private boolean replacingOverlay;
    private CheckBox repeatCheckBox;
    /**
     * Used without null checks by the step buttons and by setStartValue and setEndValue, so
     * setPreviewCallback must be called before any trim edit.
     */
    private PreviewCallback timelineController;
    private TimeInputDialog timeDialog;
    /**
     * Taken from the activity in onCreate and nulled in onDestroy. Every refresh and edit method
     * dereferences it directly.
     */
    private OverlayPlayer playerManager;
    private OverlayActionListener overlayCallback;
    /**
     * Gates the repeat checkbox in refreshViews. It comes from the arguments in onCreate or from
     * selectOverlayAt.
     */
    private boolean enableRepeat;
    private View rootView;
    /**
     * All tool buttons that setToolViewsVisible hides before it re-shows the allowed subset in
     * shownViewIds.
     */
    private final int[] toggleViewIds = {
            IdRes.btn_change_media,
            IdRes.btn_replace,
            IdRes.btn_volume,
            IdRes.btn_trim,
            IdRes.cb_repeat,
            IdRes.btn_done
    };

    /**
     * Last thumb positions the range bar reported or was set to. onRangeChanged compares against
     * them so that only the side that actually moved is written back.
     */
    private float startValue;
    private float endValue;
    /**
     * The tool buttons allowed for the current overlay. refreshViews rebuilds this list and
     * setToolViewsVisible(false) shows them.
     */
    private final List<Integer> shownViewIds = new ArrayList<Integer>();

    /**
     * Switches a preview button between its play and stop looks. It does nothing when the button
     * is missing or the fragment is detached (no context).
     */
    private void updatePreviewButton(TextView button, boolean playing) {
        if (button != null && this.getContext() != null) {
            int iconRes;
            Drawable icon;
            if (playing) {
                iconRes = DrawableResources.ic_stop;
                button.setText(StringRes.preview_stop);
                // The tag is the play-state flag read by previewTrim and previewVolume: true
                // means a preview is running and the next tap stops it, null means the next tap
                // starts it.
                button.setTag(true);
            } else {
                iconRes = DrawableResources.ic_play;
                button.setText(StringRes.preview_play);
                button.setTag(null);
            }

            icon = this.getContext().getResources().getDrawable(iconRes);
            // setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to
            // the intrinsic size first or the icon would not appear.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
            button.setCompoundDrawables(icon, null, null, null);
        }

    }

    /**
     * Moves the range bar thumbs to the overlay's current trim through CollageUtils. It needs both
     * the view and an overlay.
     */
    private void updateRangeBar(RangeSeekBar rangeBar) {
        if (this.rootView != null) {
            OverlayControls current = this.overlay;
            if (current != null) {
                CollageUtils.applyClipTrim(rangeBar, current);
                // The thumbs now sit at the overlay's edges, the last values a drag compares with.
                this.startValue = current.getStartTime();
                this.endValue = current.getEndTime();
            }
        }

    }

    /**
     * Fills the trim panel from the overlay. rootView and playerManager must be non-null here. The
     * preview button shows stop only when the player's current item is this overlay.
     */
    private void refreshTimeViews() {
        if (this.overlay != null) {
            RangeSeekBar rangeBar = this.rootView.findViewById(IdRes.range_seek_bar);
            TextView previewButton = this.rootView.findViewById(IdRes.btn_preview_trim);
            TextView durationText = this.rootView.findViewById(IdRes.tv_duration);
            TextView startText = this.rootView.findViewById(IdRes.tv_start_time);
            TextView endText = this.rootView.findViewById(IdRes.tv_end_time);
            TextView positionText = this.rootView.findViewById(IdRes.tv_position);
            this.updateRangeBar(rangeBar);
            this.updatePreviewButton(previewButton, this.playerManager.getCurrent() == this.overlay);
            durationText.setText(TimeFormatter.format(this.overlay.getTrimmedDuration()));
            startText.setText(TimeFormatter.format(this.overlay.getStartTime()));
            endText.setText(TimeFormatter.format(this.overlay.getEndTime()));
            // Cleared here; onPositionChanged fills it again while this overlay plays.
            positionText.setText("");
        }

    }

    /**
     * Chooses the layout for the overlay's state. An open volume or trim panel on a video with
     * media is only refreshed in place. With replacingOverlay set, the main group shows and every
     * tool button is hidden. Otherwise all groups close and the allowed buttons are rebuilt.
     * Example: a video with media and enableRepeat true gives change_media, replace, done, volume,
     * trim and cb_repeat; an image with media gives only change_media, replace and done. With no
     * media, no button shows and the options group opens. Nothing happens if any group or the
     * overlay is null.
     */
    private void refreshViews() {
        if (this.mainGroup != null && this.optionGroup != null && this.volumeGroup != null && this.timeGroup != null && this.overlay != null) {
            update:
            {
                // Panel visibility is read before anything is changed, so the branches below see
                // the state the user left.
                boolean volumeVisible = this.volumeGroup.getVisibility() == View.VISIBLE;
                boolean timeVisible = this.timeGroup.getVisibility() == View.VISIBLE;

                boolean isVideo = this.overlay.isVideo();
                boolean hasMedia = this.overlay.hasSource();
                boolean repeat = this.overlay.isEnabled();
                if (volumeVisible && isVideo && hasMedia) {
                    this.refreshVolumeViews();
                } else if (timeVisible && isVideo && hasMedia) {
                    this.refreshTimeViews();
                } else {
                    if (!this.replacingOverlay) {
                        this.optionGroup.setVisibility(View.GONE);
                        this.volumeGroup.setVisibility(View.GONE);
                        this.mainGroup.setVisibility(View.GONE);
                        this.timeGroup.setVisibility(View.GONE);
                        this.shownViewIds.clear();
                        if (hasMedia) {
                            this.shownViewIds.add(IdRes.btn_change_media);
                            this.shownViewIds.add(IdRes.btn_replace);
                            this.shownViewIds.add(IdRes.btn_done);
                            if (isVideo) {
                                this.shownViewIds.add(IdRes.btn_volume);
                                this.shownViewIds.add(IdRes.btn_trim);
                                if (this.enableRepeat) {
                                    this.shownViewIds.add(IdRes.cb_repeat);
                                    // During the first call from onCreateView the checkbox listener is not
                                    // attached yet, so this sets the box without writing back to
                                    // the overlay.
                                    this.repeatCheckBox.setChecked(repeat);
                                }
                            }

                            this.setToolViewsVisible(false);
                        } else {
                            this.setToolViewsVisible(false);
                            this.optionGroup.setVisibility(View.VISIBLE);
                        }
                        // Leaves the labeled block, which skips the main-group lines used only
                        // while replacing.
                        break update;
                    }

                    // Reached only when replacingOverlay is true.
                    this.mainGroup.setVisibility(View.VISIBLE);
                    this.optionGroup.setVisibility(View.GONE);
                    this.volumeGroup.setVisibility(View.GONE);
                    this.timeGroup.setVisibility(View.GONE);
                    this.setToolViewsVisible(true);
                }

                return;
            }

        }

    }

    private void refreshVolumeViews() {
        if (this.overlay != null) {
            // The scale becomes a percent for the seek bar; for example 0.75 gives 75. The cast
            // truncates, so 0.755 also gives 75.
            int volume = (int) (this.overlay.getScale() * 100.0F);
            SeekBar volumeBar = this.rootView.findViewById(IdRes.seek_volume);
            TextView previewButton = this.rootView.findViewById(IdRes.btn_preview_volume);
            TextView volumeText = this.rootView.findViewById(IdRes.tv_volume);
            volumeBar.setProgress(volume);
            this.updatePreviewButton(previewButton, this.playerManager.getCurrent() == this.overlay);
            volumeText.setText(this.getString(StringRes.volume) + " : " + volume);
        }

    }

    /**
     * The export button is wired only when the layout has it and an export route is registered.
     * The other buttons are wired unconditionally.
     */
    private void initMainButtons() {
        this.rootView.findViewById(IdRes.btn_change_media).setOnClickListener(v -> {
            this.onChangeMediaClick(v);
        });
        this.rootView.findViewById(IdRes.btn_pick_video).setOnClickListener(v -> {
            this.onPickVideoClick(v);
        });
        if (this.rootView.findViewById(IdRes.btn_export) != null && ActivityRoutes.exportActivity != null) {
            this.rootView.findViewById(IdRes.btn_export).setOnClickListener(v -> {
                this.onExportClick(v);
            });
        }
        this.rootView.findViewById(IdRes.btn_pick_image).setOnClickListener(v -> {
            this.onImagePickerClick(v);
        });
        this.rootView.findViewById(IdRes.btn_pick_gif).setOnClickListener(v -> {
            this.onGifPickerClick(v);
        });
    }

    private void initReplaceButton() {
        // Replace Button
        this.rootView.findViewById(IdRes.btn_replace).setOnClickListener(v -> {
            this.replaceAction(v);
        });
    }

    /**
     * Each view is looked up once and captured by the handlers, so every handler writes to these
     * same view instances.
     */
    private void initTimeControls() {
        RangeSeekBar rangeBar = this.rootView.findViewById(IdRes.range_seek_bar);
        TextView previewButton = this.rootView.findViewById(IdRes.btn_preview_trim);
        TextView durationText = this.rootView.findViewById(IdRes.tv_duration);
        TextView startText = this.rootView.findViewById(IdRes.tv_start_time);
        TextView endText = this.rootView.findViewById(IdRes.tv_end_time);
        TextView positionText = this.rootView.findViewById(IdRes.tv_position);
        ImageView startDecreaseButton = this.rootView.findViewById(IdRes.btn_start_decrease);
        ImageView startIncreaseButton = this.rootView.findViewById(IdRes.btn_start_increase);
        ImageView endDecreaseButton = this.rootView.findViewById(IdRes.btn_end_decrease);
        ImageView endIncreaseButton = this.rootView.findViewById(IdRes.btn_end_increase);

        startText.setOnClickListener(v -> {
            this.startTimeAction(v);
        });
        endText.setOnClickListener(v -> {
            this.endTimeAction(v);
        });
        startDecreaseButton.setOnClickListener(v -> {
            this.decreaseStart(positionText, startText, durationText, rangeBar, v);
        });
        startIncreaseButton.setOnClickListener(v -> {
            this.increaseStart(positionText, startText, durationText, rangeBar, v);
        });
        endDecreaseButton.setOnClickListener(v -> {
            this.decreaseEnd(positionText, endText, durationText, rangeBar, v);
        });
        endIncreaseButton.setOnClickListener(v -> {
            this.increaseEnd(positionText, endText, durationText, rangeBar, v);
        });
        rangeBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar seekBar, float left, float right, boolean isFromUser) {
                Logger.debug("FragmentCollagePart", "min:" + left + " max:" + right + " isFromUser:" + isFromUser);
                // A negative left thumb counts as 0 both when it is compared and when it is
                // written.
                left = Math.max(0, left);
                if (isFromUser && CollagePartFragment.this.timelineController != null && CollagePartFragment.this.overlay != null) {
                    // Only a moved start resumes the timeline through setPlaybackPaused(false).
                    // End changes never touch the pause state.
                    if (left != CollagePartFragment.this.startValue) {
                        // The cast drops fractions; for example a thumb at 1234.7 writes a start
                        // of 1234.
                        CollagePartFragment.this.setStartValue(positionText, startText, durationText, (int) left);
                        CollagePartFragment.this.startValue = left;
                        CollagePartFragment.this.timelineController.setPlaybackPaused(false);
                    }

                    if (right != CollagePartFragment.this.endValue) {
                        CollagePartFragment.this.setEndValue(positionText, endText, durationText, (int) right);
                        CollagePartFragment.this.endValue = right;
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar seekBar, boolean isLeft) {
            }
        });
        previewButton.setOnClickListener(v -> {
            this.previewTrim(previewButton, v);
        });
        this.rootView.findViewById(IdRes.btn_trim).setOnClickListener(v -> {
            this.showTimeView(v);
        });
        // One dialog per view creation, reused by both time labels. Its value comes back through
        // setRangeSelection.
        this.timeDialog = new TimeInputDialog();
        this.timeDialog.setListener((value, isStart) -> {
            this.setRangeSelection(positionText, startText, durationText, endText, rangeBar, value, isStart);
        });
    }

    private void initVolumeControls() {
        TextView volumeText = this.rootView.findViewById(IdRes.tv_volume);
        SeekBar volumeBar = this.rootView.findViewById(IdRes.seek_volume);
        TextView previewButton = this.rootView.findViewById(IdRes.btn_preview_volume);
        volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write the scale. The setProgress call in refreshVolumeViews
                // therefore does not write back; for example progress 50 stores 0.5.
                if (fromUser && CollagePartFragment.this.overlay != null) {
                    CollagePartFragment.this.overlay.setScale(progress * 1.0F / 100.0F);
                    volumeText.setText(CollagePartFragment.this.getString(StringRes.volume) + " : " + progress);
                    Object current = CollagePartFragment.this.playerManager.getCurrent();
                    // The new volume reaches the player live only while this same overlay is
                    // playing.
                    if (CollagePartFragment.this.playerManager.isPlaying() && current == CollagePartFragment.this.overlay) {
                        CollagePartFragment.this.playerManager.updateVolume();
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        previewButton.setOnClickListener(v -> {
            this.previewVolume(previewButton, v);
        });
        this.rootView.findViewById(IdRes.btn_volume).setOnClickListener(v -> {
            this.showVolumeView(v);
        });
    }

    /**
     * Opens the options panel with every tool button hidden. isValid closes it again once the
     * overlay has a source.
     */
    private void onChangeMediaClick(View view) {
        this.setToolViewsVisible(true);
        this.optionGroup.setVisibility(View.VISIBLE);
    }

    private void onPickVideoClick(View view) {
        if (this.getActivity() != null) {
            ((CollageActivity) this.getActivity()).startTake(1001);
        }

    }

    /**
     * The index is recorded before export starts, so getOverlayIndex can report which overlay was
     * being edited.
     */
    private void onExportClick(View view) {
        if (this.getActivity() != null) {
            if (this.overlay != null) {
                this.overlayIndex = this.overlay.getIndex();
                ((CollageActivity) this.getActivity()).startExport(false, null);
            }
        }

    }

    private void onImagePickerClick(View view) {
        if (this.getActivity() != null) {
            ((CollageActivity) this.getActivity()).startImagePicker();
        }

    }

    private void onGifPickerClick(View view) {
        if (this.getActivity() != null) {
            ((CollageActivity) this.getActivity()).startGifPicker();
        }

    }

    /**
     * Only sets the flag and redraws; the actual swap happens in the next selectOverlayAt.
     */
    private void replaceAction(View view) {
        this.replacingOverlay = true;
        this.refreshViews();
    }

    private void startTimeAction(View view) {
        this.showTimeDialog(true);
    }

    private void endTimeAction(View view) {
        this.showTimeDialog(false);
    }

    private void decreaseStart(TextView positionText, TextView startText, TextView durationText, RangeSeekBar rangeBar, View clicked) {
        if (this.overlay != null) {
            // Steps the start back by 100 and stops at 0; for example a start of 50 becomes 0.
            int start = Math.max(this.overlay.getStartTime() - 100, 0);
            this.setStartValue(positionText, startText, durationText, start);
            this.timelineController.setPlaybackPaused(false);
            this.updateRangeBar(rangeBar);
        }

    }

    private void increaseStart(TextView positionText, TextView startText, TextView durationText, RangeSeekBar rangeBar, View clicked) {
        if (this.overlay != null) {
            // Steps the start forward by 100 but keeps it at least 1000 before the end, and never
            // below 0. Example: start 4000 and end 5000 gives min(4100, 4000) = 4000, so nothing
            // moves. Start 0 and end 500 gives -500, which is clamped to 0.
            int start = Math.max(Math.min(this.overlay.getStartTime() + 100, this.overlay.getEndTime() - 1000), 0);
            this.setStartValue(positionText, startText, durationText, start);
            this.timelineController.setPlaybackPaused(false);
            this.updateRangeBar(rangeBar);
        }

    }

    private void decreaseEnd(TextView positionText, TextView endText, TextView durationText, RangeSeekBar rangeBar, View clicked) {
        if (this.overlay != null) {
            // Steps the end back by 100 but keeps it at least 1000 past the start, and never past
            // the source duration. Example: start 2000 and end 3050 gives max(2950, 3000) = 3000.
            int end = Math.min(Math.max(this.overlay.getEndTime() - 100, this.overlay.getStartTime() + 1000), this.overlay.getSourceDuration());
            this.setEndValue(positionText, endText, durationText, end);
            this.updateRangeBar(rangeBar);
        }

    }

    private void increaseEnd(TextView positionText, TextView endText, TextView durationText, RangeSeekBar rangeBar, View clicked) {
        if (this.overlay != null) {
            // Steps the end forward by 100, capped at the source duration.
            int end = Math.min(this.overlay.getEndTime() + 100, this.overlay.getSourceDuration());
            this.setEndValue(positionText, endText, durationText, end);
            this.updateRangeBar(rangeBar);
        }

    }

    /**
     * The button's tag holds the play state. A null tag starts this overlay in the player, and any
     * other value stops playback.
     */
    private void previewTrim(TextView button, View clicked) {
        if (this.overlay != null) {
            if (button.getTag() == null) {
                this.playerManager.play(this.overlay, true);
                this.updatePreviewButton(button, true);
            } else {
                this.playerManager.stopPlayback();
                this.updatePreviewButton(button, false);
            }
        }

    }

    private void showTimeView(View view) {
        this.setToolViewsVisible(true);
        this.timeGroup.setVisibility(View.VISIBLE);
        this.refreshTimeViews();
    }

    /**
     * Applies a time typed in the dialog. No clamping happens here; the range bar is then reset to
     * whatever the overlay now holds.
     */
    private void setRangeSelection(TextView positionText, TextView startText, TextView durationText, TextView endText, RangeSeekBar rangeBar, int value, boolean isStart) {
        if (isStart) {
            this.setStartValue(positionText, startText, durationText, value);
            this.timelineController.setPlaybackPaused(false);
        } else {
            this.setEndValue(positionText, endText, durationText, value);

        }

        this.updateRangeBar(rangeBar);
    }

    /**
     * Same play and stop toggle as previewTrim, for the volume panel's button.
     */
    private void previewVolume(TextView button, View clicked) {
        if (this.overlay != null) {
            if (button.getTag() == null) {
                this.playerManager.play(this.overlay, true);
                this.updatePreviewButton(button, true);
            } else {
                this.playerManager.stopPlayback();
                this.updatePreviewButton(button, false);
            }
        }

    }

    private void showVolumeView(View view) {
        this.setToolViewsVisible(true);
        this.volumeGroup.setVisibility(View.VISIBLE);
        this.refreshVolumeViews();
    }

    /**
     * Writes the checkbox state into the overlay's enabled flag, which refreshViews later reads
     * back as the repeat state.
     */
    private void onEnableRepeatChanged(CompoundButton button, boolean checked) {
        checked = this.repeatCheckBox.isChecked();
        if (this.overlay != null) {
            this.overlay.setEnabled(checked);
        }

    }

    /**
     * Passes the overlay to the listener; nothing happens if either one is unset.
     */
    private void onOkClick(View view) {
        if (this.overlay != null && this.overlayCallback != null) {
            this.overlayCallback.onOverlayConfirmed(this.overlay);
        }

    }

    /**
     * The overlay is updated first, so that the seek and the timeline refresh both see the new
     * end. The labels are refreshed from it afterwards. The overlay, the player and the timeline
     * controller must all be set.
     */
    private void setEndValue(TextView positionText, TextView timeText, TextView durationText, int value) {
        this.overlay.setEndTime(value);
        this.playerManager.seek(this.overlay, value);
        this.timelineController.refreshTimeline();
        positionText.setText("");
        timeText.setText(TimeFormatter.format(value));
        durationText.setText(TimeFormatter.format(this.overlay.getTrimmedDuration()));
    }

    /**
     * Mirrors setEndValue for the start time, with the same order and the same preconditions.
     */
    private void setStartValue(TextView positionText, TextView timeText, TextView durationText, int value) {
        this.overlay.setStartTime(value);
        this.playerManager.seek(this.overlay, value);
        this.timelineController.refreshTimeline();
        positionText.setText("");
        timeText.setText(TimeFormatter.format(value));
        durationText.setText(TimeFormatter.format(this.overlay.getTrimmedDuration()));
    }

    private void showTimeDialog(boolean isStart) {
        // Skipped while the dialog is already added, so repeated taps cannot show it twice.
        if (!this.timeDialog.isAdded()) {
            try {
                Bundle bundle = this.timeDialog.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                    this.timeDialog.setArguments(bundle);
                }

                // The index stored is the overlay's position in the activity's list; indexOf gives
                // -1 if the overlay is not in it.
                bundle.putInt("BUNDLE_OVERLAY_INDEX", ((CollageActivity) this.getActivity()).getOverlays().indexOf(this.overlay));
                bundle.putBoolean("BUNDLE_IS_START_TIME", isStart);
                FragmentManager manager = this.getActivity().getSupportFragmentManager();
                this.timeDialog.show(manager, "timeSelectDialog");
                // Runs the show transaction at once, so isAdded is already true for the next tap.
                manager.executePendingTransactions();
            } catch (Exception e) {
                e.printStackTrace();
                ErrorReporter.report(e);
            }
        }

    }

    /**
     * Does nothing without a host activity or a current overlay. A playing video is paused first.
     * When replacing, the activity's entries at the current overlay's index and at the chosen
     * index are swapped, and the fragment keeps its own overlay object. Otherwise the fragment
     * switches to the chosen overlay and its repeat flag. An empty list skips the switch and the
     * refresh.
     */
    private void selectOverlayAt(int index, boolean repeatEnabled) {
        if (this.getActivity() != null) {
            if (this.overlay != null) {
                if (this.overlay.isVideo() && this.overlay.hasSource()) {
                    this.timelineController.setPlaybackPaused(true);
                }

                List<OverlayControls> overlays = ((CollageActivity) this.getActivity()).getOverlays();
                if (overlays.size() > 0) {
                    OverlayControls selected = overlays.get(index);
                    if (this.replacingOverlay) {
                        ((CollageActivity) this.getActivity()).swapOverlays(this.overlay.getIndex(), index);
                        this.replacingOverlay = false;
                    } else {
                        this.overlay = selected;
                        this.enableRepeat = repeatEnabled;
                    }

                    this.refreshViews();
                }
            }
        }

    }

    // Hides every tool button; unless a panel is open, the buttons allowed for the current overlay are shown again.
    private void setToolViewsVisible(boolean panelOpen) {
        int count = this.toggleViewIds.length;

        int i;
        for (i = 0; i < count; ++i) {
            this.rootView.findViewById(this.toggleViewIds[i]).setVisibility(View.GONE);
        }

        if (!panelOpen) {
            count = this.shownViewIds.size();

            for (i = 0; i < count; ++i) {
                this.rootView.findViewById(this.shownViewIds.get(i)).setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Returns the index recorded by the last export click, or 0 if there was none.
     */
    public int getOverlayIndex() {
        return this.overlayIndex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.enableRepeat = getArguments().getBoolean("BUNDLE_OVERLAY_ENABLE_REPEAT");
        int index = getArguments().getInt("BUNDLE_OVERLAY_INDEX");
        List<OverlayControls> overlays = ((CollageActivity) this.getActivity()).getOverlays();
        if (index < overlays.size()) {
            this.overlay = overlays.get(index);
        }

        this.playerManager = ((CollageActivity) this.getActivity()).getPlayerManager();
        this.replacingOverlay = false;
        // Starts empty; refreshViews fills it during onCreateView.
        this.shownViewIds.clear();
    }

    @Override
    public void onDestroy() {
        this.playerManager = null;
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView and the groups must be assigned before the init methods and refreshViews run,
        // because those methods find their views through them.
        View view = inflater.inflate(LayoutRes.fragment_collage_part, container, false);
        this.mainGroup = view.findViewById(IdRes.group_main);
        this.optionGroup = view.findViewById(IdRes.group_options);
        this.volumeGroup = view.findViewById(IdRes.group_volume);
        this.timeGroup = view.findViewById(IdRes.group_time);
        this.rootView = view;
        this.repeatCheckBox = this.rootView.findViewById(IdRes.cb_repeat);
        TextView doneButton = this.rootView.findViewById(IdRes.btn_done);
        // Render tools view
        this.initMainButtons();
        this.initReplaceButton();
        this.initVolumeControls();
        this.initTimeControls();
        this.refreshViews();
        // Repeat options
        this.repeatCheckBox.setOnCheckedChangeListener((button, checked) -> {
            this.onEnableRepeatChanged(button, checked);
        });
        doneButton.setOnClickListener(v -> {
            this.onOkClick(v);
        });
        // Keep preview buttons and position text in sync with playback
        this.playerManager.setListener(new OverlayPlayer.PlaybackListener() {
            @Override
            public void onPlayingChanged(Object item, boolean playing) {
                boolean active = true;
                if (CollagePartFragment.this.volumeGroup != null && CollagePartFragment.this.volumeGroup.getVisibility() == View.VISIBLE) {
                    TextView button = CollagePartFragment.this.rootView.findViewById(IdRes.btn_preview_volume);
                    if (!playing || CollagePartFragment.this.overlay != item) {
                        active = false;
                    }

                    CollagePartFragment.this.updatePreviewButton(button, active);
                } else if (CollagePartFragment.this.timeGroup != null && CollagePartFragment.this.timeGroup.getVisibility() == View.VISIBLE) {
                    TextView button = CollagePartFragment.this.rootView.findViewById(IdRes.btn_preview_trim);
                    if (!playing || CollagePartFragment.this.overlay != item) {
                        active = false;
                    }

                    CollagePartFragment.this.updatePreviewButton(button, active);
                }

            }

            @Override
            public void onPositionChanged(Object item, long position) {
                if (CollagePartFragment.this.timeGroup != null && CollagePartFragment.this.timeGroup.getVisibility() == View.VISIBLE && CollagePartFragment.this.overlay == CollagePartFragment.this.playerManager.getCurrent()) {
                    ((TextView) CollagePartFragment.this.rootView.findViewById(IdRes.tv_position)).setText(TimeFormatter.format((int) position));
                }

            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Nulling the groups makes refreshViews, isValid and the playback callbacks skip their
        // work after the view is gone. The player listener is detached so it no longer points at
        // this fragment.
        this.mainGroup = null;
        this.optionGroup = null;
        this.volumeGroup = null;
        this.timeGroup = null;
        this.playerManager.setListener(null);
        super.onDestroyView();
    }

    /**
     * The listener that onOkClick hands the confirmed overlay to.
     */
    public void setOverlayActionListener(OverlayActionListener listener) {
        this.overlayCallback = listener;
    }

    /**
     * Must be set before any trim edit or overlay switch, since those call it without a null
     * check.
     */
    public void setPreviewCallback(PreviewCallback callback) {
        this.timelineController = callback;
    }

    @Override
    public boolean isValid() {
        if (this.optionGroup != null && this.optionGroup.getVisibility() == View.VISIBLE) {
            if (this.overlay != null && this.overlay.hasSource()) {
                this.setToolViewsVisible(false);
                this.optionGroup.setVisibility(View.GONE);
                return true;
            }
            return false;
        } else if (this.volumeGroup != null && this.volumeGroup.getVisibility() == View.VISIBLE) {
            this.playerManager.stopPlayback();
            this.setToolViewsVisible(false);
            this.volumeGroup.setVisibility(View.GONE);
            return true;
        } else if (this.mainGroup != null && this.mainGroup.getVisibility() == View.VISIBLE) {
            this.setToolViewsVisible(false);
            this.mainGroup.setVisibility(View.GONE);
            this.replacingOverlay = false;
            return true;
        } else if (this.timeGroup != null && this.timeGroup.getVisibility() == View.VISIBLE) {
            this.playerManager.stopPlayback();
            this.setToolViewsVisible(false);
            this.timeGroup.setVisibility(View.GONE);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Static entry point that runs the start-back step on the given fragment.
     */
    public static void onStartBackwardClick(CollagePartFragment fragment, TextView positionText, TextView startText, TextView durationText, RangeSeekBar rangeBar, View clicked) {
        fragment.decreaseStart(positionText, startText, durationText, rangeBar, clicked);
    }

    // Repeat is offered when another video overlay lasts longer than this one.
    public static void applyRepeatOption(CollagePartFragment fragment, OverlayControls overlay, List<Clip> clips, boolean asArguments) {
        boolean repeatEnabled;
        if (overlay.hasSource() && overlay.isVideo()) {
            // Starts from this overlay's own length, so an equally long clip does not count.
            // Example: this overlay lasts 3000 and two other videos with media last 5000 and 2000.
            // The maximum becomes 5000, which is more than 3000, so repeat is offered.
            int maxDuration = overlay.getTrimmedDuration();
            int count = clips.size();

            for (int i = 0; i < count; ++i) {
                // Every clip in the list must be an OverlayControls, or this cast throws.
                OverlayControls other = (OverlayControls) clips.get(i);
                if (other.hasSource() && other.isVideo() && other.getTrimmedDuration() > maxDuration) {
                    maxDuration = other.getTrimmedDuration();
                }
            }

            repeatEnabled = maxDuration > overlay.getTrimmedDuration();
        } else {
            repeatEnabled = false;
        }

        Logger.debug("FragmentCollagePart", "isRepeat:" + overlay.isEnabled());
        Logger.debug("FragmentCollagePart", "overlayIndex:" + overlay.getIndex());
        // With asArguments set, the choice is stored in the arguments, which onCreate reads later.
        // Otherwise it is applied straight to the running fragment.
        if (asArguments) {
            Bundle bundle = fragment.getArguments();
            if (bundle == null) {
                bundle = new Bundle();
                fragment.setArguments(bundle);
            }

            bundle.putInt("BUNDLE_OVERLAY_INDEX", overlay.getIndex());
            bundle.putBoolean("BUNDLE_OVERLAY_ENABLE_REPEAT", repeatEnabled);
        } else {
            // Applies the choice at once to an existing fragment; this path also handles the
            // replace swap.
            fragment.selectOverlayAt(overlay.getIndex(), repeatEnabled);
        }

    }

}
