/*
 * Saves, loads, lists, duplicates and restores video-collage drafts, each stored as one JSON text
 * file whose name starts with "video-collage-". saveDraft and its put helpers write the collage
 * settings and each video part, then let app.draft.DraftUtils add its own fields. readDraft and
 * its parse helpers read the same keys back, so each key name on the write side must match the
 * read side. duplicate chains readDraft, copies the referenced media into the new draft's folder,
 * then calls saveDraft. The restore methods push a loaded draft onto live renderer overlays,
 * matching saved parts to overlays by index, and end by rebuilding the text, sticker and GIF
 * overlays.
 */
package app.collage3;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Pair;

import app.draft.VideoUtils;

import cache.FrameCache;

import collage.CollageLayout;

import app.overlay.Clip;
import app.overlay.OpenGLOverlay;

import model.AudioClip;

import draft.DraftData;

import app.project.ExportSettings;

import draftlist.DraftListHelper;

import util.FileUtils;
import app.util.TimeFormatter;

import app.config.OverlayGlView;

import app.media2.VideoTrackInfo;

import app.editor.CollageView;
import app.editor.VideoEditorView;

import logging.Logger;

import ve.OverlayBase;
import model.OverlayItem;

import app.overlay3.ClipOverlay;
import app.overlay3.TrimOverlay;

import reporting.ErrorReporter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sticker.model.StickerItem;

/**
 * Helper class for managing drafts (save, load, duplicate, restore).
 */
public class DraftUtils {
    /** Copy draft from srcFile into a new draft file. */
    public static Pair<DraftData, File> duplicate(File srcFile) {
        // A draft that cannot be read or parsed cannot be duplicated, so the caller gets null
        // rather than an empty copy.
        DraftData draft = readDraft(srcFile);
        if (draft == null) return null;

        Logger.info("DraftUtils", "duplicate() draftName:" + draft.name + " draftId:" + draft.draftId);

        // Only the File of the returned pair is used; its parent folder becomes the home for every
        // copied asset.
        File dstFile = app.draft.DraftUtils.createDraftFile("video-collage-").first;
        File dstDir = dstFile.getParentFile();
        File srcDir = srcFile.getParentFile();
        // The source folder path is passed to each copy call so paths inside the old draft's
        // folder can be told apart from outside media.
        String srcDirPath = srcDir != null ? srcDir.getAbsolutePath() : "";

        // The background and thumbnail paths are rewritten in place on the loaded draft, so the
        // saved copy points at the new folder.
        draft.bgPath = app.draft.DraftUtils.copyPathIfNeeded(dstDir, draft.bgPath, srcDirPath);
        draft.thumbPath = app.draft.DraftUtils.copyPathIfNeeded(dstDir, draft.thumbPath, srcDirPath);

        if (draft.videoParts != null) {
            for (AudioClip part : draft.videoParts) {
                part.setUri(app.draft.DraftUtils.copyUriIfNeeded(dstDir, part.getUri(), srcDirPath));
            }
        }

        // Texts, stickers and GIFs all go through the same URI copy, so they are merged into one
        // list; null lists are skipped.
        List<OverlayItem> items = new ArrayList<>();
        if (draft.texts != null) items.addAll(draft.texts);
        if (draft.stickers != null) items.addAll(draft.stickers);
        if (draft.gifs != null) items.addAll(draft.gifs);

        for (OverlayItem o : items) {
            o.setUri(app.draft.DraftUtils.copyUriIfNeeded(dstDir, o.getUri(), srcDirPath));
        }

        saveDraft(draft, dstFile);
        // saveDraft swallows its errors, so the file's existence is the only sign that the copy
        // was written.
        return dstFile.exists() ? new Pair<>(draft, dstFile) : null;
    }

    /** Convert draft pairs to DraftItem list. */
    public static List<DraftListHelper.DraftItem> toDraftItems(List<Pair<DraftData, File>> drafts) {
        // A null input yields an empty list, never null.
        List<DraftListHelper.DraftItem> target = new ArrayList<>();
        if (drafts != null) {
            for (int i = 0; i < drafts.size(); i++) {
                DraftListHelper.DraftItem item = new DraftListHelper.DraftItem();
                DraftData data = drafts.get(i).first;
                item.name = data.name;
                item.thumbPath = data.thumbPath;
                // The display time is formatted from the draft's stored duration in milliseconds.
                item.time = TimeFormatter.format(data.durationMs);
                // Each item keeps the whole pair so a selection can reopen the draft file as well
                // as its data.
                item.draft = drafts.get(i);
                target.add(item);
            }
        }
        return target;
    }

    /**
     * Copies one saved overlay's scale, z-order, alpha, flips, rotation, border, blend, lock and
     * effect index onto a freshly built GL overlay. The program is rebuilt and the image loaded at
     * the w by h surface size before any property is set. The overlay is left hidden.
     */
    private static void applyPartLayout(OpenGLOverlay overlay, OverlayItem part, float w, float h) {
        overlay.rebuildProgram();
        overlay.loadImage((int)w, (int)h);
        overlay.setX(w);
        overlay.setY(h);
        overlay.setScale(part.getScale());
        overlay.setZ(part.getZ());
        overlay.setAlpha(part.getAlpha());
        overlay.setVisible(false);
        overlay.setFlipX(part.isFlipX());
        overlay.setRotation(part.getRotationDeg());
        overlay.setBorderWidth(part.getBorderWidth());
        overlay.setFlipY(part.isFlipY());
        overlay.setBlend(part.getBlend());
        // Lock state and effect index live on OverlayBase, so the overlay must be an OverlayBase
        // or this cast throws.
        OverlayBase base = (OverlayBase) overlay;
        base.setLocked(part.isLocked());
        base.setEffectIndex(part.getEffectIndex());
        overlay.setVisible(false);
        overlay.setPosition(w, h);
    }

    /**
     * Orders drafts newest file first. For example, if o1 was modified at 1000 and o2 at 5000, the
     * difference is 4000 > 0, so 1 is returned and o1 sorts after o2.
     */
    private static int compareByModified(final Pair<DraftData, File> o1, final Pair<DraftData, File> o2) {
        long lastModified = o2.second.lastModified() - o1.second.lastModified();
        if (lastModified > 0) return 1;
        return lastModified < 0 ? -1 : 0;
    }

    /**
     * Returns null when the file has no text or any required key is missing or of the wrong type,
     * because any JSONException from the outer getters aborts the whole draft.
     */
    private static DraftData readDraft(File file) {
        String str = FileUtils.readText(file);
        if (str == null) return null;
        try {
            JSONObject json = new JSONObject(str);
            DraftData draft = new DraftData();
            draft.playMode = json.getInt("playMode");
            draft.bgType = json.getInt("bgType");
            draft.bgValue = json.getInt("bgValue");
            draft.bgPath = json.has("bgPath") ? json.getString("bgPath") : null;
            // A missing bgBlur key reads as true; only an explicit false turns blur off.
            draft.bgBlur = !json.has("bgBlur") || json.getBoolean("bgBlur");
            draft.borderRadius = (float) json.getDouble("borderRadius");
            draft.borderWidth = (float) json.getDouble("borderWidth");
            draft.collageType = json.getInt("collageType");
            draft.layoutIndex = json.getInt("layoutIndex");
            draft.hasSpace = json.getBoolean("hasSpace");
            draft.fadeIn = json.getBoolean("isFadeIn");
            draft.fadeOut = json.getBoolean("isFadeOut");
            // Read from the key "resoIndex" to match saveDraft.
            draft.ratioIndex = json.getInt("resoIndex");
            draft.gridPositions = parseGridPositions(json);
            if (json.has("videoParts")) {
                JSONArray videoParts = json.getJSONArray("videoParts");
                // An empty array leaves videoParts null, just like an absent key, and
                // restoreOverlays treats that as nothing to restore.
                if (videoParts.length() > 0) {
                    draft.videoParts = new ArrayList<>();
                    for (int i = 0; i < videoParts.length(); i++) {
                        if (videoParts.getJSONObject(i) != null) {
                            // A single malformed part is logged and dropped without discarding the
                            // rest of the draft, so the part list can end up shorter than what was
                            // saved.
                            try {
                                AudioClip part = parseVideoPart(videoParts.getJSONObject(i));
                                if (part != null) draft.videoParts.add(part);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Fields beyond the collage settings are filled in by the shared draft parser on the
            // same JSON object.
            app.draft.DraftUtils.parseDraft(draft, json);
            return draft;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<Pair<DraftData, File>> loadDrafts(Context activity) {
        // Only files carrying the video-collage prefix are considered.
        List<File> draftFiles = app.draft.DraftUtils.listDraftFiles(activity, "video-collage-");
        List<Pair<DraftData, File>> drafts = new ArrayList<>();
        for (File file : draftFiles) {
            DraftData draft = readDraft(file);
            // Files that fail to parse are left out of the result.
            if (draft != null && file != null) {
                drafts.add(new Pair<>(draft, file));
            }
        }

        // If sorting throws, the drafts are still returned in whatever order the list then holds.
        try {
            Collections.sort(drafts, (o1, o2) -> compareByModified(o1, o2));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return drafts;
    }

    /**
     * Parses the space-separated list written by putGridPositions. The trailing space the writer
     * adds yields no extra entry, because String.split drops trailing empty strings: "0.5 0.25 "
     * gives [0.5, 0.25]. A token that is not a number leaves 0 in its slot. Returns null when the
     * key is absent.
     */
    private static float[] parseGridPositions(JSONObject root) throws JSONException {
        float[] positions = null;
        if (root.has("gridPositions")) {
            String str = root.getString("gridPositions");
            String[] split = str.split(" ");
            positions = new float[split.length];
            for (int i = 0; i < positions.length; i++) {
                try {
                    positions[i] = Float.parseFloat(split[i]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return positions;
    }

    /**
     * The _top key alone decides whether a rect exists. Once it is present, the other three edges
     * are required and a missing one throws.
     */
    private static RectF parseRectF(JSONObject root, String key) throws JSONException {
        RectF rectF = null;
        if (root.has(key + "_top")) {
            rectF = new RectF();
            rectF.top = (float) root.getDouble(key + "_top");
            rectF.bottom = (float) root.getDouble(key + "_bottom");
            rectF.left = (float) root.getDouble(key + "_left");
            rectF.right = (float) root.getDouble(key + "_right");
        }
        return rectF;
    }

    /**
     * Each rect is set only when its _top key is present, so parts saved without that rect keep
     * the AudioClip default. partOrder is optional on read; every other field is required.
     */
    private static AudioClip parseVideoPart(JSONObject root) throws JSONException {
        AudioClip part = null;
        if (root != null) {
            part = new AudioClip();
            if (root.has("partRectF_top"))
                part.setPartRect(parseRectF(root, "partRectF"));
            if (root.has("borderlessRectF_top"))
                part.setBorderlessRect(parseRectF(root, "borderlessRectF"));
            if (root.has("imageRectF_top"))
                part.setImageRect(parseRectF(root, "imageRectF"));
            part.setPip(root.getBoolean("isPip"));
            if (root.has("uri"))
                part.setUri(Uri.parse(root.getString("uri")));
            part.setVideo(root.getBoolean("isVideo"));
            part.setVolume((float) root.getDouble("volume"));
            part.setHasAudio(root.getBoolean("hasAudio"));
            part.setRepeat(root.getBoolean("isRepeat"));
            part.setRotation(root.getInt("rotation"));
            part.setPartIndex(root.getInt("partIndex"));
            // Start and end times are stored and read as ints in milliseconds.
            part.setStartTimeMs(root.getInt("startTimeMs"));
            part.setEndTimeMs(root.getInt("endTimeMs"));
            part.setCenterX((float) root.getDouble("centerX"));
            part.setCenterY((float) root.getDouble("centerY"));
            part.setBaseScale((float) root.getDouble("baseScale"));
            part.setSX((float) root.getDouble("sX"));
            part.setSY((float) root.getDouble("sY"));
            part.setFW((float) root.getDouble("fW"));
            part.setFH((float) root.getDouble("fH"));
            part.setDisWidth((float) root.getDouble("disWidth"));
            part.setDisHeight((float) root.getDouble("disHeight"));
            part.setMuted(root.getBoolean("isMuted"));
            if (root.has("partOrder"))
                part.setPartOrder(root.getInt("partOrder"));
        }
        return part;
    }

    /** Restore resource overlays from saved texts, stickers and GIFs. */
    public static void restoreResources(OverlayGlView renderer, List<Clip> mOpenGlItems,
                                   ExportSettings editData, float w, float h) {
        // With no renderer or no saved data, nothing is added to the list.
        if (renderer == null || editData == null) return;

        if (editData.texts != null) {
            for (OverlayItem part : editData.texts) {
                // New overlays are appended to mOpenGlItems, which the caller owns. Existing
                // entries are kept, so calling this twice would add duplicates.
                Uri uri = part.getUri();
                // Texts whose file is gone are logged and dropped.
                if (app.draft.DraftUtils.uriFileExists(uri)) {
                    // Each text becomes a clip built from its URI, positioned by applyPartLayout
                    // at the w by h surface size.
                    OpenGLOverlay o = new clips.AudioClip(uri, "");
                    applyPartLayout(o, part, w, h);
                    mOpenGlItems.add(o);
                } else {
                    Logger.error("DraftUtils", "uri not exits:" + (uri != null ? uri : ""));
                }
            }
        }

        List<OverlayItem> all = new ArrayList<>();
        if (editData.stickers != null) all.addAll(editData.stickers);
        if (editData.gifs != null) all.addAll(editData.gifs);

        for (OverlayItem part : all) {
            Uri clipUri = part.getUri();
            // Stickers and GIFs without a URI or file path are skipped silently.
            if (clipUri == null || clipUri.getPath() == null) continue;
            File file = new File(clipUri.getPath());
            int type = part.getType();
            // Type 0 needs its file to exist on disk, while type 1 is added without a file check.
            // Any other type is logged and skipped.
            if ((type == 0 && file.exists()) || type == 1) {
                OpenGLOverlay o = new clips.VideoClip(clipUri, type);
                applyPartLayout(o, part, w, h);
                mOpenGlItems.add(o);
            } else {
                Logger.error("DraftUtils", "resource not found:" + type + " " + file.getAbsolutePath());
            }
        }
    }

    /** Restore video collage overlay states from a saved draft. */
    public static void restoreOverlays(VideoEditorView collageRenderer, List<Clip> mOpenGLOverlays,
                                        DraftData data, int width, int height,
                                        float surfaceWidth, float surfaceHeight,
                                        StringBuilder sb) {
        // Restoring needs saved parts; a draft without them leaves the renderer untouched and also
        // skips restoring texts and stickers.
        if (data == null || data.videoParts == null) return;

        collageRenderer.setBorderRadius(data.borderRadius);
        collageRenderer.setBorderWidth(data.borderWidth);
        CollageLayout curLayout = collageRenderer.getLayout();
        if (curLayout != null) {
            // The saved grid positions are applied to the current layout, if any, before parts are
            // restored.
            curLayout.setGridPositions(data.gridPositions);
        }

        List<Clip> overlays = collageRenderer.getOverlays();
        // Saved parts are paired with overlays by list index, so the counts must match. On a
        // mismatch no part is restored, but resources still are.
        if (overlays.size() == data.videoParts.size()) {
            boolean allSet = true;
            for (int i = 0; i < overlays.size(); i++) {
                AudioClip o = data.videoParts.get(i);
                // Every overlay here must be a TrimOverlay or the cast throws.
                TrimOverlay overlay = (TrimOverlay) overlays.get(i);
                // Overlays that already have a source, and parts without a URI, are left as they
                // are.
                if (!overlay.hasSource() && o.getUri() != null) {
                    if (o.isVideo()) {
                        // Video parts are probed first; an unreadable or invalid video leaves its
                        // overlay empty and only logs.
                        VideoTrackInfo v = FFmpegUtils.probeVideo(o.getUri(), sb);
                        if (VideoUtils.isValidVideo(v)) {
                            overlay.setVideoMode(true);
                            overlay.setSource(v);
                            overlay.restoreFromSnapshot(o, width, height);
                        } else {
                            Logger.error("DraftUtils", "not valid video file");
                        }
                    } else {
                        overlay.setVideoMode(false);
                        overlay.setImageUri(o.getUri());
                        overlay.restoreFromSnapshot(o, width, height);
                    }
                    // Only overlays restored in this pass are checked. If none were restored,
                    // allSet stays true and the order is not reassigned.
                    allSet = allSet && overlay.getRotation() != 0;
                }
            }
            // When any restored overlay reports a rotation of 0, the order is rebuilt from the
            // layout rects. A null layout is passed through as is.
            if (!allSet) {
                Logger.info("DraftUtils", "restore from draft, order not set.  (curLayout==null)?" + (curLayout == null));
                CollageUtils.assignOrderByLayoutRects(overlays, curLayout);
            }
        } else {
            Logger.error("DraftUtils", "overlays.size != videoParts.size");
        }

        // Texts and stickers are laid out against the surface size, not the video width and height
        // used for the parts.
        restoreResources(collageRenderer, mOpenGLOverlays, data, surfaceWidth, surfaceHeight);
    }

    /** Restore collage photo overlay states from a saved draft. */
    public static void restoreCollageOverlays(CollageView collageRenderer, DraftData data,
                                               List<Clip> mOpenGLOverlays,
                                               int width, int height,
                                               float surfaceWidth, float surfaceHeight,
                                               StringBuilder sb) {
        // Same flow as restoreOverlays, but for the photo-collage view with ClipOverlay parts and
        // a FrameCache layout.
        if (data == null || data.videoParts == null) return;

        collageRenderer.setBorderRadius(data.borderRadius);
        collageRenderer.setBorderWidth(data.borderWidth);
        StickerItem curCollage = collageRenderer.getLayout();
        // A layout that is not a FrameCache is treated as absent, and null is passed on for
        // ordering.
        FrameCache restored = (curCollage instanceof FrameCache) ? (FrameCache) curCollage : null;

        List<Clip> overlays = collageRenderer.getOverlays();
        if (overlays.size() == data.videoParts.size()) {
            int i = 0;
            boolean allSet = true;
            while (i < overlays.size()) {
                AudioClip o = data.videoParts.get(i);
                ClipOverlay overlay = (ClipOverlay) overlays.get(i);
                if (!overlay.hasSource() && o.getUri() != null) {
                    if (o.isVideo()) {
                        VideoTrackInfo v = FFmpegUtils.probeVideo(o.getUri(), sb);
                        if (VideoUtils.isValidVideo(v)) {
                            overlay.setVideoMode(true);
                            overlay.setSource(v);
                            overlay.restoreFromSnapshot(o, width, height);
                        } else {
                            Logger.error("DraftUtils", "not valid video file");
                        }
                    } else {
                        overlay.setVideoMode(false);
                        overlay.setImageUri(o.getUri());
                        overlay.restoreFromSnapshot(o, width, height);
                    }
                }
                // Unlike restoreOverlays, rotation is checked on every overlay, including ones
                // skipped because they already had a source.
                allSet = allSet && overlay.getRotation() != 0;
                i++;
            }
            if (!allSet) {
                Logger.info("DraftUtils", "restore from draft, order not set.  (curCollage==null)?" + (restored == null));
                CollageUtils.assignOrderByEffectRects(overlays, restored);
            }
        } else {
            Logger.error("DraftUtils", "overlays.size != videoParts.size");
        }

        // The view's restoring flag is cleared once parts are restored and before the resource
        // overlays are added; it is also cleared when the counts differ.
        collageRenderer.setRestoring(false);
        restoreResources(collageRenderer, mOpenGLOverlays, data, surfaceWidth, surfaceHeight);
    }

    /**
     * Writes the draft as JSON to the given file. Any failure is logged and reported rather than
     * thrown, so callers can only tell success by checking the file.
     */
    public static void saveDraft(DraftData source, File file) {
        Logger.info("DraftUtils", "saveDraft()");
        JSONObject root = new JSONObject();
        try {
            // Media referenced by the draft is copied into the draft file's own folder, with no
            // source folder given.
            File dir = file.getParentFile();
            root.put("version", 1);
            putGridPositions(root, source.gridPositions);
            root.put("playMode", source.playMode);
            root.put("bgType", source.bgType);
            root.put("bgValue", source.bgValue);
            root.put("bgPath", app.draft.DraftUtils.copyPathIfNeeded(dir, source.bgPath, null));
            root.put("bgBlur", source.bgBlur);
            root.put("borderRadius", source.borderRadius);
            root.put("borderWidth", source.borderWidth);
            root.put("collageType", source.collageType);
            root.put("layoutIndex", source.layoutIndex);
            root.put("hasSpace", source.hasSpace);
            root.put("isFadeIn", source.fadeIn);
            root.put("isFadeOut", source.fadeOut);
            root.put("resoIndex", source.ratioIndex);
            // Parts are written only when the list is non-empty; readDraft treats a missing array
            // the same as an empty one.
            if (source.videoParts != null && source.videoParts.size() > 0) {
                JSONArray videoParts = new JSONArray();
                root.put("videoParts", videoParts);
                for (AudioClip part : source.videoParts) {
                    putVideoPart(dir, part, videoParts);
                }
            }
            // The shared writer adds its fields to root before the text is produced, so it must
            // run before toString.
            app.draft.DraftUtils.writeDraft(dir, source, root);
            Logger.info("DraftUtils", "writeData()");
            FileUtils.writeText(file, root.toString());
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    /**
     * Each value is followed by a space, so the string always ends with one; for example {0.5,
     * 0.25} becomes "0.5 0.25 ".
     */
    private static void putGridPositions(JSONObject root, float[] gridPositions) throws JSONException {
        if (gridPositions != null) {
            StringBuilder sb = new StringBuilder();
            for (float g : gridPositions) {
                sb.append(g).append(" ");
            }
            root.put("gridPositions", sb.toString());
        }
    }

    /**
     * org.json rejects NaN and infinite numbers with a JSONException that would abort the whole
     * save, so such edges are written as 0.0.
     */
    private static void putRectF(JSONObject root, String key, RectF rectF) throws JSONException {
        root.put(key + "_top", !Float.isNaN(rectF.top) && !Float.isInfinite(rectF.top) ? rectF.top : 0.0);
        root.put(key + "_left", !Float.isNaN(rectF.left) && !Float.isInfinite(rectF.left) ? rectF.left : 0.0);
        root.put(key + "_bottom", !Float.isNaN(rectF.bottom) && !Float.isInfinite(rectF.bottom) ? rectF.bottom : 0.0);
        root.put(key + "_right", !Float.isNaN(rectF.right) && !Float.isInfinite(rectF.right) ? rectF.right : 0.0);
    }

    private static void putVideoPart(File dir, AudioClip part, JSONArray target) throws JSONException {
        Logger.info("DraftUtils", "saveVideoPart()");
        // A null part or array writes nothing, so the saved part list can be shorter than the
        // source list.
        if (part == null || target == null) return;
        JSONObject json = new JSONObject();
        json.put("version", 1);
        // Each rect is written only when present; parseVideoPart checks the matching _top key.
        if (part.getPartRect() != null) {
            putRectF(json, "partRectF", part.getPartRect());
        }
        if (part.getBorderlessRect() != null) {
            putRectF(json, "borderlessRectF", part.getBorderlessRect());
        }
        if (part.getImageRect() != null) {
            putRectF(json, "imageRectF", part.getImageRect());
        }
        json.put("isPip", part.isPip());
        if (part.getUri() != null) {
            // The URI is copied into the draft folder if needed, and the possibly new URI is what
            // gets stored.
            json.put("uri", app.draft.DraftUtils.copyUriIfNeeded(dir, part.getUri(), null).toString());
        }
        json.put("isVideo", part.isVideo());
        json.put("volume", part.getVolume());
        json.put("hasAudio", part.hasAudio());
        json.put("isRepeat", part.isRepeat());
        json.put("rotation", part.getRotation());
        json.put("partIndex", part.getPartIndex());
        json.put("startTimeMs", part.getStartTimeMs());
        json.put("endTimeMs", part.getEndTimeMs());
        json.put("centerX", part.getCenterX());
        json.put("centerY", part.getCenterY());
        json.put("baseScale", part.getBaseScale());
        json.put("sX", part.getSX());
        json.put("sY", part.getSY());
        json.put("fW", part.getFW());
        json.put("fH", part.getFH());
        json.put("disWidth", part.getDisWidth());
        json.put("disHeight", part.getDisHeight());
        json.put("isMuted", part.isMuted());
        // partOrder is always written, while parseVideoPart treats it as optional.
        json.put("partOrder", part.getPartOrder());
        target.put(json);
    }
}
