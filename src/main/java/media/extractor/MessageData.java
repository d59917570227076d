package media.extractor;

/** A message's data. */
public interface MessageData {
}
