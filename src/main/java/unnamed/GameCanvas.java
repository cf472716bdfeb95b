/*
 * Runs a fixed-rate frame loop on a full-screen canvas. startLoop loads or creates a two-byte
 * "setting" record, calls the subclass's init, then starts a thread on run. Each pass of run waits
 * for a pending repaint, calls update, repaints, and sleeps out the rest of frameDelay. stopLoop
 * ends the loop by clearing thread, which run checks on every pass. hideNotify and showNotify set
 * paused and clear repainted, so the next unpaused frame forces a repaint first. The settings
 * bytes are shared with MenuScreen, which flips them, and saveSettings writes them back.
 */
package unnamed;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import zl.MYMIDlet;

public abstract class GameCanvas extends FullCanvas implements Runnable
{
    /**
     * Static, so every canvas shares it; the constructor resets it to null, so it must be assigned
     * after a canvas is built.
     */
    public static MYMIDlet midlet;
    public int frameDelay = 1;
    public volatile Thread thread = null;
    /**
     * run zeroes frameCount and moves lastTime forward once more than 1000 ms have passed since
     * lastTime.
     */
    public long lastTime;
    public long frameCount;
    /**
     * True only while update or saveSettings is running; false otherwise.
     */
    public boolean running;

    public static final Font smallfont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public MenuScreen menu;
    public byte prevState;
    public boolean inGame = false;

    public short state = 5;

    public short loadedState = -1;
    public boolean paused;
    /**
     * False means waitForRepaint must force a full repaint before the next update.
     */
    public boolean repainted = true;
    public boolean waitingRepaint;
    public boolean formShown;
    /**
     * Two bytes persisted in the "setting" store, each 0 or 1; MenuScreen uses byte 0 as sound
     * off/on, and the defaults are 1, 1.
     */
    public byte[] settings = new byte[2];

    public abstract void keyPressed(int paramInt);

    public GameCanvas()
    {
        this.midlet = null;
        this.frameDelay = 20;
        this.lastTime = 0L;
        this.running = true;
        try
        {

            // MenuScreen loads an image and may throw; the exception is swallowed, leaving menu
            // null.
            this.menu = new MenuScreen(this , true);

        } catch (Exception e) {
        }
    }

    public abstract void init() throws IOException;

    public final synchronized void startLoop()
    {

        // run loops only while the current thread equals this field, so only the thread made here
        // drives frames.
        this.thread = new Thread(this);
        try
        {
            state = 5;
            RecordStore SettingRec = RecordStore.openRecordStore("setting", true);
            // Counts the records ever added: a new store's next ID is 1, so maxRec is 0.
            int maxRec = SettingRec.getNextRecordID() - 1;
            if (maxRec == 0)
            {
                // no saved settings yet: recreate the store with defaults
                SettingRec.closeRecordStore();
                // Recreating the store gives the default record ID 1, which the else branch and
                // saveSettings read back.
                RecordStore.deleteRecordStore("setting");
                SettingRec = RecordStore.openRecordStore("setting", true);
                settings[0] = 1;
                settings[1] = 1;
                SettingRec.addRecord(settings, 0, 2);
                SettingRec.closeRecordStore();

            }
            else
            {
                SettingRec.getRecord(1, this.settings, 0);
                SettingRec.closeRecordStore();
            }
        } catch (Exception e) {
        }
        // A settings or init failure still starts the loop.
        try
        {
            init();
        } catch (Exception e) {
        }
        // Cleared so the first frame waits for a full repaint before update.
        repainted = false;
        paused = false;
        this.thread.start();
    }

    public final void hideNotify()
    {
        this.repainted = false;
        this.paused = true;
    }

    public final void showNotify()
    {
        this.paused = false;
        this.repainted = false;
    }

    public abstract void onPause();

    public final synchronized void stopLoop()
    {
        onPause();
        // Only clears thread; run sees the mismatch on its next check, up to one frame later.
        this.thread = null;
    }

    public abstract void paint(Graphics g);

    public abstract void update();

    public final void run()
    {
        long elapsed = 0L;
        Thread localThread = Thread.currentThread();
        this.running = false;
        while (localThread == this.thread)
        {
            try
            {
                long frameStart = System.currentTimeMillis();
                if (!this.paused)
                {
                    waitForRepaint();
                    this.running = true;

                    update();

                    this.running = false;
                    repaint();
                    serviceRepaints();
                }

                elapsed = System.currentTimeMillis() - frameStart;
                // Once a second has passed, the counter is reset and a new one-second window
                // starts here.
                if (frameStart - this.lastTime > 1000L)
                {
                    this.frameCount = 0L;
                    this.lastTime = frameStart;
                }
                // Example: frameDelay 20 and a 7 ms frame gives a 13 ms wait; a 25 ms frame gives
                // no wait.
                if (elapsed < this.frameDelay)
                {
                    synchronized (this)
                    {
                        // Object.wait needs the monitor; waiting releases it, so startLoop and
                        // stopLoop can run meanwhile.
                        wait(this.frameDelay - elapsed);
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }

    public final void waitForRepaint()
    {
        // This does work only after repainted is cleared by startLoop, showNotify or hideNotify.
        // It then forces a repaint and waits at least 20 ms.
        if (this.repainted)
        {
            return;
        }
        try
        {
            repaint();
            serviceRepaints();
            this.waitingRepaint = true;
            // The loop repeats only while waitingRepaint is set true again during the 20 ms wait.
            while (this.waitingRepaint)
            {
                this.waitingRepaint = false;
                synchronized (this)
                {
                    wait(20L);
                }
            }

            this.repainted = true;
        } catch (InterruptedException e) {
        }
    }

    /**
     * With overwrite, the in-memory bytes are written to a fresh store; without it, record 1 is
     * read back over them, discarding unsaved changes. An empty store always gets the defaults 1,
     * 1.
     */
    public final void saveSettings(boolean overwrite)
    {
        try
        {
            this.running = true;
            RecordStore SettingsRec = RecordStore.openRecordStore("setting", true);
            // Same count as in startLoop: 0 means nothing has been saved yet.
            int records = SettingsRec.getNextRecordID() - 1;
            // overwrite rewrites the store with the current bytes. On first use, the defaults 1, 1
            // are written instead.
            if ((overwrite) || (records == 0))
            {
                // rewrite the store with the current (or default) settings
                SettingsRec.closeRecordStore();
                RecordStore.deleteRecordStore("setting");
                SettingsRec = RecordStore.openRecordStore("setting", true);
                if (records == 0)
                {
                    this.settings[0] = 1;
                    this.settings[1] = 1;
                }

                SettingsRec.addRecord(this.settings, 0, 2);

                SettingsRec.closeRecordStore();
            }
            else
            {
                SettingsRec.getRecord(1, this.settings, 0);
                SettingsRec.closeRecordStore();
            }
        } catch (RecordStoreException e) {
            this.running = false;
        }
        this.running = false;
    }
}
