package media.extractor;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/** An iterator that cannot change its list. */
public final class ConstantListIterator implements Iterator {
    public final List list;
    public int index;

    public ConstantListIterator(List list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return this.index < this.list.size();
    }

    @Override
    public Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return this.list.get(this.index++);
    }
}
