/*
 * Shows one item list from ItemListFactory either as a row of text buttons or as a slider whose
 * positions are the list indices. Each setup method hides the other view. Every pick goes through
 * select, which records the index and hands the item to onItemSelected, so the chosen index
 * carries over when the subclass switches views.
 */
package base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;

import java.util.List;

import app.callback.Validatable;
import app.resources.ItemListFactory;
import filter.FilterLayer;

/**
 * A panel that offers items (the effect strengths of ItemListFactory) as a list of buttons or as
 * a slider, and tells the subclass which one was picked. Its sub-panels take Back first: the host
 * asks isValid, which is the subclass's onBackPressed.
 */
public abstract class BaseItemFragment extends Fragment implements Validatable {
    /**
     * Index into the factory's list; it starts at 0, so the first item is marked before any pick.
     */
    private int selectedIndex;

    protected abstract void onItemSelected(int index, FilterLayer item);

    /** True when a sub-panel was open and is closed now. */
    public abstract boolean onBackPressed();

    @Override
    public boolean isValid() {
        return onBackPressed();
    }

    private List<FilterLayer> showItemPanel(View view, boolean asSlider) {
        view.findViewById(R.id.item_list).setVisibility(asSlider ? View.GONE : View.VISIBLE);
        view.findViewById(R.id.item_slider).setVisibility(asSlider ? View.VISIBLE : View.GONE);
        // A fresh list on each call; a stored index keeps its meaning only while the factory
        // returns items in the same order.
        return ItemListFactory.buildItems(getResources());
    }

    private void select(List<FilterLayer> items, int index) {
        selectedIndex = index;
        onItemSelected(index, items.get(index));
    }

    protected void setupListPanel(View view) {
        List<FilterLayer> items = showItemPanel(view, false);
        LinearLayout list = view.findViewById(R.id.item_list);
        // Removes buttons from an earlier call so that setting the panel up again does not
        // duplicate them.
        list.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView button = new TextView(view.getContext());
            button.setText(items.get(i).getLabel());
            button.setPadding(24, 16, 24, 16);
            button.setSelected(i == selectedIndex);
            // Copied to a local so each listener keeps its own index.
            int index = i;
            button.setOnClickListener(v -> select(items, index));
            list.addView(button);
        }
    }

    protected void setupSliderPanel(View view) {
        List<FilterLayer> items = showItemPanel(view, true);
        SeekBar slider = view.findViewById(R.id.item_slider);
        // One step per item: with 5 items the max is 4, and progress 4 picks the last item.
        slider.setMax(items.size() - 1);
        slider.setProgress(selectedIndex);
        slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Skips changes made by setProgress, so restoring the index does not call
                // onItemSelected again.
                if (fromUser) {
                    select(items, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
