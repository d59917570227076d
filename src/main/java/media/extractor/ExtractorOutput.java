/*
 * Receives an extractor's tracks by id and type, the end of the track list, and a seek map.
 */
package media.extractor;

/** Receives what an extractor finds; the program's player implements it. */
public interface ExtractorOutput {
    /** The output of track id; type 1 is audio, 2 video. */
    TrackOutput track(int id, int type);

    /** All tracks have been given. */
    void endTracks();

    void setSeekMap(StreamSeekMap seekMap);
}
