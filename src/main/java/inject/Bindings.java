/*
 * Holds shared providers; LOGGER gives Loggers.DEFAULT on every get.
 */
package inject;

import media.extractor.Loggers;
import media.extractor.Provider;

/** The program's shared providers. */
public final class Bindings {
    public static final Provider LOGGER = () -> Loggers.DEFAULT;

    private Bindings() { }
}
