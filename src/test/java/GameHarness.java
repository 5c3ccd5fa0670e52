import java.lang.reflect.Field;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Headless;

/**
 * Runs the suite in MicroEmulator's headless host: a new GameMIDlet and the MainCanvas that
 * GameMIDlet.startApp builds for it. The test drives the frames and keys, so nothing depends on
 * timing.
 */
public class GameHarness {
    private static boolean hostStarted;

    final MIDlet midlet;
    final MainCanvas canvas;
    final GameScreen screen;
    final Image frame;
    final Graphics graphics;
    GameWorld2 scene;

    /**
     * A new start; the record stores are emptied first unless they are to be kept. The creatures'
     * random choices follow a fixed seed, so that each run plays the same.
     */
    GameHarness(boolean keepStores) throws Exception {
        // The scene's random source is static, so it is reseeded here before each game begins.
        Field random = GameWorld.class.getDeclaredField("random");
        random.setAccessible(true);
        random.set(null, new Random(1));
        midlet = newMidlet(keepStores);
        canvas = new MainCanvas(midlet, (byte) 0);
        screen = canvas.getCanvas();
        // The frame matches the 176 x 208 screen, so pixel checks use screen coordinates.
        frame = Image.createImage(176, 208);
        graphics = frame.getGraphics();
    }

    GameHarness() throws Exception {
        this(false);
    }

    /** A MIDlet registered with the host, as the host makes one before it calls startApp. */
    static synchronized MIDlet newMidlet(boolean keepStores) throws Exception {
        // The headless host starts once per JVM; the static flag and synchronized method guard
        // that.
        if (!hostStarted) {
            Headless.main(new String[0]);
            hostStarted = true;
        }
        MIDletBridge.setThreadMIDletContext(new MIDletContext());
        MIDlet midlet = new GameMIDlet();
        MIDletBridge.setCurrentMIDlet(midlet);
        String[] stores = RecordStore.listRecordStores();
        // keepStores leaves the stores of an earlier start, so a second harness can read them
        // back.
        for (int i = 0; !keepStores && stores != null && i < stores.length; i++) {
            RecordStore.deleteRecordStore(stores[i]);
        }
        return midlet;
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) {
            // Each paint is one frame; the game advances only here.
            screen.paint(graphics);
        }
    }

    /** Presses a key, lets frames pass while it is held, and releases it. */
    void hold(int code, int heldFrames) {
        screen.keyPressed(code);
        frames(heldFrames);
        screen.keyReleased(code);
    }

    /** A tap, then the frames in which the game scene ignores keys after a change of state. */
    void key(int code) {
        // Held for no frames: press and release both happen before the next frame draws.
        hold(code, 0);
        frames(6);
    }

    /** The colour of a pixel in the last frame drawn. */
    int pixel(int x, int y) {
        int[] rgb = new int[1];
        frame.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Masks off alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }

    int screenIndex() {
        return canvas.getScreenIndex();
    }

    /** F1 to "enable sound?", the splash, any key on the title: the main menu. */
    void toMainMenu() {
        key(-6);
        // The splash moves on after 60 frames; one more covers the change.
        frames(61);
        key(-5);
    }

    /** "new game" on the main menu, the opening story, loading, and the first hint closed. */
    Player2 newGame() {
        toMainMenu();
        key(-5);
        key(-6);
        frames(6);
        // Screens[9] is the game scene only once loading has finished.
        scene = (GameWorld2) canvas.screens[9];
        key(-5);
        return scene.player;
    }

    /** Holds right or left until the player passes x, or the room changes. */
    void walkTo(int x) {
        Player2 player = scene.player;
        Level room = player.level;
        // -4 walks right, -3 walks left.
        int code = player.posX < x ? -4 : -3;
        screen.keyPressed(code);
        // The 100-frame cap ends walks stopped by a wall or a locked door; a room change ends it
        // so the walk does not carry on in the next room.
        for (int i = 0; i < 100 && player.level == room && (code == -4 ? player.posX < x : player.posX > x); i++) {
            frames(1);
        }
        screen.keyReleased(code);
    }

    /** Searches where the player stands, lets the found item slide in, and closes the dialog. */
    String search() {
        key(-5);
        // Read before the dialog closes.
        String text = scene.player.parsedTexts[0];
        frames(12);
        key(-5);
        return text;
    }

    /** Inventory: the item at index in the list, into hand 3; back in play. */
    void holdInHand3(int index) {
        key(-7);
        // Up selects the item list; each right moves one item along.
        key(-1);
        for (int i = 0; i < index; i++) {
            key(-4);
        }
        key(-5);
        key(-5);
    }

    /** A new game in which the player has found the items in map 0, in the order they lie. */
    Player2 newGameWithItems() {
        Player2 player = newGame();
        // The search spots of map 0 lie at x 110, 150, 190, 230 and 270.
        for (int x = 110; x <= 270; x += 40) {
            walkTo(x);
            search();
        }
        return player;
    }

    /** From there, key102 into hand 3 and used on the locked door of map 1: the player in map 2. */
    Player2 newGameInMap2() {
        Player2 player = newGameWithItems();
        walkTo(999);
        // The locked door stops the player at the wall.
        walkTo(999);
        // Index 3 is key102, item 8.
        holdInHand3(3);
        key(51);
        walkTo(999);
        return player;
    }

    /** From there, the note's code on the password door of map 2: the player in map 3. */
    Player2 newGameInMap3() {
        Player2 player = newGameInMap2();
        walkTo(999);
        key(-5);
        type("6666");
        key(-5);
        key(-5);
        walkTo(999);
        return player;
    }

    void type(String digits) {
        for (int i = 0; i < digits.length(); i++) {
            key(digits.charAt(i));
        }
    }

    /** Walks on through the doors onward until the player is in the map. */
    void walkToMap(int mapId) {
        // At most 40 rooms, so an unreachable map ends the walk.
        for (int i = 0; i < 40 && scene.player.level.mapId != mapId; i++) {
            walkTo(999);
        }
    }

    /** The first living creature in the player's room. */
    Creature creature() {
        GameWorld world = scene.world;
        // Index 0 is skipped.
        for (int i = 1; i < world.entityCount; i++) {
            Creature creature = world.entities[i];
            if (creature.level == scene.player.level && !creature.dead) {
                return creature;
            }
        }
        return null;
    }

    /** That creature, placed beside the player at dx. */
    Creature creatureBeside(int dx) {
        Creature creature = creature();
        creature.posX = scene.player.posX + dx;
        // Same posY, so the creature stands level with the player.
        creature.posY = scene.player.posY;
        return creature;
    }
}
