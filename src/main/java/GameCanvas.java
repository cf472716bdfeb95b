import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * GameCanvas provides the frame of the game and its architecture.
 *
 * GameCanvas provides a menu, stores the game settings and runs
 * the game loop.
 */
public abstract class GameCanvas extends Canvas
        implements Runnable
{
    // Owner
    public static MYMIDlet midlet;

    // Navigation menu
    public byte prevState;
    public  Menu menu;
    public  int state;

    // Set while a game is on, cleared at game over and on return to the title
    public boolean inGame = false;

    // Loop thread control and variables
    public final static Font font = Font.getFont(
            Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    /**
     * The constructor sets this to 20 ms, which paces the loop at about 50 frames per second at
     * best.
     */
    public int frameDelay = 1;
    public volatile Thread thread = null;
    public long frameCount;
    public long lastFpsTime;

    // Game settings and options menu
    public byte[] settings = new byte[2];
    public InfoForm form;

    public boolean paused;    // Loop pause toggle
    public boolean repainted     = true ;    // Wait for repaint() to finish
    public boolean waitingRepaint;

    // Methods that must be implemented at successor
    public abstract void paint(Graphics g);
    public abstract void loadResources() throws IOException;
    public abstract void release();
    public abstract void update();
    public abstract void keyPressed(int k);

    /**
     * Construct a Game Canvas. Game canvas includes a menu.
     */
    public GameCanvas()
    {
        // midlet is static, so building any canvas clears it for every canvas. It has to be
        // assigned after construction.
        midlet  = null;

        // Set loop timing and allocate the menu
        frameDelay = 20;
        lastFpsTime = 0;

        try
        {
            // Menu loads an image and can throw. The failure is only logged, and menu then stays
            // null.
            menu  = new Menu(this, true);
        } catch (Exception e)
        {
            System.out.println("LMENU:" + e.getMessage());
        }
    }

    /**
     * Loads game resources and starts game loop.
     */
    public final synchronized void startGame()
    {
        // A new thread replaces any earlier one, and run() exits once thread no longer refers to
        // it.
        thread = new Thread(this);
        try
        {
            // Resources load before the loop starts. If loading throws, the thread is never
            // started and the exception is dropped.
            loadResources();
            repainted = false;
            paused = false;
            thread.start();
        } catch (Exception ex)
        {
        }
    }

    /**
     * Pause in case system dialog boxes cause loss of focus
     */
    public final void hideNotify()
    {
        // Stop loop and clear the repaint flag
        repainted = false;
        // The loop keeps ticking while paused but skips update and drawing. Clearing repainted
        // makes the first frame after a resume wait for a full repaint.
        paused = true;
    }

    /**
     * Resume game loop after losing focus.
     */
    public final void showNotify()
    {
        paused = false;
        repainted = false;
    }

    /**
     * Load and save game settings to application extra binary storage.
     */
    public final void saveSettings(boolean overwrite)
    {
        try
        {
            // Load previous settings
            // The true argument creates the store if it is missing. Record IDs start at 1, so a
            // next ID of 1 gives 0, meaning nothing was ever stored.
            RecordStore record = RecordStore.openRecordStore("setting", true);
            int records = record.getNextRecordID() - 1;
            // if no settings record, save the default record
            if (overwrite || records == 0)
            {
                // Deleting and recreating the store makes the settings the store's only record,
                // with ID 1, which the read branch relies on.
                record.closeRecordStore();
                RecordStore.deleteRecordStore("setting");
                record = RecordStore.openRecordStore("setting", true);

                // Save the default setting
                if (records == 0)
                {
                    settings[0] = 1; // sound
                    settings[1] = 1;
                }

                record.addRecord(settings, 0, 2);
                record.closeRecordStore();
            } else
            {
                // Record 1 holds 2 bytes, which fill both settings entries.
                record.getRecord(1, settings, 0);
                record.closeRecordStore();
            }
        } catch (RecordStoreException e)
        {
            // On any store error the settings array keeps whatever it held before.
            return;
        }
    }

    /**
     * Stop application and free resources.
     */
    public final synchronized void stopGame()
    {
        // Clearing thread makes run() leave its loop after the current pass.
        release();
        thread = null;
    }

    /**
     * Game loop. Logic order is as follows:
     * <ul>
     *  <li>Wait for repaint event</li>
     *  <li>Check for input and update the game world</li>
     *  <li>Repaint the game world</li>
     *  <li>Wait for next time slice or passive wait to GC if enough time</li>
     * </ul>
     */
    public final void run()
    {
        long startTime;
        long timeSpent;
        Thread wakeThread = Thread.currentThread();

        // thread is volatile, so a stopGame or startGame on another thread is seen here.
        while (wakeThread == thread)
        {
            try
            {
                startTime = System.currentTimeMillis();
                if (!paused)
                {
                    waitForRepaint();
                    update();
                    // serviceRepaints blocks until paint returns, so update() never overlaps a
                    // paint.
                    repaint(0, 0, getWidth(), getHeight());
                    serviceRepaints();
                }
                timeSpent = System.currentTimeMillis() - startTime;

                /** CALCULATE FPS */
                if (startTime - lastFpsTime > 1000)
                {
                    frameCount = 0;
                    lastFpsTime = startTime;
                }

                // The delay is topped up to frameDelay. For example, 8 ms spent gives a 12 ms
                // wait. A notify on this canvas cuts it short.
                if (timeSpent < frameDelay)
                {
                    synchronized (this)
                    {
                        wait(frameDelay - timeSpent);
                    }
                 }
                 else
                 {
                    /** Slow machine or stalled command - give GC a chance */
                    Thread.yield();
                 }
            } catch (InterruptedException e)
            {
            }
        } // while
    }

    /**
     * Prevents double drawing by waiting for repaint event completion.
     * No new game logic is allowed before repaint is finished.
     */
    public final void waitForRepaint()
    {
        // This runs only after start or resume. It forces a repaint, then waits in 20 ms steps
        // until waitingRepaint stays false for a whole step, and then sets repainted so later
        // frames skip it.
        if (!repainted)
        {
            try
            {
                repaint();
                serviceRepaints();
                waitingRepaint = true;
                while (waitingRepaint)
                {
                    waitingRepaint = false;
                    synchronized (this)
                    {
                        wait(20);
                    }
                }
                repainted = true;
            } catch (InterruptedException e)
            {
            }
        }
    }
}
