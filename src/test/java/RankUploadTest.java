import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.BeforeClass;
import org.junit.Test;

/** Job 12: RankUploader posts the result to the results server and reports its answer. */
public class RankUploadTest extends GameHarness {

    @BeforeClass
    public static void startTheGame() {
        // The phone's connections (javax.microedition.io.Connector) come with the running emulator.
        start();
    }

    private static int await(final RankUploader upload) {
        await("the upload", new Condition() {
            public boolean holds() {
                return upload.getState() != 0;
            }
        });
        return upload.getState();
    }

    @Test
    public void theServerKeepsTheResultAndAnswersWithTheRanking() throws Exception {
        ResultsServer server = new ResultsServer(0);
        try {
            RankUploader upload = new RankUploader("http://localhost:" + server.getPort() + "/rank", "klulik", "KLULIK",
                    new String[] {"3", "120"});
            assertEquals(2, await(upload));
            assertEquals("RANK|klulik|KLULIK|3|120&", server.results()[0]);
        } finally {
            server.stop();
        }
    }

    @Test
    public void noServerEndsInAnError() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        assertEquals(3, await(new RankUploader("http://localhost:" + port + "/rank", "klulik", "KLULIK", new String[0])));
    }
}
