package media.extractor;

import java.util.AbstractList;

/** A list that cannot be changed. */
public abstract class ConstantList extends AbstractList {
}
