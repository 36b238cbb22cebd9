import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

/**
 * Job 12: the online ranking uploads the pet's result (RankUploader) to the JAD's Results-Server,
 * the results-server stand-in on port 8765; success, failure and cancel screens.
 */
public class RankingTest extends GameHarness {

    /** The menu's ranking item (5) asks first (track 28); fire uploads (27) and ends on a result. */
    private static void upload(int resultTrack) {
        openFromMenu(5, 28);
        pressUntil(FIRE, track(resultTrack));
    }

    @Test
    public void uploadsThenFailsWithoutTheServerAndCancels() throws Exception {
        startNewPet();
        ResultsServer server = new ResultsServer(8765);
        try {
            upload(29);
        } finally {
            server.stop();
        }
        assertEquals(1, server.results().length);
        assertTrue(server.results()[0], server.results()[0].startsWith("RANK|klulik|KLULIK|" + Pet.statOf(13) + "|"));

        pressUntil(FIRE, track(4));
        upload(30);

        // A server that takes the request and never answers: cancel, then the connection drops.
        pressUntil(FIRE, track(4));
        ServerSocket silent = new ServerSocket(8765, 1, InetAddress.getByName("127.0.0.1"));
        try {
            upload(27);
            Socket request = silent.accept();
            press(SOFT_RIGHT);
            request.close();
        } finally {
            silent.close();
        }
        await("the failure screen", track(30));
    }
}
