/*
 * Callbacks for the overlay's playback, from start through pause, resume and stop to completion or
 * an error code.
 */
package overlay;

/** Told of the overlay's playback events. */
public interface OverlayListener {
    void onPlaybackStarted();

    void onPlaybackPaused();

    void onPlaybackResumed();

    void onPlaybackStopped();

    void onPlaybackCompleted();

    /** Playback failed with code. */
    void onPlaybackError(int code);
}
