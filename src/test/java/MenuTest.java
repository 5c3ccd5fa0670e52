/*
 * Walks the menus by screen index. 1 is the main menu, 3 settings, 4 and 5 the instructions and
 * about pages, 8 the story, 12 loading and 9 the game scene. Every press goes through
 * GameHarness.key, so its six trailing frames let a screen change settle before the assertions.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The main menu, the text pages, a new game, pause and resume. */
public class MenuTest {
    @Test
    public void upAndDownChooseTheItemAndExitStopsTheGame() throws Exception {
        GameHarness h = new GameHarness();
        h.toMainMenu();
        // Five downs and one up end on the instructions, screen 4. From the menu again, up and
        // select start the story, screen 8.
        for (int i = 0; i < 5; i++) {
            h.key(-2);
        }
        h.key(-1);
        h.key(-5);
        assertEquals(4, h.screenIndex());
        h.key(-7);
        assertEquals(1, h.screenIndex());
        h.key(-1);
        h.key(-5);
        assertEquals(8, h.screenIndex());

        h = new GameHarness();
        h.toMainMenu();
        // On a fresh main menu, -7 exits and sets the canvas's stopped flag.
        h.key(-7);
        assertTrue(h.canvas.stopped);
    }

    @Test
    public void instructionsAndAboutAreFramedPagesThatFitWithoutScrolling() throws Exception {
        GameHarness h = new GameHarness();
        h.toMainMenu();
        h.key(-2);
        h.key(-2);
        h.key(-5);
        assertEquals(4, h.screenIndex());
        // Pixel 160,170 belongs to the page frame and 18,34 to the first text row. That row stays
        // in place after down because the whole text fits.
        assertEquals(9720113, h.pixel(160, 170));
        assertEquals(0xFFFFFF, h.pixel(18, 34));
        // Twenty wrapped rows fit in the box, so down leaves the first row at the top.
        h.key(-2);
        assertEquals(0xFFFFFF, h.pixel(18, 34));
        h.key(-7);
        assertEquals(1, h.screenIndex());

        for (int i = 0; i < 3; i++) {
            h.key(-2);
        }
        h.key(-5);
        assertEquals(5, h.screenIndex());
        assertEquals(9720113, h.pixel(160, 170));
        h.key(-7);
        assertEquals(1, h.screenIndex());
    }

    @Test
    public void newGameTellsTheStoryLoadsAndOpensTheSceneWithItsFirstHint() throws Exception {
        GameHarness h = new GameHarness();
        h.toMainMenu();
        h.key(-5);
        assertEquals(8, h.screenIndex());
        // A press of -6 skips the story to loading, screen 12. Two frames later the scene opens in
        // room 101 with health 30, the player in state 4 showing the first hint.
        h.hold(-6, 0);
        assertEquals(12, h.screenIndex());
        h.frames(2);
        assertEquals(9, h.screenIndex());
        Player2 player = ((GameWorld2) h.canvas.screens[9]).player;
        assertEquals(4, player.getState());
        assertEquals("stand beside an object and press 5 to search.", player.parsedTexts[0]);
        assertEquals("101", player.level.mapName);
        assertEquals(30, player.health);
    }

    @Test
    public void pauseOpensTheMenuWithResumeAndResumeGoesBackIntoPlay() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        h.walkTo(100);
        // -6 pauses to screen 1 with world state 2. Select resumes the same scene object in state
        // 1 with the player where it stopped.
        h.key(-6);
        assertEquals(1, h.screenIndex());
        assertEquals(2, h.scene.world.getState());
        h.key(-5);
        assertEquals(9, h.screenIndex());
        assertSame(h.scene, h.canvas.screens[9]);
        assertEquals(1, h.scene.world.getState());
        assertEquals(100, player.posX);

        // hideNotify also pauses. After showNotify, select resumes the same scene and walking
        // still works.
        h.screen.hideNotify();
        assertEquals(1, h.screenIndex());
        h.screen.showNotify();
        h.key(-5);
        assertSame(h.scene, h.canvas.screens[9]);
        h.walkTo(120);
        assertEquals(120, player.posX);
    }
}
