/*
 * Checks that CompositeListener passes each OverlayListener callback to its delegate and lets the
 * PlaybackController record completion and failure, also when there is no delegate.
 */
package media.extractor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import overlay.OverlayListener;

public class CompositeListenerTest {
    /**
     * Logs each callback as a string, so the calls the delegate got can be compared in order.
     */
    private static final class RecordingListener implements OverlayListener {
        final List<String> events = new ArrayList<>();

        @Override
        public void onPlaybackStarted() {
            events.add("started");
        }

        @Override
        public void onPlaybackPaused() {
            events.add("paused");
        }

        @Override
        public void onPlaybackResumed() {
            events.add("resumed");
        }

        @Override
        public void onPlaybackStopped() {
            events.add("stopped");
        }

        @Override
        public void onPlaybackCompleted() {
            events.add("completed");
        }

        @Override
        public void onPlaybackError(int code) {
            events.add("error " + code);
        }
    }

    /**
     * Calls all six callbacks once, ending with error code 3.
     */
    private static void play(OverlayListener listener) {
        listener.onPlaybackStarted();
        listener.onPlaybackPaused();
        listener.onPlaybackResumed();
        listener.onPlaybackStopped();
        listener.onPlaybackCompleted();
        listener.onPlaybackError(3);
    }

    @Test
    public void forwardsToDelegateThenController() {
        PlaybackController controller = new PlaybackController();
        RecordingListener delegate = new RecordingListener();
        CompositeListener listener = new CompositeListener(controller, delegate);
        // A single completion marks the controller completed but not failed, so the two flags are
        // set independently.
        listener.onPlaybackCompleted();
        assertTrue(controller.completed);
        assertFalse(controller.failed);
        play(listener);
        // The delegate got every call in order, the earlier completion first; the error then marks
        // the controller failed.
        assertEquals(
                List.of("completed", "started", "paused", "resumed", "stopped", "completed", "error 3"),
                delegate.events);
        assertTrue(controller.failed);

        PlaybackController alone = new PlaybackController();
        // A null delegate must not stop calls from reaching the controller.
        play(new CompositeListener(alone, null));
        assertTrue(alone.completed);
        assertTrue(alone.failed);
    }
}
