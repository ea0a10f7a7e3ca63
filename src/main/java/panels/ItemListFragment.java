/*
 * Builds one TextView per item of getItems into a horizontal row and marks the item at
 * selectedIndex as selected. A tap stores the new index, marks the row again and passes the
 * position and the item to the listener. Subclasses swap the list by overriding getItems and can
 * mark an index without telling the listener through showSelection.
 */
package panels;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;

import java.util.List;

import filter.FilterLayer;

import video.ui.BaseVideoUIActivity;

/**
 * A row of items of the editor (its filter operations by default); a tap selects one and hands it
 * to the listener.
 */
public class ItemListFragment extends Fragment {

    public interface OnItemSelectedListener {
        void onItemSelected(int position, FilterLayer item);
    }

    private OnItemSelectedListener listener;
    private LinearLayout itemList;
    /**
     * Starts at 0, so the first item is marked when the view is first built.
     */
    protected int selectedIndex;

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Requires the host activity to be a BaseVideoUIActivity, since the cast fails otherwise;
     * subclasses with their own list override this.
     */
    protected List<FilterLayer> getItems() {
        return ((BaseVideoUIActivity) requireActivity()).getItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_item_list, container, false);
        itemList = root.findViewById(R.id.item_list);
        List<FilterLayer> items = getItems();
        for (int i = 0; i < items.size(); i++) {
            // A per-iteration final copy for the click lambda to capture.
            final int position = i;
            TextView item = new TextView(getContext());
            item.setText(items.get(i).getLabel());
            item.setGravity(Gravity.CENTER);
            item.setMinWidth(getResources().getDimensionPixelSize(R.dimen.item_list_width));
            item.setTextColor(Color.WHITE);
            item.setBackgroundResource(R.drawable.editor_button);
            item.setOnClickListener(v -> select(position));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMarginEnd(4);
            itemList.addView(item, params);
        }
        // Marks the stored index once all the children exist.
        showSelection();
        return root;
    }

    /** Marks the item without telling the listener. */
    protected void showSelection() {
        // itemList is null until onCreateView runs, so an index set before that is only stored,
        // and it is shown once the view is built.
        if (itemList != null) {
            for (int i = 0; i < itemList.getChildCount(); i++) {
                itemList.getChildAt(i).setSelected(i == selectedIndex);
            }
        }
    }

    private void select(int position) {
        selectedIndex = position;
        showSelection();
        if (listener != null) {
            // The list is fetched again here, so the item passed is the one at the tapped position
            // in the current getItems result.
            listener.onItemSelected(position, getItems().get(position));
        }
    }
}
