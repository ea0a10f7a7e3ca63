/*
 * Plays a preview of the collage onto a SurfaceView. onCreate builds a FrameSampler from the
 * PreviewConfig the host activity supplies. Once the surface reports a size whose ratio matches
 * the configured aspect ratio within 0.01, the sampler runs on a new thread and hands each frame,
 * with its position, to drawFrame. drawFrame draws the frame stretched over the surface and posts
 * the progress to the UI thread. A one-time layout pass sizes the surface to the aspect ratio, and
 * losing the surface stops the sampler; onDestroy releases the sampler and the frame bitmap.
 */
package app.collage2;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.audio.AudioPlayer;
import draft.DraftData;
import layout.LayoutAdjuster;
import logging.Logger;
import app.media2.AudioTrackInfo;
import app.overlay3.OverlayControls;
import app.player2.FrameSampler;
import reporting.ErrorReporter;
import res.ColorRes;
import res.IdRes;
import app.video.LayoutRes;
import app.StringRes;

import com.android.jni.YuvImage;
import com.xcsz.core.video.view.progress.ProgressView;

import java.util.List;

import app.video.ThemeRes;

public class PreviewFragment extends Fragment implements SurfaceHolder.Callback {

   /**
    * Created in onCreate, then destroyed and nulled in onDestroy, which is why callers check it
    * for null.
    */
   private FrameSampler sampler;
   private SurfaceHolder surfaceHolder;
   private ProgressView progressBar;
   /**
    * The surface size captured when playback starts; every frame is drawn stretched to it.
    */
   private int surfaceWidth, surfaceHeight;
   private float aspectRatio;
   /**
    * Reused for every frame, and allocated from the first frame's size.
    */
   private Bitmap frameBitmap;
   /**
    * Guards against starting twice on the same surface; it is reset when a new surface is created.
    */
   private boolean playbackStarted;

   /**
    * Gives the sampler the surface size before starting its thread. If the sampler needs a preview
    * notice, a dialog shows its HTML message. Any exception is reported and shown as a short
    * centred toast.
    */
   private void startPlayback() {
      if (sampler == null) return;
      try {
         sampler.setAlignedSize(surfaceWidth, surfaceHeight);
         new Thread(sampler).start();

         if (sampler.needsPreview() && getContext() != null) {
            final com.google.android.material.dialog.MaterialAlertDialogBuilder dialogBuilder =
               new com.google.android.material.dialog.MaterialAlertDialogBuilder(requireContext(), ThemeRes.theme);

            dialogBuilder.setTitle(StringRes.preview_notice);
            dialogBuilder.setMessage(Html.fromHtml(sampler.getPreviewMessage()));

            dialogBuilder.setOnDismissListener(dialog -> onDialogCancelled(dialog));
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialog, which) -> onDialogConfirmed(dialog, which));
            // Closing the notice, by cancel or by OK, releases the sampler. Confirming also marks
            // the notice as shown.
            dialogBuilder.show();
         }
      } catch (Exception error) {
         error.printStackTrace();
         ErrorReporter.report(error);

         final Toast message =
            Toast.makeText(getContext(), "Error to play", Toast.LENGTH_SHORT);

         message.setGravity(Gravity.CENTER, 0, 0);
         message.show();
      }
   }

   private void onDialogCancelled(final DialogInterface dialog) {
      if (sampler != null) {
         sampler.endPreviewWait();
      }
   }

   private void onDialogConfirmed(final DialogInterface dialog, final int which) {
      if (sampler != null) {
         sampler.markPreviewShown();
      }
      dialog.dismiss();
   }

   /**
    * The position is a fraction; for example, 0.42 becomes 42 on the progress bar.
    */
   private void updateProgress(final float position) {
      progressBar.setProgress((int) (100f * position));
   }

   /**
    * Called from the sampler's thread, so progress goes through runOnUiThread while the frame is
    * drawn straight onto the surface canvas. lockCanvas can return null when no surface is
    * available, and then the frame is skipped. The bitmap is sized from the first frame only, so
    * later frames must keep that size.
    */
   private void drawFrame(final YuvImage frame, final float position) {
      getActivity().runOnUiThread(() -> updateProgress(position));

      final Canvas canvas = surfaceHolder.lockCanvas();

      if (frameBitmap == null) {
         frameBitmap = Bitmap.createBitmap(
            frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
      }

      if (canvas != null) {
         frame.fillBitmap(frameBitmap);
         canvas.drawBitmap(frameBitmap, null,
            new Rect(0, 0, surfaceWidth, surfaceHeight), null);
         surfaceHolder.unlockCanvasAndPost(canvas);
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      final FragmentActivity fragmentActivity = getActivity();
      final PreviewConfig config =
         ((PreviewConfigProvider) fragmentActivity).getPreviewConfig();

      aspectRatio = config.aspectRatio;
      sampler = new FrameSampler(fragmentActivity, config);
      sampler.setFrameListener((frame, position) -> drawFrame(frame, position));
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
      final View root = inflater.inflate(LayoutRes.fragment_preview, container, false);
      final SurfaceView surfaceView = root.findViewById(IdRes.preview_surface);

      // Registering as the surface callback is what starts playback, from surfaceChanged.
      surfaceView.getHolder().addCallback(this);
      surfaceHolder = surfaceView.getHolder();
      surfaceView.setZOrderMediaOverlay(true);
      progressBar = root.findViewById(IdRes.preview_progress);

      // Fit the surface to the aspect ratio once the root has been laid out.
      root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            final int width = root.getWidth();
            final int height = root.getHeight();

            Logger.debug("FragmentPreview", "onGlobalLayout() width:" + width + " height:" + height);
            // Fits the surface within the full width and 70% of the height.
            LayoutAdjuster.adjust(
               root, width, height * 0.7f,
               aspectRatio, surfaceView);
            // Removed after the first pass, so the fitting runs once per view.
            root.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            Logger.debug("FragmentPreview",
               "onGlobalLayout() adjusted width:" + surfaceView.getWidth()
               + " height:" + surfaceView.getHeight());
         }
      });
      return root;
   }

   @Override
   public void onDestroy() {
      Logger.debug("FragmentPreview", "onDestroy()");
      super.onDestroy();
      if (sampler != null) {
         sampler.destroy();
         sampler = null;
      }
      if (frameBitmap != null) {
         frameBitmap.recycle();
         frameBitmap = null;
      }
   }

   @Override
   public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
      Logger.debug("FragmentPreview", "surfaceChanged() width:" + width + " height:" + height);

      final Canvas canvas = surfaceHolder.lockCanvas();

      canvas.drawColor(getResources().getColor(ColorRes.preview_background));
      surfaceHolder.unlockCanvasAndPost(canvas);

      final float error = Math.abs(aspectRatio - (1f * width / height));

      if (error >= 0.01) {
         Logger.debug("FragmentPreview", "not perfect size, return.");
         return;
      }
      if (playbackStarted) return;
      playbackStarted = true;
      surfaceWidth = width;
      surfaceHeight = height;
      startPlayback();
   }

   @Override
   public void surfaceCreated(SurfaceHolder holder) {
      Logger.debug("FragmentPreview", "surfaceCreated()");
      playbackStarted = false;
   }

   @Override
   public void surfaceDestroyed(SurfaceHolder holder) {
      Logger.debug("FragmentPreview", "surfaceDestroyed()");
      if (sampler != null) {
         sampler.stop();
      }
   }

   /**
    * Inputs the host supplies for one preview. onCreate copies aspectRatio and passes the whole
    * object to FrameSampler.
    */
   public static class PreviewConfig {
      public AudioTrackInfo music;
      public List<OverlayControls> cells;
      public List<Object> playlist;
      public AudioPlayer audioPlayer;
      public DraftData draft;
      public float aspectRatio;
   }

   /**
    * Implemented by the host activity; onCreate casts the activity to it.
    */
   public static interface PreviewConfigProvider {
      public PreviewConfig getPreviewConfig();
   }
}
