/*
 * Checks zl.MYMIDlet's MainDisplay and MenuScreen rules by direct calls on a game held at its
 * title with hideNotify. The ranking holds five rows, where RulesTest's table holds ten.
 * MenuScreen takes Canvas game actions mixed with the raw soft-key codes -6 and -7. The level
 * tests call init by hand from state 0 before resetLevel.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Hero;
import unnamed.MainDisplay;
import unnamed.MenuScreen;

/** The rules zl.MYMIDlet's jobs rest on: the ranking, the menu's key codes, pickup. */
public class ZlRulesTest {

    /**
     * The values of Canvas.UP, LEFT, RIGHT, DOWN and FIRE.
     */
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

    Emu emu;
    MainDisplay game;

    @Before
    public void start() throws Exception {
        emu = new Emu("zl.MYMIDlet", "org/microemu/device/default/device.xml", null);
        game = ((zl.MYMIDlet) emu.midlet).mainCanvas;
        // The title is up once its paint has run init, so no init runs beside the tests' own.
        assertTrue(Emu.until(5000, () -> game.loadedState == 9));
        game.hideNotify();
    }

    @After
    public void stop() {
        game.stopLoop();
    }

    @Test
    public void rankingKeepsTheTopFiveAcrossRuns() throws Exception {
        // An empty ranking takes any score above 0.
        assertTrue(game.isNewTopScore(1));
        assertFalse(game.isNewTopScore(0));
        for (int i = 1; i <= 5; i++)
            game.saveScore(i * 1000, "n" + i);
        // With rows 5000 down to 1000, a tie with the last row is refused.
        assertFalse(game.isNewTopScore(1000));
        // 500 is below the last row, so saving it leaves 1000 in place.
        game.saveScore(500, "low");
        assertEquals(1000L, game.top5[4]);
        // 2500 goes in at index 3, under 3000, with its name cut to eight chars; 1000 drops and
        // 2000 becomes last, so 2001 still qualifies.
        game.saveScore(2500, "ABCDEFGHIJ");
        assertEquals(5000L, game.top5[0]);
        assertEquals(2500L, game.top5[3]);
        assertEquals("ABCDEFGH", new String(game.name[3]));
        assertEquals(2000L, game.top5[4]);
        assertEquals("n2      ", new String(game.name[4]));
        assertTrue(game.isNewTopScore(2001));

        // A fresh MainDisplay that saves 0 adds nothing, so matching rows can only come from the
        // stored ranking.
        MainDisplay nextRun = new MainDisplay((zl.MYMIDlet) emu.midlet, null);
        nextRun.saveScore(0, "");
        for (int i = 0; i < 5; i++) {
            assertEquals(game.top5[i], nextRun.top5[i]);
            assertEquals(new String(game.name[i]), new String(nextRun.name[i]));
        }
    }

    @Test
    public void menuKeyCodesFollowTheMenuState() throws Exception {
        MenuScreen menu = new MenuScreen(game, true);
        // Before show, FIRE returns 7.
        assertEquals(7, menu.handleKey(FIRE));
        menu.show();
        assertEquals(7, menu.handleKey(UP));
        // In state 0 the left soft key returns 3 and the right one 7, while FIRE on the second
        // item returns 0.
        assertEquals(3, menu.handleKey(-6));
        menu.handleKey(DOWN);
        assertEquals(0, menu.handleKey(FIRE));
        assertEquals(7, menu.handleKey(-7));

        menu.setState((byte) 1);
        // In state 1, FIRE on the first item returns 10, and on the second returns 1.
        assertEquals(10, menu.handleKey(FIRE));
        menu.handleKey(DOWN);
        assertEquals(1, menu.handleKey(FIRE));

        menu.setState((byte) 2);
        game.settings[0] = 1;
        // In state 2, LEFT and RIGHT change settings[0] from 1 to 0 and back; FIRE returns 5 and
        // the right soft key 6.
        assertEquals(7, menu.handleKey(LEFT));
        assertEquals(0, game.settings[0]);
        menu.handleKey(RIGHT);
        assertEquals(1, game.settings[0]);
        assertEquals(5, menu.handleKey(FIRE));
        assertEquals(6, menu.handleKey(-7));

        menu.setState((byte) 3);
        assertEquals(5, menu.handleKey(FIRE));
    }

    @Test
    public void eachScreenKeepsItsOwnSlotsAndSliders() throws Exception {
        game.state = 0;
        // init is run from state 0 to put the game in its start values before the level is laid
        // out.
        game.init();
        game.levelNum = 5;
        game.resetLevel(true);
        for (int m = 0; m < game.rowCount[5]; m++) {
            for (int k = 0; k < game.coinsLeft[m]; k++)
                assertEquals(5, game.slotTypes[m][game.coinX[m][k] / 16]);
            for (int s = 0; s < 2; s++)
                assertEquals(2, game.slotTypes[m][game.sliderX[m][s] / 16]);
        }
    }

    @Test
    public void pickupScoresOneCoinAtATimeWithALifeEachTenThousand() throws Exception {
        game.state = 0;
        game.init();
        Hero h = (Hero) Emu.get(game, "hero");
        game.levelNum = 4;
        game.resetLevel(true);
        game.row = 1;
        // Row 1 and state 1 are set by hand, as collectCoin runs outside the loop.
        game.state = 1;
        h.position.set(game.coinX[1][0], MainDisplay.coinY[4][1][0]);
        // The first coin scores 5000 and leaves one.
        game.collectCoin();
        assertEquals(5000L, Emu.get(game, "score"));
        assertEquals(1, game.coinsLeft[1]);
        assertEquals(5, h.lives);

        h.position.set(game.coinX[1][1], MainDisplay.coinY[4][1][1]);
        // A second coin while one is held scores nothing.
        game.collectCoin();
        assertEquals(5000L, Emu.get(game, "score"));

        // The hero at y 114 with its target x equal to its position lets one checkCollisions
        // deliver the held coin.
        h.position.y = h.target.y = 114;
        h.target.x = h.position.x;
        game.checkCollisions();
        h.position.set(game.coinX[1][1], MainDisplay.coinY[4][1][1]);
        game.collectCoin();
        assertEquals(10000L, Emu.get(game, "score"));
        assertEquals(0, game.coinsLeft[1]);
        // Reaching 10000 points adds a sixth life.
        assertEquals(6, h.lives);
    }
}
