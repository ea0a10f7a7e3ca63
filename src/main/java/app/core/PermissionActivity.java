package app.core;

import android.content.Intent;
import android.os.Bundle;

import com.gardatro.acapellaeditor.HomeActivity;

import base.HostActivity;
import permission.PermissionHelper;

/**
 * The launch step: asks for the permissions the editor needs, then opens Home either way
 * (Home checks again before it opens the editor).
 */
public class PermissionActivity extends HostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (PermissionHelper.hasPermissions(this)) {
            openHome();
        } else {
            PermissionHelper.requestPermissions(this, false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        openHome();
    }

    private void openHome() {
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
