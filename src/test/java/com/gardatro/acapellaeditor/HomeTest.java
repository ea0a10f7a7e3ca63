/*
 * Checks the home screen and what it opens, each test starting through start, which builds
 * SplashScreen, lets the permissions be granted or denied, and builds HomeActivity from the intent
 * the splash started. Template tiles are found by walking the home container's views, and drafts
 * written beforehand with saveDraft are checked both through the list's rows and through
 * DraftUtils.loadDrafts. Screen contents are compared through texts, which keeps only visible
 * views, and launches are checked on the intents the activities start, without running them. The
 * interstitial is destroyed after each test because it outlives the activities.
 */
package com.gardatro.acapellaeditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.InterstitialAd;
import app.collage3.DraftUtils;
import draft.DraftData;
import draftlist.DraftListActivity;

/** Home's jobs, each from the app's start: SplashScreen, the permission step, then Home. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The five runtime permissions, in the order the splash must request them; start compares the
     * request against this array.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};

    /** Home's interstitial is process-wide; it goes with each test. */
    @After
    public void reset() {
        InterstitialAd.companion.destroy();
    }

    /** Launches the launcher activity; the user allows or denies the permissions; returns Home. */
    public static HomeActivity start(boolean allow) {
        if (allow) {
            // Granted before the splash is built, so only the denied path reads a permission
            // request.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        }
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        if (!allow) {
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            assertArrayEquals(PERMISSIONS, request.requestedPermissions);
            // A new int[] is all zeros, which is PERMISSION_GRANTED, yet the shadow app holds none
            // of them; the splash must still finish and start Home, and
            // templatePickWaitsForPermission shows Home asking again later.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[PERMISSIONS.length]);
        }
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(HomeActivity.class, next).setup().get();
    }

    /** The template tiles, row by row under their titles. */
    private static List<View> templates(HomeActivity home) {
        // The home container's first child holds a list whose odd children are tile rows and whose
        // even children are their titles.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) home.findViewById(R.id.home_container)).getChildAt(0)).getChildAt(0);
        List<View> tiles = new ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i += 2) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                tiles.add(row.getChildAt(j));
            }
        }
        return tiles;
    }

    /** The visible texts under view, one a line. */
    private static String texts(View view) {
        // Depth-first, appends each visible TextView's text and a newline; a hidden view drops all
        // its descendants, even visible ones. Buttons extend TextView, so their labels are
        // included too.
        StringBuilder text = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView) {
                text.append(((TextView) view).getText()).append('\n');
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private static View find(View view, Class<?> type) {
        // Depth-first search for the first view of the type, stopping once the view itself
        // matches; returns null when nothing matches.
        for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return type.isInstance(view) ? view : null;
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void assertEditor(Intent intent, int parts, int index) {
        // Home always opens collage type 3; the defaults 0 and -1 make a missing extra fail.
        assertEquals(CollageVideoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("INTENT_COLLAGE_TYPE", 0));
        assertEquals(parts, intent.getIntExtra("INTENT_NUM_OF_PARTS", 0));
        assertEquals(index, intent.getIntExtra("INTENT_TEMPLATE_INDEX", -1));
    }

    private static void assertFeedback(Intent intent) {
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:", intent.getDataString());
        assertArrayEquals(new String[]{"support@example.com"}, intent.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    /** A draft of the 3-cell template 2, 65 s long, saved by the app's draft code. */
    private static File saveDraft(String name) {
        // layoutIndex 302 means 3 parts and template 2; 65000 ms shows as 01:05.0 in the draft
        // row.
        DraftData draft = new DraftData();
        draft.name = name;
        draft.collageType = 3;
        draft.layoutIndex = 302;
        draft.durationMs = 65000;
        // createDraftFile gives a fresh file whose folder name starts with video-collage-; the
        // duplicate test expects its copy in video-collage-2 beside it.
        File file = app.draft.DraftUtils.createDraftFile("video-collage-").first;
        DraftUtils.saveDraft(draft, file);
        return file;
    }

    private static List<String> savedNames() {
        List<String> names = new ArrayList<>();
        // Names come from disk rather than from the list, so they show what the row actions saved.
        for (Pair<DraftData, File> pair : DraftUtils.loadDrafts(RuntimeEnvironment.getApplication())) {
            names.add(pair.first.name);
        }
        return names;
    }

    private static void rename(ViewGroup row, String name) {
        row.findViewById(R.id.draft_rename).performClick();
        // The field is found by type in the dialog's decor view.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) find(dialog.getWindow().getDecorView(), EditText.class)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void launchOpensHomeWithTemplatesAndButtons() {
        HomeActivity home = start(true);
        // Eight tiles over all rows, with 3 cells among the titles.
        assertEquals(8, templates(home).size());
        assertTrue(texts(home.findViewById(R.id.home_container)).contains("3 cells"));
        for (int id : new int[]{R.id.btn_home_no_ad, R.id.btn_home_settings, R.id.btn_home_info, R.id.btn_home_contact}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // With no saved drafts the Draft button stays gone, and the busy spinner is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.btn_home_draft).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.busy_pb).getVisibility());
    }

    @Test
    public void templatePickOpensEditor() {
        HomeActivity home = start(true);
        templates(home).get(5).performClick();
        assertEditor(shadowOf(home).getNextStartedActivity(), 3, 2);
    }

    @Test
    public void templatePickWaitsForPermission() {
        HomeActivity home = start(false);
        // With permissions denied, a tile asks for them first; requestPermissions shows up as a
        // started intent with the REQUEST_PERMISSIONS action.
        templates(home).get(1).performClick();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[PERMISSIONS.length]);
        // Once granted, the pending tile 1 opens: 2 parts, template 0.
        assertEditor(shadowOf(home).getNextStartedActivity(), 2, 0);
    }

    @Test
    public void draftsOpenDuplicateRenameDelete() {
        File file = saveDraft("Song");
        HomeActivity home = start(true);
        click(home, R.id.btn_home_draft);
        ViewGroup list = home.findViewById(R.id.draft_list);
        // The row lists the name, the 65 s length as 01:05.0, then its three buttons.
        assertEquals("Song\n01:05.0\nCopy\nRename\nDelete\n", texts(list));

        // Copy adds a second row and a second saved draft with the same name.
        list.getChildAt(0).findViewById(R.id.draft_duplicate).performClick();
        assertEquals(2, list.getChildCount());
        assertEquals(List.of("Song", "Song"), savedNames());

        // A blank name is refused, so both drafts keep Song; a real name is saved and shown first
        // in the row.
        rename((ViewGroup) list.getChildAt(1), " ");
        assertEquals(List.of("Song", "Song"), savedNames());
        rename((ViewGroup) list.getChildAt(1), "Chorus");
        assertTrue(savedNames().contains("Chorus"));
        assertTrue(texts(list.getChildAt(1)).startsWith("Chorus\n"));

        // The copy's folder sits beside the original's under the same parent, and deleting the row
        // removes it.
        File copyFolder = new File(file.getParentFile().getParentFile(), "video-collage-2");
        assertTrue(copyFolder.exists());
        list.getChildAt(1).findViewById(R.id.draft_delete).performClick();
        assertFalse(copyFolder.exists());
        assertEquals(1, list.getChildCount());
        assertEquals(List.of("Song"), savedNames());

        // Opening a row closes the draft list and starts the editor with the draft and its path.
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(home.findViewById(R.id.draft_list));
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEditor(intent, 3, 2);
        DraftData draft = intent.getParcelableExtra("INTENT_DRAFT");
        assertEquals("Song", draft.name);
        // As Android hands it to the editor: through a parcel, with its length.
        Parcel parcel = Parcel.obtain();
        draft.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(65000, DraftData.CREATOR.createFromParcel(parcel).durationMs);
        assertEquals(file.getAbsolutePath(), intent.getStringExtra("INTENT_DRAFT_PATH"));
    }

    @Test
    public void moreDraftsOpenTheFullList() {
        for (int i = 0; i < 4; i++) {
            saveDraft("Take " + i);
        }
        HomeActivity home = start(true);
        click(home, R.id.btn_home_draft);
        ViewGroup list = home.findViewById(R.id.draft_list);
        assertEquals(4, list.getChildCount());
        // With four drafts, the fourth row's click opens DraftListActivity rather than the editor.
        list.getChildAt(3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DraftListActivity.class.getName(), next.getComponent().getClassName());

        DraftListActivity all = Robolectric.buildActivity(DraftListActivity.class, next).setup().get();
        ViewGroup fullList = all.findViewById(R.id.draft_list);
        assertEquals(4, fullList.getChildCount());
        // A delete there removes both the row and the saved draft; the first remaining row opens
        // the editor.
        fullList.getChildAt(2).findViewById(R.id.draft_delete).performClick();
        assertEquals(3, fullList.getChildCount());
        assertEquals(3, savedNames().size());
        fullList.getChildAt(0).performClick();
        assertEditor(shadowOf(all).getNextStartedActivity(), 3, 2);
    }

    @Test
    public void settingsShowPolicyFeedbackAndAbout() {
        HomeActivity home = start(true);
        click(home, R.id.btn_home_settings);
        // Settings replace the home container's content with a PreferenceFragmentCompat.
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) home.getSupportFragmentManager()
                .findFragmentById(R.id.home_container);
        assertEquals("Acapella Editor", settings.findPreference("PREF_ABOUT").getTitle().toString());
        assertEquals("1.0", settings.findPreference("PREF_ABOUT").getSummary().toString());

        settings.findPreference("PREF_FEEDBACK").performClick();
        assertFeedback(shadowOf(home).getNextStartedActivity());

        // The privacy entry shows the policy text in policy_tv; back removes it.
        settings.findPreference("PREF_PRIVACY").performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(texts(home.findViewById(R.id.policy_tv)).startsWith("The editor uses the camera"));
        home.onBackPressed();
        assertNull(home.findViewById(R.id.policy_tv));
    }

    @Test
    public void contactSendsFeedbackAndInfoShowsThePolicy() {
        HomeActivity home = start(true);
        // Contact shows the support address, and its button starts the same mailto intent as the
        // feedback preference.
        click(home, R.id.btn_home_contact);
        assertEquals("Email: support@example.com", ((TextView) home.findViewById(R.id.contact_tv)).getText().toString());
        click(home, R.id.contact_btn);
        assertFeedback(shadowOf(home).getNextStartedActivity());

        // Info's button opens a dialog whose visible texts begin with the policy's title and then
        // its text.
        click(home, R.id.btn_home_info);
        click(home, R.id.info_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).startsWith("Privacy policy\nThe editor uses the camera"));
    }
}
