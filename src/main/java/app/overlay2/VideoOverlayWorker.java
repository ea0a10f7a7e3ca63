/*
 * Decodes a video clip on a producer thread and hands its frames one at a time to the render
 * thread through a single slot guarded by this object's monitor. onPrepare opens the grabber and
 * works out the total rotation and the rotated image size. prepare passes the grabber a crop rect,
 * which scaleImageRect maps into unrotated coordinates when the video is rotated. onStart reads
 * frames and putFrame stores each one with a clip-relative timestamp, while renderFrame and
 * takeFrame consume and composite them. At the end of the clip, onFinish puts an end marker in the
 * slot, and from then on renderFrame keeps redrawing the last frame.
 */
package app.overlay2;

import android.graphics.Rect;

import com.android.jni.FrameYuvGrabber;
import com.android.jni.MediaKind;
import com.android.jni.YuvImage;

import app.render.PartRenderer;

import cache.FrameCache;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import model.AudioClip;

import logging.Logger;

import reporting.ErrorReporter;

public class VideoOverlayWorker extends PartRenderer {
  /**
   * Only mode 2 lets the clip restart from startMs when it runs out.
   */
  private final int mode;

  private final boolean loopable;

  // slots[0]: pending frame, or -1 once the stream has ended; slots[1]: its timestamp
  private final Object[] slots = new Object[2];

  /**
   * Clip window in milliseconds; it is multiplied by 1000 wherever it is compared with grabber
   * positions in microseconds.
   */
  private final long startMs;

  private final long endMs;

  private volatile FrameYuvGrabber grabber;

  /**
   * Video rotation plus clipRotation, normalized to 0..359 by onPrepare.
   */
  private int rotation;

  /**
   * Timestamp of lastImage in microseconds, measured from the clip start and including the loop
   * offset.
   */
  private long lastFrameTime;

  private YuvImage lastImage;

  private volatile boolean loopStopped;

  /**
   * Counts zero-size frames from the grabber, which are skipped; only the first is logged.
   */
  private int invalidFrameCount;

  /**
   * Volatile because renderFrame reads it outside the lock once the stream has ended.
   */
  private volatile boolean endReached;

  private Rect rotatedRect;

  public VideoOverlayWorker(int index
      , CountDownLatch latch
      , FrameCache frameCache
      , AudioClip audioClip
      , int mode, int videoWidth, int videoHeight
      , float borderRadius) {
    super(index, latch, frameCache, audioClip, videoWidth, videoHeight, borderRadius);
    this.mode = mode;
    loopable = audioClip.isLoop();
    startMs = audioClip.getStartMs();
    endMs = audioClip.getEndMs();
  }

  /**
   * Must be called while holding this object's monitor. It blocks until the producer fills the
   * slot, then composites the frame before clearing the slot. The slot frame is the shared
   * yuvBuffer, so clearing it earlier would let putFrame overwrite it mid-composite. An end marker
   * composites the previous frame again and sets endReached.
   */
  private void takeFrame(YuvImage nextImage) throws InterruptedException {
    while (slots[0] == null) {
      wait();
    }

    if (slots[0] instanceof YuvImage) {
      lastImage = (YuvImage) slots[0];
      lastFrameTime = (Long) slots[1];
      composite(lastImage, nextImage);
    } else {
      composite(lastImage, nextImage);
      endReached = true;
    }

    slots[0] = null;
    notify();
  }

  @Override
  public void renderFrame(long timeUs, YuvImage yuvImage) throws InterruptedException {
    if (ready) {
      if (endReached) {
        if (blurEnabled || visible) {
          if (lastImage != null) {
            composite(lastImage, yuvImage);
          }

        }
      } else {
        synchronized (this) {
          // The render time is still before the latest decoded frame, so the previous frame is
          // reused and nothing is consumed.
          if (lastImage != null && timeUs < lastFrameTime) {
            if (blurEnabled || visible) {
              composite(lastImage, yuvImage);
            }

          } else {
            int count = 0;

            // Catches up by taking frames while the render time is more than 100,000 µs ahead, at
            // most 11 takes per call. For example, timeUs 500,000 with lastFrameTime 300,000 takes
            // another frame.
            do {
              takeFrame(yuvImage);
            } while (!endReached && timeUs - lastFrameTime > 100000L && count++ < 10);

          }
        }
      }
    }
  }

  @Override
  protected void onPrepare() throws FileNotFoundException {
    log.append(" isPip:").append(blurEnabled)
        .append(" startMs:").append(startMs)
        .append(" endMs:").append(endMs);
    grabber = new FrameYuvGrabber();
    log.append(" start()");
    Logger.debug(tag, "start()");
    // Throws on a file the grabber cannot open, which ends preparation.
    grabber.open(uri, MediaKind.VIDEO);
    log.append(" started");
    double frameRate = grabber.getFrameRate();
    // A zero or NaN rate falls back to 30 fps.
    if (frameRate == 0.0 || Double.isNaN(frameRate)) {
      log.append(" invalidFrameRate");
      frameRate = 30.0;
    }

    int videoRotation = (int) grabber.getRotation();
    Logger.debug(tag, "videoRotation:" + videoRotation + " rotation:" + clipRotation + " frameRate:" + frameRate);
    // Adds clipRotation and normalizes to 0..359; 270 + 180 = 450 gives 90, -90 gives 270.
    rotation = videoRotation + clipRotation;
    if (rotation < 0) {
      rotation += 360;
    }

    rotation %= 360;
    // For 90 and 270 the output is turned sideways, so width and height swap.
    if ((rotation % 180) == 0) {
      imgWidth = grabber.getVideoWidth();
      imgHeight = grabber.getVideoHeight();
    } else {
      imgWidth = grabber.getVideoHeight();
      imgHeight = grabber.getVideoWidth();
    }

    String info = grabber.toString();
    Logger.debug(tag, info);
    log.append(info);
    if (imgHeight == 0.0F || (imgWidth == 0.0F)) {
      throw new RuntimeException("Invalid video.");
    }

  }

  @Override
  protected void onStart() throws InterruptedException {
    if (ready) {
      grabber.seek(this.startMs * 1000L);
      long offset = 0L;

      do {
        int count = 0;

        do {
          if (Thread.currentThread().isInterrupted()) {
            throw new InterruptedException();
          }

          YuvImage nextImage = grabber.nextYuvImage();
          long t = grabber.getPosition();
          if (t != -1L) {
            // Frames before the start position are skipped
            if (startMs != 0L && t < startMs * 1000L) {
              continue;
            }
            // A position past endMs, or −1 for no position, ends the pass the same way as no
            // frame.
            if (t > endMs * 1000L) {
              nextImage = null;
            }
          } else {
            nextImage = null;
          }

          if (nextImage == null) {
            if (mode == 2) {
              // Restarts only if this pass produced at least one frame, so an empty clip ends
              // instead of restarting endlessly. If the restart throws, the code falls through to
              // onFinish.
              if (!loopStopped && count != 0 && loopable) {
                // Each restart adds one clip duration, so timestamps keep rising across passes.
                offset += 1000L * (endMs - startMs);

                try {
                  Logger.debug(tag, "restart()");
                  grabber.restart(startMs * 1000L);
                  break;
                } catch (Throwable e) {
                  e.printStackTrace();
                  ErrorReporter.report(e);
                }
              }
            }

            onFinish();
            return;
          }
          ++count;
          if (nextImage.getWidth() == 0 || nextImage.getHeight() == 0) {
            ++invalidFrameCount;
            if (invalidFrameCount == 1) {
              log.append(" inputImageInvalid");
            }
          } else {

            // Example: startMs 2000, endMs 5000, second pass, position 2,500,000 µs gives
            // 2,500,000 − 2,000,000 + 3,000,000 = 3,500,000.
            putFrame(nextImage, t - startMs * 1000L + offset);
          }
        } while (true);

      } while (true);
    }

  }

  /**
   * Read by the producer when a pass ends; after this call the next end stops the clip instead of
   * restarting it.
   */
  void stopLooping() {
    loopStopped = true;
  }

  /**
   * Blocks until the consumer has emptied the slot, then copies the frame into the shared
   * yuvBuffer before publishing it. With blurEnabled, the frame is copied at destRect instead.
   */
  private void putFrame(YuvImage image, long videoTime) throws InterruptedException {
    if (image != null) {
      synchronized (this) {
        while (slots[0] != null) {
          wait();
        }

        if (blurEnabled) {
          YuvImage.copyAllAt(image,
              yuvBuffer, destRect);
          image = yuvBuffer;
        } else {
          YuvImage.copyAll(image, yuvBuffer);
          image = yuvBuffer;
        }

        slots[0] = image;
        slots[1] = videoTime;
        notify();
      }
    } else {
      this.onFinish();
    }

  }

  protected void scaleImageRect() {
    // The crop rect from super is in rotated coordinates. The code maps it back into the source
    // orientation and swaps width and height for 90 and 270.
    super.scaleImageRect();
    if (rotation != 0) {
      int rsX = scaledRect.left;
      int rsY = scaledRect.top;
      int rsWidth = scaledRect.width();
      int rsHeight = scaledRect.height();
      int width;
      int height;
      if (rotation % 180 == 0) {
        width = rsWidth;
        height = rsHeight;
      } else {
        height = rsWidth;
        width = rsHeight;
      }

      // Map the crop rect into the coordinates of the unrotated video
      switch (rotation) {
        case 90: {
          int x = rsY;
          rsY = (int) (imgWidth - rsWidth - rsX);
          rsX = x;
          break;
        }
        case 180:
          // Example: imgWidth 1920, rect x 100, width 800 gives rsX 1920 − 800 − 100 = 1020.
          rsX = (int) (imgWidth - rsWidth - rsX);
          rsY = (int) (imgHeight - rsHeight - rsY);
          break;
        case 270: {
          int x = (int) (imgHeight - rsHeight - rsY);
          rsY = rsX;
          rsX = x;
          break;
        }
        // A rotation that is not a multiple of 90 keeps the rect size but moves its origin to 0,0.
        default:
          rsX = 0;
          rsY = 0;
      }

      Logger.debug(tag,
          "rsX:" + rsX + " rsY:" + rsY + " rsWidth:" + width + " rsHeight:" + height);
      log.append(" rsX:").append(rsX).append(" rsY:").append(rsY)
          .append(" rsWidth:").append(width).append(" rsHeight:").append(height);
      scaledRect.left = 0;
      scaledRect.top = 0;
      rotatedRect = new Rect(rsX, rsY, rsX + width, rsY + height);
    }

  }

  @Override
  protected void prepare() throws IOException, InterruptedException {
    super.prepare();

    // Uses rotatedRect only for a non-zero rotation, so it needs scaleImageRect to have built it
    // by then.
    Rect rect = rotation > 0 ?
        rotatedRect
        : scaledRect;
    grabber.configureOutput(rotation, rect.left, rect.top, rect.width(), rect.height());
  }

  @Override
  protected void onFinish() throws InterruptedException {
    Logger.debug(tag, "signalEnd() wait");
    synchronized (this) {
      slots[0] = -1;
      this.notify();
    }

    while (!Thread.currentThread().isInterrupted()) {
      Thread.sleep(1000L);
    }

  }

  public long getDurationUs() {
    // Milliseconds to microseconds: 2000..5000 gives 3,000,000.
    return 1000L * (endMs - startMs);
  }

  public double getFrameRate() {
    // Returns 0 before onPrepare creates the grabber and after release clears it.
    return grabber == null ? 0.0D : grabber.getFrameRate();
  }

  public void flushLog() {
    super.flushLog();
    if (log != null) {
      log.append(" totalRotation:").append(rotation);
      if (rotatedRect != null) {
        log.append(" rsRect:").append(rotatedRect.toString());
      }
    }

  }

  protected void release() {
    super.release();
    if (grabber != null) {
      grabber.release();
      grabber = null;
    }

  }
}
