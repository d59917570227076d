/*
 * Supplies an object on each call to get, with no type given.
 */
package media.extractor;

/** Gives an object on request. */
public interface Provider {
    Object get();
}
