package app.sorting;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import java.io.File;
import java.util.Comparator;

/**
 * Comparator chosen by kind. Kind 1 orders artwork cache files oldest first (last-modified time),
 * so ImageLoader's trimming deletes the oldest files first. Kind 4 orders video decoders with
 * software-only decoders first (the "software" decoder_mode); the sort is stable, so the order
 * within each group is kept.
 */
public final class FileOrDecoderComparator implements Comparator<Object> {
    public final int kind;

    public FileOrDecoderComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object left, Object right) {
        switch (kind) {
            case 1:
                return Long.compare(((File) left).lastModified(), ((File) right).lastModified());
            default:
                return Boolean.compare(((MediaCodecInfo) right).softwareOnly, ((MediaCodecInfo) left).softwareOnly);
        }
    }
}
