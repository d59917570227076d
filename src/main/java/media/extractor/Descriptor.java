/*
 * Declares what a message type's descriptor offers: builders, defaults, cloning, parsing and
 * merging.
 */
package media.extractor;

/** A message type's descriptor. */
public interface Descriptor {
    DescriptorBuilder newBuilderForType();

    Descriptor getDefaultInstanceForType();

    Object clone();

    MessageData getParserForType();

    void mergeFrom(MessageInput input);

    MessageData getUnknownFields();
}
