/*
 * Binds one row per entry of a shared list that mixes cells (OverlayControls) and the music
 * (AudioTrackInfo), and picks per row which controls show and which values seed them. The fragment
 * is every listener. Each control's tag tells the fragment which entry was touched, so the adapter
 * keeps no callbacks of its own. playingItem is its only state besides the list; rows compare
 * against it by identity to choose the play or stop icon.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatro.acapellaeditor.R;
import com.jaygoo.widget.RangeSeekBar;

import java.util.List;

import app.collage2.AudioEditFragment;
import app.collage3.CollageUtils;
import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;
import app.util.TimeFormatter;
import res.DrawableResources;

/**
 * The rows of the music panel: each cell's sound (play or stop, audible, volume, trim) and the
 * music (the same, deletable instead of mutable). Every control is tagged with its item and
 * handled by the fragment; the step buttons carry {item, their time text, the range bar}.
 */
public class ClipAdapter extends RecyclerView.Adapter<ClipAdapter.Holder> {
    private final AudioEditFragment fragment;
    private final List<Object> items;
    private Object playingItem;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name, startText, endText;
        final CheckBox audible;
        final View delete, startMinus, startPlus, endMinus, endPlus;
        final SeekBar volume;
        final RangeSeekBar range;

        Holder(View row) {
            super(row);
            icon = row.findViewById(R.id.play_icon);
            name = row.findViewById(R.id.play_button);
            audible = row.findViewById(R.id.audio_audible);
            delete = row.findViewById(R.id.delete_button);
            volume = row.findViewById(R.id.audio_volume);
            range = row.findViewById(R.id.range_seek_bar);
            startText = row.findViewById(R.id.start_time_text);
            endText = row.findViewById(R.id.end_time_text);
            startMinus = row.findViewById(R.id.audio_start_minus);
            startPlus = row.findViewById(R.id.audio_start_plus);
            endMinus = row.findViewById(R.id.audio_end_minus);
            endPlus = row.findViewById(R.id.audio_end_plus);
        }
    }

    public ClipAdapter(AudioEditFragment fragment, List<Object> items) {
        this.fragment = fragment;
        this.items = items;
    }

    /** The row of what the player holds, when it is one of the rows. */
    public void setCurrentSource(Object source) {
        // A source that is not one of the entries, or null, clears the mark, and every row then
        // shows play.
        setPlayingItem(items.contains(source) ? source : null);
    }

    public void setPlayingItem(Object item) {
        playingItem = item;
        // Rebinding every row is what moves the stop icon from the old entry to the new one.
        notifyDataSetChanged();
    }

    public Object getPlayingItem() {
        return playingItem;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio_clip, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Object item = items.get(position);
        // The list must hold only these two types: any entry that is not OverlayControls is cast
        // to AudioTrackInfo and throws if it is neither.
        boolean isCell = item instanceof OverlayControls;
        OverlayControls cell = isCell ? (OverlayControls) item : null;
        AudioTrackInfo music = isCell ? null : (AudioTrackInfo) item;
        // Cells are numbered from one for display, so index 0 formats cell_name with 1.
        holder.name.setText(isCell ? fragment.getString(R.string.cell_name, cell.getIndex() + 1) : fragment.getString(R.string.music_name));
        holder.icon.setImageResource(item == playingItem ? DrawableResources.ic_stop : DrawableResources.ic_play);
        // Icon, label and delete share the entry as their tag, so the fragment's single click
        // handler can tell rows apart; delete is then shown only for the music.
        for (View view : new View[]{holder.icon, holder.name, holder.delete}) {
            view.setTag(item);
            view.setOnClickListener(fragment);
        }
        holder.delete.setVisibility(isCell ? View.GONE : View.VISIBLE);
        // The listener goes before setChecked, so binding a row does not mute its cell.
        holder.audible.setOnCheckedChangeListener(null);
        holder.audible.setVisibility(isCell ? View.VISIBLE : View.GONE);
        // For the music the box is hidden and left unchecked; for a cell, checked means not muted.
        holder.audible.setChecked(isCell && !cell.isMuted());
        holder.audible.setTag(item);
        holder.audible.setOnCheckedChangeListener(fragment);
        holder.volume.setTag(item);
        // Progress is the volume times 100, truncated: a scale of 0.75 shows 75 and 0.999 shows
        // 99.
        holder.volume.setProgress((int) ((isCell ? cell.getScale() : music.volume) * 100));
        holder.volume.setOnSeekBarChangeListener(fragment);
        holder.range.setTag(item);
        holder.range.setOnRangeChangedListener(fragment);
        if (isCell) {
            CollageUtils.applyClipTrim(holder.range, cell);
        } else {
            // The music's times are microseconds and are divided by 1000 to milliseconds before
            // reaching the bar: a durationUs of 30,000,000 becomes 30000.
            CollageUtils.applyTrimRange(holder.range, (int) (music.durationUs / 1000), (int) (music.startTimeUs / 1000), (int) (music.endTimeUs / 1000));
        }
        holder.startText.setText(TimeFormatter.format(isCell ? cell.getStartTime() : (int) (music.startTimeUs / 1000)));
        holder.endText.setText(TimeFormatter.format(isCell ? cell.getEndTime() : (int) (music.endTimeUs / 1000)));
        // Each step gets a fresh array of {entry, label, bar}. Start steps carry the start label
        // and end steps the end label, so one handler can update whichever time was stepped and
        // move the bar to match.
        for (View step : new View[]{holder.startMinus, holder.startPlus}) {
            step.setTag(new Object[]{item, holder.startText, holder.range});
            step.setOnClickListener(fragment);
        }
        for (View step : new View[]{holder.endMinus, holder.endPlus}) {
            step.setTag(new Object[]{item, holder.endText, holder.range});
            step.setOnClickListener(fragment);
        }
    }
}
