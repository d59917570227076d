package media.extractor;

/** Builds a Descriptor's message. */
public interface DescriptorBuilder {
}
