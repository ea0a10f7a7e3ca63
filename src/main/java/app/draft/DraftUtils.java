/*
 * Saves and loads video project drafts as JSON and manages their folders in external storage.
 * writeDraft and parseDraft map ExportSettings fields to keys of one JSON object, with helpers for
 * the nested audioModel object and for the texts, stickers and gifs arrays of overlay items.
 * Writing an item may first copy its image file through copyUriIfNeeded. createDraftFile picks the
 * first unused numbered draft folder, listDraftFiles finds existing drafts by name prefix, and
 * deleteDraftFolder removes one.
 */
package app.draft;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.FileUtils;
import logging.Logger;
import model.OverlayItem;
import app.media2.AudioTrackInfo;
import app.project.ExportSettings;

public class DraftUtils {

    /**
     * Copy file to dir when it lies under excludeDirPath or in a cache folder.
     * Return copied Uri or original if no copy.
     *
     * @param dir destination dir
     * @param uri original Uri
     * @return uri after copy.
     */
    public static Uri copyUriIfNeeded(File dir, Uri uri, String excludeDirPath) {
        if (uri != null && uri.getPath() != null) {
            File srcFile = new File(uri.getPath());
            boolean inDir = DraftUtils.isInDir(excludeDirPath, srcFile);
            boolean inCache = DraftUtils.isInCacheDir(srcFile);

            if (!inDir && !inCache) {
                return uri;
            }
            // A file from a cache folder gets the current millisecond time as a name prefix, so
            // repeated copies of same-named cache files don't collide. A file from excludeDirPath
            // keeps its plain name.
            File destFile = new File(dir, (inCache ? System.currentTimeMillis() : "") + srcFile.getName());
            Logger.log("DraftUtils", "copyFile()");

            FileUtils.copyFile(uri, Uri.fromFile(destFile));
            // If the copy left no file at the destination, the method falls through and returns
            // the original uri.
            if (destFile.exists()) {
                return Uri.fromFile(destFile);
            }
        }
        return uri;
    }

    public static String copyPathIfNeeded(File dir, String path, String excludeDirPath) {
        // A null path comes back as null. Any other path is parsed, possibly copied, and turned
        // back into a string.
        return path == null ? path : DraftUtils.copyUriIfNeeded(dir, Uri.parse(path), excludeDirPath).toString();
    }

    /**
     * Tries prefix1, prefix2 and so on under Drafts/ until one has no draft.json, then returns
     * that file and its number as the draft id; nothing is created on disk. For example, with
     * prefix "d" and drafts d1 and d2 present, it returns d3/draft.json and 3.
     */
    public static Pair</*draft file*/ File, /*draft id*/ Integer> createDraftFile(String prefix) {
        int version = 1;
        File draftFile;
        do {
            String draftName = prefix + version;
            draftFile = FileUtils.getDraftFile("Drafts/" + draftName + "/", "draft.json", false);
            if (!draftFile.exists()) {
                return new Pair<>(draftFile, version);
            }
            version = version + 1;
        } while (true);
    }

    /**
     * Scans only the direct subfolders of the app's external Drafts folder whose names start with
     * prefix and that hold a draft.json. It returns an empty list when the storage or the folder
     * listing is unavailable.
     */
    public static List<File> listDraftFiles(Context context, String prefix) {
        List<File> draftFiles = new ArrayList<>();
        File draftFolder = context.getExternalFilesDir("Drafts");
        if (draftFolder != null) {
            File[] files = draftFolder.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory() && file.getName().startsWith(prefix)) {
                        File draftFile = new File(file, "draft.json");
                        if (draftFile.exists()) {
                            draftFiles.add(draftFile);
                        }
                    }
                }
            }
        }
        return draftFiles;
    }

    /**
     * True when the parent or grandparent path ends in "cache", e.g. .../cache/a.png or
     * .../cache/img/a.png. The match is a plain suffix check, and a file that doesn't exist gives
     * false.
     */
    private static boolean isInCacheDir(File file) {
        if (file != null && file.exists()) {
            if (file.getParent() != null && file.getParent().endsWith("cache")) {
                return true;
            }
            File pFile = file.getParentFile();
            return pFile != null && pFile.getParent() != null && pFile.getParent().endsWith("cache");
        }
        return false;
    }

    private static boolean isInDir(String dirPath, File file) {
        if (dirPath == null || file == null || !file.exists()) {
            return false;
        }
        // A plain string-prefix test on the absolute path.
        return file.getAbsolutePath().startsWith(dirPath);
    }

    public static boolean uriFileExists(Uri uri) {
        if (uri != null && uri.getPath() != null) {
            // Treats the uri path as a local file path.
            File file = new File(uri.getPath());
            return file.exists();
        }
        return false;
    }

    /**
     * Returns null when there is no audioModel. The keys pair with writeAudioModel as stored:
     * isRepeat with muted, name with codecName, path with label. name, path, audioUri and mime
     * are optional; any other missing key throws JSONException.
     */
    private static AudioTrackInfo parseAudioModel(JSONObject json) throws JSONException {
        AudioTrackInfo audio = null;
        if (json.has("audioModel")) {
            audio = new AudioTrackInfo();
            JSONObject audioJson = json.getJSONObject("audioModel");
            if (audioJson.has("name")) {
                audio.codecName = audioJson.getString("name");
            }
            if (audioJson.has("path")) {
                audio.label = audioJson.getString("path");
            }
            if (audioJson.has("audioUri")) {
                audio.uri = Uri.parse(audioJson.getString("audioUri"));
            }
            audio.durationUs = audioJson.getLong("durationUs");
            audio.startTimeUs = audioJson.getLong("startTimeUs");
            audio.endTimeUs = audioJson.getLong("endTimeUs");
            audio.muted = audioJson.getBoolean("isRepeat");
            audio.channelCount = audioJson.getInt("channel");
            audio.sampleRate = audioJson.getInt("sampleRate");
            audio.bitrate = audioJson.getInt("bitrate");
            audio.encoding = audioJson.getInt("encoding");
            if (audioJson.has("mime")) {
                audio.mimeType = audioJson.getString("mime");
            }
            audio.maxBufferSize = audioJson.getInt("maxBufferSize");
            // Stored as a double and narrowed to float.
            audio.volume = (float) audioJson.getDouble("volume");
            audio.hasAudio = audioJson.getBoolean("hasAudio");
        }
        return audio;
    }

    /**
     * Each key maps to the settings field that writeDraft stores under it. Missing draftId,
     * durationMs or videoVolume throws.
     */
    public static void parseDraft(ExportSettings settings, JSONObject draft) throws JSONException {
        if (settings != null && draft != null) {
            settings.draftId = draft.getInt("draftId");
            if (draft.has("draftName")) {
                settings.name = draft.getString("draftName");
            }
            if (draft.has("thumbPath")) {
                settings.thumbPath = draft.getString("thumbPath");
            }
            settings.durationMs = draft.getInt("durationMs");
            // music becomes null when the draft has no audioModel key.
            settings.music = parseAudioModel(draft);
            settings.videoVolume = (float) draft.getDouble("videoVolume");
            // Each list becomes null when its key is missing or its array is empty.
            settings.texts = parseItemList(draft, "texts");
            settings.stickers = parseItemList(draft, "stickers");
            settings.gifs = parseItemList(draft, "gifs");
        }
    }

    /**
     * Returns null, not an empty list, for a missing or empty array. Entries without imageUri are
     * skipped, so a non-empty array can still yield an empty list.
     */
    private static List<OverlayItem> parseItemList(JSONObject draft, String listName) throws JSONException {
        if (draft.has(listName)) {
            JSONArray list = draft.getJSONArray(listName);
            if (list.length() > 0) {
                List<OverlayItem> result = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = list.getJSONObject(i);
                    if (json.has("imageUri")) {
                        result.add(new OverlayItem(json));
                    }
                }
                return result;
            }
        }
        return null;
    }

    public static void deleteDraftFolder(File draftFile) {
        if (draftFile == null || !draftFile.exists()) {
            return;
        }
        // Deletes the files directly inside the draft's folder and then the folder itself.
        // File.delete removes only empty directories, so a non-empty subfolder stays, and the
        // folder delete then returns false, which is only logged.
        File draftFolder = draftFile.getParentFile();
        if (draftFolder != null && draftFolder.listFiles() != null) {
            File[] files = draftFolder.listFiles();
            for (File file : files) {
                Logger.log("DraftUtils", "remove file:" + file.delete());
            }
        }
        Logger.log("DraftUtils", "remove draftFolder:" + draftFolder.delete());
    }

    /**
     * Writes nothing when audio is null, so parseAudioModel returns null for that draft.
     * org.json's put with a null value removes the key, so a null codecName, label or mimeType is
     * simply absent, and the has() checks in parseAudioModel cover it.
     */
    private static void writeAudioModel(AudioTrackInfo audio, JSONObject json) throws JSONException {
        if (audio != null) {
            JSONObject audioJson = new JSONObject();
            audioJson.put("version", 1);

            audioJson.put("name", audio.codecName);
            audioJson.put("path", audio.label);
            if (audio.uri != null) {
                audioJson.put("audioUri", audio.uri.toString());
            }
            audioJson.put("durationUs", audio.durationUs);
            audioJson.put("startTimeUs", audio.startTimeUs);
            audioJson.put("endTimeUs", audio.endTimeUs);
            audioJson.put("isRepeat", audio.muted);
            audioJson.put("channel", audio.channelCount);
            audioJson.put("sampleRate", audio.sampleRate);
            audioJson.put("bitrate", audio.bitrate);
            audioJson.put("encoding", audio.encoding);
            audioJson.put("mime", audio.mimeType);
            audioJson.put("maxBufferSize", audio.maxBufferSize);


            audioJson.put("volume", audio.volume);
            audioJson.put("hasAudio", audio.hasAudio);
            json.put("audioModel", audioJson);
        }
    }

    public static void writeDraft(File draftFile, ExportSettings settings, JSONObject draft) throws JSONException {
        if (settings != null && draft != null) {
            draft.put("draftId", settings.draftId);
            // When settings.name is null, the file name is stored instead; for files from
            // createDraftFile, that name is draft.json.
            draft.put("draftName", settings.name == null ? draftFile.getName() : settings.name);
            // A null thumbPath leaves the key out, and parseDraft then leaves settings.thumbPath
            // untouched.
            draft.put("thumbPath", settings.thumbPath);
            draft.put("durationMs", settings.durationMs);
            writeAudioModel(settings.music, draft);
            draft.put("videoVolume", settings.videoVolume);
            writeItemList(draftFile, settings.texts, "texts", draft);
            writeItemList(draftFile, settings.stickers, "stickers", draft);
            writeItemList(draftFile, settings.gifs, "gifs", draft);
        }
    }

    /**
     * Items without an image uri are skipped. A null list writes no key, and an empty list writes
     * an empty array; parseItemList reads both back as null.
     */
    private static void writeItemList(File draftFile, List<OverlayItem> list, String listName, JSONObject draft) throws JSONException {
        if (list != null) {
            JSONArray array = new JSONArray();
            for (OverlayItem item : list) {
                if (item.getImageUri() != null) {
                    JSONObject json = new JSONObject();
                    json.put("version", 1);
                    Uri imageUri = item.getImageUri();
                    // With a null excludeDirPath, isInDir is false, so only images lying in a
                    // cache folder are copied.
                    imageUri = DraftUtils.copyUriIfNeeded(draftFile, imageUri, null);
                    json.put("imageUri", imageUri.toString());
                    json.put("drawMode", item.getDrawMode());
                    json.put("imageSource", item.getImageSource());
                    json.put("displayWidth", item.getDisplayWidth());
                    json.put("displayHeight", item.getDisplayHeight());
                    json.put("imageWidth", item.getImageWidth());
                    json.put("imageHeight", item.getImageHeight());
                    json.put("centerX", item.getCenterX());
                    json.put("centerY", item.getCenterY());
                    json.put("baseScale", item.getBaseScale());
                    json.put("angle", item.getAngle());
                    json.put("widthRatio", item.getWidthRatio());
                    json.put("heightRatio", item.getHeightRatio());
                    json.put("flipH", item.getFlipH());
                    json.put("flipV", item.getFlipV());
                    json.put("fragAngle", item.getFragAngle());
                    json.put("startF", item.getStartF());
                    json.put("endF", item.getEndF());
                    json.put("effectIndex", item.getEffectIndex());
                    array.put(json);
                }
            }
            draft.put(listName, array);
        }
    }

}
