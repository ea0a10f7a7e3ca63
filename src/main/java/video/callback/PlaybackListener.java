package video.callback;

/**
 * <h2>PlaybackListener</h2>
 * <p>Start and stop callbacks for playback.</p>
 */

public interface PlaybackListener {

  void onStart();

  void onStop();
}
