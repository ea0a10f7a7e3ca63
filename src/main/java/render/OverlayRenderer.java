/*
 * Compiles and links a pass-through shader pair once, then draws the texture from setInputTexture
 * as a full-viewport triangle strip. init must run with a current GL context before any draw, and
 * the texture may change between draws.
 */
package render;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import app.gl.GlUtils;

/**
 * Draws a 2D texture over the whole viewport: the camera views' last step, from their filtered
 * picture to the screen. GL calls, on the GL thread.
 */
public class OverlayRenderer {
    /**
     * Maps the quad's -1..1 corners to 0..1 texture coordinates, so the corner (-1, 1) samples (0,
     * 1) and rows follow GL's bottom-left origin.
     */
    private static final String VERTEX_SHADER = "attribute vec2 position;\n"
            + "varying vec2 coordinate;\n"
            + "void main() {\n"
            + " coordinate = position * 0.5 + 0.5;\n"
            + " gl_Position = vec4(position, 0.0, 1.0);\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "varying vec2 coordinate;\n"
            + "void main() {\n"
            + " gl_FragColor = texture2D(inputImageTexture, coordinate);\n"
            + "}\n";
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};

    /**
     * GL needs a direct buffer in native byte order; four bytes per float, so 8 floats take 32
     * bytes.
     */
    private final FloatBuffer vertices = ByteBuffer.allocateDirect(QUAD.length * 4)
            .order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
    private final StringBuilder log = new StringBuilder();
    private int programId;
    private int inputTexture;

    public void init() {
        programId = GLES20.glCreateProgram();
        GLES20.glAttachShader(programId, GlUtils.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER, log));
        GLES20.glAttachShader(programId, GlUtils.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER, log));
        GLES20.glLinkProgram(programId);
    }

    public void setInputTexture(int textureId) {
        inputTexture = textureId;
    }

    public void draw() {
        GLES20.glUseProgram(programId);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programId, "inputImageTexture"), 0);
        int position = GLES20.glGetAttribLocation(programId, "position");
        // put left the position at the end, and glVertexAttribPointer reads from the buffer's
        // current position, so it is rewound before each draw.
        vertices.position(0);
        GLES20.glEnableVertexAttribArray(position);
        // Two floats per vertex, giving a stride of 8 bytes (2 × 4).
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, vertices);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glUseProgram(0);
    }
}
