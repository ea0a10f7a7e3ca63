/*
 * Final activity that adds nothing of its own to PlayerActivity.
 */
package com.gardatro.acapellaeditor;

import app.video.PlayerActivity;

public final class CaptureActivity extends PlayerActivity {}
