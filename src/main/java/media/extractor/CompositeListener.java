/*
 * Lets a PlaybackController receive overlay playback events, while an optional second listener
 * sees every event.
 */
package media.extractor;

/**
 * Forwards each event to the optional delegate first, then to the controller. Only completion and
 * error reach the controller.
 */
public final class CompositeListener
        implements
        overlay.OverlayListener {
    /**
     * Never null-checked, so it must be supplied.
     */
    public final PlaybackController controller;

    /**
     * May be null; every method checks it before forwarding.
     */
    public final overlay.OverlayListener delegate;

    public CompositeListener(PlaybackController controller, overlay.OverlayListener delegate) {
        this.controller = controller;
        this.delegate = delegate;
    }

    @Override
    public void onPlaybackCompleted() {
        if (this.delegate != null) {
            this.delegate.onPlaybackCompleted();
        }
        // Runs after the delegate, so an exception thrown by the delegate keeps the controller
        // from seeing the completion.
        this.controller.handleCompletion();
    }

    @Override
    public void onPlaybackError(int code) {
        if (this.delegate != null) {
            // Only the delegate receives the error code; the controller's handleError takes no
            // code.
            this.delegate.onPlaybackError(code);
        }
        this.controller.handleError();
    }

    @Override
    public void onPlaybackStarted() {
        if (this.delegate != null) {
            this.delegate.onPlaybackStarted();
        }
    }

    @Override
    public void onPlaybackPaused() {
        if (this.delegate != null) {
            this.delegate.onPlaybackPaused();
        }
    }

    @Override
    public void onPlaybackResumed() {
        if (this.delegate != null) {
            this.delegate.onPlaybackResumed();
        }
    }

    @Override
    public void onPlaybackStopped() {
        if (this.delegate != null) {
            this.delegate.onPlaybackStopped();
        }
    }
}
