/*
 * Holds the game's shared state: static lookup tables keyed by item id (names, descriptions,
 * sprite rectangles) and by object index (drawing rectangles), plus per-instance play state such
 * as the state machine, the entity array, the blocked grid and the item Vector. The constructor
 * calls initialize, which resets the instance fields and rebuilds the static tables, so each new
 * instance replaces the tables every other instance reads. setState moves the state machine and
 * remembers the state to return to, and randomUpTo is the shared random source that Level uses to
 * jitter moving objects.
 */
import java.util.Random;
import java.util.Vector;

public class GameWorld {
    public static final byte[] fontWidths = new byte[]{5, 5, 5, 5, 5, 5, 5, 5, 4, 5, 5, 5, 6, 5, 5, 5, 5, 5, 5, 4, 5, 5, 6, 5, 5, 5, 2, 3, 2, 2, 5, 6, 6, 3, 5, 5, 5, 5, 5, 5, 5, 5, 5, 2, 4, 5, 3, 5, 5, 3, 5};
    public static final char[] fontChars = new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '.', ',', ':', '!', '?', '#', '*', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '\'', '\"', '-', '<', '^', '%', '>', ' '};
    /**
     * Indexed by item id; several ids share one LevelTrigger instance (27 and 29 reuse entry 8,
     * for example), so changing a field through one id changes it for the others.
     */
    public static LevelTrigger[] sprites = null;
    public static String[] itemNames = null;
    public static String[] itemDescriptions = null;
    /**
     * Level.drawEntity draws an entry from its id, width, height, posX and posY; when enabled is
     * set, the entry at the next index is drawn on alternate frames, as objects[20] alternates
     * with objects[21].
     */
    public static LevelTrigger[] objects = null;
    public String textLine1 = "";
    public String textLine2 = "";
    private static Random random;
    /**
     * Set to 5 whenever setState actually changes the state.
     */
    public int stateTimer = 0;
    public boolean[][] blocked = null;
    public boolean[] flags = null;
    private Vector items = null;
    private byte state = 0;
    /**
     * The state left on the last change into any state other than 3; setState(12) returns to it.
     */
    protected byte previousState = 0;
    private Object context = null;
    private Object extra = null;
    protected boolean armed = false;
    protected int cameraX = 0;
    protected int cameraY = 0;
    protected StageScreen mapScreen = null;
    /**
     * Slot 0 holds the player: refreshHud casts it to Player2 and Level compares creature levels
     * against it. entityCount starts at 1 so Level.readObjects appends creatures from slot 1; with
     * 99 slots, the 99th appended creature overflows the array.
     */
    protected Creature[] entities = null;
    protected int entityCount = 0;
    protected boolean paused = false;
    /**
     * Shared by all instances and built by initCollisionMap as 23 by 36 cells.
     */
    protected static boolean[][] collisionMap = null;

    protected GameWorld() {
        this.initialize();
    }

    /**
     * Rebuilds from scratch: the inventory becomes a new empty Vector, context and extra are
     * cleared, and the static tables are recreated.
     */
    protected void initialize() {
        this.entityCount = 1;
        this.context = null;
        this.extra = null;
        // blocked is 40 by 22 and flags has three entries, all false after allocation.
        this.blocked = new boolean[40][22];
        this.flags = new boolean[3];
        this.entities = new Creature[99];
        this.armed = false;
        this.items = new Vector();
        this.initSprites();
        this.initItemText();
    }

    /**
     * Fills the two tables side by side, so an id's name and description share an index; id 31
     * reuses the text of id 18.
     */
    private void initItemText() {
        itemNames = new String[36];
        itemNames[6] = "herbal kit";
        itemNames[16] = "letter";
        itemNames[15] = "wire";
        itemNames[18] = "photo";
        itemNames[24] = "painting";
        itemNames[25] = "painting";
        itemNames[13] = "painting";
        itemNames[2] = "red book";
        itemNames[3] = "blue book";
        itemNames[4] = "green book";
        itemNames[17] = "note";
        itemNames[20] = "blood seal1";
        itemNames[21] = "blood seal2";
        itemNames[22] = "blood seal3";
        itemNames[19] = "blood seal4";
        itemNames[35] = "radio";
        itemNames[0] = "holy water";
        itemNames[14] = "empty bottle";
        itemNames[1] = "bottle with blood";
        itemNames[5] = "dagger";
        itemNames[33] = "glint dagger";
        itemNames[34] = "soul sword";
        itemNames[23] = "diary";
        itemNames[8] = "key102";
        itemNames[7] = "key103";
        itemNames[9] = "key109";
        itemNames[30] = "key111";
        itemNames[27] = "key105";
        itemNames[28] = "key115";
        itemNames[29] = "key209";
        itemNames[32] = "keyb01";
        itemNames[10] = "map 1f";
        itemNames[11] = "map 2f";
        itemNames[12] = "map ug";
        itemNames[31] = itemNames[18];
        itemDescriptions = new String[36];
        itemDescriptions[6] = "retrieves full hit point";
        itemDescriptions[16] = "\"my lord of warnism, for your glory, your pride, the loks are properous... fire the invaders...\"";
        itemDescriptions[15] = "handy to pick locks";
        itemDescriptions[18] = "photo of a lady";
        itemDescriptions[24] = "painting of the middle ages";
        itemDescriptions[25] = "painting of the middle ages";
        itemDescriptions[13] = "painting of the middle ages";
        itemDescriptions[2] = "book of evil";
        itemDescriptions[3] = "book of evil";
        itemDescriptions[4] = "book of evil";
        itemDescriptions[17] = "\"6666\"";
        itemDescriptions[20] = "critical to seal the power of the evils";
        itemDescriptions[21] = "critical to seal the power of the evils";
        itemDescriptions[22] = "critical to seal the power of the evils";
        itemDescriptions[19] = "critical to seal the power of the evils";
        itemDescriptions[35] = "device of navigation signal and codes";
        itemDescriptions[0] = "bottle filled with holy water";
        itemDescriptions[14] = "empty bottle";
        itemDescriptions[1] = "bottle filled with blood ";
        itemDescriptions[5] = "level 1 weapon";
        itemDescriptions[33] = "level 2 weapon";
        itemDescriptions[34] = "level 3 weapon";
        itemDescriptions[23] = "\"drop blood on the skeletons in b05, 207, 203, 115, 109 to unlock the b07 door\"";
        itemDescriptions[8] = "a key";
        itemDescriptions[7] = "a key";
        itemDescriptions[9] = "a key";
        itemDescriptions[30] = "a key";
        itemDescriptions[27] = "a key";
        itemDescriptions[28] = "a key";
        itemDescriptions[29] = "a key";
        itemDescriptions[32] = "a key";
        itemDescriptions[10] = "map 1f";
        itemDescriptions[11] = "map 2f";
        itemDescriptions[12] = "map ug";
        itemDescriptions[31] = itemDescriptions[18];
    }

    private void initSprites() {
        sprites = new LevelTrigger[36];
        sprites[0] = new LevelTrigger(-38, -26, 8, 14);
        sprites[1] = new LevelTrigger(-47, -26, 8, 14);
        sprites[2] = new LevelTrigger(-57, -28, 16, 11);
        sprites[3] = new LevelTrigger(-74, -28, 16, 11);
        sprites[4] = new LevelTrigger(-91, -28, 16, 11);
        sprites[5] = new LevelTrigger(-108, -42, 17, 15);
        sprites[6] = new LevelTrigger(-126, -44, 13, 11);
        sprites[7] = new LevelTrigger(-80, -44, 14, 12);
        sprites[8] = new LevelTrigger(-50, -44, 14, 12);
        sprites[9] = new LevelTrigger(-65, -44, 14, 12);
        sprites[27] = sprites[8];
        sprites[26] = sprites[7];
        sprites[30] = sprites[9];
        sprites[32] = sprites[9];
        sprites[29] = sprites[8];
        sprites[28] = sprites[7];
        sprites[13] = new LevelTrigger(-109, -25, 18, 15);
        sprites[14] = new LevelTrigger(-30, -25, 8, 14);
        sprites[15] = new LevelTrigger(-35, -41, 11, 15);
        sprites[16] = new LevelTrigger(-140, -26, 15, 14);
        sprites[17] = sprites[16];
        sprites[18] = sprites[13];
        sprites[19] = new LevelTrigger(-142, -41, 15, 15);
        sprites[20] = sprites[19];
        sprites[21] = sprites[19];
        sprites[22] = sprites[19];
        sprites[23] = new LevelTrigger(-95, -43, 12, 11);
        sprites[24] = sprites[13];
        sprites[25] = sprites[13];
        sprites[31] = sprites[0];
        sprites[33] = sprites[5];
        sprites[34] = sprites[5];
        sprites[35] = new LevelTrigger(-141, -11, 16, 13);
        objects = new LevelTrigger[31];
        objects[0] = new LevelTrigger(-57, -1, 71, 44, 6);
        objects[1] = new LevelTrigger(-49, 0, 49, 57, 5);
        objects[2] = new LevelTrigger(0, 0, 48, 57, 5);
        objects[3] = new LevelTrigger(-45, 0, 11, 108, 7);
        objects[4] = new LevelTrigger(-32, 0, 12, 108, 7);
        objects[5] = new LevelTrigger(-45, 0, 11, 108, 7, true);
        objects[6] = new LevelTrigger(-32, 0, 12, 108, 7, true);
        objects[18] = new LevelTrigger(-1, -5, 30, 75, 7);
        objects[8] = new LevelTrigger(0, 0, 69, 28, 20);
        objects[9] = new LevelTrigger(0, 0, 31, 25, 9);
        objects[10] = new LevelTrigger(-32, 0, 31, 25, 9);
        objects[11] = new LevelTrigger(-64, 0, 31, 25, 9);
        objects[12] = new LevelTrigger(0, -9, 55, 36, 6);
        objects[13] = new LevelTrigger(0, 0, 25, 46, 8);
        objects[14] = new LevelTrigger(-26, 0, 25, 46, 8);
        objects[15] = new LevelTrigger(-52, 0, 25, 46, 8);
        objects[16] = new LevelTrigger(0, -75, 50, 5, 17);
        objects[17] = new LevelTrigger(0, -80, 50, 5, 17);
        objects[19] = new LevelTrigger(0, 0, 30, 75, 17);
        objects[20] = new LevelTrigger(0, 0, 19, 23, 19);
        objects[20].enabled = true;
        objects[21] = new LevelTrigger(-19, 0, 19, 23, 19);
        objects[22] = new LevelTrigger(-50, -53, 22, 40, 2);
        objects[23] = new LevelTrigger(-50, -53, 22, 40, 3);
        objects[24] = new LevelTrigger(0, 0, 29, 18, 22);
        objects[25] = new LevelTrigger(0, -18, 32, 24, 22);
        objects[26] = new LevelTrigger(0, -42, 36, 25, 22);
        objects[27] = new LevelTrigger(-126, -44, 13, 11, 14);
        objects[28] = new LevelTrigger(-142, -41, 15, 15, 14);
        objects[29] = new LevelTrigger(-141, -11, 16, 13, 14);
        objects[30] = new LevelTrigger(-80, -44, 14, 12, 14);
    }

    /**
     * Cases 6 and 10 run their side effects even when the state is unchanged, and 12 is never
     * stored but swaps to previousState. In state 4 with previousState 2, setState(12) makes state
     * 2 and previousState 4, so a second 12 toggles back. Entering 3 leaves previousState
     * untouched, so from state 6 with previousState 1, setState(3) then setState(12) lands in 1,
     * not 6. A call with the current state changes nothing else and does not restart stateTimer.
     */
    protected void setState(byte newState) {
        switch (newState) {
            case 6:
                this.refreshHud();
                break;
            case 10:
                this.textLine1 = "";
                this.textLine2 = "";
                break;
            case 12:
                newState = this.previousState;
        }

        if (this.state != newState) {
            if (newState != 3) {
                this.previousState = this.state;
            }

            this.state = newState;
            this.stateTimer = 5;
        }

    }

    protected void refreshHud() {
        // Does nothing until the entity array and slot 0 exist; otherwise slot 0 must be a Player2
        // or the cast throws ClassCastException.
        if (this.entities != null && this.entities[0] != null) {
            ((Player2) this.entities[0]).game.resetSelection();
        }

    }

    protected Vector getItems() {
        return this.items;
    }

    protected Object getContext() {
        return this.context;
    }

    protected Object getExtra() {
        return this.extra;
    }

    protected void setContext(Object context) {
        this.context = context;
    }

    protected void setExtra(Object extra) {
        this.extra = extra;
    }

    protected void setItems(Vector items) {
        this.items = items;
    }

    protected byte getState() {
        return this.state;
    }

    protected void initCollisionMap() {
        // Each call replaces the shared static map with a fresh one.
        collisionMap = new boolean[23][36];

        // The string holds rows of 23 cells; '1' marks a set cell.
        String cells = "111111111111111111111111111111111111111111111011111111111111111111110111111111111111111111001111111111111111111110011111111111111111111000111111111111111111100001111111111111111111000011111111111111111100000111111111111111110000001111111111111111100000011111111111111110000000111111111111111100000001111111111111110000000011111111111111100000000111111111111110000000001111111111111000000000011111111111110000000000111111111111000000000001111111111100000000000011111111111000000000000111111111100000000000001111111110000000000000011111111100000000000000111111110000000000000001111111000000000000000011111110000000000000000111111000000000000000001111100000000000000000011111000000000000000000111100000000000000000001111000000000000000000011100000000000000000000110000000000000000000001100000000000000000000010000000000000000000000";
        for (int index = 0; index < cells.length(); ++index) {
            // Cell index runs column-major: index % 23 picks the first dimension and index / 23
            // the second, so index 24 lands at [1][1].
            collisionMap[index % 23][index / 23] = cells.charAt(index) == '1';
        }

    }

    /**
     * Returns a value from 0 to max inclusive, or 0 when max is negative. The Random is created on
     * first use, seeded with the current time, and then shared by all callers.
     */
    public static int randomUpTo(int max) {
        if (max < 0) {
            return 0;
        } else {
            if (random == null) {
                random = new Random(System.currentTimeMillis());
            }

            // Java's % keeps the dividend's sign, so the remainder lies in -max..max and is folded
            // to positive: with max 4 and nextInt() giving -7, -7 % 5 is -2, returned as 2. For
            // max Integer.MAX_VALUE, max + 1 wraps to Integer.MIN_VALUE; the remainder is then the
            // raw value or 0, and the fold still gives a non-negative result.
            int value = random.nextInt() % (max + 1);
            if (value < 0) {
                value = -value;
            }

            return value;
        }
    }
}
