package stubserver;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The stub server of the tests: started once for the whole run, on the port that the app's
 * setting points at. This package is kept out of Robolectric's sandboxes, so all tests share it.
 */
public final class Backend {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(Integer.getInteger("stub.port", 8089));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return server;
    }
}
