/*
 * Wraps one Clock and hands the same instance back from both getClock and get.
 */
package media.extractor;

/** The Provider of the program's Clock. */
public final class ClockProvider implements Provider {
    public final Clock clock;

    public ClockProvider(Clock clock) {
        this.clock = clock;
    }

    public Clock getClock() {
        return this.clock;
    }

    @Override
    public Object get() {
        return this.clock;
    }
}
