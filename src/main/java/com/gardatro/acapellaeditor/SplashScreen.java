/*
 * Final activity that adds nothing of its own to PermissionActivity.
 */
package com.gardatro.acapellaeditor;

import app.core.PermissionActivity;

public final class SplashScreen extends PermissionActivity {}
