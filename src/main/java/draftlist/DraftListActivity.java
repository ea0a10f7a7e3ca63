/*
 * Hosts a DraftListFragment that fills the whole window and owns the list of drafts it shows. The
 * fragment reads its rows through getDraftItems, which converts pairList on each call. It reports
 * taps and row buttons back through the Listener methods. Each change updates the drafts on disk
 * or in pairList and then asks the fragment to refresh.
 */
package draftlist;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.collage3.DraftUtils;
import app.project.ExportSettings;
import base.HostActivity;
import draft.DraftData;
import routes.ActivityRoutes;

/**
 * The full draft list (ActivityRoutes.DRAFT_LIST), opened from the "more" row of Home's list:
 * every draft, opened in the collage editor, duplicated, renamed or deleted.
 */
public class DraftListActivity extends HostActivity implements DraftListFragment.Listener {

    /**
     * The drafts paired with their files, in display order; the fragment's rows are derived from
     * it on each refresh.
     */
    private final List<Pair<DraftData, File>> pairList = new ArrayList<>();
    private DraftListFragment draftFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        draftFragment = new DraftListFragment();
        draftFragment.setDraftListener(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, draftFragment).commit();
    }

    /**
     * The drafts are read again each time, so a draft saved by the editor shows on return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        pairList.clear();
        pairList.addAll(DraftUtils.loadDrafts(this));
        draftFragment.refresh();
    }

    @Override
    public void onDraftClick(Pair<? extends ExportSettings, File> info) {
        final DraftData draftData = (DraftData) info.first;
        final Intent intent = new Intent(this, ActivityRoutes.COLLAGE_EDITOR);
        intent.putExtra("INTENT_COLLAGE_TYPE", draftData.collageType);
        // layoutIndex packs cells × 100 + template index, so 412 opens a 4-part collage with
        // template 12.
        intent.putExtra("INTENT_NUM_OF_PARTS", draftData.layoutIndex / 100);
        intent.putExtra("INTENT_TEMPLATE_INDEX", draftData.layoutIndex % 100);
        intent.putExtra("INTENT_DRAFT", draftData);
        intent.putExtra("INTENT_DRAFT_PATH", info.second.getAbsolutePath());
        startActivity(intent);
    }

    @Override
    public void onDraftDuplicate(Pair<? extends ExportSettings, File> draftInfo) {
        final Pair<DraftData, File> newPair = DraftUtils.duplicate(draftInfo.second);
        if (newPair != null) {
            // The copy goes right after its source, which indexOf finds by Pair equality on both
            // members; if the source is not in the list, indexOf gives -1 and the copy lands at
            // the front.
            pairList.add(pairList.indexOf(draftInfo) + 1, newPair);
            draftFragment.refresh();
        }
    }

    @Override
    public void onDraftRename(Pair<? extends ExportSettings, File> pair, String name) {
        final DraftData draftData = (DraftData) pair.first;
        // The name is changed on the draft passed in, and the draft is rewritten to its file
        // before the rows are rebuilt.
        draftData.name = name;
        DraftUtils.saveDraft(draftData, pair.second);
        draftFragment.refresh();
    }

    @Override
    public void onDraftDelete(Pair<? extends ExportSettings, File> pair) {
        // The pair leaves the list before its folder is removed from disk, and the following
        // refresh drops its row.
        pairList.remove(pair);
        app.draft.DraftUtils.deleteDraftFolder(pair.second);
        draftFragment.refresh();
    }

    @Override
    public List<DraftListHelper.DraftItem> getDraftItems() {
        return DraftUtils.toDraftItems(pairList);
    }
}
