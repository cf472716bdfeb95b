import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.Hero;
import unnamed.MainDisplay;
import unnamed.MenuScreen;

/** The rules zl.MYMIDlet's jobs rest on: the ranking, the menu's key codes, pickup. */
public class ZlRulesTest {

    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

    Emu emu;
    MainDisplay game;

    @Before
    public void start() throws Exception {
        emu = new Emu("zl.MYMIDlet", "org/microemu/device/default/device.xml", null);
        game = ((zl.MYMIDlet) emu.midlet).mainCanvas;
        // The title is up once its paint has run init, so no init runs beside the tests' own.
        assertTrue(Emu.until(5000, () -> game.last_d_method == 9));
        game.hideNotify();
    }

    @After
    public void stop() {
        game.stopLoop();
    }

    @Test
    public void rankingKeepsTheTopFiveAcrossRuns() throws Exception {
        assertTrue(game.isNewTopScore(1));
        assertFalse(game.isNewTopScore(0));
        for (int i = 1; i <= 5; i++)
            game.WrView(i * 1000, "n" + i);
        assertFalse(game.isNewTopScore(1000));
        game.WrView(500, "low");
        assertEquals(1000L, game.top5[4]);
        game.WrView(2500, "ABCDEFGHIJ");
        assertEquals(5000L, game.top5[0]);
        assertEquals(2500L, game.top5[3]);
        assertEquals("ABCDEFGH", new String(game.name[3]));
        assertEquals(2000L, game.top5[4]);
        assertEquals("n2      ", new String(game.name[4]));
        assertTrue(game.isNewTopScore(2001));

        MainDisplay nextRun = new MainDisplay((zl.MYMIDlet) emu.midlet, null);
        nextRun.WrView(0, "");
        for (int i = 0; i < 5; i++) {
            assertEquals(game.top5[i], nextRun.top5[i]);
            assertEquals(new String(game.name[i]), new String(nextRun.name[i]));
        }
    }

    @Test
    public void menuKeyCodesFollowTheMenuState() throws Exception {
        MenuScreen menu = new MenuScreen(game, true);
        assertEquals(7, menu.handleKey(FIRE));
        menu.refresh();
        assertEquals(7, menu.handleKey(UP));
        assertEquals(3, menu.handleKey(-6));
        menu.handleKey(DOWN);
        assertEquals(0, menu.handleKey(FIRE));
        assertEquals(7, menu.handleKey(-7));

        menu.setState((byte) 1);
        assertEquals(10, menu.handleKey(FIRE));
        menu.handleKey(DOWN);
        assertEquals(1, menu.handleKey(FIRE));

        menu.setState((byte) 2);
        game.settings[0] = 1;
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
        game.menuSelection = 0;
        game.init();
        game.levelNum = 5;
        game.drawf(true);
        for (int m = 0; m < game.rowCount[5]; m++) {
            for (int k = 0; k < game.pass[m]; k++)
                assertEquals(5, game.cw[m][game.start[m][k] / 16]);
            for (int s = 0; s < 2; s++)
                assertEquals(2, game.cw[m][game.limit_slip[m][s] / 16]);
        }
    }

    @Test
    public void pickupScoresOneCoinAtATimeWithALifeEachTenThousand() throws Exception {
        game.menuSelection = 0;
        game.init();
        Hero h = (Hero) Emu.get(game, "liter");
        game.levelNum = 4;
        game.drawf(true);
        game.row = 1;
        game.menuSelection = 1;
        h.position.set(game.start[1][0], MainDisplay.sp[4][1][0]);
        game.Moneyer();
        assertEquals(5000L, Emu.get(game, "score"));
        assertEquals(1, game.pass[1]);
        assertEquals(5, h.Jshi);

        h.position.set(game.start[1][1], MainDisplay.sp[4][1][1]);
        game.Moneyer();
        assertEquals(5000L, Emu.get(game, "score"));

        h.position.y = h.target.y = 114;
        h.target.x = h.position.x;
        game.checkCollisions();
        h.position.set(game.start[1][1], MainDisplay.sp[4][1][1]);
        game.Moneyer();
        assertEquals(10000L, Emu.get(game, "score"));
        assertEquals(0, game.pass[1]);
        assertEquals(6, h.Jshi);
    }
}
