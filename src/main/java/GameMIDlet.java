/*
 * Entry point: the first startApp creates and starts a MainCanvas with index 0, and started keeps
 * later startApp calls, as after a pause, from starting a second one.
 */
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class GameMIDlet extends MIDlet {
    private boolean started;

    protected void startApp() throws MIDletStateChangeException {
        if (!started) {
            new MainCanvas(this, (byte) 0).start();
            started = true;
        }
    }

    protected void pauseApp() {}

    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException {}
}
