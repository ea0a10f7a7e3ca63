/*
 * Plays one overlay item's video at a time through an ExoPlayer and draws its frames with OpenGL.
 * The video goes to a Surface built on a SurfaceTexture; each new frame queues a texture update on
 * the GL view's thread and requests a render, and SurfaceRenderer draws it with the current item's
 * window, size, flip, rotation and alpha. Each overlay with a source gets a play button, and
 * clicking it toggles playback of that item. onCreate must run first and onSurfaceCreated before
 * any video is shown. current is shared by every method: it names the playing or loaded item and
 * is null after stopPlayback.
 */
package app.player2;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.Player;

import app.media2.AudioTrackInfo;
import app.overlay.Clip;
import app.overlay3.OverlayControls;
import app.sticker.model.StickerItem;
import app.collage3.CollageUtils;
import app.config.OverlayGlView;

import collage.overlay.ZoomPanOverlay;

import app.render.SurfaceRenderer;

import res.DrawableResources;

import app.collection.ViewMap;

import app.exo.AudioControl;
import app.exo.TrackSelector;

import app.gl.GlUtils;

import logging.Logger;

import util.UriPathResolver;

import app.view.OverlayView;

import reporting.ErrorReporter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OverlayPlayer implements ZoomPanOverlay.ZoomListener {

    private final Context context;
    /**
     * Passed to GlUtils.createTexture when the video texture is made.
     */
    private final StringBuilder glLog;
    private OverlayView glView;

    // ExoPlayer components
    private ExoPlayer player;
    private TrackSelector trackSelector;

    private SurfaceTexture surfaceTexture;
    /**
     * Created in onSurfaceCreated, so applyOverlaySettings, queueApplyParams and onItemRendered do
     * nothing or fail before then.
     */
    private SurfaceRenderer renderer;

    /**
     * Maps each overlay to its play button; filled by attachOverlays and read by the click
     * listener, updateButtonBackgrounds and drawOverlays.
     */
    private ViewMap<OverlayControls, View> buttons;

    private PlaybackListener listener;

    /**
     * Set from the last button's icon in attachOverlays and reused by drawOverlays to lay out
     * every button.
     */
    private int buttonWidth;
    private int buttonHeight;

    /**
     * May hold an OverlayControls, an AudioTrackInfo or a List of both, as onFrameAvailable and
     * updateVolume test each type.
     */
    private Object current;
    /**
     * Wraps surfaceTexture; startPlayback gives it to the player only when the video should be
     * shown.
     */
    private Surface surface;
    private AudioControl audioController;
    // Skips rendering of the next frame after switching to another item
    private boolean ignoreNextFrame;

    public interface PlaybackListener {
        void onPositionChanged(Object item, long currentPositionMs);
        void onPlayingChanged(Object item, boolean isPlaying);
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OverlayControls item = null;
            // Finds the clicked item by comparing views by identity. If no button matches, item
            // stays null and play is called with null.
            for (Map.Entry<OverlayControls, View> entry: buttons.entrySet()) {
                if (entry.getValue() == view) {
                    item = entry.getKey();
                    break;
                }
            }
            // A click on the button of the item already set to play stops it; any other click
            // starts that button's item.
            if (current == item && player.getPlayWhenReady()) {
                stopPlayback();
            } else {
                play(item, true);
            }
        }
    };

    public OverlayPlayer(Context context) {
        this.context = context;
        this.glLog = new StringBuilder();

    }

    private void updateButtonBackgrounds(boolean isPlaying) {
        // Every button is reset to the idle icon first, so at most one, the current item's, shows
        // the active icon.
        for (View view : buttons.values()) {
            view.setBackground(context.getResources().getDrawable(DrawableResources.play_idle));
        }
        if (current != null && isPlaying) {
            View v = buttons.get(current);
            if (v != null) {
                v.setBackground(context.getResources().getDrawable(DrawableResources.play_active));
            }
        }
    }

    private void applyOverlaySettings() {
        if (current == null) {
            return;
        }

        if (renderer != null) {
            if (current instanceof OverlayControls) {
                // Copies the clip's sample window, view and drawn sizes, flips, rotation and alpha
                // into the renderer; queueApplyParams runs this on the GL thread.
                Clip clip = (Clip) current;
                renderer.setSampleX(clip.getWindowX());
                renderer.setSampleY(clip.getWindowY());
                renderer.setSampleWidth(clip.getWindowWidth());
                renderer.setSampleHeight(clip.getWindowHeight());
                renderer.setViewWidth(clip.getViewWidth());
                renderer.setViewHeight(clip.getViewHeight());
                renderer.setDrawnWidth(clip.getDrawnWidth());
                renderer.setDrawnHeight(clip.getDrawnHeight());
                renderer.setFlipH(clip.getFlipH());
                renderer.setFlipV(clip.getFlipV());
                renderer.setAngle(clip.getRotationDegrees());
                renderer.setAlpha(clip.getAlpha());
            }
        }
    }

    private void playItem(OverlayControls item, boolean setCurrent) {

        // current is replaced before the checks below, so a null item, no player or no video URI
        // still leaves the new item as current without loading anything.
        current = item;

        if (item == null) {
            return;
        }
        ZoomPanOverlay overlay = (ZoomPanOverlay) item;
        // Registers for zoom changes, which queue new renderer settings; stopPlayback removes the
        // listener again.
        overlay.setListener(this);
        Uri videoUri = item.getVideoUri();
        int offsetMs = item.getStartTime();
        float volume = item.getScale();

        if (player == null || videoUri == null) {
            return;
        }

        applyOverlaySettings();

        startPlayback(
                videoUri,
                volume,
                offsetMs,
                setCurrent
        );
    }

    private void startPlayback(Uri videoUri, float volume, int offsetMs, boolean setCurrent) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, ""));

        // The URI is resolved before the media item is built, so the player reads the resolved
        // location.
        videoUri = UriPathResolver.resolve(videoUri);

        MediaItem mediaItem = new MediaItem.Builder()
                .setUri(videoUri)
                .build();


        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem);

        // Render video to the surface only when requested
        if (setCurrent) {
            // When not shown, the video track is disabled and the surface detached, so only the
            // audio plays.
            trackSelector.setVideoDisabled(false);
            player.setVideoSurface(surface);
        } else {
            trackSelector.setVideoDisabled(true);
            player.setVideoSurface(null);
        }
        boolean seeking = offsetMs != 0;
        if (seeking) {
            // Seeks only for a nonzero start offset; whether seeking happened is also passed,
            // negated, to setMediaSource.
            player.seekTo(0, offsetMs);
        }
        audioController.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF);
        audioController.setVolume(volume);
        // The boolean is ExoPlayer's resetPosition: true when there was no seek, so the player
        // starts from the default position; false keeps the start offset set by seekTo above.
        player.setMediaSource(source, !seeking);
        player.prepare();
    }

    private static void updateTexture(SurfaceTexture surfaceTexture) {
        try {
            // updateTexImage latches the newest video frame into the GL texture; onFrameAvailable
            // queues this call on the GL view's thread.
            surfaceTexture.updateTexImage();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Signal render on video frame available
        if (glView != null && surfaceTexture != null) {
            ((OverlayGlView) glView).queueEvent(() -> updateTexture(surfaceTexture));
            glView.requestRender();
        }
        // Stop once the position passes the end of the current item
        if (current != null && player != null) {
            long currentPositionMs = player.getCurrentPosition();
            if (current instanceof  AudioTrackInfo) {
                // AudioTrackInfo ends are in microseconds and the player position in milliseconds,
                // so 12,500,000 µs becomes 12,500 ms; playback stops once the position passes it.
                if (currentPositionMs > ((AudioTrackInfo) current).endTimeUs / 1_000) {
                    stopPlayback();
                }
            } else
            if (current instanceof OverlayControls) {
                // Overlay end times are compared directly with the player position in
                // milliseconds.
                if (currentPositionMs > ((OverlayControls) current).getEndTime()) {
                    stopPlayback();
                }
            }
        }
        if (listener != null && isPlaying()) {
            // Runs after the end check, so once stopPlayback has cleared current and stopped the
            // player, no position is reported for that frame.
            listener.onPositionChanged(current, player.getCurrentPosition());
        }
    }

    public void updateVolume() {
        if (current != null && player != null) {
            // With a list as current, one volume is added per ready overlay (0 when muted,
            // otherwise its scale), and the video audio, when it has sound and is not cancelled,
            // is added last. Example: one muted item, one at 0.5 and video audio at 1.0 give
            // [0.0, 0.5, 1.0].
            // Overlays that are not ready add nothing, so the list length can differ from the item
            // count.
            if (current instanceof List) {
                List items = (List) current;
                AudioTrackInfo videoAudio = null;
                List<Float> volume = new ArrayList<>();
                for (Object item : items) {
                    if (item instanceof OverlayControls) {
                        if (((OverlayControls) item).isReady()) {
                            volume.add(((OverlayControls) item).isMuted() ? 0.0F : ((OverlayControls) item).getScale());
                        }
                    } else
                    if (item instanceof AudioTrackInfo) {
                        videoAudio = (AudioTrackInfo) item;
                    }
                }
                if (videoAudio != null && videoAudio.hasAudio && !videoAudio.cancelled) {
                    volume.add(videoAudio.volume);
                }
                try {
                    audioController.setVolumes(volume, true, 1.0F);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
            if (current instanceof AudioTrackInfo) {
                // A single track or overlay sets one volume: the track's volume field or the
                // overlay's scale.
                audioController.setVolume(((AudioTrackInfo) current).volume);
            } else
            if (current instanceof OverlayControls) {
                audioController.setVolume(((OverlayControls) current).getScale());
            }

        }
    }

    @Override
    public void onZoomChanged() {
        // Called by the ZoomPanOverlay registered in playItem; the new zoom reaches the renderer
        // through the GL thread.
        queueApplyParams();
    }

    public void onItemRendered(ZoomPanOverlay item) {
        // Render callbacks for any item other than current are ignored.
        if (item == current) {
            // After play or seek switches items, the first render callback only clears the flag,
            // so the texture matrix is read from the next frame on.
            if (!ignoreNextFrame) {
                // Fills the renderer's texture matrix from the latest frame before refreshing it.
                surfaceTexture.getTransformMatrix(renderer.getTextureMatrix());
                renderer.refresh();
            } else {
                ignoreNextFrame = false;
            }
        }

    }

    public Object getCurrent() {
        return current;
    }

    /**
     * Must run before play, seek or attachOverlays, which use the map, track selector, audio
     * control and player created here.
     */
    public void onCreate() {
        Logger.debug("PlayerManager", "onCreate: ");
        buttons = new ViewMap<>();

        trackSelector = new TrackSelector();
        audioController = new AudioControl(context);
        // audioController is passed as the renderers factory, and startPlayback later sets its
        // extension mode and volume.
        player = new ExoPlayer.Builder(context, audioController)
                .setTrackSelector(trackSelector)
                .build();

        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                error.printStackTrace();
                Toast toast = Toast.makeText(context, "Error to play audio/video.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                Logger.debug("PlayerManager", "onPlayerStateChanged() state:" + playbackState);
                // When playback reaches the end, stopPlayback clears current and resets the
                // buttons.
                if (playbackState == Player.STATE_ENDED) {
                    stopPlayback();
                }
            }
        });
    }

    public void onDestroy() {
        Logger.debug("PlayerManager", "onDestroy: ");

        if (player != null) {
            // The surface is detached before the player is released, and both are released below,
            // after the player.
            player.setVideoSurface(null);
            player.release();
            player = null;
        }
        // The video's surface and its texture's consumer go with the player.
        if (surface != null) {
            surface.release();
        }
        if (surfaceTexture != null) {
            surfaceTexture.release();
        }
    }

    public void onStop() {
        Logger.debug("PlayerManager", "onStop: ");
        stopPlayback();
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void drawOverlays(int seekDurationPx) {
        // Each overlay with a button is laid out from the view's size, the seek width in pixels,
        // the button size and its index.
        StickerItem model = this.glView.getLayout();
        List<OverlayControls> items = glView.getOverlays();
        for (int i = 0; i < items.size();i++) {

            OverlayControls item = items.get(i);
            View button = buttons.get(item);

            CollageUtils.layoutView(button, item, model, glView.getWidth(), glView.getHeight(), seekDurationPx, buttonWidth, buttonHeight, i);

        }
    }

    public void onSurfaceCreated(OverlayView glView) {
        Logger.debug("PlayerManager", "onSurfaceCreated()");
        this.glView = glView;

        // Load texture
        int videoTextureId = GlUtils.createTexture(glLog);
        // The SurfaceTexture wraps the new GL texture, and its frame callback drives
        // onFrameAvailable.
        surfaceTexture = new SurfaceTexture(videoTextureId);
        surfaceTexture.setOnFrameAvailableListener(this::onFrameAvailable);

        // Setup renderer
        renderer = new SurfaceRenderer();
        renderer.init();

        surface = new Surface(surfaceTexture);
    }

    public void play(OverlayControls item, boolean setCurrent) {
        // Replaying the current item only resumes it, and listeners are notified only if isPlaying() was
        // false.
        if (current == item) {
            // An already current item is not reloaded; playback resumes, and onPlayingChanged
            // fires only if the player was not already playing.
            updateButtonBackgrounds(true);
            if (!player.isPlaying()) {
                player.setPlayWhenReady(true);
                if (listener != null) {
                    listener.onPlayingChanged(current, true);
                }
            }
            return;
        }

        // Play the item
        if (current != null) {
            stopPlayback();
            // Set after stopPlayback, which leaves it unchanged, so onItemRendered skips the
            // matrix for the first render of the new item.
            ignoreNextFrame = true;
        }
        try {
            // A failure while loading or starting is logged and reported, so the exception does
            // not reach the caller.
            playItem(item, setCurrent);
            updateButtonBackgrounds(true);
            player.setPlayWhenReady(true);
            if (listener != null) {
                listener.onPlayingChanged(item, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.report(e);
        }
    }

    public void seek(OverlayControls item, int positionMs) {
        Logger.debug("PlayerManager","seek():" + positionMs);

        // With nothing current, the item is loaded paused. positionMs is applied only in the last
        // branch, when the item is already current.
        if (current == null) {
            playItem(item, true);
            current = item;
            player.setPlayWhenReady(false);
            updateButtonBackgrounds(false);
        } else
        if (item != current) {

            stopPlayback();
            // Switching items stops the old one and loads the new one; since setPlayWhenReady is
            // not called here, the player's earlier play flag is kept.
            ignoreNextFrame = true;
            playItem(item, true);

        } else {
            player.seekTo(positionMs);
            if (player.isPlaying()) {
                // Seeking while playing also stops playback, and stopPlayback then clears current.
                stopPlayback();
            }
        }


    }


    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }


    public void attachOverlays(ViewGroup parent, int seekDurationPx) {

        // Does nothing until onSurfaceCreated has stored the GL view and it has a list of
        // overlays.
        if (glView == null) {
            return;
        }

        if (glView.getOverlays() == null) {
            return;
        }

        List<OverlayControls> items = glView.getOverlays();

        // Buttons already in the map are removed from the parent before new ones are made; put
        // replaces the entry for an item that is added again.
        for (Map.Entry<OverlayControls, View> entry : buttons.entrySet()) {
            parent.removeView(entry.getValue());
        }

        for (int i = 0; i < items.size(); i++) {

            OverlayControls item = items.get(i);

            // Only items with a source get a play button.
            if (item.hasSource()) {
                ImageButton playButton = new ImageButton(context);
                playButton.setOnClickListener(clickListener);
                Drawable icon = current == item ? context.getResources().getDrawable(DrawableResources.play_active)
                        : context.getResources().getDrawable(DrawableResources.play_idle);
                // Buttons are 1.5 times the icon size, truncated: a 45 px icon gives 67 px.
                buttonWidth = (int) (icon.getIntrinsicWidth() * 1.5);
                buttonHeight = (int) (icon.getIntrinsicHeight() * 1.5);

                playButton.setBackground(icon);
                // Layout params exist only after addView, which is why the size is set after
                // adding the button.
                parent.addView(playButton);
                ViewGroup.LayoutParams layoutParams = playButton.getLayoutParams();
                layoutParams.width = buttonWidth;
                layoutParams.height = buttonHeight;

                buttons.put(item, playButton);
            }
        }

        // Lays out the new buttons with the size just computed.
        drawOverlays(seekDurationPx);
    }

    public void stopPlayback() {
        Logger.debug("PlayerManager", "stop()");
        if (player != null) {

            if (player.isPlaying()) {
                // player.stop is called only while playing, but listeners are told of the stop and
                // current is cleared either way.
                player.stop();
            }
            if (listener != null) {
                listener.onPlayingChanged(current, false);
            }
            if (current != null &&
                    current instanceof ZoomPanOverlay) {
                ((ZoomPanOverlay) current).setListener(null);
            }

            // Cleared before the buttons are updated, so all of them show the idle icon.
            current = null;
            updateButtonBackgrounds(false);

        }
    }



    public void queueApplyParams() {
        // Requires a player, a current item and a renderer; the settings are then applied on the
        // GL view's thread.
        if (player == null || current == null) {
            return;
        }
        if (renderer == null) {
            return;
        }

        ((OverlayGlView) glView).queueEvent(() -> applyOverlaySettings());
    }
}
