/*
 * Gives Descriptor implementations final versions of six message methods, all of which throw
 * NullPointerException, so subclasses cannot override them and supply only the rest of the
 * interface.
 */
package media.extractor;

public abstract class StubDescriptorBase implements Descriptor {
    @Override
    public final DescriptorBuilder newBuilderForType() {
        throw new NullPointerException();
    }

    @Override
    public final Descriptor getDefaultInstanceForType() {
        throw new NullPointerException();
    }

    @Override
    public final Object clone() {
        // Cloning fails with NullPointerException rather than a clone exception.
        throw new NullPointerException();
    }

    @Override
    public final MessageData getParserForType() {
        throw new NullPointerException();
    }

    @Override
    public final void mergeFrom(MessageInput input) {
        throw new NullPointerException();
    }

    @Override
    public final MessageData getUnknownFields() {
        throw new NullPointerException();
    }
}
