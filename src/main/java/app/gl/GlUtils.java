package app.gl;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Textures and shaders on the current GL context.
 */
public final class GlUtils {

    private GlUtils() {
    }

    /**
     * A new external (OES) texture for a SurfaceTexture; errors go to log.
     */
    public static int createTexture(StringBuilder log) {
        int textureId = createOesTexture(new int[1]);
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            log.append(" createTexture glError:").append(error);
        }
        return textureId;
    }

    /**
     * Generates an external (OES) texture into ids[0], sets linear filtering and edge clamping,
     * and returns its id.
     */
    public static int createOesTexture(int[] ids) {
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, ids[0]);
        setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return ids[0];
    }

    /**
     * Uploads the bitmap into a new 2D texture; -1 when GL gives no texture or the upload fails.
     */
    public static int loadTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        if (ids[0] == 0) {
            return -1;
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        setParameters(GLES20.GL_TEXTURE_2D);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (GLES20.glGetError() != GLES20.GL_NO_ERROR) {
            GLES20.glDeleteTextures(1, ids, 0);
            return -1;
        }
        return ids[0];
    }

    private static void setParameters(int target) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public static void deleteTexture(int textureId) {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        }
    }

    public static void deleteTextures(int[] textureIds) {
        GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
    }

    /**
     * Compiles one shader; 0, with the compiler's message in log, when it fails.
     */
    public static int compileShader(int type, String source, StringBuilder log) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        if (status[0] == 0) {
            log.append(" compileShader(").append(type).append("):").append(GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }
}
