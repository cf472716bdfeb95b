/*
 * Drives MYMIDlet end to end through Emu, with raw key codes and soft-key commands as a player
 * would send them. Each test starts a fresh headless emulator and waits on the game screen's state
 * field. The helpers chain in a fixed order: toTitle, then openMenu, then choose. openMenu asserts
 * state 12, which only follows the menu command on a screen already reached. Every key waits on
 * game.repainted through Emu.ready, and stopGame halts the game loop after each test.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of MYMIDlet, played from its start in MicroEmulator headless. */
public class MyMidletJobsTest {

    /**
     * Raw key codes handed to the display's keyPressed; choose sends -2 for its DOWN presses.
     */
    static final int UP = -1, FIRE = -5;

    Emu emu;
    MYMIDlet midlet;
    MainDisplay game;

    @Before
    public void start() throws Exception {
        emu = new Emu("MYMIDlet", "microemu/device176x208.xml", null);
        midlet = (MYMIDlet) emu.midlet;
        game = midlet.gameScreen;
        // Binds Emu's key wait to this game screen's repainted flag.
        emu.ready = () -> game.repainted;
    }

    @After
    public void stop() {
        game.stopGame();
    }

    void toTitle() throws Exception {
        // Fails instead of hanging if state 9 is not reached within five seconds.
        assertTrue(Emu.until(5000, () -> game.state == 9));
    }

    void openMenu() throws Exception {
        emu.softCommand(game.menuCommand);
        // The command alone must leave state 12, so openMenu fails at once if the soft key was
        // ignored.
        assertEquals(12, game.state);
    }

    /** Chooses the menu item at index from the top, by DOWN presses and the 选择 command. */
    void choose(int index) throws Exception {
        for (int i = 0; i < index; i++)
            emu.key(-2);
        emu.softCommand(game.selectCommand);
    }

    void newGame() throws Exception {
        toTitle();
        openMenu();
        choose(0);
        // State 1 is awaited rather than asserted, because the chosen item first runs an opening
        // scroll.
        assertTrue(Emu.until(5000, () -> game.state == 1));
    }

    Player player() throws Exception {
        // Read by reflection through its field name.
        return (Player) Emu.get(game, "player");
    }

    @Test
    public void startShowsSplashThenTitleAndStoresDefaultSettings() throws Exception {
        assertSame(game, emu.current());
        assertEquals(5, game.state);
        toTitle();
        // Opening with create false throws unless startup already wrote the store; record 1 must
        // hold the two default setting bytes 1 and 1.
        RecordStore settings = RecordStore.openRecordStore("setting", false);
        assertArrayEquals(new byte[] {1, 1}, settings.getRecord(1));
        settings.closeRecordStore();
    }

    @Test
    public void mainMenuSelectionWrapsBothWays() throws Exception {
        toTitle();
        openMenu();
        assertEquals(0, game.menu.state);
        // From the first item, UP and then DOWN land back on it only if the selection wraps at
        // both ends; FIRE must then start a game on the same canvas.
        emu.key(UP);
        emu.key(-2);
        emu.key(FIRE);
        assertTrue(game.inGame);
        assertSame(game, emu.current());
    }

    @Test
    public void startBeginsANewGameAfterTheOpeningScroll() throws Exception {
        toTitle();
        openMenu();
        choose(0);
        // These are read right after choosing, while the scroll still runs, so the new game's
        // values must be set at once.
        assertEquals(0L, Emu.get(game, "score"));
        assertEquals(5, player().lives);
        assertEquals(0, game.level);
        assertEquals(1, game.boxCounts[0]);
        assertTrue(Emu.until(5000, () -> game.state == 1));
    }

    @Test
    public void playPicksTheBoxDeliversItAndFireStartsTheNextLevel() throws Exception {
        newGame();
        Player p = player();
        emu.key(UP);
        // UP sets only the target, so target.y is 165 before any frame moves the player.
        assertEquals(165, p.target.y);
        // The 100 ms with the canvas hidden lets the loop stop before the player is moved, so no
        // frame sees a half-set position; showNotify starts it again.
        game.hideNotify();
        Thread.sleep(100);
        p.pos.setPosition(game.boxPositions[0][0], MainDisplay.boxY[0][0][0]);
        p.target.setPosition(p.pos.x, p.pos.y);
        p.falling = false;
        game.showNotify();
        // Picking up level 0's single box scores 5000.
        assertTrue(Emu.until(2000, () -> game.boxCounts[0] == 0));
        assertEquals(5000L, Emu.get(game, "score"));
        // y 188 is also where a lost life puts the player (see the fall test); moving there here
        // must lead to state 3, where FIRE raises the level to 1.
        p.pos.y = p.target.y = 188;
        assertTrue(Emu.until(2000, () -> game.state == 3));
        emu.key(FIRE);
        assertEquals(1, game.level);
        assertTrue(Emu.until(5000, () -> game.state == 1));
    }

    @Test
    public void aFallCostsALifeAndRestartsTheLevel() throws Exception {
        newGame();
        // Setting falling alone costs a life: lives go from 5 to 4 and the player is back at y
        // 188.
        player().falling = true;
        assertTrue(Emu.until(5000, () -> player().lives == 4));
        assertEquals(188, player().pos.y);
        // Either state is accepted, as the restart may or may not have finished when it is read.
        assertTrue(game.state == 6 || game.state == 1);
    }

    @Test
    public void inGameMenuResumesOrReturnsToTheTitle() throws Exception {
        newGame();
        openMenu();
        // In a game the menu opens in state 1. Its fourth item here leaves for title state 9 with
        // inGame false, while from the title (exitDestroysTheMidlet) the same item exits.
        assertEquals(1, game.menu.state);
        choose(0);
        assertEquals(1, game.state);
        openMenu();
        choose(3);
        assertEquals(9, game.state);
        assertFalse(game.inGame);
    }

    @Test
    public void helpShowsTheInfoFormAndOkReturnsToTheGame() throws Exception {
        newGame();
        openMenu();
        choose(1);
        InfoForm form = (InfoForm) emu.current();
        // The help form is recognised by the opening text of its first StringItem.
        assertTrue(((javax.microedition.lcdui.StringItem) form.get(0)).getText().startsWith("基本操作"));
        emu.command(form.okCommand);
        assertSame(game, emu.current());
        // The game unpauses after OK without a fixed delay, hence the wait.
        assertTrue(Emu.until(2000, () -> !game.paused));
    }

    @Test
    public void aboutShowsTheContactText() throws Exception {
        toTitle();
        openMenu();
        choose(2);
        Form form = (Form) emu.current();
        assertTrue(((javax.microedition.lcdui.StringItem) form.get(0)).getText().startsWith("客服电话"));
    }

    @Test
    public void gameOverWithARankingScoreAsksTheNameThenShowsTheTable() throws Exception {
        newGame();
        // A score of 25000 is set by reflection so that it outranks the empty table; lives 0 plus
        // a fall ends the game.
        Emu.set(game, "score", 25000L);
        player().lives = 0;
        player().falling = true;
        // Both must hold together: the name box is on screen and state is 11.
        assertTrue(Emu.until(5000, () -> emu.current() == midlet.nameInput && game.state == 11));
        emu.command(midlet.nameInput.okCommand);
        assertSame(game, emu.current());
        assertEquals(8, game.state);
        assertEquals(25000L, game.scores[0]);
        // No text is typed, so the box's preset name is saved, padded with spaces to eight chars
        // as in RulesTest.
        assertEquals("李逍遥     ", new String(game.names[0]));
        emu.key(FIRE);
        assertEquals(9, game.state);
    }

    @Test
    public void gameOverWithoutARankingScoreShowsTheTableAtOnce() throws Exception {
        newGame();
        player().lives = 0;
        player().falling = true;
        assertTrue(Emu.until(5000, () -> game.state == 8));
        assertSame(game, emu.current());
        // A score of 0 does not rank, so no name box appears and the top row stays 0.
        assertEquals(0L, game.scores[0]);
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        toTitle();
        openMenu();
        choose(3);
        // Exit from the title stops the loop thread and destroys the MIDlet, whose context is then
        // null.
        assertNull(game.thread);
        assertNull(MIDletBridge.getMIDletContext(midlet));
    }

    @Test
    public void pauseAndResumeStopAndRestartTheLoop() throws Exception {
        newGame();
        midlet.pauseApp();
        assertTrue(game.paused);
        // timer is zeroed after the pause; staying 0 over 200 ms shows the loop is not ticking,
        // and after startApp it must count again.
        Emu.set(game, "timer", 0L);
        Thread.sleep(200);
        assertEquals(0L, game.timer);
        midlet.startApp();
        assertTrue(Emu.until(2000, () -> game.timer > 0));
    }
}
