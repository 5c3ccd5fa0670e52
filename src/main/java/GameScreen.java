/*
 * Full-screen canvas that drives the frame loop and passes lifecycle, key and paint events to the
 * GameLoop's current scene. run repaints and waits for each paint while the game is not paused,
 * sleeping frameDelay milliseconds between frames, and ends the MIDlet once game.stopped is set.
 * Each paint ticks the scene and then draws it into a 176 by 208 area, translated by the layout
 * offsets, with the borders filled in fillColor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameScreen extends Canvas implements Runnable {

    private GameLoop game;
    private int frameDelay = 40;
    /**
     * Proportional face, plain style and small size in MIDP Font constants.
     */
    protected static final Font font = Font.getFont(64, 0, 8);
    private int offsetX,  offsetY;
    private int fillColor;

    protected GameScreen(GameLoop game) {
        this.game = game;
        setFullScreenMode(true);
    }

    protected void hideNotify() {
        game.paused = true;
        game.hideCurrent();
    }

    protected void showNotify() {
        if (game.paused) {
            game.paused = false;
            game.showCurrent();
        } else {
            // A show that is not a resume centers the play area with white borders.
            setLayout(true, 0xFFFFFF);
        }
    }

    protected void paint(Graphics g) {
        game.tickCurrent();
        g.setFont(font);
        ImageRenderer sc = game.getResources();
        sc.setGraphics(g);
        sc.translate(offsetX, offsetY);
        game.drawCurrent();

        // Undoes the translation so the border bands are filled in screen coordinates. On a 240 by
        // 320 screen the offsets are 32 and 56.
        if (offsetY > 0 || offsetX > 0) {
            sc.translate(-offsetX, -offsetY);
            sc.setClip(0, 0, getWidth(), getHeight());
            sc.setColor(fillColor);
        }
        if (offsetY > 0) {
            sc.fillRect(0, 0, game.getCanvas().getWidth(), offsetY);
            sc.fillRect(0, 208 + offsetY, game.getCanvas().getWidth(), offsetY + 1);
        }
        if (offsetX > 0) {
            sc.fillRect(0, offsetY, offsetX, 208);           
            sc.fillRect(offsetX + 176, offsetY, offsetX + 1, 208);
        }
    }

    protected void keyReleased(int keyCode) {
        game.keyReleasedCurrent(keyCode);
    }

    protected void keyPressed(int keyCode) {
        game.keyPressedCurrent(keyCode);
    }

    public void setLayout(boolean centered, int fillColor) {
        if (centered) {
            // Offsets are negative on a screen smaller than 176 by 208, and then no borders are
            // filled.
            offsetX = (getWidth() - 176) / 2;
            offsetY = (getHeight() - 208) / 2;
            this.fillColor = fillColor;
        } else {
            offsetX = 0;
            offsetY = 0;
        }
    }

    public void setFrameDelay(int delay) {
        frameDelay = delay;
    }

    public void run() {
        while (!game.stopped) {
            if (!game.paused) {
                repaint();
                // serviceRepaints blocks until paint has run, so each loop pass ticks the scene
                // once.
                serviceRepaints();
            }
            try {
                Thread.sleep(frameDelay);
            } catch (Exception e) {
            }
        }
        game.getMidlet().notifyDestroyed();
    }

}
