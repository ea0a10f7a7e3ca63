/*
 * Final activity that adds nothing of its own to VideoUiActivity.
 */
package com.gardatro.acapellaeditor;

import app.video.VideoUiActivity;

public final class CollageVideoActivity extends VideoUiActivity {}
