/*
 * Binds one row per cell of a list that holds only OverlayControls, and seeds each row's trim bar
 * and time labels from the cell. Every listener is the fragment, and every control's tag carries
 * what that handler needs, so rows keep nothing between recyclings. playingItem marks the cell
 * whose icon shows stop; setting it rebinds all rows.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gardatro.acapellaeditor.R;
import com.jaygoo.widget.RangeSeekBar;

import java.util.List;

import app.collage2.CollageMusicFragment;
import app.collage3.CollageUtils;
import app.overlay3.OverlayControls;
import app.util.TimeFormatter;
import res.DrawableResources;

/**
 * The rows of the cells' clip list: play or stop a cell's sound and trim it with the range bar
 * (tagged {cell, start text, end text}) or the 100 ms steps (tagged {cell, their time text, the
 * range bar}), all handled by the fragment.
 */
public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.Holder> {
    private final CollageMusicFragment fragment;
    private final List<Object> items;
    private Object playingItem;

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name, startText, endText;
        final View startMinus, startPlus, endMinus, endPlus;
        final RangeSeekBar range;

        Holder(View row) {
            super(row);
            icon = row.findViewById(R.id.play_icon);
            name = row.findViewById(R.id.play_button);
            range = row.findViewById(R.id.range_seek_bar);
            startText = row.findViewById(R.id.start_time_text);
            endText = row.findViewById(R.id.end_time_text);
            startMinus = row.findViewById(R.id.music_start_minus);
            startPlus = row.findViewById(R.id.music_start_plus);
            endMinus = row.findViewById(R.id.music_end_minus);
            endPlus = row.findViewById(R.id.music_end_plus);
        }
    }

    public MusicAdapter(CollageMusicFragment fragment, List<Object> items) {
        this.fragment = fragment;
        this.items = items;
    }

    /** The row of what the player holds, when it is one of the rows. */
    public void setCurrentSource(Object source) {
        // A source that is not one of the cells, or null, leaves no row marked.
        setPlayingItem(items.contains(source) ? source : null);
    }

    public void setPlayingItem(Object item) {
        playingItem = item;
        // Rebinding all rows is how the stop icon leaves the old cell and reaches the new one.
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
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_music_clip, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Any entry that is not OverlayControls throws ClassCastException here.
        OverlayControls cell = (OverlayControls) items.get(position);
        // Index 0 is shown as cell 1.
        holder.name.setText(fragment.getString(R.string.cell_name, cell.getIndex() + 1));
        // The comparison is by identity, so only the very object set as playing shows stop.
        holder.icon.setImageResource(cell == playingItem ? DrawableResources.ic_stop : DrawableResources.ic_play);
        for (View view : new View[]{holder.icon, holder.name}) {
            view.setTag(cell);
            view.setOnClickListener(fragment);
        }
        // Unlike the steps, the bar carries both labels, since its change callback reports both
        // the left and the right value at once.
        holder.range.setTag(new Object[]{cell, holder.startText, holder.endText});
        holder.range.setOnRangeChangedListener(fragment);
        CollageUtils.applyClipTrim(holder.range, cell);
        holder.startText.setText(TimeFormatter.format(cell.getStartTime()));
        holder.endText.setText(TimeFormatter.format(cell.getEndTime()));
        // Start steps carry the start label and end steps the end label, each with the bar, so the
        // handler can update the stepped time and move the bar to match.
        for (View step : new View[]{holder.startMinus, holder.startPlus}) {
            step.setTag(new Object[]{cell, holder.startText, holder.range});
            step.setOnClickListener(fragment);
        }
        for (View step : new View[]{holder.endMinus, holder.endPlus}) {
            step.setTag(new Object[]{cell, holder.endText, holder.range});
            step.setOnClickListener(fragment);
        }
    }
}
