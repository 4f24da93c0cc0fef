/*
 * Stand-in for the device's media decoder, which Robolectric lacks: tells ShadowMediaPlayer how
 * long the MPEG audio behind a data source (a local file or an http URL) plays, from its first
 * Layer III frame header and its length; one it can't read fails when played. The start and the
 * tests register it.
 */
package host;

import android.media.MediaPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

public class MediaDecoder implements ShadowMediaPlayer.MediaInfoProvider {

    private static final int[] MPEG1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MPEG2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

    public static void register() {
        ShadowMediaPlayer.setMediaInfoProvider(new MediaDecoder());
    }

    @Override
    public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
        String source = ReflectionHelpers.getField(dataSource, "dataSource");
        try {
            byte[] b;
            if (source.startsWith("http")) {
                try (InputStream in = new URL(source).openStream()) {
                    b = in.readAllBytes();
                }
            } else {
                b = Files.readAllBytes(new File(source).toPath());
            }
            return new ShadowMediaPlayer.MediaInfo(durationMs(b), 0);
        } catch (IOException | IllegalArgumentException e) {
            // Like a device given a source it can't read: nothing to play, and an I/O error at once.
            ShadowMediaPlayer.MediaInfo none = new ShadowMediaPlayer.MediaInfo(0, 0);
            none.scheduleErrorAtOffset(0, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            return none;
        }
    }

    /** Constant-bit-rate duration: bits after the first frame header over its bit rate. */
    static int durationMs(byte[] b) {
        for (int i = 0; i + 3 < b.length; i++) {
            int h = ((b[i] & 0xFF) << 24) | ((b[i + 1] & 0xFF) << 16) | ((b[i + 2] & 0xFF) << 8) | (b[i + 3] & 0xFF);
            boolean sync = (h >>> 21) == 0x7FF;
            int version = (h >>> 19) & 3, layer = (h >>> 17) & 3, rate = (h >>> 12) & 15;
            if (sync && version != 1 && layer == 1 && rate > 0 && rate < 15) {
                int kbps = (version == 3 ? MPEG1 : MPEG2)[rate];
                return (int) ((b.length - i) * 8L / kbps);
            }
        }
        throw new IllegalArgumentException("no MPEG audio frame");
    }
}
