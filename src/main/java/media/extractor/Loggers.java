/*
 * Holds the one shared Logger, made once when the class loads.
 */
package media.extractor;

public final class Loggers {
    /** The one Logger. */
    public static final Logger DEFAULT = new Logger();

    private Loggers() { }
}
