/*
 * Runs a fixed-rate loop that ticks whichever entry of screens screenIndex selects, while the
 * synchronized *Current methods forward show, hide, draw and key events to that same screen. The
 * constructor creates the shared ImageRenderer, the GameScreen canvas (handed this loop) and a
 * SoundManager. start runs the canvas on a new thread and makes it the current display. run
 * repeats until stop sets stopped, then calls notifyDestroyed. screens must be filled and
 * screenIndex in range before any *Current call, or the indexing throws.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class GameLoop implements Runnable {
    protected byte screenIndex;
    protected Updatable[] screens;
    private GameScreen canvas;
    private ImageRenderer resources;
    private int frameDelay = 40;
    private MIDlet midlet;
    protected boolean stopped;
    protected boolean paused;

    public GameLoop(MIDlet midlet, short imageCount, short soundCount) {
        this.midlet = midlet;
        this.resources = new ImageRenderer(imageCount);
        this.canvas = new GameScreen(this);
        new SoundManager(soundCount, Display.getDisplay(midlet));
    }

    public void start() {
        new Thread(this.canvas).start();
        Display.getDisplay(this.midlet).setCurrent(this.canvas);
    }

    /**
     * Each *Current method locks this object, so calls arriving from different threads reach the
     * screen one at a time.
     */
    protected synchronized void hideCurrent() {
        this.screens[this.screenIndex].hide();
    }

    protected synchronized void showCurrent() {
        this.screens[this.screenIndex].show();
    }

    protected synchronized void drawCurrent() {
        this.screens[this.screenIndex].draw(this.resources);
    }

    protected synchronized void keyReleasedCurrent(int keyCode) {
        this.screens[this.screenIndex].keyReleased(keyCode);
    }

    protected synchronized void keyPressedCurrent(int keyCode) {
        this.screens[this.screenIndex].keyPressed(keyCode);
    }

    protected synchronized void tickCurrent() {
        this.screens[this.screenIndex].tick();
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public void run() {
        while (!this.stopped) {
            // Each pass waits out the rest of frameDelay: with the default 40 and a tick taking 15
            // ms it sleeps 25 ms, and a tick of 40 ms or more skips the sleep.
            long start = System.currentTimeMillis();
            if (!this.paused) {
                this.tickCurrent();
                SoundManager.flashBacklight();
            }

            long elapsed = System.currentTimeMillis() - start;

            try {
                if (elapsed < this.frameDelay) {
                    Thread.sleep(this.frameDelay - elapsed);
                }
            } catch (Exception e) {
            }
        }

        this.midlet.notifyDestroyed();
    }

    public GameScreen getCanvas() {
        return this.canvas;
    }

    public ImageRenderer getResources() {
        return this.resources;
    }

    public int getScreenIndex() {
        return this.screenIndex;
    }

    public MIDlet getMidlet() {
        return this.midlet;
    }

    public void stop() {
        this.stopped = true;
    }
}
