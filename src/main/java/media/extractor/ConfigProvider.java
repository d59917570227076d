package media.extractor;

/** Gives the playback settings. */
public class ConfigProvider {
}
