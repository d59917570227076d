/*
 * Records completion and error as flags that stay set once raised.
 */
package media.extractor;

/** Keeps the outcome of a playback for its owner to read. */
public final class PlaybackController {
    public boolean completed;
    public boolean failed;

    public void handleCompletion() {
        this.completed = true;
    }

    public void handleError() {
        this.failed = true;
    }
}
