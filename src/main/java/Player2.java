/**
 * Player-controlled creature that turns key presses into movement, attacks, item use and trigger
 * activation, then moves, animates and draws itself each frame. onKey and onKeyRelease only set
 * movement flags, pendingKind and state. update turns those into a step, advances the state and
 * flash timers, and runs kind-2 triggers and exits at the player's feet. applyTrigger is the
 * shared path that checks a trigger and applies its effects, and it can move the player into the
 * menu state that setSegments fills with text. draw reads state, facing and stepFrame, then paints
 * a lower-body region and an upper-body region from image 15, and sets stepped so update advances
 * the walk cycle only after a frame was drawn.
 */
public class Player2 extends Creature {

    /**
     * Item kind that applyTrigger compares with a trigger's requiredItem. Keys 51 and 57 set it
     * from the held item's id, and the debug combo sets it to 31, which passes every item check.
     */
    protected int pendingKind = 0;
    /**
     * Counts updates spent in states 2 and 7. setState resets it on entering either state.
     */
    protected int animTimer = 0;
    /**
     * While alive, counts down each update, and cooling ends once it drops below zero. After death
     * it counts up so that sound 2 plays once, at 20.
     */
    protected int flashTimer = 0;
    /**
     * Counts down from 10 and flips blinkOn when it passes zero, so blinkOn toggles every 11
     * updates. The first toggle comes on the first update, since it starts at 0.
     */
    protected int blinkTimer = 0;
    /**
     * Key from the previous onKey call, which the debug keys 42 and 35 read to pick an action.
     */
    protected int lastKey = 0;
    /**
     * State held before the last setState call.
     */
    protected byte previousState = 0;
    /**
     * Latest key pressed. A repeatable trigger passes it to dropItem, so only keys 51 and 57
     * consume a held item.
     */
    protected int keyCode = 0;
    /**
     * Flipped on each walk-cycle advance and cleared when the attack state ends. While walking it
     * chooses the upper body's one-pixel bob.
     */
    protected boolean altFrame;
    /**
     * Filled by setSegments in parallel with parsedTexts. An entry is -1 when the text had no
     * separators.
     */
    protected int[] parsedIds;
    protected String[] parsedTexts;
    /**
     * Entry shown in state 4. setState(4) resets it, and the confirm key advances it.
     */
    protected int selectedIndex;
    /**
     * Group of the trigger most recently applied by applyTrigger.
     */
    protected int currentRegion;
    protected GameView game;
    /**
     * Set on entering state 2. The next draw shows the taller attack region once and clears it.
     */
    protected boolean showMessage = false;
    /**
     * Chooses the upper body's bob while standing still, so idle sprites rise and fall every 11
     * updates.
     */
    protected boolean blinkOn = false;
    /**
     * When true, the confirm key in states 0 and 1 does nothing.
     */
    protected boolean menuLocked = false;
    /**
     * Set and cleared by debug keys. While true, update refills health each tick and applyTrigger
     * skips the group requirement check.
     */
    protected boolean paused = false;
    /**
     * True from entering state 2 until update ends that state. While set, the armed upper body is
     * drawn 3 pixels lower.
     */
    protected boolean wasSelected = false;
    /**
     * Takes its world from inventory.world, places the player at 70,140 with 30 health, and sets a
     * 14 by 6 attack box 17 pixels below the origin.
     */
    public Player2(Level level, GameView inventory) {
        this.level = level;
        this.game = inventory;
        data = inventory.world;
        posX = 70;
        posY = 140;
        maxHealth = 30;
        health = maxHealth;
        attackOffsetX = 0;
        attackOffsetY = 17;
        attackWidth = 14;
        attackHeight = 6;
        bodyWidth = 63;
        bodyHeight = 62;
        // Debug mode is enabled only when the suite holds the resource. Any failure leaves it off.
        try {
            debugMode = (getClass().getResourceAsStream("/debug.txt") != null);
        } catch (Exception x) {
            debugMode = false;
        }
    }
    /**
     * Set by each draw and cleared by update when it advances the walk cycle, so walking animates
     * only as fast as frames are actually drawn.
     */
    private boolean stepped = false;
    /**
     * Walk-cycle frame from 0 to 3. Frames 1 and 3 share a leg region. Drawing while idle resets
     * it to 0 so each walk starts from frame 0.
     */
    private int stepFrame = 0;
    /**
     * Counts walking updates that followed a draw. Every second one advances stepFrame.
     */
    private int stepCounter = 0;
    private boolean debugMode = false;
    /**
     * Paints two layers, legs first and then the upper body, offset from posX and posY plus the
     * camera. Facing left uses drawClippedImage and facing right uses drawGradient with the same
     * region size and source values. State 3 draws one wide region and nothing else.
     */
    public void draw(ImageRenderer renderer, int camX, int camY) {
        // Flips on every call. While cooling, every second call returns before drawing, so a hit
        // player flickers until flashTimer runs out.
        blinkToggle = !blinkToggle;
        if (cooling && blinkToggle) {
            return;
        }
        if (state == 3 ) {
            renderer.drawClippedImage(15, posX + camX - 13 - 28, posY + 0 - 12, 82, 24, -87, -54);
            return;
        }
        boolean walking = moveUp || moveDown || moveRight || moveLeft;
        boolean flipped = facingLeft;
        boolean twitch = false;
        int bob = 0;
        // bob is 0 or 1 and is added only to the upper body's y. For example, standing still with
        // blinkOn false gives bob 1, which draws the torso one pixel lower.
        if (walking) {
            if (altFrame) {
                bob = 0;
            } else {
                bob = 1;
            }
        } else {
            if (blinkOn) {
                bob = 0;
            } else {
                bob = 1;
            }
            stepFrame = 0;
        }
        // Leg region: state 2 has its own pose, standing still uses the idle pose, and walking
        // picks by stepFrame. Frame 0 has one region, frames 1 and 3 share one, and frame 2 uses
        // the last.
        if (state == 2) {
            if (facingLeft) {
                renderer.drawClippedImage(15, posX + camX - 13 + -3, posY + 0 - 33 - 2, 33, 35, -39, -47);
            }
            else {
                renderer.drawGradient(15, posX + camX - 13 + -3, posY + 0 - 33 - 2, 33, 35, -39, -47, 0);
            }
        }
        else if (!walking) {
            if (facingLeft) {
                renderer.drawClippedImage(15, posX + camX - 13 + -1, posY + 0 - 33, 26, 33, -10, -49);
            }else {
                renderer.drawGradient(15, posX + camX - 13 + 2, posY + 0 - 33, 26, 33, -10, -49, 0);
            }
        }
        else if (stepFrame == 0) {
            if (facingLeft) {
                renderer.drawClippedImage(15, posX + camX - 13 + 2, posY + 0 - 34, 23, 34, -243, -43);
            }else {
                renderer.drawGradient(15, posX + camX - 13 + 2, posY + 0 - 34, 23, 34, -243, -43, 0);
            }
        }
        else if (stepFrame == 1 || stepFrame == 3) {
            if (facingLeft) {
                renderer.drawClippedImage(15, posX + camX - 13 + 7, posY + 0 - 36 + 3, 14, 36, -174, -42);
            }else {
                renderer.drawGradient(15, posX + camX - 13 + 8, posY + 0 - 36 + 3, 14, 36, -174, -42, 0);
            }
        }
        else{
            if (facingLeft) {
                renderer.drawClippedImage(15, posX + camX - 13 + 0, posY + 0 - 35 + 3, 24, 35, -206, -42);
            }else {
                renderer.drawGradient(15, posX + camX - 13 + 5, posY + 0 - 35 + 3, 24, 35, -206, -42, 0);
            }
        }
        // Upper-body region: states 1 and 2 draw the armed torso, state 7 the hit pose, and every
        // other state, including 0, the unarmed torso.
        switch (state) {
            case 1:
            case 2: {
                // On the first frame of an attack, the 56 by 44 region is drawn 4 pixels lower
                // than the normal torso, plus the 3-pixel attack offset. Clearing the flag limits
                // it to that frame.
                if (showMessage) {
                    int oy = 3;
                    showMessage = false;
                    if (facingLeft) {
                        renderer.drawClippedImage(15, posX + camX - 13 + -33, posY + bob + 0 - 35 + 4 - 35 + oy, 56, 44, -68, -9);
                    }
                    else {
                        renderer.drawGradient(15, posX + camX - 13 + 5, posY + bob + 0 - 35 + 4 - 35 + oy, 56, 44, -68, -9, 0);
                    }
                }
                else{
                    int oy = 0;
                    if (wasSelected) {
                        oy = 3;
                    }
                    if (walking) {
                        if (stepFrame == 0) {
                            if (facingLeft) {
                                renderer.drawClippedImage(15, posX + camX - 13 + -11, posY + bob + 0 - 35 - 35 + oy, 41, 39, 0, 0);
                            }
                            else {
                                renderer.drawGradient(15, posX + camX - 13 + -3, posY + bob + 0 - 35 - 35 + oy, 41, 39, 0, 0, 0);
                            }
                        }
                        else {
                            if (facingLeft) {
                                renderer.drawClippedImage(15, posX + camX - 13 + -8, posY + bob + 0 - 35 - 35 + oy, 38, 38, -124, -1);
                            }
                            else {
                                renderer.drawGradient(15, posX + camX - 13 + -1, posY + bob + 0 - 35 - 35 + oy, 38, 38, -124, -1, 0);
                            }
                        }
                    }
                    else {
                        if (facingLeft) {
                            renderer.drawClippedImage(15, posX + camX - 13 + -11, posY + bob + 0 - 35 - 35 + oy, 41, 39, 0, 0);
                        }
                        else {
                            renderer.drawGradient(15, posX + camX - 13 + -4, posY + bob + 0 - 35 - 35 + oy, 41, 39, 0, 0, 0);
                        }
                    }
                    }
                    break;
            }
            case 7: {
                if (facingLeft) {
                    renderer.drawClippedImage(15, posX + camX - 13 + -18 + 14, posY + 0 - 35 + 4 - 38, 37, 38, -164, 0);
                }
                else {
                    renderer.drawGradient(15, posX + camX - 13 + -18 + 12, posY + 0 - 35 + 4 - 38, 37, 38, -164, 0, 0);
                }
                break;
            }
            default: {
                if (walking) {
                    if (stepFrame == 0) {
                        if (facingLeft) {
                            renderer.drawClippedImage(15, posX + camX - 13 + -3, posY + bob + 0 - 35 - 35, 31, 39, -204, 0);
                        }
                        else {
                            renderer.drawGradient(15, posX + camX - 13 + 0, posY + bob + 0 - 35 - 35, 31, 39, -204, 0, 0);
                        }
                    }
                    else {
                        if (facingLeft) {
                            renderer.drawClippedImage(15, posX + camX - 13 + -1, posY + bob + 0 - 35 - 35, 28, 39, -238, 0);
                        }
                        else {
                            renderer.drawGradient(15, posX + camX - 13 + 2, posY + bob + 0 - 35 - 35, 28, 39, -238, 0, 0);
                        }
                    }
                }
                else{
                    if (facingLeft) {
                        renderer.drawClippedImage(15, posX + camX - 13 + 3, posY + bob + 0 - 35 - 35, 22, 45, -44, -1);
                    }
                    else {
                        renderer.drawGradient(15, posX + camX - 13 + 3, posY + bob + 0 - 35 - 35, 22, 45, -44, -1, 0);
                    }
                }
                break;
            }
        }
        // Lets the next update advance the walk cycle.
        stepped = true;
    }

    /**
     * Runs the entry effects of the target state, then stops movement and records the old state.
     * Entering 2 starts an attack through attack(), marks the attack frames and plays sound 1.
     * Entering 3 ends cooling so the final sprite does not flicker. Entering 4 starts the menu at
     * its first entry, and entering 7 restarts the timer.
     */
    protected void setState(byte value) {
        switch (value) {
            case 2: {
                animTimer = 0;
                attack();
                showMessage = true;
                wasSelected = true;
                SoundManager.play(1, false);
                break;
            }
            case 3: {
                cooling = false;
                break;
            }
            case 4: {
                selectedIndex = 0;
                break;
            }
            case 7: {
                animTimer = 0;
                break;
            }
            case 8: {
                state = previousState;
                break;
            }
        }
        // Every state change stops walking, so a direction key must be pressed again after it.
        clearMovement();
        previousState = state;
        state = value;
    }

    protected int getState() {
        return state;
    }

    /**
     * Only states 0 and 1 react to movement, item and debug keys, and state 4 reacts only to
     * confirm. Keys in any other state are still recorded in keyCode and lastKey.
     */
    public void onKey(int value) {
        keyCode = value;
        switch (state) {
            case 0:
            case 1: {
                // Left and right clear each other and set the facing. Up and down only set their
                // own flag, and update resolves a conflict.
                switch (value) {
                    case -4:
                    case 54: {
                        moveRight = true;
                        moveLeft = false;
                        facingLeft = false;
                        break;
                    }
                    case -3:
                    case 52: {
                        moveLeft = true;
                        moveRight = false;
                        facingLeft = true;
                        break;
                    }
                    case -2:
                    case 56: {
                        moveDown = true;
                        break;
                    }
                    case -1:
                    case 50: {
                        moveUp = true;
                        break;
                    }
                    case -5:
                    case 53: {
                        if (menuLocked) {
                            break;
                        }
                        // Confirm applies a kind-1 trigger at the player's feet.
                        applyTrigger((byte) 1);
                        break;
                    }
                    case 42: {
                        // Debug key combinations: the previous key selects the action.
                        if (!debugMode) {
                            break;
                        }
                        // Key 49 sets world state 5, 51 pauses and refills health, 55 sets all
                        // three flags, 57 blocks every map cell, 48 starts slide 34 through entity
                        // 0's view, and a second 42 applies a kind-3 trigger as item 31 and tries
                        // an exit. Entity 0 must be a Player2 for the 48 combo.
                        if (lastKey == 49) {
                            data.setState((byte) 5);
                        }
                        else if (lastKey == 51) {
                            paused = true;
                            health = maxHealth;
                        }
                        else if (lastKey == 55) {
                            data.flags[0] = true;
                            data.flags[1] = true;
                            data.flags[2] = true;
                        }
                        else if (lastKey == 57) {
                            for (int y = 0; y < data.blocked.length; y++) {
                                for (int x = 0; x < data.blocked[y].length; x++) {
                                    data.blocked[y][x] = true;
                                }
                            }
                        }
                        else if (lastKey == 48) {
                            ((Player2)data.entities[0]).game.startSlide(34, 0, 0);
                        }
                        else if (lastKey == 42) {
                            pendingKind = 31;
                            applyTrigger((byte) 3);
                            useExit();
                        }
                        break;
                    }
                    case 35: {
                        if (!debugMode) {
                            break;
                        }
                        // Counterparts of the 42 combos: 49 zeroes health and enters the hit
                        // state, 51 unpauses, 55 clears the flags, 57 unblocks every cell, 48
                        // starts slide 6, and a second 35 sets attackDamage to 99999.
                        if (lastKey == 49) {
                            health = 0;
                            setState((byte)7);
                        }
                        else if (lastKey == 51) {
                            paused = false;
                        }
                        else if (lastKey == 55) {
                            data.flags[0] = false;
                            data.flags[1] = false;
                            data.flags[2] = false;
                        }
                        else if (lastKey == 57) {
                            for (int y = 0; y < data.blocked.length; y++) {
                                for (int x = 0; x < data.blocked[y].length; x++) {
                                    data.blocked[y][x] = false;
                                }
                            }
                        }
                        else if (lastKey == 48) {
                            ((Player2)data.entities[0]).game.startSlide(6, 0, 0);
                        }
                        else if (lastKey == 35) {
                            attackDamage = 99999;
                        }
                        break;
                    }
                    case 51:
                    {
                        // Uses the item in the context slot. Kinds 5, 33 and 34 try a kind-3
                        // trigger, and if none at the feet accepts them the player attacks; for
                        // example, kind 5 in state 0 with no matching trigger leads to
                        // setState(2). Kind 6 at full health, any other kind, and 5, 33 or 34
                        // during an attack also go to a kind-3 trigger.
                        Object object = data.getContext();
                        if (object == null) {
                            break;
                        }
                        pendingKind = ((LevelTrigger)object).id;
                        if ((pendingKind == 5 || pendingKind == 33 || pendingKind == 34) && state != 2) {
                            int result = applyTrigger((byte) 3);
                            if (result == -1) {
                                setState((byte)2);
                            }
                        }
                        else if (pendingKind != 6 || health == maxHealth) {
                            applyTrigger((byte)3);
                        }
                        else {
                            // Kind 6 below full health heals to full and consumes the item. The
                            // slot is refilled with another kind-6 item from findItem, unless that
                            // item already sits in the extra slot.
                            game.skipPaint = true;
                            health = maxHealth;
                            dropItem(value);
                            object = game.findItem(6);
                            if (object != null && object != data.getExtra()) {
                                data.setContext(object);
                            }
                            SoundManager.play(4, false);
                        }
                        // Set whenever an item was held in this slot, whichever branch ran.
                        game.showAltLabel3 = true;
                        break;
                    }
                    case 57:
                    {
                        // Same as key 51, but for the extra slot. The refill skips an item already
                        // in the context slot, and showAltLabel9 is set instead.
                        Object object = data.getExtra();
                        if (object == null) {
                            break;
                        }
                        pendingKind = ((LevelTrigger)object).id;
                        if ((pendingKind == 5 || pendingKind == 33 || pendingKind == 34) && state != 2) {
                            int result = applyTrigger((byte) 3);
                            if (result == -1) {
                                setState((byte)2);
                            }
                        }
                        else if (pendingKind != 6 || health == maxHealth) {
                            applyTrigger((byte)3);
                        }
                        else {
                            game.skipPaint = true;
                            health = maxHealth;
                            dropItem(value);
                            object = game.findItem(6);
                            if (object != null && object != data.getContext()) {
                                data.setExtra(object);
                            }
                            SoundManager.play(4, false);
                        }
                        game.showAltLabel9 = true;
                        break;
                    }
                }
                break;
            }
            case 4: {
                switch (value) {
                    case -5:
                    case 53: {
                        // With three entries, confirm moves 0 to 1 to 2. The third press reaches
                        // 3, which is clamped back to 2, and the player returns to state 0.
                        if (++selectedIndex > parsedTexts.length-1) {
                            selectedIndex = parsedTexts.length-1;
                            setState((byte)0);
                        }
                        break;
                    }
                }
                break;
            }
        }
        // Recorded after handling, so each combo sees the key pressed before it.
        lastKey = value;
    }
    /**
     * Looks for a trigger of the given kind at the player's feet and applies all its effects.
     * Returns the trigger's index, or -1 when there is no trigger here, when its requiredItem
     * does not match pendingKind, or when a grouped entity's requirement does not match the
     * trigger's requiredState. Kind 31 passes any requiredItem check. While paused, the group
     * check is skipped.
     */
    private int applyTrigger(byte value) {
        // Index into level.triggers of a trigger of kind value at the player's position, or -1.
        int offset = findTriggerAt(posX, posY, value);
        if (offset == -1) {
            return -1;
        }
        LevelTrigger trigger = level.triggers[offset];
        if (trigger.requiredItem != -1) {
            if (pendingKind != trigger.requiredItem && pendingKind != 31) {
                return -1;
            }
            SoundManager.play(5, false);
        }
        // Every entity in the trigger's group must have requirement equal to trigger.requiredState.
        // One mismatch cancels the whole trigger before any effect below runs.
        if (!paused && trigger.group != -1) {
            for (int x = 0; x < level.entities.length; x++) {
                if (level.entities[x].group != trigger.group) {
                    continue;
                }
                if (level.entities[x].requirement != trigger.requiredState) {
                    return -1;
                }
            }
        }
        // A non-empty title opens the menu with the parsed title text.
        if (trigger.title != null && !trigger.title.equals("")) {
            setSegments(trigger.title);
            setState((byte)4);
        }
        // A repeatable trigger uses up the item bound to the last key pressed, unless its
        // requiredItem is 31.
        if (trigger.repeatable && trigger.requiredItem != 31) {
            dropItem(keyCode);
        }
        // Without a title, the menu shows a generated found-item message, and with a title the
        // title is kept.
        if (trigger.foundItem != -1) {
            if (trigger.title == null || trigger.title.equals("")) {
                setSegments(new StringBuffer().append("you have found a ").append(GameWorld.itemNames[trigger.foundItem]).append(".").toString());
                setState((byte)4);
            }
            // Found items 10 to 12 only set the matching entry of data.flags. Every other one
            // starts a slide at the player's position, 80 pixels up.
            if (trigger.foundItem == 10) {
                data.flags[0] = true;
            }
            else if (trigger.foundItem == 11) {
                data.flags[1] = true;
            }
            else if (trigger.foundItem == 12) {
                data.flags[2] = true;
            }
            else {
                game.startSlide(trigger.foundItem, posX, posY - 80);
            }
            SoundManager.play(5, false);
        }
        // Changes only the first matching entity. It sets the requirement of the first level
        // entity in targetGroup, and if the level has none, it calls setState on the first world
        // entity that is on this level and in that group.
        if (trigger.targetGroup != -1) {
            boolean done = false;
            for (int j = 0; j < level.entities.length; ++j) {
                if (level.entities[j].group != trigger.targetGroup) continue;
                level.entities[j].requirement = trigger.targetState;
                done = true;
                break;
            }
            if (!done) {
                for (int j = 0; j < data.entityCount; ++j) {
                    Creature entity = data.entities[j];
                    if (entity.level != level || entity.group != trigger.targetGroup) continue;
                    entity.setState(trigger.targetState);
                    break;
                }
            }
        }
        // Marks one cell of data.blocked, indexed by setsFlagMap and setsFlag.
        if (trigger.setsFlagMap != -1) {
            data.blocked[trigger.setsFlagMap][trigger.setsFlag] = true;
        }
        if (trigger.worldState != -1) {
            data.setState(trigger.worldState);
        }
        // After any other trigger fires, a kind-2 trigger at the same spot is applied too, so its
        // effects follow in the same step.
        currentRegion = trigger.group;
        // The follow-up passes kind 2, so the recursion stops after one level. Its result is
        // ignored, and the index of this trigger is returned.
        if (value != 2) {
            applyTrigger((byte)2);
        }
        return offset;
    }

    /**
     * Key 51 empties the context slot and 57 empties the extra slot, and the item leaves the item
     * list either way. Any other key removes nothing, but updateHoldBonus still runs.
     */
    private void dropItem(int value) {
        Object object = null;
        if (value == 51) {
            object = data.getContext();
            data.setContext(null);
            data.getItems().removeElement(object);
        }
        else if (value == 57) {
            object = data.getExtra();
            data.setExtra(null);
            data.getItems().removeElement(object);
        }
        game.updateHoldBonus();
    }

    // Text is either plain or a list of "id;text" pairs separated by ';'.
    protected void setSegments(String value) {
        int position = 0;
        int length = 0;
        // indexOf returns -1 once no separator remains, so adding 1 gives 0 and ends the count.
        while ((position = value.indexOf(';', position) + 1) != 0) {
            length++;
        }
        if (length == 0) {
            parsedIds = new int[1];
            parsedTexts = new String[1];
            parsedIds[0] = -1;
            parsedTexts[0] = value;
        }
        else{
            // Each pair needs one separator, plus one between pairs. For "3;Yes;4;No", three
            // separators give (3+1)/2 = 2 pairs: ids 3 and 4, texts "Yes" and "No".
            length = (length+1)/2;
            parsedIds = new int[length];
            parsedTexts = new String[length];
            String substring = value;
            for (int i = 0; i < length; i++) {
                int separator = substring.indexOf(';');
                // The part before each pair's separator must parse as an int, or parseInt throws
                // NumberFormatException. The last text runs to the end of the string.
                parsedIds[i] = Integer.parseInt(substring.substring(0, separator));
                substring = substring.substring(substring.indexOf(';', separator) + 1);
                separator = substring.indexOf(';');
                if (separator == -1) {
                    parsedTexts[i] = substring;
                }
                else{
                    parsedTexts[i] = substring.substring(0, separator);
                    substring = substring.substring(separator + 1);
                }
            }
        }
    }

    /**
     * Clears only the released direction, and the facing stays as it was. Release handling is the
     * same in every state.
     */
    protected void onKeyRelease(int value) {
        switch (value) {
            case -4:
            case 54: {
                moveRight = false;
                break;
            }
            case -3:
            case 52: {
                moveLeft = false;
                break;
            }
            case -2:
            case 56: {
                moveDown = false;
                break;
            }
            case -1:
            case 50: {
                moveUp = false;
                break;
            }
        }
    }

    protected void clearMovement() {
        moveRight = false;
        moveLeft = false;
        moveUp = false;
        moveDown = false;
    }

    /**
     * nextX and nextY hold the intended step: 5 pixels horizontally and 2 vertically.
     * resolvePosition decides where the player actually ends up.
     */
    public void update() {
        nextX = posX;
        nextY = posY;
        // When opposite keys are both held, the later test wins: left plus right moves 5 pixels
        // right, and up plus down moves 2 pixels down.
        if (moveLeft) {
            nextX = posX - 5;
        }
        if (moveRight) {
            nextX = posX + 5;
        }
        if (moveUp) {
            nextY = posY - 2;
        }
        if (moveDown) {
            nextY = posY + 2;
        }
        resolvePosition();
        // States 0 and 1 follow data.armed. This switch writes state directly, so setState's side
        // effects do not run.
        if (state == 0 && data.armed) {
            state = 1;
        }
        else if (state == 1 && !data.armed) {
            state = 0;
        }
        else if (state == 2) {
            if (animTimer > 10) {
                animTimer = 0;
                setState((byte)1);
                if (altFrame) {
                    altFrame = !altFrame;
                }
                wasSelected = false;
            }
            animTimer++;
        }
        else if (state == 7) {
            if (animTimer > 5) {
                animTimer = 0;
                if (health > 0) {
                    setState(data.armed ? (byte) 1 : (byte) 0);
                }
                else {
                    setState((byte)3);
                }
            }
            animTimer++;
        }
        // While alive, flashTimer drops below zero every update once no hit is pending, which
        // clears cooling and checks for death. After a hit sets it to 30, that happens on the 31st
        // update. Death sets world state 4, and flashTimer then counts up from 0, so sound 2 plays
        // on the 20th update after death.
        if (!dead && --flashTimer < 0) {
            flashTimer = 0;
            cooling = false;
            if (health <= 0) {
                dead = true;
                data.setState((byte)4);
            }
        }
        else if (dead && ++flashTimer == 20) {
            SoundManager.play(2, false);
        }
        if (--blinkTimer < 0) {
            blinkTimer = 10;
            blinkOn = !blinkOn;
        }
        // Kind-2 triggers fire every update just by standing on them, and an exit is tried only
        // while some direction is held.
        applyTrigger((byte)2);
        useExit();
        if (paused) {
            health = maxHealth;
        }
        boolean walking = moveUp || moveDown || moveRight || moveLeft;
        // With a draw between updates, each second walking update advances stepFrame through 0, 1,
        // 2, 3 and back, and flips altFrame.
        if (walking && stepped) {
            stepped = false;
            if (++stepCounter >= 2) {
                stepCounter = 0;
                altFrame = !altFrame;
                if (++stepFrame >= 4) {
                    stepFrame = 0;
                }
            }
        }
    }

    /**
     * Exits need movement toward them. Mode 0 needs up, 1 right, 2 down and 3 left. If the
     * direction does not match, the player stays in this level.
     */
    private void useExit() {
        boolean trigger = moveUp || moveDown || moveRight || moveLeft;
        if (trigger) {
            // applyTrigger runs the exit trigger's effects, including the kind-2 follow-up, before
            // the direction check, so they apply even when the player stays.
            int result = applyTrigger((byte)4);
            if (result == -1) {
                return;
            }
            // slot picks the destination level from data.mapScreen.levels, and subSlot names the
            // group of the arrival entity there.
            byte index = level.triggers[result].slot;
            byte value = level.triggers[result].mode;
            if (value == 1) {
                if (!moveRight) {
                    return;
                }
            }
            else if (value == 3) {
                if (!moveLeft) {
                    return;
                }
            }
            else if (value == 0) {
                if (!moveUp) {
                    return;
                }
            }
            else if (value == 2 && !moveDown) {
                return;
            }
            byte link = level.triggers[result].subSlot;
            level = data.mapScreen.levels[index];
            // Places the player at the bottom center of the first entity in the link group, using
            // that object's width and height. If no entity matches, the level changes but the
            // position stays.
            for (int i = 0; i < level.entities.length; i++) {
                if (level.entities[i].group != link) {
                    continue;
                }
                posX = level.entities[i].posX;
                posY = level.entities[i].posY;
                int objectId = level.entities[i].id;
                LevelTrigger trigger2 = GameWorld.objects[objectId];
                posX += trigger2.width / 2;
                posY += trigger2.height;
                level.frameCount = 0;
                break;
            }
            // Then pushes the player 10 pixels further in the exit direction. For example, mode 1
            // adds 10 to posX.
            if (value == 1) {
                posX += 10;
            }
            else if (value == 3) {
                posX -= 10;
            }
            else if (value == 0) {
                posY -= 10;
            }
            else if (value == 2) {
                posY += 10;
            }
        }
    }

    public int getGroup() {
        return -2;
    }

    /**
     * Returns a fixed size, independent of the bodyWidth and bodyHeight fields set in the
     * constructor.
     */
    public int getBodyWidth() {
        return 22;
    }

    public int getBodyHeight() {
        return 70;
    }

    /**
     * Hits are ignored in state 3, and health never goes below 0. If the player is in state 7
     * after the base handling, the player starts 30 updates of cooling, which makes draw flicker
     * and delays the death check, and the device vibrates.
     */
    protected void takeHit(int amount, boolean flag) {
        if (state == 3) {
            return;
        }
        super.takeHit(amount, flag);
        if (health <= 0) {
            health = 0;
        }
        if (state == 7) {
            game.skipPaint = true;
            cooling = true;
            flashTimer = 30;
            SoundManager.vibrate();
        }
    }
}
