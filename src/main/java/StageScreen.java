/**
 * Shows a panel in which a map of 40 Level objects can be scrolled with the direction keys, and
 * leaves it on a select key. keyPressed and keyReleased set four motion flags, and tick moves
 * offsetX and offsetY by 3 pixels per call while a flag is held, clamping each to within 50 of its
 * starting value (48, 28). Pressing a direction clears its opposite, so the two flags on one axis
 * are never both set by a key press. draw paints the frame and a label, then hands the current
 * offset to one starting Level's drawLinks inside a 96x56 clip window. Keys -5, -7 and 53 call
 * context.setState with 6.
 */
public class StageScreen implements Updatable {
    public int offsetX = 48;
    public int offsetY = 28;
    private MainCanvas game;
    protected GameWorld context;
    private BitmapFont topLabel;
    private BitmapFont bottomLabel;
    private boolean movingDown = false;
    private boolean movingUp = false;
    private boolean movingRight = false;
    private boolean movingLeft = false;

    protected Level[] levels;

    public StageScreen(MainCanvas game, GameWorld context) {
        this.game = game;
        this.context = context;
        
        topLabel = new BitmapFont((short)12, GameWorld.fontWidths, (byte)5, GameWorld.fontChars);
        bottomLabel = new BitmapFont((short)13, GameWorld.fontWidths, (byte)5, GameWorld.fontChars);
        
        createLevels();
    }

    public void hide() {}
    public void show() {}
    public void reset() {}
    public void leave() {}

    public void createLevels() {
        levels = new Level[40];
        for (int i = 0; i < 40; i++) {
            levels[i] = new Level(this, i);
        }
    }

    public void tick() {
        if (movingDown) {
            offsetY += 2;
            // Together with the += 2, each tick adds 3; the clamp keeps offsetY at most 78, so 76
            // becomes 79 and is set back to 78.
            if (++offsetY - 28 > 50) {
                offsetY = 78;
            }
        }
        if (movingUp) {
            offsetY -= 2;
             // offsetY is kept at -22 or more, 50 below its start of 28.
             if (--offsetY - 28 < -50) {
                offsetY = -22;
            }
        }
        if (movingRight) {
            offsetX += 2;
             // offsetX is held between -2 and 98, 50 either side of its start of 48.
             if (++offsetX - 48 > 50) {
                offsetX = 98;
            }
        }
        if (movingLeft) {
            offsetX -= 2;
             if (--offsetX - 48 < -50) {
                offsetX = -2;
            }
        }
    }

    public void keyReleased(int keyCode) {
        switch (keyCode) {
            case -1: case 50: movingDown = false; break;
            case -2: case 56: movingUp = false; break;
            case -3: case 52: movingRight = false; break;
            case -4: case 54: movingLeft = false; break;
        }
    }

    public void keyPressed(int keyCode) {
        switch (keyCode) {
            case -1: case 50: 
                movingDown = true; 
                movingUp = false; 
                break;
            case -2: case 56: 
                movingDown = false; 
                movingUp = true; 
                break;
            case -3: case 52: 
                movingRight = true; 
                movingLeft = false; 
                break;
            case -4: case 54: 
                movingRight = false; 
                movingLeft = true; 
                break;
            case -5: case -7: case 53: 
                context.setState((byte) 6); 
                break;
        }
    }

    public void draw(ImageRenderer renderer) {
        // The panel is drawn first with a full-screen clip, so earlier clips do not cut it.
        renderer.setColor(0);
        renderer.setClip(0, 0, 176, 208);
        renderer.fillRect(32, 53, 112, 102);
        renderer.setColor(0xfee17b);
        renderer.drawRect(32, 53, 112, 102);
        
        // Each drawClippedImage and drawGradient pair draws one 3x5 or 5x3 piece of image 14, once
        // as it is and once mirrored at the opposite side of the frame.
        renderer.drawClippedImage(14, 36, 111, 3, 5, 0, -55);
        renderer.drawGradient(14, 138, 111, 3, 5, 0, -55, 0);
        renderer.drawClippedImage(14, 85, 144, 5, 3, -3, -55);
        renderer.drawGradient(14, 85, 81, 5, 3, -3, -55, 1);
        renderer.drawClippedImage(14, 41, 57, 24, 27, -6, -25);
        renderer.drawClippedImage(14, 41, 58, 24, 23, -37, -2);

        String label = "";
        int levelGroup = context.entities[0].level.mapType;
        if (levelGroup == 0) label = "";
        else if (levelGroup == 1) label = "";
        else label = "";

        topLabel.drawAligned(renderer, 136, 86 - topLabel.getLineHeight() - 2, label, (byte) 2);

        renderer.setClip(40, 86, 96, 56);
        // All drawn flags are cleared every frame before drawLinks starts from one level.
        for (int i = 0; i < 40; i++) levels[i].drawn = false;

        // The first digit of the id selects which sprite the map is drawn from
        int startIndex;
        // The map name's first character chooses the level drawLinks starts from: 0 for "1", 16
        // for "2" and 30 otherwise.
        if (context.entities[0].level.mapName.startsWith("1")) startIndex = 0;
        else if (context.entities[0].level.mapName.startsWith("2")) startIndex = 16;
        else startIndex = 30;
        
        levels[startIndex].drawLinks(renderer, 40 + offsetX, 86 + offsetY, 3);
        
        // The full clip is restored so that the white border is drawn on top of the map rather
        // than cut by the viewport clip.
        renderer.setClip(0, 0, 176, 208);
        renderer.setColor(0xffffff);
        renderer.drawRect(40, 86, 96, 56);
    }
}
