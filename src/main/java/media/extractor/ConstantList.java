package media.extractor;

import java.util.AbstractList;
import java.util.Collections;

/** A list that cannot be changed. */
public abstract class ConstantList extends AbstractList {
    public static final ConstantListIterator EMPTY_ITERATOR = new ConstantListIterator(Collections.EMPTY_LIST);
}
