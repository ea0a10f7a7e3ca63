/*
 * Builds one textured quad per refresh from the external texture. init compiles and links the
 * program and fills the vertex buffer, the setters store each cell's values in fields, and refresh
 * uploads them all as uniforms and draws. getTextureMatrix hands out the live array, not a copy,
 * so whatever is written into it is used at the next refresh. init must run on the GL thread
 * before refresh draws anything.
 */
package app.render;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.gl.GlUtils;

/**
 * Draws the playing video's external texture into the current viewport, in place of a cell's still.
 * The setters take the cell's values from its Clip: sampling window, view and drawn sizes, flips,
 * turn in degrees, alpha.
 */
public class SurfaceRenderer {
    /**
     * Maps the quad's corners from -1..1 to 0..1 before the texture matrix, so corner (-1,-1)
     * samples texture coordinate (0,0) while the matrix is identity.
     */
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 vPosition;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + " gl_Position = uMVPMatrix * vPosition;\n"
            + " textureCoordinate = (uTexMatrix * vec4((vPosition.xy + 1.0) / 2.0, 0.0, 1.0)).xy;\n"
            + "}\n";
    /**
     * Flips by mixing with a 0 or 1 factor, then samples only the window: with sX 0.125 and fW
     * 0.75, s running from 0 to 1 reads 0.125 to 0.875. The uniform alpha replaces the texture's
     * own.
     */
    private static final String FRAGMENT_SHADER = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "uniform float sX, sY, fW, fH, flipH, flipV, alpha;\n"
            + "void main() {\n"
            + " float s = mix(textureCoordinate.s, 1.0 - textureCoordinate.s, flipH);\n"
            + " float t = mix(textureCoordinate.t, 1.0 - textureCoordinate.t, flipV);\n"
            + " gl_FragColor = vec4(texture2D(inputImageTexture, vec2(sX + s * fW, sY + t * fH)).rgb, alpha);\n"
            + "}\n";
    /**
     * Corners in triangle-fan order, two floats each, filling the whole viewport before scaling.
     */
    private static final float[] QUAD = {-1, 1, -1, -1, 1, -1, 1, 1};

    private final float[] textureMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final StringBuilder log = new StringBuilder();
    private FloatBuffer quad;
    private int programId;
    private float sampleX, sampleY, sampleWidth = 1, sampleHeight = 1;
    private float viewWidth, viewHeight, drawnWidth, drawnHeight;
    private float flipH, flipV, angle, alpha = 1;

    public SurfaceRenderer() {
        // Identity until a transform is written, so coordinates pass through unchanged.
        Matrix.setIdentityM(textureMatrix, 0);
    }

    /** Builds the program; runs on the GL thread. */
    public void init() {
        // GL reads vertex data from a direct buffer in native byte order; 4 bytes per float, and
        // position(0) makes the draw start at the first corner.
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        int vertex = GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER, log);
        int fragment = GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER, log);
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, vertex);
        GLES20.glAttachShader(programId, fragment);
        GLES20.glLinkProgram(programId);
    }

    /** The SurfaceTexture writes its transform here. */
    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    /** Draws the latest video frame. */
    public void refresh() {
        // Nothing is drawn before init has built the program and buffer.
        if (programId == 0 || quad == null) {
            return;
        }
        // The matrix is rotation times scale, so the quad is scaled first and then turned by angle
        // degrees about the viewport's centre.
        Matrix.setIdentityM(mvpMatrix, 0);
        Matrix.rotateM(mvpMatrix, 0, angle, 0, 0, 1);
        // With any size still 0 the quad stays full; a picture drawn 100 wide in a 200-wide view
        // gives 0.5, and min caps a larger picture at 1.
        if (viewWidth > 0 && viewHeight > 0 && drawnWidth > 0 && drawnHeight > 0) {
            // A picture drawn smaller than its view covers only its share of it.
            Matrix.scaleM(mvpMatrix, 0, Math.min(1, drawnWidth / viewWidth), Math.min(1, drawnHeight / viewHeight), 1);
        }
        GLES20.glUseProgram(programId);
        // Locations are looked up on every call, by the names used in the shader sources above.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uMVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programId, "uTexMatrix"), 1, false, textureMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "sX"), sampleX);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "sY"), sampleY);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "fW"), sampleWidth);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "fH"), sampleHeight);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipH"), flipH);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "flipV"), flipV);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(programId, "alpha"), alpha);
        // The sampler reads texture unit 0, so the external texture must be bound there when
        // refresh runs.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), 0);
        int position = GLES20.glGetAttribLocation(programId, "vPosition");
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex with a stride of 8 bytes, matching QUAD's layout.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, quad);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        // Leaves no external texture or program bound for later drawing on the same context.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    public void setSampleX(float value) {
        sampleX = value;
    }

    public void setSampleY(float value) {
        sampleY = value;
    }

    public void setSampleWidth(float value) {
        sampleWidth = value;
    }

    public void setSampleHeight(float value) {
        sampleHeight = value;
    }

    public void setViewWidth(float value) {
        viewWidth = value;
    }

    public void setViewHeight(float value) {
        viewHeight = value;
    }

    public void setDrawnWidth(float value) {
        drawnWidth = value;
    }

    public void setDrawnHeight(float value) {
        drawnHeight = value;
    }

    /**
     * 0 or 1 from the cell's flip; a value in between would sample between the two mirrored
     * coordinates.
     */
    public void setFlipH(float value) {
        flipH = value;
    }

    public void setFlipV(float value) {
        flipV = value;
    }

    /**
     * Degrees, as Matrix.rotateM takes them.
     */
    public void setAngle(float value) {
        angle = value;
    }

    public void setAlpha(float value) {
        alpha = value;
    }
}
