/*
 * Two launches of zl.MYMIDlet within the trial: one with empty stores, and one whose settings
 * store exists but holds no record.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** zl.MYMIDlet's first launch, within the launch trial: the splash, then the title. */
public class ZlTrialTest {

    @Test
    public void firstLaunchPlaysAndIsCounted() throws Exception {
        Emu emu = new Emu("zl.MYMIDlet", "org/microemu/device/default/device.xml", null);
        unnamed.MainDisplay game = ((zl.MYMIDlet) emu.midlet).mainCanvas;
        assertSame(game, emu.current());
        // The splash must pass to state 9, and loading must then be 2.
        assertTrue(Emu.until(5000, () -> game.state == 9));
        assertEquals(2, game.loading);
        // Each launch adds one record to the trial store, so a first launch leaves exactly one.
        RecordStore launches = RecordStore.openRecordStore("TrialOnLaunches", false);
        assertEquals(1, launches.getNumRecords());
        launches.closeRecordStore();
        game.stopLoop();
    }

    @Test
    public void aSettingsStoreWithoutItsRecordStillStartsTheLoop() throws Exception {
        Emu emu = new Emu("zl.MYMIDlet", "org/microemu/device/default/device.xml", () -> {
            try {
                RecordStore settings = RecordStore.openRecordStore("setting", true);
                // Adding a record and deleting it leaves the store present but without record 1.
                settings.deleteRecord(settings.addRecord(new byte[2], 0, 2));
                settings.closeRecordStore();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        unnamed.MainDisplay game = ((zl.MYMIDlet) emu.midlet).mainCanvas;
        assertTrue(Emu.until(5000, () -> game.state == 9));
        // Even without the settings record, the loop thread must be running.
        assertTrue(game.thread.isAlive());
        game.stopLoop();
    }
}
