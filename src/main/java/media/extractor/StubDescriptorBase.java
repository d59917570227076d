package media.extractor;

/**
 * Every method here is final and throws NullPointerException, so no subclass can supply a working
 * version of these operations.
 */
public abstract class StubDescriptorBase implements Descriptor {
    @Override
    public final DescriptorBuilder newBuilderForType() {
        throw null;
    }

    @Override
    public final Descriptor getDefaultInstanceForType() {
        throw null;
    }

    @Override
    public final Object clone() {
        throw null;
    }

    @Override
    public final MessageData getParserForType() {
        throw null;
    }

    @Override
    public final void mergeFrom(MessageInput input) {
        throw null;
    }

    @Override
    public final MessageData getUnknownFields() {
        throw null;
    }
}
