/*
 * Full-screen, blended overlay whose fragment shader uses either the nearest or the linear
 * sampling snippet, chosen from the saved sampling mode each time the program is built.
 */
package app.overlay;

import shader.ShaderSnippets;

import app.prefs.Preferences;

public class FilterOverlay extends OpenGLOverlay {

    public FilterOverlay() {
        fillScreen = true;
        mirrored = false;
        blendEnabled = true;
        reversed = false;
    }

    @Override
    protected String getFragmentShader() {
        String fs = ShaderSnippets.FILTER_TEMPLATE;
        // Mode 0 selects nearest sampling; any other value gives linear.
        if (Preferences.getInstance().getSamplingMode() == 0) {
            fs = fs.replace(ShaderSnippets.TOKEN_SAMPLER, ShaderSnippets.NEAREST_SAMPLING);
        } else {
            fs = fs.replace(ShaderSnippets.TOKEN_SAMPLER, ShaderSnippets.LINEAR_SAMPLING);
        }
        return fs;
    }
}
