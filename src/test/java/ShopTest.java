import static org.junit.Assert.assertEquals;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.TextMessage;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorAdapter;

/**
 * Job 13: the shop sends a premium SMS; the billing stand-in answers unpaid, so nothing is granted.
 * Only this test sets the billing to paid, by registering its own sms connection with the emulator.
 */
public class ShopTest extends GameHarness {

    private static final StringBuffer paidSms = new StringBuffer();

    private static final ConnectorAdapter PAID = new ConnectorAdapter() {
        public Connection open(String name, int mode, boolean timeouts) throws IOException {
            return new org.microemu.cldc.sms.Connection() {
                public void send(Message msg) {
                    paidSms.append(address).append(':').append(((TextMessage) msg).getPayloadText());
                }
            }.open(name);
        }
    };

    /** Buys shop item {@code item} (0 wife, 1 carrots, 2 rubbers, 3 rod) and waits for the answer. */
    private static void buy(int item, int answerTrack) {
        openFromMenu(3, 33);
        moveTo(item);
        pressUntil(FIRE, track(answerTrack));
    }

    @Test
    public void unpaidGrantsNothingAndPaidGrantsTheItem() {
        startNewPet();
        int carrots = Pet.statOf(12);
        buy(1, 25);
        assertEquals(carrots, Pet.statOf(12));
        pressUntil(FIRE, petMode(0));

        ImplFactory.registerGCF("sms", PAID);
        try {
            buy(1, 24);
        } finally {
            ImplFactory.unregistedGCF("sms", PAID);
        }
        assertEquals(Pet.defaultOf(1) + ":MARCHEW", paidSms.toString());
        assertEquals(carrots + Pet.defaultOfGroup(1), Pet.statOf(12));
    }
}
