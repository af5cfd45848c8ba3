package standin;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: one stand-in server per test sandbox, with the app.server setting pointing at it. */
public final class StandIn {
    private static StandInServer server;

    public static synchronized StandInServer server() throws IOException {
        if (server == null) server = StandInServer.start(0);
        System.setProperty("app.server", server.baseUrl());
        StandInServer.paid = false;
        return server;
    }

    /** Runs the main looper until the condition holds: replies arrive from worker threads. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the stand-in server");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
