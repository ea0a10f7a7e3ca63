/*
 * Runs the multi photo and video picker against MediaStoreProvider: three photos in two albums and
 * one video are inserted, and the picker opens for up to two photos. The test walks the album
 * list, an empty Done, an album's photos with a loaded thumbnail, and a two-photo pick whose
 * result keeps the order of the taps. Helpers write blank PNGs to a temporary folder and lay out
 * the RecyclerView so its bound rows can be read.
 */
package selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.gardatro.acapellaeditor.MultiPhotoVideoSelectorActivity;
import com.gardatro.acapellaeditor.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import media.MediaItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * A black 40 x 30 PNG; the thumbnail check expects width 40 from it.
     */
    private File picture(String name) throws Exception {
        File file = folder.newFile(name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Idles the main looper so adapter changes land, then measures and lays the list out at 320 x
     * 2000 so rows are bound; a position with no bound holder gives null.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static TextView text(RecyclerView.ViewHolder holder, int id) {
        return holder.itemView.findViewById(id);
    }

    @Test
    public void picksTwoPhotosInOrderAndRefusesAnEmptyPick() throws Exception {
        // Registered under the media authority that MediaStore Uris use, so the picker's queries
        // reach this provider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri first = MediaStoreProvider.insert(resolver, false, "Camera", picture("a.png"), 0);
        Uri second = MediaStoreProvider.insert(resolver, false, "Camera", picture("b.png"), 0);
        MediaStoreProvider.insert(resolver, false, "Download", picture("c.png"), 0);
        // The video sits in its own album, Movies, which a photo pick must not list; the album
        // count below is 2.
        MediaStoreProvider.insert(resolver, true, "Movies", folder.newFile("d.mp4"), 500);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiPhotoVideoSelectorActivity.class)
                .putExtra("INTENT_MEDIA_TYPE", 0).putExtra("INTENT_MAX_COUNT", 2);
        ActivityController<MultiPhotoVideoSelectorActivity> controller = Robolectric.buildActivity(MultiPhotoVideoSelectorActivity.class, intent).setup().visible();
        Activity picker = controller.get();
        RecyclerView list = picker.findViewById(R.id.picker_list);

        // The albums of the photos, with their counts.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Camera", text(row(list, 0), R.id.item_selector_name_tv).getText().toString());
        assertEquals("2", text(row(list, 0), R.id.item_selector_count_tv).getText().toString());
        assertEquals("Download", text(row(list, 1), R.id.item_selector_name_tv).getText().toString());

        picker.findViewById(R.id.picker_done).performClick();
        assertEquals("Pick at least one item", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // Opening the Camera album swaps the list to its two photos, so the count is again 2.
        row(list, 0).itemView.performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        ImageView thumbnail = row(list, 0).itemView.findViewById(R.id.item_selector_iv);
        // The thumbnail appears later: up to 100 polls 20 ms apart, about 2 s, each idling the
        // looper so the loaded image is set.
        for (int i = 0; i < 100 && thumbnail.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(40, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        // Picked second tile first: the badges show the order.
        row(list, 1).itemView.performClick();
        // Row 1 is b.png, tapped first; row 0's check icon then picks a.png as number 2.
        row(list, 0).itemView.findViewById(R.id.item_check_iv).performClick();
        assertEquals("2", text(row(list, 0), R.id.item_count_tv).getText().toString());
        assertEquals("1", text(row(list, 1), R.id.item_count_tv).getText().toString());

        picker.findViewById(R.id.picker_done).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result lists the photos in pick order, not in album order.
        ArrayList<MediaItem> items = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("INTENT_IMAGE_MODELS");
        assertNotNull(items);
        assertEquals(2, items.size());
        assertEquals(second, items.get(0).uri);
        assertEquals(first, items.get(1).uri);
    }
}
