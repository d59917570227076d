package media.extractor;

/** Thrown when the input cannot be parsed. */
public final class ParserException extends Exception {
}
