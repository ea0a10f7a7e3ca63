package picker;

import androidx.fragment.app.Fragment;

import app.sticker.model.EditableItem;

/**
 * A page of items to pick from; the tapped one goes to the listener with its index.
 */
public abstract class ItemPicker extends Fragment {

    public interface Listener {
        void onItemSelected(EditableItem item, int index);
    }

    protected Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }
}
