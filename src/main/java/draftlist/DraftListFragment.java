/*
 * Shows the drafts as rows in a LinearLayout and routes each row's actions to a Listener, which
 * also supplies the items. refresh rebuilds all rows from getDraftItems; it runs when the view is
 * made and whenever the host calls it. The listener must be set before the view is created,
 * because refresh calls it without a null check. Each row keeps its item's draft pair and hands it
 * back unchanged to onDraftClick, onDraftDuplicate, onDraftRename or onDraftDelete.
 */
package draftlist;

import android.net.Uri;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gardatro.acapellaeditor.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.io.File;
import java.util.List;

import app.project.ExportSettings;

/**
 * The saved drafts, one row each (thumbnail, name, length), from the listener's getDraftItems. A
 * tap opens the draft; its buttons duplicate, rename and delete it. Collapsible, it shows the
 * first drafts and a "more" row that hands on null.
 */
public class DraftListFragment extends Fragment {

    public interface Listener {
        void onDraftClick(Pair<? extends ExportSettings, File> info);

        void onDraftDuplicate(Pair<? extends ExportSettings, File> draftInfo);

        void onDraftRename(Pair<? extends ExportSettings, File> pair, String name);

        void onDraftDelete(Pair<? extends ExportSettings, File> pair);

        List<DraftListHelper.DraftItem> getDraftItems();
    }

    /** The rows a collapsed list shows before its "more" row. */
    private static final int COLLAPSED_COUNT = 3;

    /**
     * False unless setCollapsible(true) is called, so by default every draft gets a row; the
     * setting takes effect at the next refresh.
     */
    private boolean collapsible;
    private Listener listener;
    private LinearLayout listView;

    public void setCollapsible(boolean collapsible) {
        this.collapsible = collapsible;
    }

    public void setDraftListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_draft_list, container, false);
        listView = view.findViewById(R.id.draft_list);
        refresh();
        return view;
    }

    /**
     * Rebuilds the rows from the listener's list; nothing to do while the list is not shown.
     */
    public void refresh() {
        if (listView == null) {
            return;
        }
        // Rows are rebuilt from scratch rather than updated, so each refresh reflects the
        // listener's current list, including additions, renames and removals.
        listView.removeAllViews();
        final List<DraftListHelper.DraftItem> items = listener.getDraftItems();
        // With collapsing on and 5 drafts, count is 3 and the more button follows; with 2 drafts,
        // count is 2 and no button is added.
        final int count = collapsible ? Math.min(items.size(), COLLAPSED_COUNT) : items.size();
        for (int i = 0; i < count; i++) {
            listView.addView(createRow(items.get(i)));
        }
        if (count < items.size()) {
            final Button more = new Button(requireContext());
            more.setText(R.string.draft_more);
            // The more button passes null instead of a draft pair, so a listener receiving it must
            // tell the two apart.
            more.setOnClickListener(v -> listener.onDraftClick(null));
            listView.addView(more);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference marks the view as gone, so a later refresh does not touch a
        // detached layout.
        listView = null;
    }

    private View createRow(DraftListHelper.DraftItem item) {
        // Inflated with listView as parent for its layout params but not attached; refresh adds
        // it.
        final View row = getLayoutInflater().inflate(R.layout.item_draft, listView, false);
        // A draft without a thumbnail keeps the layout's default image.
        if (item.thumbPath != null) {
            ((ImageView) row.findViewById(R.id.draft_thumb)).setImageURI(Uri.parse(item.thumbPath));
        }
        ((TextView) row.findViewById(R.id.draft_name)).setText(item.name);
        ((TextView) row.findViewById(R.id.draft_time)).setText(item.time);
        // Each lambda captures this row's item, so the row and its three buttons always act on
        // their own draft.
        row.setOnClickListener(v -> listener.onDraftClick(item.draft));
        row.findViewById(R.id.draft_duplicate).setOnClickListener(v -> listener.onDraftDuplicate(item.draft));
        row.findViewById(R.id.draft_rename).setOnClickListener(v -> askName(item));
        row.findViewById(R.id.draft_delete).setOnClickListener(v -> listener.onDraftDelete(item.draft));
        return row;
    }

    /**
     * Asks the draft's new name; an empty name is refused and the name stays.
     */
    private void askName(DraftListHelper.DraftItem item) {
        final EditText nameView = new EditText(requireContext());
        nameView.setText(item.name);
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.draft_rename)
                .setView(nameView)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Surrounding spaces are trimmed before the check, so a name of only spaces is
                    // refused too.
                    final String name = nameView.getText().toString().trim();
                    if (!name.isEmpty()) {
                        listener.onDraftRename(item.draft, name);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
