/*
 * Renders a draft into a video file by feeding decoded frames into a native FrameRecorder and then
 * adding separately mixed audio. prepare creates the VideoDecodeService; startTasks submits an
 * AudioMixTask to the executor, sharing the decoder's latch, and starts the decoder; process opens
 * the encoder, runs decodeAll, which calls onFrame for each frame, then records the mixed audio;
 * release flushes and frees the recorder. Progress goes to 1, then 5, climbs through 5 to 95 over
 * the frames, and reaches 95 to 100 during audio.
 */
package app.video3;

import android.content.Intent;

import com.android.jni.EncoderType;
import com.android.jni.FrameRecorder;
import com.android.jni.YuvImage;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.audio.AudioMixTask;
import reporting.ErrorReporter;
import logging.Logger;
import app.overlay2.VideoDecodeService;
import app.service.BaseService;

public class VideoRecordService extends BaseService implements VideoDecodeService.FrameCallback {
  private VideoDecodeService videoProcessor;
  private FrameRecorder frameRecorder;

  private AudioMixTask audioMixTask;
  private Future<File> audioFuture;

  private boolean errorLogged;

  /**
   * Maps audio progress from 0..1 onto 95..100; for example, 0.5 gives 97.5, truncated to 97.
   */
  private void reportAudioProgress(double progress) {
    setProgress((int) (progress * 5 + 95));
  }

  /**
   * Returns early if the mix task has not finished. The progress listener is installed only for
   * this call and always cleared in finally.
   */
  private void recordAudioFile(File audioFile) {
    if (!audioMixTask.isDone()) return;

    if (audioFile != null) {
      errorLog
          .append(" recordAudio()")
          .append(" size:").append(audioFile.length())
          .append(" canRead:").append(audioFile.canRead())
          .append(" exists:").append(audioFile.exists());
    }

    try {
      if (Thread.currentThread().isInterrupted()) {
        throw new InterruptedException();
      }
      // audio
      frameRecorder.setProgressListener(this::reportAudioProgress);
      frameRecorder.recordAudio(audioFile.getAbsolutePath());
    } catch (final InterruptedException e) {
      e.printStackTrace();
    } catch (final Exception e) {
      e.printStackTrace();
      onError(e);
    } finally {
      frameRecorder.setProgressListener(null);
    }
  }

  @Override
  public void onFrame(YuvImage frame, long outTimeUs, float timePercent) {
    // For example, outTimeUs 10,000,000 at timePercent 0.25 gives a frame timestamp of 2,500,000.
    long timeUs = (long) (outTimeUs * timePercent);

    try {
      frameRecorder.record(timeUs, frame);
    } catch (final Exception e) {
      // A failure with no message is still logged and reported, as "null".
      String errMsg = String.valueOf(e.getMessage());
      e.printStackTrace();
      if (errMsg != null) {
        // This encoder message is treated as out of space: it sets STATUS_NO_SPACE and aborts the frame
        // loop by throwing.
        if (errMsg.contains("av_interleaved_write_frame failed:-28")) {
          status = STATUS_NO_SPACE;
          throw new RuntimeException("Not enough space to write");
        }

        // Only the first failed frame in a run is logged and reported; later failures are just
        // printed. startTasks resets the flag for each run.
        if (!errorLogged) {
          errorLogged = true;
          errorLog.append(" recordVideo() ");
          errorLog.append(errMsg);
          onError(e);
        }
      }
    }
    // Runs even after a non-fatal frame failure; for example, timePercent 0.5 with range 90 gives
    // 50.
    setProgress((int) (timePercent * progressRange + 5.0F));
  }

  @Override
  protected void onCancel() {
    // Decoder tasks are stopped before the base cancel, then the worker thread is interrupted so
    // the interrupt checks in the audio steps stop early.
    if (videoProcessor != null) {
      videoProcessor.stopTasks();
    }

    super.onCancel();

    if (workerThread != null) {
      workerThread.interrupt();
    }
  }

  @Override
  protected void prepare(Intent intent) {
    super.prepare(intent);
    videoProcessor = new VideoDecodeService(this);
    videoProcessor.setup(draft, this);

    // frames cover progress 5..95, audio the rest
    progressRange = 90;
  }

  @Override
  protected void startTasks() throws InterruptedException, TimeoutException {
    errorLogged = false;

    // The mix task is given the decoder's freshly reset latch, so both work from the same latch.
    CountDownLatch latch = videoProcessor.resetLatch();
    audioMixTask = new AudioMixTask(latch, draft.videoParts, draft.music, duration, draft.audioVolume, draft.musicVolume);
    audioFuture = executor.submit(audioMixTask);

    videoProcessor.start(executor);
  }

  @Override
  protected void process() throws InterruptedException {

    setProgress(1);

    frameRecorder = new FrameRecorder();

    // The encoder includes an audio stream only if the mix had already finished at this point;
    // recordMixedAudio checks isDone again later.
    boolean recordAudio = audioMixTask.isDone();

    final String destPath = outputUri.getPath();
    if (destPath == null) {
      throw new RuntimeException("Path is null.");
    }

    // The decoder's getMaxFrame value is used as the output frame rate.
    int frameRate = videoProcessor.getMaxFrame();

    // Record Frames
    EncoderType encoderType = draft.encoderType;
    Logger.log("BaseService", " frameRate:" + frameRate + " encoderType:" + encoderType);
    if (encoderType == null) {
      encoderType = EncoderType.H264;
    }
    frameRecorder.startEncoder(destPath, recordAudio, width, height, frameRate, encoderType);

    setProgress(5);

    long videoStartMs = System.currentTimeMillis();
    videoProcessor.decodeAll(); // calls onFrame for each frame
    Logger.log("BaseService", "Video Processing Time:" + (System.currentTimeMillis() - videoStartMs));

    long audioStartMs = System.currentTimeMillis();
    recordMixedAudio();
    Logger.log("BaseService", "Audio Processing Time:" + (System.currentTimeMillis() - audioStartMs));
  }

  @Override
  protected void release() {
    Logger.log("BaseService", "CollageVideo release()");

    try {
      if (frameRecorder != null) {
        // Flushed before release so buffered output is written; released and nulled even when
        // the flush fails, so a second release does nothing.
        try {
          frameRecorder.flush();
        } finally {
          frameRecorder.release();
          frameRecorder = null;
        }
      }
    } catch (final Exception e) {
      e.printStackTrace();
      errorLog.append("release()").append(e.getMessage());
      onError(e);
    }
  }

  @Override
  protected void onError(Throwable e) {
    // Release in case we're waiting for something
    if (videoProcessor != null) {
      videoProcessor.releaseTasks();
    }

    if (audioMixTask != null) {
      audioMixTask.logResult();
    }

    super.onError(e);
  }

  protected void recordMixedAudio() throws InterruptedException {
    Logger.log("BaseService", "recordAudio()");

    if (Thread.currentThread().isInterrupted()) {
      throw new InterruptedException();
    }

    // Audio is recorded only when a future was submitted and the mix task is done; otherwise only
    // a message is logged.
    if (audioFuture != null && audioMixTask.isDone()) {
      try {
        // Automatic timeout
        // Waits at least 120 seconds, or longer when getWaitSeconds is larger. For example, 300
        // gives a 300-second limit.
        File audioFile = audioFuture.get(Math.max(120, audioMixTask.getWaitSeconds()), TimeUnit.SECONDS);
        if (audioFile != null) {
          recordAudioFile(audioFile);
        } else {
          // A null result is handled by the catch below: it is logged, reported and the future is
          // cancelled.
          throw new RuntimeException("Audio uri is null");
        }

        if (Thread.currentThread().isInterrupted()) {
          throw new InterruptedException();
        }
      } catch (final InterruptedException ie) {
        ie.printStackTrace();

      } catch (final Exception e) {
        e.printStackTrace();

        audioMixTask.logResult();
        ErrorReporter.log(errorLog.toString());
        ErrorReporter.report(e);

        // Control audio background process to cancel its work.
        audioFuture.cancel(true);
      }
    } else {
      Logger.logMessage("No valid audio found.");
    }
  }
}
