/*
 * The host's part, as a phone would have it, for the start and the tests: the stand-in ringtone
 * server with the app's setting (ApiClient.BASE_URL) pointed at it, the media store provider and
 * the media decoder registered, and a wait that runs the main looper until something is shown.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvimex.valam.mataji.ringtone.network.ApiClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public final class Host {

    public static final File DATA = new File("stubs/host/data");
    public static final File CATALOGUE = new File(DATA, "catalogue.tsv");

    private Host() {
    }

    public static RingtoneServer start(File catalogue) throws IOException {
        RingtoneServer server = new RingtoneServer(catalogue, new File(DATA, "audio"));
        ApiClient.BASE_URL = server.start(0);
        // One external storage, as on a phone: its Download folder lies under its root.
        Path storage = RuntimeEnvironment.getTempDirectory().create("storage");
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        MediaDecoder.register();
        return server;
    }

    /**
     * Runs the main looper and its clock, as a phone does, until done holds; fails after ten
     * seconds.
     */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
