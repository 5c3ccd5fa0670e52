/*
 * Runs the in-game scene: it owns the player, the inventory view and a draw order over the shared
 * GameWorld entities, and branches on world.getState(). tick updates entities on the player's
 * level, places the camera, ticks the inventory and level, re-sorts the draw order by Y, counts
 * stateTimer down and advances the ending and bar animations. Key events are routed by state to
 * the player, the inventory, the map screen or password entry. draw paints the level, the entities
 * in sorted order, the inventory and a state overlay. reset either builds a new game, optionally
 * restoring progress through loadGame, or moves state 3 on to 12.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

public class GameWorld2 implements Updatable {

    private int pulse = 0;
    /**
     * Growth multipliers for the ten bar columns drawn in state 4, where a column's height is
     * pulse times its weight.
     */
    protected int[] barWeights = new int[] {3, 2, 3, 2, 2, 1, 3, 4, 3, 1};
    MainCanvas display;
    GameWorld world;
    Player2 player;
    GameView inventory;
    int[] order;
    int endTimer = 0;
    /**
     * Both fonts are static and set again by each constructor, so the static drawDialog needs an
     * instance built first. They share widths and characters and differ only in strip image.
     */
    private static BitmapFont bodyFont;
    private static BitmapFont hintFont;

    protected GameWorld2(MainCanvas display, GameWorld world) {
        this.display = display;
        this.world = world;
        bodyFont = new BitmapFont((short)12, GameWorld.fontWidths, (byte)5, GameWorld.fontChars);
        hintFont = new BitmapFont((short)13, GameWorld.fontWidths, (byte)5, GameWorld.fontChars);       
        world.initCollisionMap();
    }
    
    public void show() {
    }

    /**
     * Losing the display goes through openMenu, so on screen index 9 the game falls back to state
     * 2 and scene 1.
     */
    public void hide() {
        openMenu();
    }
    
    /**
     * Keeps the player at the view center (88, 104) except near level edges. For a 400 pixel wide
     * level, playerX 50 gives cameraX 0 and playerX 390 gives cameraX -224. With the height fixed
     * at 148 the lower limit 44 is below the upper limit 104, so the second vertical check always
     * wins and cameraY always ends as 60.
     */
    private void clampCamera(int playerX, int playerY) {
        int levelWidth = player.level.pixelWidth; 
        int levelHeight = 148; 
        if (playerX < 88) {
            playerX = 88;
        }
        if (playerX > levelWidth - 88) {
            playerX = levelWidth - 88;
        }
        if (playerY < 104) {
            playerY = 104;
        }
        if (playerY > levelHeight - 104) {
            playerY = levelHeight - 104;
        }
        world.cameraX = 88 - playerX;
        world.cameraY = 104 - playerY;
    }

    public void reset() {

        // State 3 only moves on to 12. Every other state rebuilds the world, map screen, inventory
        // and player.
        if (world.getState() == 3) {
            world.setState((byte) 12);
        } else {
            world.initialize();
            world.mapScreen = new StageScreen(display, world);
            inventory = new GameView(display, world);

            initPlayer();

            world.setState((byte) 1);
            Vector items = new Vector();
            world.setItems(items);
            inventory.reset();

            // world.paused marks a request to continue: it is cleared and saved progress is
            // loaded. An exception leaves in place whatever fields were already read.
            if (world.paused) {
                world.paused = false;
                // Load player progress
                try {
                    loadGame();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A new game opens with a help message shown as a dialog in player state 4.
                player.setSegments("stand beside an object and press 5 to search.");
                player.setState((byte) 4);
            }
        }
    }

    public void loadGame() throws Exception {

        // Without the record store the freshly built game is kept.
        if (!Features.hasStore("trap")) {
            return;
        }

        byte[] data = Features.readRecord("trap", 1);
        ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
        DataInputStream in = new DataInputStream(byteStream);

        world.previousState = in.readByte();
        // The record is read in a fixed order that must match how it was stored. Loop bounds come
        // from the current world, so blocked must have the dimensions it had when saved.
        for (int i = 0; i < world.blocked.length; i++) {
            for (int j = 0; j < world.blocked[i].length; j++) {
                world.blocked[i][j] = in.readBoolean();
            }
        }
        world.flags[0] = in.readBoolean();
        world.flags[1] = in.readBoolean();
        world.flags[2] = in.readBoolean();
        world.armed = in.readBoolean();
        world.cameraX = in.readInt();
        world.cameraY = in.readInt();

        for (int i = 0; i < world.entityCount; i++) {
            Creature entity = world.entities[i];
            entity.posX = in.readInt();
            entity.posY = in.readInt();
            entity.verticalSpeed = in.readInt();
            entity.spawnX = in.readInt();
            entity.spawnY = in.readInt();
            entity.nextX = in.readInt();
            entity.nextY = in.readInt();
            entity.walkSpeed = in.readInt();
            entity.gravity = in.readInt();
            // The level is stored as an index into mapScreen.levels.
            entity.level = world.mapScreen.levels[in.readInt()];
            entity.kind = in.readInt();
            entity.group = in.readByte();
            entity.state = in.readByte();
            entity.maxHealth = in.readInt();
            entity.health = in.readInt();
            entity.facingLeft = in.readBoolean();
            entity.knockbackLeft = in.readBoolean();
            entity.actionBusy = in.readBoolean();
            entity.attackPhase = in.readInt();
            entity.stateTimer = in.readInt();
            entity.animFrame = in.readInt();
            entity.recoilTimer = in.readInt();
            entity.actionTimer = in.readInt();
            entity.previousState = in.readByte();
            entity.cooling = in.readBoolean();
            entity.cooldown = in.readInt();
            entity.dead = in.readBoolean();
        }
        // Slot 0 holds the Player2 put there by initPlayer, and its own fields follow the common
        // ones.
        Player2 player = ((Player2) world.entities[0]);
        player.attackDamage = in.readInt();
        player.pendingKind = in.readInt();
        player.animTimer = in.readInt();
        player.flashTimer = in.readInt();
        player.blinkTimer = in.readInt();
        player.lastKey = in.readInt();
        player.previousState = in.readByte();
        player.keyCode = in.readInt();
        player.blinkToggle = in.readBoolean();
        player.showMessage = in.readBoolean();
        player.blinkOn = in.readBoolean();
        player.menuLocked = in.readBoolean();

        Vector structs = new Vector();
        int structCount = in.readInt();
        for (int i = 0; i < structCount; i++) {
            structs.addElement(new LevelTrigger(in.readInt()));
        }
        world.setItems(structs);

        // Reads one requirement byte for every entity of the first 40 levels, which must exist in
        // mapScreen.levels.
        for (int i = 0; i < 40; i++) {
            for (int j = 0; j < world.mapScreen.levels[i].entities.length; j++) {
                world.mapScreen.levels[i].entities[j].requirement = in.readByte();
            }
        }

        // Context and extra are stored as indexes into the rebuilt item list, with -1 for null.
        int contextIndex = in.readInt();
        if (contextIndex == -1) {
            world.setContext(null);
        } else {
            world.setContext(world.getItems().elementAt(contextIndex));
        }

        int extraIndex = in.readInt();
        if (extraIndex == -1) {
            world.setExtra(null);
        } else {
            world.setExtra(world.getItems().elementAt(extraIndex));
        }

        in.close();
        byteStream.close();
    }

    
    private void initPlayer() {
        player = new Player2(world.mapScreen.levels[0], inventory);
        world.entities[0] = player;
        // Starts as the identity permutation. sortByDepth reorders only its first entityCount
        // entries, so at most 99 entities fit.
        order = new int[99];
        for (int i = 0; i < 99; i++) {
            order[i] = i;
        }
    }

    public void leave() {
    }

    public void tick() {
        // Only entities on the player's current level are updated here.
        for (int i = 0; i < world.entityCount; i++) {
            if (world.entities[i].level == player.level) {
                world.entities[i].update();
            }
        }
        clampCamera(player.posX, player.posY);        
        inventory.tick();
        player.level.updateEntities();

        if (world.getState() == 7) {
            world.mapScreen.tick();
        }

        sortByDepth(world.entities, order);

        // stateTimer falls by one per tick and stops at 0, and keyPressed ignores input until it
        // reaches 0.
        if (--world.stateTimer < 0) {
            world.stateTimer = 0;
        }

        // Ending: sound 0 starts on the fourth tick, draw shows the text once endTimer passes 80,
        // and the 241st tick switches to scene 8, at least 9.6 seconds of sleep at the default 40
        // ms delay.
        if (world.getState() == 5) {
            if (endTimer == 3) {
                SoundManager.play(0, false);
            }
            endTimer++;
            if (endTimer > 240) {
                endTimer = 0;
                display.switchScene((byte) 8);
            }
        } else if(world.getState() == 4) {
            pulse ++;
        }
    }

    public void keyPressed(int key) {

        // Input is ignored while the state timer runs
        if (world.stateTimer > 0) {
            return;
        }

        // Trigger pause menu
        if (key == -6) {
            openMenu();
            player.clearMovement();
            return;
        }

        switch (world.getState()) {
            case 7:
                world.mapScreen.keyPressed(key);
            break;
            case 4:
                display.switchScene((byte) 1);
            break;
            case 1:         
                // Key -7 opens the inventory, state 6, unless a dialog is showing in player state
                // 4; other keys go to the player.
                if(key == -7 && player.getState() != 4) {
                    world.setState((byte) 6);
                    player.clearMovement();
                } else {
                    player.onKey(key);
                }
            break;
            case 6:
                inventory.keyPressed(key);
            break;
            case 10:
                switch(key) {
                    // Key codes 48 to 57 are the digits 0 to 9: the digit is appended to textLine1
                    // and a star to the masked textLine2.
                    case 48: case 49: case 50: case 51: case 52:
                    case 53: case 54: case 55: case 56: case 57:
                        world.textLine1 += key - 48;
                        world.textLine2 += "*";
                    break;
                    case -7: case -5:
                        // The typed digits are compared with the text at selectedIndex, and a
                        // match clears the requirement of the entity found by currentRegion.
                        // Either way the result shows as a dialog in player state 4 and the world
                        // returns to state 1.
                        if(world.textLine1.equals(player.parsedTexts[player.selectedIndex])) {
                            player.selectedIndex = 0;
                            player.level.findEntityById(player.currentRegion).requirement = 0;
                            player.parsedTexts = new String[]{"door unlocked."};
                            world.setState((byte) 1);
                            player.setState((byte)4);
                        } else {
                            player.selectedIndex = 0;
                            player.parsedTexts = new String[]{"incorrect password."};
                            world.setState((byte) 1);
                            player.setState((byte)4);
                        }
                    break;
                }
            break;
        }
    }
    
    private void openMenu() {
        // No menu while the ending plays.
        if (world.getState() == 5){
            return;
        }
        SoundManager.play(4, false);
        // Only screen index 9 sets state 2 and switches to scene 1, but the sound plays on any
        // screen.
        switch (display.getScreenIndex()) {
            case 9:
                world.setState((byte) 2);
                display.switchScene((byte) 1);
            break;
        }
    }

    public void keyReleased(int key) {
        switch (world.getState()) {
            case 4:
            break;
            case 7:
                world.mapScreen.keyReleased(key);
            break;
            case 1:
                player.onKeyRelease(key);
            break;
            case 6:
                inventory.keyReleased(key);
            break;            
        }
    }

    public void draw(ImageRenderer renderer) {
        player.level.draw(renderer, world.cameraX, world.cameraY);
        int i = 0;
        for(; i < world.entityCount; i++) {
            // Drawing through order paints lower posY first, so entities further down the screen
            // overlap those above.
            int sorted = order[i];
            if(world.entities[sorted].getLevel() == player.level) {
                world.entities[sorted].draw(renderer, world.cameraX, world.cameraY);
            }
        }
        inventory.draw(renderer);
        
        switch (player.getState()) {
            case 4:
                drawSelector(renderer, player.parsedIds[player.selectedIndex]);
                drawDialog(renderer, player.parsedTexts[player.selectedIndex]);
            break;
        }
        
        switch (world.getState()) {
            case 4:
                drawBars(renderer);
            break;
            case 5:
                if(endTimer > 80) {
                    // Drawing also sets player state 0 once the ending text shows.
                    player.setState((byte) 0);
                    drawHint(renderer, "the end");
                }
            break; 
            case 6:  
                inventory.paintSelector(renderer); 
            break;
            case 7:
                world.mapScreen.draw(renderer);
            break;
            case 10:
                drawPasswordPrompt(renderer);
            break;
        }
    }
    
    private void drawBars(ImageRenderer renderer) {
        // Two curtains of ten columns: black first, then dark red with weights rotated by three
        // and held back by 88 pixels. Each column is 176/10+1 = 18 pixels wide at x = 176*i/10, so
        // neighbours touch or overlap by one pixel, and it ends in a 10 pixel lower half ellipse.
        // At pulse 20 a weight-3 column is 60 pixels tall, and heights are capped at 208.
        renderer.setClip(0, 0, 176, 208);
        renderer.setColor(0);
        
        int barHeight;
        for(int i = 0; i < barWeights.length; i++) {
            int weight = barWeights[i];
            barHeight = pulse * weight;
            if(barHeight > 208) {
                barHeight = 208;
            }
            int x = 176*i/barWeights.length;
            renderer.fillRect(x, 0, 176/barWeights.length + 1, barHeight);
            renderer.fillArc(x, barHeight - 5, 176/barWeights.length + 1, 10, 0, -180);
        }        
        renderer.setColor(0x220000);
        for(int i = 0; i < barWeights.length; i++) {
            int weight = barWeights[(i+3) % 10];
            barHeight = pulse * weight - 88;
            if(barHeight > 208) {
                barHeight = 208;
            }
            int x = 176*i/barWeights.length;
            renderer.fillRect(x, 0, 176/barWeights.length + 1, barHeight);
            renderer.fillArc(x, barHeight - 5, 176/barWeights.length + 1, 10, 0, -180);
        } 
        renderer.drawImage(23, 40, 94);
    }

    private void sortByDepth(Creature[] sprite, int[] order) {
        // Bubble sort of indices by ascending posY over the first entityCount entries. The strict
        // comparison never swaps entities with equal Y.
        for (int i = 0; i < world.entityCount - 1; i++) {
            for (int j = 0; j < world.entityCount - 1; j++) {
                if (sprite[order[j]].getPosY() > sprite[order[j + 1]].getPosY()) {
                    int temp = order[j + 1];
                    order[j + 1] = order[j];
                    order[j] = temp;
                }
            }
        }
    }

    private void drawPasswordPrompt(ImageRenderer renderer) {
        drawDialog(renderer, "input password." + "\n " + world.textLine2);
    }

    private void drawHint(ImageRenderer renderer, String txt) {
        int textHeight = bodyFont.getLineHeight();
        // Centered horizontally on 88 and vertically around 104, the middle of the 176 by 208
        // view.
        bodyFont.drawAligned(renderer, 88, 104 - textHeight / 2, txt, (byte) 1);
    }

    public static void drawDialog(ImageRenderer renderer, String txt) {
        int top = 0, left = 0;
        int offY = 30;
        int textHeight = bodyFont.getLineHeight();
        int textWidth = 141;
        // Lines are wrapped to 141 pixels and spaced lineHeight plus 2 apart.
        String[] lines = bodyFont.wrap(txt.toCharArray(), textWidth);

        int totalHeight = (textHeight + 2) * lines.length;

        renderer.setClip(0, 0, 176, 208);
        renderer.setColor(0x000000);
        // Black box with a 3 pixel margin, centered horizontally and 30 pixels below vertical
        // center. With line height 5 and two lines, totalHeight is 14, so the box starts at (14,
        // 124) and is 147 by 20.
        renderer.fillRect(left + (176 - textWidth) / 2 - 3, offY + top + (208 - totalHeight) / 2 - 3, left + textWidth + 6, top + totalHeight + 6);

        for (int i = 0; i < lines.length; i++) {
            int x = 88;
            int y = offY + top + (208 - totalHeight) / 2 + (textHeight + 2) * i;
            bodyFont.drawAligned(renderer, x, y, lines[i], (byte) 1);
        }
    }

    public void drawSelector(ImageRenderer renderer, int group) {
        // -1 means no target, so nothing is drawn.
        if (group == -1) {
            return;
        }
        int x = 0;
        int y = 0;

        // Uses the first entity on the current level whose group matches. If none does, x and y
        // stay 0.
        for (int i = 0; i < world.entityCount; i++) {
            Creature entity = world.entities[i];
            if (entity.level == player.level) {
                if (entity.getGroup() == group) {
                    x = entity.getPosX() + world.cameraX - 10;
                    y = entity.getPosY() - entity.getBodyHeight();
                    break;
                }
            }
        }
        renderer.setClip(0, 0, 176, 208);
        renderer.setColor(0xFFFFFF);
        // A 20 pixel square 30 pixels above the target point, with a downward triangle centered on
        // x + 10 whose tip reaches 3 pixels below the square.
        renderer.fillRect(x, y - 30, 20, 20);
        renderer.fillTriangle(x + 10 + 5, y - 15, x + 10 - 5, y - 15, x + 10, y - 15 + 8);
    }
}
