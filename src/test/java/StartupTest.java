/*
 * Starts GameMIDlet through the host, where the MIDlet's own frame thread paints instead of the
 * harness. Each step therefore polls with waitFor until the expected screen appears.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host starts GameMIDlet, whose own frame thread drives the screens. */
public class StartupTest {
    @Test
    public void soundQuestionSplashTitleMenuAndExit() throws Exception {
        GameMIDlet midlet = (GameMIDlet) GameHarness.newMidlet(false);
        midlet.startApp();
        // startApp sets the current display from another thread, so the test waits for it before
        // reading the screen's private game field.
        waitFor(() -> Display.getDisplay(midlet).getCurrent() != null);
        GameScreen screen = (GameScreen) Display.getDisplay(midlet).getCurrent();
        Field game = GameScreen.class.getDeclaredField("game");
        game.setAccessible(true);
        MainCanvas canvas = (MainCanvas) game.get(screen);
        assertEquals(10, canvas.getScreenIndex());

        // -6 on the sound question, screen 10, turns sound on and shows the splash, screen 0.
        screen.keyPressed(-6);
        assertTrue(SoundManager.isSoundEnabled());
        assertEquals(0, canvas.getScreenIndex());
        // The splash moves on by itself after 60 frames.
        waitFor(() -> canvas.getScreenIndex() == 11);
        screen.keyPressed(-5);
        assertEquals(1, canvas.getScreenIndex());

        // -7 on the main menu exits. The test then waits until the host has no context left for
        // the MIDlet.
        screen.keyPressed(-7);
        waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    interface Condition {
        boolean holds();
    }

    /**
     * Checks every 20 ms and fails once 20 seconds pass without the condition holding.
     */
    static void waitFor(Condition condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
