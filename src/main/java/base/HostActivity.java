package base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: an AppCompatActivity that the screen helpers also reach as their host.
 */
public class HostActivity extends AppCompatActivity {

    /**
     * Called by a screen helper once it has built its views.
     */
    public void onHelperCreated() {
    }

    /**
     * Called by a screen helper once its content is laid out.
     */
    public void onContentReady() {
    }

    /**
     * Called by a screen helper after its surface drew the first frame.
     */
    public void onFirstRender() {
    }
}
