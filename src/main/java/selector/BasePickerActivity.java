/*
 * loadAlbums fills albums from one MediaStore query in onCreate, and the adapter is given that
 * same list. The adapter's current group, -1 for the album list, sets the grid's span sizes, and
 * onBackPressed checks it through syncGroup. picked keeps the picks in tap order, and each
 * MediaItem's selectedIndex is its 1-based place there, with 0 meaning not picked. Done hands a
 * copy of picked to onImagesSelected, whose default finishes with the result.
 */
package selector;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gardatro.acapellaeditor.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.imageloader.ThumbnailDecodeTask;
import base.HostActivity;
import media.MediaItem;
import media.selector.MediaSelectorAdapter;
import media.selector.VideoSelectorAdapter;
import model.Album;
import util.TimeUtils;

/**
 * The gallery picker: the albums of the MediaStore, then the grid of one album, where taps pick
 * items in order up to a limit. Done hands the picked items back as RESULT_OK with
 * "INTENT_IMAGE_MODELS" (an ArrayList of MediaItem).
 * Extras: "INTENT_MEDIA_TYPE" int, 0 lists photos (the default), 1 lists videos;
 * "INTENT_MAX_COUNT" int, how many items may be picked (1 when absent).
 */
public class BasePickerActivity extends HostActivity implements View.OnClickListener {

    /**
     * Also sets each tile's size, screen width divided by 4; for example 1080 px gives 270 px
     * tiles.
     */
    private static final int COLUMNS = 4;

    private final List<Album> albums = new ArrayList<>();
    /**
     * The item at index i here has selectedIndex i + 1.
     */
    private final List<MediaItem> picked = new ArrayList<>();
    private MediaSelectorAdapter adapter;
    private TextView titleView;
    private int mediaType;
    private int maxCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picker);
        mediaType = getIntent().getIntExtra("INTENT_MEDIA_TYPE", 0);
        maxCount = getIntent().getIntExtra("INTENT_MAX_COUNT", 1);
        titleView = findViewById(R.id.picker_title);
        loadAlbums();

        int itemSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        ThumbnailDecodeTask loader = new ThumbnailDecodeTask(this, itemSize, null);
        // Type 1 gets the video adapter, and any other value gets the photo adapter, just as
        // loadAlbums queries images for any value but 1.
        adapter = mediaType == 1
                ? new VideoSelectorAdapter(loader, this, this, albums, itemSize)
                : new MediaSelectorAdapter(loader, this, this, albums, itemSize, false);
        adapter.setSelectedBackground(ContextCompat.getDrawable(this, R.drawable.selected_background));

        // Album rows take a whole line; media tiles share it.
        GridLayoutManager layoutManager = new GridLayoutManager(this, COLUMNS);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Group -1 is the album list, where a row spans all 4 columns; inside an album
                // each tile takes 1 span, four to a row.
                return adapter.getCurrentGroup() == -1 ? COLUMNS : 1;
            }
        });
        RecyclerView list = findViewById(R.id.picker_list);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
        showAlbums();
    }

    /**
     * Groups the MediaStore's photos or videos by folder, newest first.
     */
    private void loadAlbums() {
        boolean isVideo = mediaType == 1;
        Uri uri = isVideo ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = isVideo
                ? new String[]{MediaStore.MediaColumns._ID, MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME, MediaStore.Video.VideoColumns.DURATION}
                : new String[]{MediaStore.MediaColumns._ID, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME};
        Map<String, Album> byName = new LinkedHashMap<>();
        // The newest items come first, and LinkedHashMap keeps albums in the order of their first
        // item, so albums are ordered by their newest item.
        try (Cursor cursor = getContentResolver().query(uri, projection, null, null, MediaStore.MediaColumns.DATE_ADDED + " DESC")) {
            // A null cursor leaves albums empty and the grid shows no rows.
            while (cursor != null && cursor.moveToNext()) {
                MediaItem item = new MediaItem();
                item.type = mediaType;
                item.id = cursor.getLong(cursor.getColumnIndexOrThrow(projection[0]));
                item.uri = TimeUtils.toUri(item.id, isVideo);
                if (isVideo) {
                    item.duration = cursor.getLong(cursor.getColumnIndexOrThrow(projection[2]));
                }
                // Albums are keyed by display name alone, so two folders with the same name merge
                // into one album.
                String name = cursor.getString(cursor.getColumnIndexOrThrow(projection[1]));
                Album album = byName.get(name);
                if (album == null) {
                    album = new Album(name);
                    byName.put(name, album);
                }
                album.add(item);
            }
        }
        albums.addAll(byName.values());
    }

    private void showAlbums() {
        titleView.setText(mediaType == 1 ? R.string.picker_videos : R.string.picker_photos);
    }

    /**
     * An album row opens its grid; a tile or its check icon picks or drops the item.
     */
    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        if (tag instanceof Album) {
            // Switches the adapter to that album's index, which also changes the span lookup to
            // one column per tile.
            adapter.setCurrentGroup(albums.indexOf(tag));
            titleView.setText(((Album) tag).getName());
        } else if (tag instanceof MediaItem) {
            MediaItem item = (MediaItem) tag;
            // Example: after picking A, B and C (1, 2, 3), dropping B leaves A at 1 and C at 2.
            if (item.selectedIndex > 0) {
                // The items picked after it move up one place.
                picked.remove(item);
                item.selectedIndex = 0;
                for (int i = 0; i < picked.size(); i++) {
                    picked.get(i).selectedIndex = i + 1;
                }
            } else if (picked.size() < maxCount) {
                picked.add(item);
                item.selectedIndex = picked.size();
            } else {
                Toast.makeText(this, getString(R.string.picker_limit, maxCount), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Redraws every row so all tiles' pick numbers update, not just the tapped one.
        adapter.notifyDataSetChanged();
    }

    public void onBtnClick(View v) {
        if (v.getId() == R.id.picker_back) {
            onBackPressed();
        } else if (v.getId() == R.id.picker_done) {
            if (picked.isEmpty()) {
                Toast.makeText(this, R.string.picker_pick_one, Toast.LENGTH_SHORT).show();
                return;
            }
            // Passes a copy, so later changes to picked do not alter the list that was handed
            // over.
            onImagesSelected(new ArrayList<>(picked));
        }
    }

    /**
     * An open album goes back to the album list; the list closes the picker.
     */
    @Override
    public void onBackPressed() {
        // When syncGroup returns false, the title goes back to the album list's and the activity
        // stays open; only true lets super close it.
        if (!adapter.syncGroup()) {
            showAlbums();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Subclasses can override this to handle the picks differently; the default ends the activity
     * with them.
     */
    protected void onImagesSelected(List<MediaItem> imageModels) {
        finishWithModels(imageModels);
    }

    protected void finishWithModels(List<MediaItem> imageModels) {
        // Copied into an ArrayList because putParcelableArrayListExtra takes one.
        setResult(RESULT_OK, new Intent().putParcelableArrayListExtra("INTENT_IMAGE_MODELS", new ArrayList<>(imageModels)));
        finish();
    }
}
