/*
 * Calls MainDisplay, Menu and Player logic directly on a game held at its title with hideNotify.
 * The test's own calls are made with the canvas hidden, as in the play test. Keys here are MIDP
 * Canvas game actions passed to Menu.handleKey, not raw key codes. Each check reads back the
 * fields the call set.
 */
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rules MYMIDlet's jobs rest on: the score table, the menu's key codes, pickup. */
public class RulesTest {

    /**
     * The values of Canvas.UP, LEFT, RIGHT, DOWN and FIRE.
     */
    static final int UP = 1, LEFT = 2, RIGHT = 5, DOWN = 6, FIRE = 8;

    Emu emu;
    MainDisplay game;

    @Before
    public void start() throws Exception {
        emu = new Emu("MYMIDlet", "microemu/device176x208.xml", null);
        game = ((MYMIDlet) emu.midlet).gameScreen;
        assertTrue(Emu.until(5000, () -> game.state == 9));
        game.hideNotify();
    }

    @After
    public void stop() {
        game.stopGame();
    }

    @Test
    public void scoreTableKeepsTenRowsInRankOrderAcrossRuns() throws Exception {
        // An empty table takes any score above 0, but not 0.
        assertTrue(game.qualifiesForScore(1));
        assertFalse(game.qualifiesForScore(0));
        for (int i = 1; i <= 10; i++)
            game.saveScore(i * 1000, "n" + i);
        // With rows 10000 down to 1000, a score of 1000 no longer qualifies: a tie with the last
        // row is not enough.
        assertFalse(game.qualifiesForScore(1000));
        // 5500 lands at index 5, below 6000, with its ten-char name cut to eight. 5000 moves to
        // index 6 and 1000 falls off, leaving 2000 last, so 2001 qualifies and 2000 does not.
        game.saveScore(5500, "ABCDEFGHIJ");
        assertEquals(10000L, game.scores[0]);
        assertEquals(5500L, game.scores[5]);
        assertEquals("ABCDEFGH", new String(game.names[5]));
        assertEquals(5000L, game.scores[6]);
        // Short names are padded with spaces to eight chars.
        assertEquals("n5      ", new String(game.names[6]));
        assertEquals(2000L, game.scores[9]);
        assertFalse(game.qualifiesForScore(2000));
        assertTrue(game.qualifiesForScore(2001));

        // A second MainDisplay that saves score 0 adds nothing, yet it must hold the same ten
        // rows, which can only come from the stored table.
        MainDisplay nextRun = new MainDisplay((MYMIDlet) emu.midlet, null);
        nextRun.saveScore(0, "");
        for (int i = 0; i < 10; i++) {
            assertEquals(game.scores[i], nextRun.scores[i]);
            assertEquals(new String(game.names[i]), new String(nextRun.names[i]));
        }
    }

    @Test
    public void menuKeyCodesFollowTheMenuState() throws Exception {
        Menu menu = new Menu(game, true);
        // Before show, FIRE returns 8.
        assertEquals(8, menu.handleKey(FIRE));
        menu.show();
        menu.setState((byte) 0);
        // In state 0, UP returns 8; FIRE on the item reached by that UP returns 3.
        assertEquals(8, menu.handleKey(UP));
        assertEquals(3, menu.handleKey(FIRE));
        menu.handleKey(DOWN);
        assertEquals(0, menu.handleKey(600));
        assertEquals(8, menu.handleKey(700));

        menu.setState((byte) 1);
        // In state 1 the code depends on the item: 10 for the first, 1 after one DOWN, 13 after
        // two UPs from there.
        assertEquals(10, menu.handleKey(FIRE));
        menu.handleKey(DOWN);
        assertEquals(1, menu.handleKey(FIRE));
        menu.handleKey(UP);
        menu.handleKey(UP);
        assertEquals(13, menu.handleKey(FIRE));

        menu.setState((byte) 2);
        game.settings[0] = 1;
        // In state 2, LEFT and RIGHT change settings[0] itself, from 1 to 0 and back; FIRE returns
        // 7 and code 600 returns 6.
        assertEquals(8, menu.handleKey(LEFT));
        assertEquals(0, game.settings[0]);
        menu.handleKey(RIGHT);
        assertEquals(1, game.settings[0]);
        assertEquals(7, menu.handleKey(FIRE));
        assertEquals(6, menu.handleKey(600));

        menu.setState((byte) 3);
        assertEquals(6, menu.handleKey(FIRE));
    }

    @Test
    public void eachFloorKeepsItsOwnSlotsAndMoverRanges() throws Exception {
        game.level = 5;
        // Lays out level 5 so that its box positions and mover ranges can be checked.
        game.resetLevel(true);
        for (int j = 0; j < game.floorCounts[5]; j++)
            for (int k = 0; k < game.floorTotals[j]; k++) {
                int x = game.boxPositions[j][k];
                // Slots are 20 px wide: a box at x 45 reads slot 2, which must be of type 5.
                assertEquals(5, game.slotTypes[j][x / 20]);
                for (int s = 0; s < 2; s++)
                    assertFalse(x >= game.moverRange[j][s][0] && x <= game.moverRange[j][s][1]);
            }
    }

    @Test
    public void pickupScoresOneBoxAtATimeWithALifeEachTenThousand() throws Exception {
        Player p = (Player) Emu.get(game, "player");
        game.level = 4;
        game.resetLevel(true);
        game.floor = 1;
        // Floor 1 and state 1 are set by hand, as collectBox is called outside the loop.
        game.state = 1;
        p.pos.setPosition(game.boxPositions[1][0], MainDisplay.boxY[4][1][0]);
        // Collecting with the player on box 0 scores 5000 and leaves one box.
        game.collectBox();
        assertEquals(5000L, Emu.get(game, "score"));
        assertEquals(1, game.boxCounts[1]);
        assertEquals(5, p.lives);

        p.pos.setPosition(game.boxPositions[1][1], MainDisplay.boxY[4][1][1]);
        // A second pickup while one box is held scores nothing.
        game.collectBox();
        assertEquals(5000L, Emu.get(game, "score"));

        // y 188 and one updateGame deliver the held box, after which the second box can be picked
        // up.
        p.pos.y = p.target.y = 188;
        game.updateGame();
        p.pos.setPosition(game.boxPositions[1][1], MainDisplay.boxY[4][1][1]);
        game.collectBox();
        assertEquals(10000L, Emu.get(game, "score"));
        assertEquals(0, game.boxCounts[1]);
        // Reaching 10000 adds a life, taking lives from 5 to 6.
        assertEquals(6, p.lives);
    }
}
