/*
 * Keeps a local copy of a GIPHY GIF in the external gify folder, named by media id, and returns
 * its absolute path. When the file is absent, the fixed-height rendition is streamed from its URL
 * in 50 KB chunks. On any IOException during the download, the partial file is deleted and the
 * exception is rethrown.
 */
package app.draft;

import com.giphy.sdk.core.models.Image;
import com.giphy.sdk.core.models.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import util.FileUtils;
import logging.Logger;

public final class GiphyCache {

    private GiphyCache() {
    }

    public static String getGifFile(Media media) throws IOException {
        File gifFile = FileUtils.getExternalFile("/gify/" + media.getId() + ".gif", false);

        // An existing file is returned as is, with no check of its contents.
        if (gifFile == null || !gifFile.exists()) {
            Image image = media.getImages().getFixedHeight();
            String gifUrl = image == null ? null : image.getGifUrl();
            try (InputStream input = new URL(gifUrl).openStream()) {
                try (OutputStream output = new FileOutputStream(gifFile)) {
                    byte[] buffer = new byte[1024 * 50];
                    while (true) {
                        int read = input.read(buffer, 0, buffer.length);
                        if (read < 0) {
                            break;
                        }
                        output.write(buffer, 0, read);
                    }
                    Logger.log("FragmentStickers", gifFile.getAbsolutePath());
                    return gifFile.getAbsolutePath();
                }
            } catch (IOException e) {
                // A download cut short leaves no file, so the next call fetches it again.
                gifFile.delete();
                throw e;
            }
        }
        return gifFile.getAbsolutePath();
    }
}
