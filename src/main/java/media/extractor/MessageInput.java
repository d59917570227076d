package media.extractor;

/** Where a message is read from. */
public interface MessageInput {
}
