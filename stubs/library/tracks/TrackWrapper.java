// Stand-in for a minified library type used only by library code the app never runs.
package tracks;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.TrackOutput;

/**
 * Every TrackOutput method here is empty; sampleData returns 0 without reading its input.
 */
public class TrackWrapper implements TrackOutput {
    public boolean flushPending;

    public TrackWrapper(TrackOutput output, TrackFilter filter) {}

    @Override
    public void format(Format format) {}

    @Override
    public int sampleData(DataReader input, int length, boolean allowEndOfInput, int sampleDataPart) {
        return 0;
    }

    @Override
    public void sampleData(ParsableByteArray data, int length, int sampleDataPart) {}

    @Override
    public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {}
}
