/*
 * Declares a source that is opened from a DataSpec, reports its Uri and response headers, accepts
 * transfer listeners and can be closed.
 */
package media.extractor;

import android.net.Uri;

import java.io.IOException;
import java.util.Map;

public interface DataSource extends DataSourceBase {
    void addTransferListener(TransferListener listener);

    void close() throws IOException;

    Uri getUri();

    Map getResponseHeaders();

    long open(DataSpec dataSpec) throws IOException;
}
