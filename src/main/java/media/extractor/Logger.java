package media.extractor;

/** The program's logger. */
public class Logger {
}
