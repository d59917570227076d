/*
 * Checks that a subclass of StubDescriptorBase that overrides nothing throws NullPointerException
 * from each Descriptor method tried, mergeFrom included.
 */
package media.extractor;

import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StubDescriptorBaseTest {
    /**
     * Adds nothing, so every call reaches the base class's own methods.
     */
    private static final class EmptyDescriptor extends StubDescriptorBase {
    }

    @Test
    public void everyMethodThrowsNullPointerException() {
        Descriptor descriptor = new EmptyDescriptor();
        assertThrows(NullPointerException.class, descriptor::newBuilderForType);
        assertThrows(NullPointerException.class, descriptor::getDefaultInstanceForType);
        assertThrows(NullPointerException.class, descriptor::clone);
        assertThrows(NullPointerException.class, descriptor::getParserForType);
        assertThrows(NullPointerException.class, () -> descriptor.mergeFrom(null));
        assertThrows(NullPointerException.class, descriptor::getUnknownFields);
    }
}
