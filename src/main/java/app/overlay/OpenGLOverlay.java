/*
 * Draws a textured full-screen quad with a GL program assembled from a shader template plus the
 * functions, uniforms and textures that filter layers contribute. buildProgram splices layer code
 * into the fragment shader, loads each layer's extra textures into extraTextures keyed by texture
 * unit, then compiles and links. draw uses that program, and applyUniforms binds the main image,
 * the extra textures and the window, flip, angle and alpha values. loadImage decodes the clip's
 * image into mainTextureId. A failed link leaves programId at 0, so draw does nothing.
 */
package app.overlay;

import android.graphics.Bitmap;
import android.net.Uri;
import android.opengl.GLES20;
import android.util.SparseIntArray;

import app.config.Config;

import filter.shader.GlEffect;

import app.gl.GlUtils;
import shader.ShaderSnippets;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import logging.Logger;

import util.AssetBitmaps;
import util.BitmapDecoder;
import util.MathUtils;

import filter.FilterLayer;

import reporting.ErrorReporter;

public class OpenGLOverlay extends Clip {

    /**
     * Maps a texture unit index to a GL texture name; applyUniforms activates GL_TEXTURE0 plus the
     * key, so key 3 binds on unit 3.
     */
    protected SparseIntArray extraTextures = new SparseIntArray();
    /**
     * Layers from the last buildProgram; rebuildProgram and applyUniforms reuse them.
     */
    protected FilterLayer[] layers;
    protected boolean hasTexture;
    /**
     * -1 before any build, 0 after a failed link, otherwise the linked program.
     */
    protected int programId = -1;
    protected int textureUnit;
    protected int mainTextureId = -1;

    public OpenGLOverlay() {
        // No image and image type 2, which neither loadImage branch handles, so this overlay gets
        // no main texture from loadImage.
        this(null, 2, -1, 1);
    }

    public OpenGLOverlay(final Uri uri, int textureUnit) {
        this(uri, 0, textureUnit, 1);
    }

    public OpenGLOverlay(Uri uri, int imageType, int textureUnit, int textureCount) {
        super(uri, imageType, textureCount);
        this.textureUnit = textureUnit;
    }

    /**
     * Four corners of clip space, two floats each, in the order top-left, bottom-left,
     * bottom-right, top-right.
     */
    private static final float VERTEX_COORDS[] = {
            -1.0f, 1.0f, // 左上
            -1.0f, -1.0f, // 左下
            1.0f, -1.0f, // 右下
            1.0f, 1.0f, // 右上
    };

    /**
     * Two triangles cover the quad: corners 0,1,2 and corners 0,2,3.
     */
    private static final short DRAW_ORDER[] = {0, 1, 2, 0, 2, 3};
    private static final FloatBuffer vertexBuffer;
    private static ShortBuffer indexBuffer;

    static {
        // Direct native-order buffers let GL read the data: 8 floats times 4 bytes gives 32 bytes,
        // and 6 shorts times 2 bytes gives 12 bytes. Each position is rewound to 0 after filling
        // so reads start at the first element.
        ByteBuffer bb = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4);
        bb.order(ByteOrder.nativeOrder());

        vertexBuffer = bb.asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS);
        ((Buffer) vertexBuffer).position(0);

        if (indexBuffer == null) {
            ByteBuffer dlb = ByteBuffer.allocateDirect(DRAW_ORDER.length * 2);
            dlb.order(ByteOrder.nativeOrder());
            indexBuffer = dlb.asShortBuffer();
            indexBuffer.put(DRAW_ORDER);
            ((Buffer) indexBuffer).position(0);
        }
    }

    /**
     * Deletes the GL textures named in extraTextures, then empties the map.
     */
    private void deleteExtraTextures() {
        if (extraTextures.size() > 0) {
            int[] textures = new int[extraTextures.size()];
            for (int i = 0; i < extraTextures.size(); i++) {
                textures[i] = extraTextures.valueAt(i);
            }
            GlUtils.deleteTextures(textures);
            extraTextures.clear();
        }
    }

    @Override
    public void loadImage(int viewWidth, int viewHeight) {
        final Uri uri = getUri();
        int imageType = getImageType();
        if (uri != null) {
            Logger.debug("OpenGLOverlay", "load(): imagePath:" + uri);

            Bitmap bmp = null;
            if (imageType == 0) {
                // The decode limit is three times the longer view side, capped at
                // Config.MAX_TEXTURE_SIZE; a 1080 by 1920 view asks for 5760 before the cap. Type
                // 1 loads the bitmap as it is, and other types load nothing.
                int max = Math.max(viewHeight, viewWidth) * 3;
                max = Math.min(max, Config.MAX_TEXTURE_SIZE);
                bmp = BitmapDecoder.decodeSampled(uri, max, max);
            } else if (imageType == 1) {
                bmp = AssetBitmaps.loadFromUri(uri);
            }
            if (bmp != null) {
                setTexture(bmp);
                // After setTexture the pixels live in the GL texture, so the bitmap is recycled
                // straight away.
                bmp.recycle();
            }
        }
    }

    /**
     * Copies the entries instead of keeping the caller's array; the texture names held before are
     * dropped from the map without being deleted.
     */
    public void setExtraTextures(SparseIntArray textures) {
        extraTextures.clear();
        for (int i = 0; i < textures.size(); i++) {
            extraTextures.put(textures.keyAt(i), textures.valueAt(i));
        }
    }

    protected String getFragmentShader() {
        return ShaderSnippets.FRAGMENT_SHADER;
    }

    @Override
    public void draw() {
        // Zero means the last link failed; buildProgram sets it.
        if (programId == 0) {
            return;
        }

        GLES20.glUseProgram(programId);
        applyUniforms();

        final int positionHandle = GLES20.glGetAttribLocation(programId, "vPosition");
        GLES20.glEnableVertexAttribArray(positionHandle);
        // Two floats per vertex with an 8-byte stride, read from the shared static vertex buffer.
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 8, vertexBuffer);

        int matrixHandle = GLES20.glGetUniformLocation(programId, "uMVPMatrix");
        // updateMatrix refreshes mvpMatrix before it is uploaded.
        updateMatrix();
        GLES20.glUniformMatrix4fv(matrixHandle, 1, false, mvpMatrix, 0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, DRAW_ORDER.length, GLES20.GL_UNSIGNED_SHORT, indexBuffer);
        GLES20.glDisableVertexAttribArray(positionHandle);
        GLES20.glUseProgram(0);
    }

    public SparseIntArray getExtraTextures() {
        return extraTextures;
    }

    protected String getVertexShader() {
        return ShaderSnippets.VERTEX_SHADER;
    }

    public void rebuildProgram() {
        buildProgram(true, layers);
    }

    public boolean isTextureLoaded() {
        return hasTexture;
    }

    protected void setTexture(final Bitmap bmp) {
        if (bmp != null) {
            setWidth(bmp.getWidth());
            setHeight(bmp.getHeight());
            setOutputWidth(bmp.getWidth());
            setOutputHeight(bmp.getHeight());
            // Width, height and output size all take the bitmap's dimensions; applyUniforms later
            // passes the output size to GlEffect layers.
            mainTextureId = GlUtils.loadTexture(bmp);
            hasTexture = true;
        }
    }


    protected void loadExtraTexture(FilterLayer layer) {
        // Units start at the layer's getFirstTextureUnit() and advance once per name, even when an
        // asset fails to decode. slot is the 1-based index passed to getCustomTextureId.
        int slot = 1;
        int textureUnit = layer.getFirstTextureUnit();

        for (String assetName : layer.getTextureNames()) {
            Bitmap bmp = null;
            if (assetName.equals("TEXTURE_CUSTOM_LOAD") && layer instanceof GlEffect) {
                // A custom slot asks the GlEffect for an existing texture; -1 stops loading and
                // leaves this layer's later names unloaded.
                int textureId = ((GlEffect) layer).getCustomTextureId(slot);
                if (textureId == -1)
                    return;
                extraTextures.put(textureUnit, textureId);
            } else {
                bmp = AssetBitmaps.loadAsset(assetName);
                if (bmp != null) {
                    // A failed upload recycles the bitmap and stops this layer's remaining names;
                    // a null decode only moves on to the next unit.
                    int textureId = GlUtils.loadTexture(bmp);
                    if (textureId != -1) {
                        extraTextures.put(textureUnit, textureId);
                    } else {
                        bmp.recycle();
                        return;
                    }
                    bmp.recycle();
                }
            }
            slot++;
            textureUnit++;
        }
    }

    public void setTextureLoaded(boolean hasTexture) {
        this.hasTexture = hasTexture;
    }

    public void buildProgram(boolean loadTextures, FilterLayer... layers) {
        this.layers = layers;
        // Texture
        if (loadTextures) {
            // When textures are reloaded, the previous extra textures are deleted from GL;
            // otherwise only the map is emptied and the GL texture objects are left as they are.
            deleteExtraTextures();
        } else {
            extraTextures.clear();
        }

        String fragmentShader;
        // Uniform & Function & Texture
        String functions = "";
        String uniforms = "";
        if (layers != null) {
            // Layer code is concatenated in array order, so for layers A then B the shader gets
            // A's functions followed by B's; null layers and null parts are skipped.
            for (FilterLayer layer : layers) {
                if (layer != null) {
                    if (layer.getFunctions() != null) {
                        functions += layer.getFunctions();
                    }
                    if (layer.getUniforms() != null) {
                        uniforms += layer.getUniforms();
                    }
                    if (loadTextures && layer.getTextureNames() != null) {
                        loadExtraTexture(layer);
                    }
                }
            }
        }
        fragmentShader = getFragmentShader();
        // Both tokens are replaced in the template the subclass supplies; when no layer
        // contributes, the empty string removes the token.
        fragmentShader = fragmentShader.replace(ShaderSnippets.TOKEN_FUNCTIONS, functions);
        fragmentShader = fragmentShader.replace(ShaderSnippets.TOKEN_UNIFORMS, uniforms);

        // Compile
        int linkStatus[] = new int[1];
        final int vertexShaderId = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, getVertexShader(), errorLog);
        final int fragmentShaderId = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader, errorLog);
        // A compile failure is recorded but linking still goes ahead, so the link log also lands
        // in errorLog.
        boolean hasException = (vertexShaderId == 0 || fragmentShaderId == 0);

        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);

        // Link
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != 1) {
            String info = GLES20.glGetProgramInfoLog(programId);
            Logger.debug("OpenGLOverlay", info);
            errorLog.append(" LinkStatus:").append(linkStatus[0]);
            errorLog.append(" LinkError:").append(info);
            // The program is deleted and programId becomes 0, which makes draw return early.
            GLES20.glDeleteProgram(programId);
            programId = 0;
            hasException = true;
            Logger.error("OpenGLOverlay", fragmentShader);
        }
        // GL keeps attached shaders alive until their program is deleted, so deleting them here
        // leaves the linked program usable.
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);
        // Errors go to the log and to ErrorReporter; nothing is thrown, so callers see a failure
        // through programId and errorLog.
        if (hasException) {
            Logger.error("OpenGLOverlay", "Set Operation Error");
            Logger.error("OpenGLOverlay", errorLog.toString());
            ErrorReporter.logMessage(errorLog.toString());
            ErrorReporter.report(new Exception("Set Operation Error"));
        }
    }

    public void setLayers(FilterLayer... layers) {
        buildProgram(true, layers);
    }

    protected void applyUniforms() {
        if (layers != null) {
            for (FilterLayer layer : layers) {
                // Each GlEffect sets its own uniforms on this program, given the output size.
                if (layer instanceof GlEffect) {
                    ((GlEffect) layer).applyEffect(programId, getOutputWidth(), getOutputHeight());
                }
            }
        }

        // texture
        if (extraTextures.size() > 0) {
            // Extra textures bind first and the main texture binds last on textureUnit, so if a
            // layer uses that same unit the main texture ends up bound there.
            for (int i = 0; i < extraTextures.size(); i++) {
                GLES20.glActiveTexture(extraTextures.keyAt(i) + GLES20.GL_TEXTURE0);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, extraTextures.valueAt(i));
            }
        }
        if (mainTextureId != -1) {
            GLES20.glActiveTexture(textureUnit + GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), textureUnit);
        }

        // Bind samplers inputImageTexture1..7 to texture units 1..7
        for (int i = 1; i <= 7; i++) {
            GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture" + i), i);
        }

        // Window placement, flips, the angle in radians and alpha come from the clip's fields; a
        // uniform the shader lacks gets location -1, which GL ignores.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "sX"), windowX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "sY"), windowY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "fW"), windowWidth);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "fH"), windowHeight);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), flipHorizontal);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), flipVertical);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "angle"), MathUtils.toRadians(angle));
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "alpha"), alpha);
    }
}
