/*
 * Picker activity that passes the selected media items, together with a callback to
 * finishWithModels, to ThreadUtils.runWhenReady, which decides when the picker finishes.
 */
package com.gardatro.acapellaeditor;

import collage.ThreadUtils;

import java.util.List;

import media.MediaItem;

import selector.BasePickerActivity;

public final class MultiPhotoVideoSelectorActivity extends BasePickerActivity {

    @Override
    protected void onImagesSelected(List<MediaItem> imageModels) {

        ThreadUtils.runWhenReady(imageModels, () -> finishWithModels(imageModels));

    }
}
