package media.extractor;

/** What a DataSource is opened with. */
public final class DataSpec {
}
