import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.microemu.microedition.ImplFactory;

/**
 * Job 13: the shop sends a premium SMS; the billing stand-in answers unpaid, so nothing is granted.
 * Only the tests set the billing to paid, with the harness's PAID sms connection.
 */
public class ShopTest extends GameHarness {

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
