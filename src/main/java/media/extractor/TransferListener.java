package media.extractor;

/** Told of a DataSource's transfers. */
public interface TransferListener {
}
