package media.extractor;

/** Reads the scheduled playback tasks. */
public class TaskReader {
}
