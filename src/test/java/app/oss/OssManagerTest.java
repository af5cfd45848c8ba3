/*
 * Robolectric tests of OssManager.uploadImage, each recording the listener outcome in two
 * AtomicReferences and waiting on StandIn.await until one is set. manager() registers that
 * listener on the shared instance before every upload. The cases cover a successful upload whose
 * URL and stored bytes are checked, recovery after a credential request that times out, a missing
 * path, and a directory the SDK can't read.
 */
package app.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.user.UserManager;
import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.StandIn;
import standin.StandInServer;

/** Credentials from the STS stand-in, the file goes to its bucket through the real OSS SDK. */
@RunWith(RobolectricTestRunner.class)
public class OssManagerTest {
    /**
     * AtomicReference makes a value set on whichever thread runs the callback visible to the
     * waiting test thread.
     */
    private final AtomicReference<String> success = new AtomicReference<>(), failure = new AtomicReference<>();

    private OssManager manager() {
        OssManager m = OssManager.Companion.getInstance();
        m.setUploadListener(new OssManager.UploadListener() {
            @Override
            public void onUploadSuccess(String imgPath) {
                success.set(imgPath);
            }

            @Override
            public void onUploadFailed(String errorInfo) {
                failure.set(errorInfo);
            }
        });
        return m;
    }

    @Test
    public void uploadGivesNetworkUrlAndServerKeepsTheBytes() throws Exception {
        StandInServer server = StandIn.server();
        // User id 42 appears in the object key the success assertion expects.
        UserManager.getInstance().login("token", "42", null);
        File file = File.createTempFile("pic", ".jpg");
        byte[] bytes = new byte[3000];
        // A fixed seed gives the same 3000 bytes on every run.
        new java.util.Random(7).nextBytes(bytes);
        Files.write(file.toPath(), bytes);

        manager().uploadImage("qrcode", file.getPath());
        StandIn.await(() -> success.get() != null || failure.get() != null);

        String network = server.baseUrl() + "/" + StandInServer.BUCKET + "/";
        assertEquals(null, failure.get());
        // The URL must be the server base, the bucket, then scan/, an eight-digit folder, the user
        // id 42, and qrcode_ followed by digits and .jpg.
        assertTrue(success.get(), success.get().matches(network + "scan/\\d{8}/42/qrcode_\\d+\\.jpg"));
        // Cutting off the base and bucket leaves the object key, and the bytes the server keeps
        // under it must match those written.
        assertArrayEquals(bytes, server.object(success.get().substring(network.length())));
    }

    @Test
    public void aSilentCredentialServerTimesOutAndTheNextUploadFetchesAgain() throws Exception {
        // Clearing the private cached instance makes the next getInstance build a new manager,
        // which sends the credential request again.
        Field instance = OssManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        OssManager.Companion.setEndpoint("");
        // Port 0 lets the system choose a free port.
        try (ServerSocket silent = new ServerSocket(0)) { // connects, never answers
            System.setProperty("app.server", "http://127.0.0.1:" + silent.getLocalPort());
            // getInstance runs on a daemon thread so a hang can't keep the JVM alive, and the 40 s
            // join leaves room for the request to time out.
            Thread first = new Thread(OssManager.Companion::getInstance);
            first.setDaemon(true);
            first.start();
            first.join(40000);
            assertFalse("the credential request never timed out", first.isAlive());
        }
        // The second upload has to fetch credentials again, now from a server that answers.
        StandIn.server();
        File file = File.createTempFile("pic", ".jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        manager().uploadImage("qrcode", file.getPath());
        StandIn.await(() -> success.get() != null || failure.get() != null);
        assertEquals(null, failure.get());
    }

    @Test
    public void missingFileIsReportedAtOnce() throws Exception {
        StandIn.server();
        manager().uploadImage("qrcode", "/no/such/picture.jpg");
        // Checked without awaiting: a missing path fails before any network work.
        assertEquals("路径不存在", failure.get());
        assertEquals(null, success.get());
    }

    @Test
    public void aClientSideFailureReachesTheListener() throws Exception {
        StandIn.server();
        File dir = Files.createTempDirectory("notafile").toFile();
        manager().uploadImage("qrcode", dir.getPath()); // exists, but the SDK can't read it: a ClientException alone
        StandIn.await(() -> failure.get() != null || success.get() != null);
        // The reported text must name ClientException.
        assertTrue(failure.get(), failure.get().contains("ClientException"));
    }
}
