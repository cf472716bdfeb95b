/*
 * Fills the TrialOnLaunches store with MasUrl.MAS_EXPIRATION_LAUNCHES records before the MIDlet
 * starts. TrialOnLaunches.expirationOnLaunches then finds no launch left and shows its message
 * Form instead of the game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import com.brabetix.billing.midp.MasUrl;

/** zl.MYMIDlet launched once its trial launches are used up. */
public class ZlTrialExpiredTest {

    @Test
    public void launchAfterTheTrialShowsTheMessageAndNoGame() throws Exception {
        // Emu runs this after the in-memory record stores are up but before initMIDlet.
        Emu emu = new Emu("zl.MYMIDlet", "org/microemu/device/default/device.xml", () -> {
            try {
                RecordStore launches = RecordStore.openRecordStore("TrialOnLaunches", true);
                for (int i = 0; i < MasUrl.MAS_EXPIRATION_LAUNCHES; i++)
                    launches.addRecord(new byte[1], 0, 1);
                launches.closeRecordStore();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(Emu.until(2000, () -> emu.current() instanceof Form));
        assertEquals(MasUrl.DISPLAY_MESSAGE, ((StringItem) ((Form) emu.current()).get(0)).getText());
        // The loop thread was never created, so mainCanvas.thread stays null.
        assertNull(((zl.MYMIDlet) emu.midlet).mainCanvas.thread);
    }
}
