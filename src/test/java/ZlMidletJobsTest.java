/*
 * Plays zl.MYMIDlet from launch on MicroEmulator's default device, using raw key codes and
 * commands only. Setup waits for loadedState 9 before any test runs. choose opens the menu with
 * the left soft key, moves DOWN and selects with FIRE, asserting state 14 once the menu is open.
 * Where a test leaves the screen in another state, it writes state back by hand before the next
 * choose, since the soft key acts on the current state.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.HelpForm;
import unnamed.Hero;
import unnamed.MainDisplay;
import unnamed.NameInputBox;

/** The jobs of zl.MYMIDlet, played from its start in MicroEmulator headless. */
public class ZlMidletJobsTest {

    /**
     * Raw codes for keyPressed; -6 and -7 are the left and right soft keys.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    Emu emu;
    zl.MYMIDlet midlet;
    MainDisplay game;

    @Before
    public void start() throws Exception {
        emu = new Emu("zl.MYMIDlet", "org/microemu/device/default/device.xml", null);
        midlet = (zl.MYMIDlet) emu.midlet;
        game = midlet.mainCanvas;
        emu.ready = () -> game.repainted;
        assertTrue(Emu.until(5000, () -> game.loadedState == 9));
    }

    @After
    public void stop() {
        game.stopLoop();
    }

    /** Opens the menu by the left soft key and chooses the item at index from the top. */
    void choose(int index) throws Exception {
        emu.key(LEFT_SOFT);
        // choose fails here if the soft key did not open the menu.
        assertEquals(14, game.state);
        for (int i = 0; i < index; i++)
            emu.key(DOWN);
        emu.key(FIRE);
    }

    void newGame() throws Exception {
        choose(0);
        assertTrue(Emu.until(5000, () -> game.state == 1));
    }

    Hero hero() throws Exception {
        return (Hero) Emu.get(game, "hero");
    }

    @Test
    public void titleLeftSoftKeyOpensTheMenuAndRightSoftKeyExits() throws Exception {
        emu.key(LEFT_SOFT);
        assertEquals(14, game.state);
        assertEquals(0, game.menu.state);
        // State is set back to 9 so that the right soft key is read as pressed on the title.
        game.state = 9;
        emu.key(RIGHT_SOFT);
        // Exit stops the loop thread and destroys the MIDlet.
        assertNull(game.thread);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void playPicksTheCoinDeliversItAndFireStartsTheNextLevel() throws Exception {
        newGame();
        assertEquals(0L, Emu.get(game, "score"));
        assertEquals(5, hero().lives);
        Hero h = hero();
        emu.key(UP);
        // UP sets only the target, so 96 is read before any frame moves the hero.
        assertEquals(96, h.target.y);
        // With the loop hidden for 100 ms, the hero is put on coin 0 with its target matching and
        // dying cleared, so no frame sees it half-placed.
        game.hideNotify();
        Thread.sleep(100);
        h.position.set(game.coinX[0][0], MainDisplay.coinY[0][0][0]);
        h.target.set(h.position.x, h.position.y);
        h.dying = false;
        game.showNotify();
        assertTrue(Emu.until(2000, () -> game.coinsLeft[0] == 0));
        assertEquals(5000L, Emu.get(game, "score"));
        // Reaching y 114 after the pickup must lead to state 3, where FIRE raises levelNum to 1.
        h.position.y = h.target.y = 114;
        assertTrue(Emu.until(2000, () -> game.state == 3));
        emu.key(FIRE);
        assertEquals(1, game.levelNum);
        assertTrue(Emu.until(5000, () -> game.state == 1));
    }

    @Test
    public void inGameMenuContinueResumesPlay() throws Exception {
        newGame();
        choose(0);
        // In a game the menu opens in state 1, and its first item goes back to state 1.
        assertEquals(1, game.menu.state);
        assertTrue(Emu.until(2000, () -> game.state == 1));
    }

    @Test
    public void helpAndAboutShowTheHelpFormAndBackReturns() throws Exception {
        newGame();
        choose(1);
        HelpForm help = (HelpForm) emu.current();
        assertTrue(((StringItem) help.get(0)).getText().startsWith("基本操作"));
        emu.command(help.backCommand);
        assertSame(game, emu.current());
        assertTrue(Emu.until(2000, () -> !game.paused));
        // State 1 is written back so that the next choose opens the in-game menu again.
        game.state = 1;
        choose(2);
        // The third item shows the same HelpForm class, now starting with the contact text.
        assertTrue(((StringItem) ((HelpForm) emu.current()).get(0)).getText().startsWith("客服电话"));
    }

    @Test
    public void gameOverWithARankingScoreAsksTheNameThenShowsTheRanking() throws Exception {
        newGame();
        Emu.set(game, "score", 25000L);
        hero().lives = 0;
        hero().dying = true;
        assertTrue(Emu.until(5000, () -> emu.current() instanceof NameInputBox));
        NameInputBox box = (NameInputBox) emu.current();
        // OK is sent only once the game thread is in Thread.State.WAITING, and state 8 is then
        // awaited rather than asserted.
        assertTrue(Emu.until(2000, () -> game.thread.getState() == Thread.State.WAITING));
        emu.command(box.okCommand);
        assertTrue(Emu.until(5000, () -> game.state == 8));
        assertSame(game, emu.current());
        assertEquals(25000L, game.top5[0]);
        // The preset name, padded with spaces to eight chars.
        assertEquals("李逍遥     ", new String(game.name[0]));
        emu.key(FIRE);
        assertEquals(9, game.state);
    }

    @Test
    public void gameOverWithoutARankingScoreShowsTheRankingAtOnce() throws Exception {
        newGame();
        hero().lives = 0;
        hero().dying = true;
        assertTrue(Emu.until(5000, () -> game.state == 8));
        assertSame(game, emu.current());
        // On the ranking the right soft key returns to state 9, just as FIRE does in the other
        // test.
        emu.key(RIGHT_SOFT);
        assertEquals(9, game.state);
    }

    @Test
    public void exitItemExitsAndPauseThenStartGoesOn() throws Exception {
        newGame();
        // Pause and start go through MIDletAccess, as the emulator would send them.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Hero h = hero();
        emu.key(UP);
        // After the restart, UP must move the hero above y 114 or make it die, which shows the
        // loop runs again.
        assertTrue(Emu.until(2000, () -> h.position.y < 114 || h.dying));
        // State 1 is written so that the soft key opens the in-game menu, whose fourth item exits.
        game.state = 1;
        choose(3);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }
}
