/*
 * Presents an array as a read-only list; get and size read the wrapped array directly, and EMPTY
 * is one shared list with no elements.
 */
package media.extractor;

/** A ConstantList over an array. */
public final class ArrayConstantList extends ConstantList {
    public static final ArrayConstantList EMPTY = new ArrayConstantList(new Object[0]);

    public final Object[] elements;

    public ArrayConstantList(Object[] elements) {
        this.elements = elements;
    }

    @Override
    public Object get(int index) {
        return this.elements[index];
    }

    @Override
    public int size() {
        return this.elements.length;
    }
}
