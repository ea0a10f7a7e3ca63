/*
 * Home screen that opens the collage editor, either fresh from a picked template or from a saved
 * draft. A pick goes through onItemSelected, which stores the choice, asks for permissions when
 * they are missing, and is called again from onRequestPermissionsResult once they are held. The
 * draft button loads drafts from storage into pairList and shows a DraftListFragment whose
 * listener reads and edits that same list, then calls refresh(). onResume and updateButtons both
 * set the draft button's visibility, so whichever runs last decides it.
 */
package com.gardatro.acapellaeditor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.collage3.DraftUtils;

import dk.strings.banner;

import draft.DraftData;

import draftlist.DraftListFragment;
import draftlist.DraftListHelper;

import app.project.ExportSettings;

import cache.FrameCache;

import home.BaseHomeActivity;

import app.sticker.model.EditableItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import permission.PermissionHelper;

import picker.ItemPicker;

import routes.ActivityRoutes;

import template.ItemPickerFragment;

public final class HomeActivity extends BaseHomeActivity implements ItemPicker.Listener {

    // Constants
    private static final String TAG = "HomeBaseActivity";

    // Properties
    private EditableItem pendingTemplate;
    /**
     * Last template and index given to onItemSelected, kept so a permission grant can send them
     * again; they are never cleared.
     */
    private int pendingIndex;
    /**
     * Created on the first showDraft and reused afterwards, so its one listener stays bound to
     * pairList.
     */
    private DraftListFragment draftFragment;
    /**
     * This is the list behind the draft fragment, read through getDraftItems. The callbacks change
     * it in place so that refresh() shows the changes.
     */
    private List<Pair<DraftData, File>> pairList;

    // UI - buttons
    private View noAdButton;
    private View draftButton;

    @Override
    protected Fragment createFragment() {
        // The picker reports selections back to onItemSelected through this activity as its
        // listener.
        final ItemPicker fragment = new ItemPickerFragment();
        fragment.setListener(this);
        return fragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Variables
        pairList = new ArrayList<>();

        // Views
        noAdButton = findViewById(R.id.btn_home_no_ad);
        draftButton = findViewById(R.id.btn_home_draft);
    }

    @Override
    protected void onResume() {
        super.onResume();

        banner.ku(this);

        // Drafts are loaded on each resume only to decide whether the button appears; pairList is
        // left alone. With no drafts the button is gone.
        final List<Pair<DraftData, File>> list = DraftUtils.loadDrafts(this);
        if (draftButton != null) {
            draftButton.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant replays the stored choice; a refusal leaves it stored. If nothing was
        // picked yet, pendingTemplate is null and the replay starts no activity.
        if (PermissionHelper.hasPermissions(this)) {
            onItemSelected(pendingTemplate, pendingIndex);
        }
    }

    @Override
    public void onItemSelected(
            final EditableItem item,
            final int index) {
        // While R.id.busy_pb is visible, selections are dropped without being stored.
        if (findViewById(R.id.busy_pb).getVisibility() == View.VISIBLE) {
            return;
        }
        pendingTemplate = item;
        pendingIndex = index;

        if (PermissionHelper.hasPermissions(this)) {
            if (item != null) {
                final int numOfParts = item.getLayer();
                // FrameCache items open as collage type 3 and all others as type 1; the item's
                // layer count goes out as the number of parts.
                final int type = (item instanceof FrameCache) ? 3 : 1;
                final Intent intent = new Intent(this, ActivityRoutes.COLLAGE_EDITOR);
                intent.putExtra("INTENT_COLLAGE_TYPE", type);
                intent.putExtra("INTENT_NUM_OF_PARTS", numOfParts);
                intent.putExtra("INTENT_TEMPLATE_INDEX", index);
                startActivity(intent);
            }
        }
        else {
            // The choice is already stored above, so onRequestPermissionsResult can replay it
            // after a grant.
            PermissionHelper.requestPermissions(this, false);
        }
    }

    @Override
    protected void updateButtons(
            final boolean isNoAdRunning) {
        super.updateButtons(isNoAdRunning);
        if (noAdButton != null) {
            // While isNoAdRunning is true both buttons are hidden; otherwise the draft button is
            // shown whether or not drafts exist.
            noAdButton.setVisibility(isNoAdRunning ? View.GONE : View.VISIBLE);
        }
        if (draftButton != null) {
            draftButton.setVisibility(isNoAdRunning ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onBtnClick(final View v) {
        // Only the draft button is handled here; every other click goes to the base class.
        if (v.getId() == R.id.btn_home_draft) {
            showDraft();
            return;
        }
        super.onBtnClick(v);
    }

    private void showDraft() {
        final List<Pair<DraftData, File>> tmpList = DraftUtils.loadDrafts(this);
        // The list is refilled in place rather than replaced, so the listener's getDraftItems
        // keeps reading the current contents.
        pairList.clear();
        pairList.addAll(tmpList);

        Logger.log(TAG, "showDraft() tmpList.size:" + pairList.size());

        if (draftFragment == null) {
            draftFragment = new DraftListFragment();
            draftFragment.setCollapsible(true);
            if (draftFragment != null) {
                draftFragment.setDraftListener(new DraftListFragment.Listener() {
                    @Override
                    public void onDraftClick(Pair<? extends ExportSettings, File> info) {
                        // Goes back first; a null info then opens the full draft list screen, and
                        // only entries holding DraftData open the editor.
                        onBackPressed();
                        if (info == null) {
                            final Intent intent = new Intent(HomeActivity.this, ActivityRoutes.DRAFT_LIST);
                            startActivity(intent);
                        }
                        else {
                            if (info.first instanceof DraftData) {
                                startCollageEditor((Pair<DraftData, File>) info);
                            }
                        }
                    }

                    @Override
                    public void onDraftDuplicate(Pair<? extends ExportSettings, File> draftInfo) {
                        if (draftInfo == null) {
                            return;
                        }
                        Pair<DraftData, File> newPair = DraftUtils.duplicate(draftInfo.second);
                        // A failed copy, or one missing its data or folder, leaves the list and
                        // the screen unchanged.
                        if ((newPair == null) || (newPair.first == null) || (newPair.second == null)) {
                            return;
                        }

                        // The copy goes right after its source; if the source is not in pairList,
                        // indexOf gives -1 and the copy goes to the front.
                        final int index = pairList.indexOf(draftInfo);
                        Logger.log(TAG, "onDraftDuplicate() index:" + index);

                        pairList.add(index + 1, newPair);

                        if (draftFragment != null) {
                            draftFragment.refresh();
                        }
                    }

                    @Override
                    public void onDraftRename(Pair<? extends ExportSettings, File> pair, String name) {
                        Logger.log(TAG, "onDraftRename() index: name:" + name);

                        if (pair == null) {
                            return;
                        }
                        // The name is changed on the DraftData object and saved to its draft
                        // folder before the list is refreshed.
                        final DraftData draftData = (DraftData) pair.first;
                        draftData.name = name;
                        DraftUtils.saveDraft(draftData, pair.second);

                        if (draftFragment != null) {
                            draftFragment.refresh();
                        }
                    }

                    @Override
                    public void onDraftDelete(Pair<? extends ExportSettings, File> pair) {
                        if (pair == null) {
                            return;
                        }
                        // The entry is taken out of the list and its folder is deleted whether or
                        // not removal succeeded; the result is only logged.
                        boolean isSuccess = pairList.remove(pair);
                        Logger.log(TAG, "onDraftDelete() isSuccess:" + isSuccess);

                        app.draft.DraftUtils.deleteDraftFolder(pair.second);

                        if (draftFragment != null) {
                            draftFragment.refresh();
                        }
                    }

                    @Override
                    public List<DraftListHelper.DraftItem> getDraftItems() {
                        // Converted from pairList on each call, so the changes made by the
                        // callbacks above appear on the next refresh.
                        return DraftUtils.toDraftItems(pairList);
                    }
                });
            }
        }
        else {
            if (draftFragment != null) {
                // A reused fragment is refreshed so it shows the list just loaded.
                draftFragment.refresh();
            }
        }

        showFragment(draftFragment);
    }

    private void startCollageEditor(Pair<DraftData, File> pair) {
        if (pair == null) {
            return;
        }
        beforeOpenEditor();
        final DraftData draftData = pair.first;
        final File draftPath = pair.second;
        int collageType = draftData.collageType;

        final Intent intent = new Intent(this, ActivityRoutes.COLLAGE_EDITOR);
        intent.putExtra("INTENT_COLLAGE_TYPE", collageType);
        // layoutIndex holds the number of parts times 100 plus the template index
        intent.putExtra("INTENT_NUM_OF_PARTS", draftData.layoutIndex / 100);
        // For example, layoutIndex 305 sends 3 parts and index 5. An index of 100 or more would
        // spill into the part count.
        intent.putExtra("INTENT_TEMPLATE_INDEX", draftData.layoutIndex % 100);
        // The draft object and its folder path travel with the intent, alongside the type and
        // layout values the template path also sends.
        intent.putExtra("INTENT_DRAFT", draftData);
        intent.putExtra("INTENT_DRAFT_PATH", draftPath.getAbsolutePath());
        startActivity(intent);
    }
}
