package media.extractor;

/** The program's clock. */
public class Clock {
}
