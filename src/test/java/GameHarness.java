import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Runs the suite in MicroEmulator's headless host. Each harness starts from empty record stores
 * with a new GameMIDlet and the MainCanvas that GameMIDlet.startApp builds; the test drives its
 * frames and keys, so nothing depends on timing.
 */
public class GameHarness {
    private static boolean hostStarted;

    final MIDlet midlet;
    final MainCanvas canvas;
    final GameScreen screen;
    final Graphics graphics;

    GameHarness() throws Exception {
        midlet = newMidlet(true);
        canvas = new MainCanvas(midlet, (byte) 0);
        screen = canvas.getCanvas();
        graphics = Image.createImage(176, 208).getGraphics();
    }

    /** A MIDlet registered with the host, as the host makes one before it calls startApp. */
    static synchronized MIDlet newMidlet(boolean clearStores) throws Exception {
        if (!hostStarted) {
            Headless.main(new String[0]);
            hostStarted = true;
        }
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDlet midlet = new GameMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        String[] stores = RecordStore.listRecordStores();
        for (int i = 0; clearStores && stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        return midlet;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            screen.paint(graphics);
        }
    }

    /** Presses and releases a key, with the frames that pass while it is held. */
    void key(int code, int heldFrames) {
        screen.keyPressed(code);
        frames(heldFrames);
        screen.keyReleased(code);
    }

    int screenIndex() {
        return canvas.getScreenIndex();
    }
}
