package template;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gardatro.acapellaeditor.R;

import java.util.List;

import app.effect.EffectPool;
import app.sticker.model.EditableItem;
import collage.CollageLayout;
import picker.ItemPicker;

/**
 * The collage templates of EffectPool, one row for each number of cells. A tap hands on the
 * template with its index in its group, which with the cells makes the template's code
 * (cells × 100 + index).
 */
public class ItemPickerFragment extends ItemPicker {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Context context = requireContext();
        final int size = (int) (72 * getResources().getDisplayMetrics().density);
        final LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (int cells = 1; ; cells++) {
            final List<EditableItem> group = EffectPool.getGroup(cells);
            if (group.isEmpty()) {
                break;
            }
            final TextView title = new TextView(context);
            title.setText(getResources().getQuantityString(R.plurals.template_cells, cells, cells));
            list.addView(title);
            final LinearLayout row = new LinearLayout(context);
            for (int i = 0; i < group.size(); i++) {
                final EditableItem item = group.get(i);
                final int index = i;
                final View tile = new TemplateView(context, item);
                tile.setOnClickListener(v -> listener.onItemSelected(item, index));
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                params.setMargins(size / 8, size / 8, size / 8, size / 8);
                row.addView(tile, params);
            }
            list.addView(row);
        }
        final ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(size / 8, size / 8, size / 8, size / 8);
        scrollView.addView(list);
        return scrollView;
    }

    /**
     * A template's cells drawn as light boxes on a dark tile.
     */
    private static final class TemplateView extends View {
        private final EditableItem item;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        TemplateView(Context context, EditableItem item) {
            super(context);
            this.item = item;
            setBackgroundColor(Color.DKGRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!(item instanceof CollageLayout)) {
                return;
            }
            final float gap = getWidth() / 24f;
            paint.setColor(0xFF90CAF9);
            for (int i = 0; i < item.getLayer(); i++) {
                final RectF cell = ((CollageLayout) item).getCellRect(i);
                canvas.drawRect(cell.left * getWidth() + gap, cell.top * getHeight() + gap,
                        cell.right * getWidth() - gap, cell.bottom * getHeight() - gap, paint);
            }
        }
    }
}
