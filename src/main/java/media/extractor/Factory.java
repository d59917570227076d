package media.extractor;

/** A Provider that builds a new object on each get. */
public interface Factory extends Provider {
}
