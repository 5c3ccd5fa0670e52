/*
 * Runs the inventory panel drawn in the strip from y 148 to 208 of a 176x208 screen, using a small
 * state machine kept in the state field. State 0 picks one of four menu entries, states 1 and 7
 * scroll the item list, state 2 chooses the hand slot for an item, state 6 shows item details and
 * state 8 shows message until it is confirmed. keyPressed changes these fields, and draw and
 * paintSelector render them each frame. Items come from world.getItems(), and the two held items
 * are world.getContext() and world.getExtra(); the held-item changes made here end in
 * updateHoldBonus. saveGame writes world, creature and inventory state to the "trap" store, and a
 * picked-up item is appended only when the slide started by startSlide finishes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GameView
implements Updatable
{
  private MainCanvas canvas;
  protected GameWorld world;
  private BitmapFont font;
  private BitmapFont altFont;
  /**
   * Visible column 0 to 3 of the cursor; the item under it is at index scrollOffset + selectedRow.
   */
  private int selectedRow = 0;
  /**
   * Index of the first item drawn in the four visible slots.
   */
  private int scrollOffset = 0;
  private int menuIndex = 0;
  /**
   * 0 targets world.getContext(), shown with label "3"; 1 targets world.getExtra(), shown with
   * label "9".
   */
  private int handSlot = 0;
  private int state = 0;
  private int turnCount = 0;
  /**
   * Flipped at the start of every draw, so blinking cursors and arrows show on alternate frames.
   */
  private boolean blinkOn = false;
  /**
   * The slide fields hold the start point, the end slot, the current drawn point and the step 0 to
   * 10 of the pickup animation.
   */
  private int slideFromX = 0; private int slideFromY = 0;
  private int slideToX = 0; private int slideToY = 0;
  private int slideX = 0; private int slideY = 0;
  private boolean sliding = false;
  private int slideItemId = 0;
  private int slideStep = 0;
  /**
   * Text shown by the dialog while state is 8.
   */
  protected String message = "";
  /**
   * State before the last setState call; confirming in state 8 returns to it.
   */
  private int previousState = 0;
  /**
   * These three flags last for one draw each: draw clears them after using them.
   */
  protected boolean showAltLabel3 = false;
  protected boolean showAltLabel9 = false;
  protected boolean skipPaint = false;

  public GameView(MainCanvas canvas, GameWorld world) {
    this.canvas = canvas;
    this.world = world;
  }

  protected void setState(int newState) {
    previousState = state;
    state = newState;
  }

  public void hide() {
  }

  public void show() {
  }

  /**
   * Assigns state directly, so previousState is left unchanged.
   */
  protected void resetSelection() {
    selectedRow = 0;
    scrollOffset = 0;
    menuIndex = 0;
    handSlot = 0;
    state = 0;
  }

  /**
   * States 0 and 1 leave the inventory by putting the world in state 1; states 7 and 2 step back
   * one level; in states 6 and 8 the state does not change, but the sound still plays.
   */
  private void cancelAction() {
    switch (state) {
    case 7:
      setState(0);
      break;
    case 1:
    case 0:
      world.refreshHud();
      world.setState((byte)1);
      break;
    case 2:
      setState(1);
      break;
    }

    SoundManager.play(4, false);
  }

  /**
   * Key code -7 is handled before the state switch, so it never reaches the per-state cases below.
   */
  public void keyPressed(int keyCode) {
    if (keyCode == -7)
    {
      cancelAction();
      return;
    }

    switch (state) {
    case 0:
      switch (keyCode) {
      case -1:
      case 50:
        if (world.getItems().size() > 0) {
          // Enters the list in the column of the highlighted menu entry, clamped to the last item;
          // with 2 items, scrollOffset 0 and menuIndex 3, selectedRow becomes 1.
          selectedRow = menuIndex;
          if (scrollOffset + selectedRow > world.getItems().size() - 1)
            selectedRow = (world.getItems().size() - 1 - scrollOffset);
          setState(1);
        }
        break;
      case -6:
      case -5:
      case 53:
        switch (menuIndex) {
        case 0:
          // The world flag is indexed by the mapType of the player's current level.
          if (world.flags[world.entities[0].level.mapType])
            world.setState((byte)7);
          else {
            message = "no relevant map.";

            setState(8);
          }
          break;
        case 1:
          // Info browsing opens only when an item lies under the cursor.
          if ((world.getItems().size() > 0) && 
            (scrollOffset + selectedRow <= world.getItems().size() - 1)) {
            setState(7);
          }break;
        case 2:
          describeObject();
          break;
        case 3:
          try
          {
            // If the save throws, the break skips the "game saved" message, so nothing is shown.
            saveGame();
          } catch (Exception e) {
            break;
          }
          message = "game saved";
          setState(8);
        }

        break;
      case -4:
      case 54:
        // menuIndex stays within the four entries 0 to 3.
        menuIndex += 1;
        if (menuIndex > 3) menuIndex = 3;
        break;
      case -3:
      case 52:
        menuIndex -= 1;
        if (menuIndex < 0) menuIndex = 0;
        break;
      }
      break;
    case 1:
      switch (keyCode) {
      case -2:
      case 56:
        // Keeps the highlight in the same column when going back to the menu.
        menuIndex = selectedRow;
        setState(0);
        break;
      case -3:
      case 52:
        // Moving left from column 0 scrolls the list instead, stopping at offset 0.
        selectedRow -= 1;
        if (selectedRow < 0) {
          selectedRow = 0;
          scrollOffset -= 1;
          if (scrollOffset < 0) scrollOffset = 0;
        }
        break;
      case -4:
      case 54:
        // With 6 items at offset 0 and column 3, the column stays 3 and the offset becomes 1; at
        // offset 2 and column 3 the first check clamps the column back to 3, since index 5 is the
        // last item.
        selectedRow += 1;
        if (scrollOffset + selectedRow > world.getItems().size() - 1) {
          selectedRow = (world.getItems().size() - 1 - scrollOffset);
        }
        else if (selectedRow > 3) {
          selectedRow = 3;
          scrollOffset += 1;
          if (scrollOffset + selectedRow >= world.getItems().size())
            scrollOffset -= 1;
        }
        break;
      case -6:
      case -5:
      case 53:
        // No hand choice is offered when the cursor is past the last item.
        if (scrollOffset + selectedRow > world.getItems().size() - 1) break;
        setState(2);

        break;
      }

      break;
    case 2:
      switch (keyCode) {
      case -2:
      case -1:
      case 50:
      case 56:
        // Toggles between hand slot 0 and hand slot 1.
        handSlot = (1 - handSlot);
        break;
      case -6:
      case -5:
      case 51:
      case 53:
      case 57:
        Object item = world.getItems().elementAt(scrollOffset + 
          selectedRow);
        // An item held in the other hand is released first, so one item never fills both hands.
        if ((handSlot == 0) && (item == world.getExtra()))
        {
          world.setExtra(null);
        }

        if ((handSlot == 1) && (item == world.getContext()))
        {
          world.setContext(null);
        }

        // Choosing the hand that already holds the item empties it; otherwise the item goes there.
        // An item held as extra and chosen with handSlot 0 moves to the context hand.
        if (handSlot == 0) {
          if (item != world.getContext())
            world.setContext(item);
          else
            world.setContext(null);
        } else {
          if (item != world.getExtra())
            world.setExtra(item);
          else {
            world.setExtra(null);
          }
        }
        // The attack damage is recomputed after every change of held items.
        updateHoldBonus();
        // After a change the list state is restored and the inventory is left at once.
        setState(1);
        world.refreshHud();
        world.setState((byte)1);
      }

      break;
    case 6:
      switch (keyCode) {
      case -7:
      case -6:
      case -5:
      case 53:
        // Confirming from the details view goes back to info browsing when the list is not empty.
        if (world.getItems().size() <= 0) break;
        setState(7);
      }

      break;
    // Same navigation as state 1; confirm opens the details view (state 6) instead of the hand
    // choice.
    case 7:
      switch (keyCode) {
      case -2:
      case 56:
        menuIndex = selectedRow;
        setState(0);
        break;
      case -3:
      case 52:
        selectedRow -= 1;
        if (selectedRow < 0) {
          selectedRow = 0;
          scrollOffset -= 1;
          if (scrollOffset < 0) scrollOffset = 0;
        }
        break;
      case -4:
      case 54:
        selectedRow += 1;
        if (scrollOffset + selectedRow > world.getItems().size() - 1) {
          selectedRow = (world.getItems().size() - 1 - scrollOffset);
        }
        else if (selectedRow > 3) {
          selectedRow = 3;
          scrollOffset += 1;
          if (scrollOffset + selectedRow >= world.getItems().size())
            scrollOffset -= 1;
        }
        break;
      case -6:
      case -5:
      case 53:
        if (world.getItems().size() <= 0) break;
        if (scrollOffset + selectedRow > world.getItems().size() - 1) break;
        setState(6);
      }

      break;
    case 8:
      switch (keyCode) {
      case -6:
      case -5:
      case 53:
        // Returns to the state that was active before the message; a save from the menu ends back
        // in state 0.
        setState(previousState);
      }
    }
  }

  /**
   * Picks a hint from the mapId of the player's level and entries of world.blocked, keeps the
   * default text when no case matches, and always ends in state 8.
   */
  public void describeObject()
  {
    int i = world.entities[0].level.mapId;
    message = "oops! nothing special here.";
    // For map 0 the two entries are tested in order, and the first one still false chooses the
    // text.
    if (i == 0) {
      if (!world.blocked[0][3])
        message = "stand beside an object and press 5 to search.";
      else if (!world.blocked[0][4])
        message = "maybe there is a key nearby.";
    }
    else if (i == 7) {
      if (!world.blocked[7][2]) {
        message = "there's something under the sofa.";
      }
    }
    else if (i == 31) {
      if (!world.blocked[31][4]) {
        message = "Fresh blood maybe useful.";
      }
    }
    else if (i == 23) {
      if (!world.blocked[23][6]) {
        message = "push the wardrobe toward the hole.";
      }
    }
    else if (i == 30) {
      if (!world.blocked[17][6]) {
        message = "i remember there's a locked door in room 205.";
      }
    }
    else if (i == 16) {
      if (!world.blocked[16][3]) {
        message = "should i place the dagger into the wardrobe?";
      }
    }
    else if (i == 6) {
      if (!world.blocked[6][5]) {
        message = "the lock cannot be opened by a key.";
      }
    }
    else if (i == 10) {
      if (!world.blocked[10][3]) {
        message = "i should find a place to burn the photo.";
      }
    }
    else if (i == 33) {
      if (!world.blocked[33][16]) {
        message = "sophy told me the blood would burst the seal.";
      }
    }
    else if (i == 3) {
      if (!world.blocked[3][6]) {
        message = "the fire can be used to burn things.";
      }
    }
    else if (i == 5) {
      if (!world.blocked[5][2]) {
        message = "there's something inside the hole.";
      }
    }
    else if (i == 4) {
      if (!world.blocked[4][2]) {
        message = "there's something under the pillow.";
      }
    }
    else if (i == 28) {
      message = "what a strange wall.";
    }
    else if (i == 27) {
      // Map 27 tests entries 7, 8, 9, 10 and then 6; the first false entry picks the room named in
      // the hint.
      if (!world.blocked[27][7]) {
        message = "have i got anything useful in room 208?";
      }
      else if (!world.blocked[27][8]) {
        message = "have i got anything useful in room 210?";
      }
      else if (!world.blocked[27][9]) {
        message = "have i got anything useful in room 203?";
      }
      else if (!world.blocked[27][10]) {
        message = "have i got anything useful in room 211?";
      }
      else if (!world.blocked[27][6]) {
        message = "have i checked room 209?";
      }
    }
    else if (i == 9) {
      if (!world.blocked[9][2]) {
        message = "the blood situated here is the same as that in room 108 and 110.";
      }
    }
    else if (i == 21) {
      if (!world.blocked[21][5]) {
        message = "put a book on another bookshelf.";
      }
    }
    else if (i == 32) {
      if (!world.blocked[32][2]) {
        message = "how can i make use of the radio?";
      }
    }
    else if ((i == 20) && 
      (!world.blocked[20][2])) {
      message = "the painting is strange.";
    }
    else if (i == 36)
    {
      if (!world.blocked[36][2]) {
        message = "how can i make use of the radio in b03?";
      }
    }
    setState(8);
  }

  /**
   * Sets the player's attackDamage to the larger bonus of the two held items (ids 5, 33, 34 give
   * 30, 45, 90; anything else 0), and sets world.armed only while one of those ids is held.
   * Holding ids 5 and 34 gives attackDamage 90.
   */
  public void updateHoldBonus()
  {
    int contextBonus = 0;
    int extraBonus = 0;

    // armed is cleared first, so it is true afterwards only if a bonus item is held.
    world.armed = false;
    if (world.getContext() != null) {
      // Held objects are cast to LevelTrigger, so anything else held would throw
      // ClassCastException.
      int id = ((LevelTrigger)world.getContext()).id;
      if (id == 5) {
        contextBonus = 30;
        world.armed = true;
      }
      else if (id == 33) {
        contextBonus = 45;
        world.armed = true;
      }
      else if (id == 34) {
        contextBonus = 90;
        world.armed = true;
      }
    }
    if (world.getExtra() != null) {
      int id = ((LevelTrigger)world.getExtra()).id;
      if (id == 5) {
        world.armed = true;
        extraBonus = 30;
      }
      else if (id == 33) {
        world.armed = true;
        extraBonus = 45;
      }
      else if (id == 34) {
        world.armed = true;
        extraBonus = 90;
      }
    }

    // the larger bonus of both held items wins
    if (contextBonus > extraBonus)
      world.entities[0].attackDamage = contextBonus;
    else
      world.entities[0].attackDamage = extraBonus;
  }

  /**
   * Fields are written in a fixed order with no tags, so any reader must consume them in exactly
   * this order. Exceptions reach the caller; the menu save in keyPressed catches them and shows
   * nothing.
   */
  public void saveGame()
  throws Exception
  {
    ByteArrayOutputStream bytes = 
      new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(
      bytes);

    // writeByte keeps only the low 8 bits of the value.
    out.writeByte(world.previousState);

    // Written row by row, so the byte count depends on the current shape of the blocked arrays.
    for (int i = 0; i < world.blocked.length; i++) {
      for (int j = 0; j < world.blocked[i].length; j++) {
        out.writeBoolean(world.blocked[i][j]);
      }
    }

    // Only the first three flags are stored.
    out.writeBoolean(world.flags[0]);
    out.writeBoolean(world.flags[1]);
    out.writeBoolean(world.flags[2]);

    out.writeBoolean(world.armed);
    out.writeInt(world.cameraX);
    out.writeInt(world.cameraY);

    // Each creature takes a fixed 84 bytes: 19 ints, 3 bytes and 5 booleans.
    for (int i = 0; i < world.entityCount; i++) {
      Creature creature = world.entities[i];
      out.writeInt(creature.posX);
      out.writeInt(creature.posY);
      out.writeInt(creature.verticalSpeed);
      out.writeInt(creature.spawnX);
      out.writeInt(creature.spawnY);
      out.writeInt(creature.nextX);
      out.writeInt(creature.nextY);
      out.writeInt(creature.walkSpeed);
      out.writeInt(creature.gravity);
      // The level is stored by mapId, not as an object.
      out.writeInt(creature.level.mapId);
      out.writeInt(creature.kind);
      out.writeByte(creature.group);
      out.writeByte(creature.state);
      out.writeInt(creature.maxHealth);
      out.writeInt(creature.health);
      out.writeBoolean(creature.facingLeft);
      out.writeBoolean(creature.knockbackLeft);
      out.writeBoolean(creature.actionBusy);
      out.writeInt(creature.attackPhase);
      out.writeInt(creature.stateTimer);
      out.writeInt(creature.animFrame);
      out.writeInt(creature.recoilTimer);
      out.writeInt(creature.actionTimer);
      out.writeByte(creature.previousState);
      out.writeBoolean(creature.cooling);
      out.writeInt(creature.cooldown);
      out.writeBoolean(creature.dead);
    }

    // Entity 0 is cast to Player2; its extra fields follow the common block it already wrote in
    // the loop.
    Player2 player = (Player2)world.entities[0];
    out.writeInt(player.attackDamage);
    out.writeInt(player.pendingKind);
    out.writeInt(player.animTimer);
    out.writeInt(player.flashTimer);
    out.writeInt(player.blinkTimer);
    out.writeInt(player.lastKey);
    out.writeByte(player.previousState);
    out.writeInt(player.keyCode);
    out.writeBoolean(player.blinkToggle);
    out.writeBoolean(player.showMessage);
    out.writeBoolean(player.blinkOn);
    out.writeBoolean(player.menuLocked);

    // Items are stored as a count followed by their ids, so held items can only be saved as
    // positions in this list.
    Vector items = world.getItems();
    out.writeInt(items.size());
    for (int j = 0; j < items.size(); j++) {
      out.writeInt(
        ((LevelTrigger)items.elementAt(j)).id);
    }

    // Exactly 40 levels are written, so mapScreen.levels must hold at least 40 entries.
    for (int j = 0; j < 40; j++) {
      // One byte per entity of each level, so the length depends on each level's entity array.
      for (int k = 0; k < world.mapScreen.levels[j].entities.length; k++) {
        out.writeByte(
          world.mapScreen.levels[j].entities[k].requirement);
      }
    }

    // positions of the held items in the inventory, -1 when none is held
    // When the held item is not found, the loop ends at items.size(), so that value is written
    // instead of an index.
    int j;
    if (world.getContext() == null) {
      out.writeInt(-1);
    }
    else {
      for (j = 0; (j < items.size()) && 
        (items.elementAt(j) != world.getContext()); j++);
      out.writeInt(j);
    }

    if (world.getExtra() == null) {
      out.writeInt(-1);
    }
    else {
      int k;
      for (k = 0; (k < items.size()) && 
        (items.elementAt(k) != world.getExtra()); k++);
      out.writeInt(k);
    }

    // The first save creates the store and adds the record; later saves replace record 1 of the
    // store.
    if (!Features.hasStore("trap")) {
      Features.createStore("trap");

      Features.addRecord("trap", bytes.toByteArray());
    }
    else {
      Features.setRecord("trap", 
        1, bytes.toByteArray());
    }

    // toByteArray has already copied the data, so closing the streams afterwards does not affect
    // the saved record.
    out.close();
    bytes.close();
  }

  public void keyReleased(int keyCode)
  {
  }

  public void tick()
  {
    turnCount += 1;
  }

  /**
   * draw and paintSelector use both fonts, so reset must run before the view is painted.
   */
  public void reset() {
    font = new BitmapFont((short)12, GameWorld.fontWidths, 
      (byte)5, GameWorld.fontChars);
    altFont = new BitmapFont((short)13, GameWorld.fontWidths, 
      (byte)5, GameWorld.fontChars);
  }

  public void leave()
  {
  }

  /**
   * Repaints the whole panel each call: portrait, menu icons, held items, hand slots, visible
   * items, any slide in progress, the room label and a dialog for states 8, 1 and 7.
   */
  public void draw(ImageRenderer renderer)
  {
    blinkOn = (!blinkOn);

    renderer.setColor(0);
    renderer.setClip(0, 0, 176, 208);
    // Clears a 60 pixel strip at the bottom before drawing over it.
    renderer.fillRect(0, 148, 176, 60);

    int portraitX = 3;
    int portraitY = 158;
    // skipPaint leaves out the portrait for exactly one frame.
    if (skipPaint) {
      skipPaint = false;
    }
    else {
      // portrait frame depends on the remaining health
      int health = world.entities[0].health;
      // The frame is chosen by health: above 20 uses offset 0, 11 to 20 uses -38 (health 15 gives
      // this one), and 10 or less uses -76.
      if (health > 20)
      {
        renderer.drawClippedImage(11, portraitX, portraitY, 37, 50, 0, 0);
      }
      else if (health > 10) {
        renderer.drawClippedImage(11, portraitX, portraitY, 37, 50, -38, 0);
      }
      else {
        renderer.drawClippedImage(11, portraitX, portraitY, 37, 50, -76, 0);
      }

    }

    int iconY = 185;

    // Four menu icons 26 pixels apart at x 45 to 123, matching the menu cursor x of 45 + 26 *
    // menuIndex in paintSelector.
    renderer.drawClippedImage(14, 45, iconY, 24, 23, -37, -2);
    renderer.drawClippedImage(14, 71, iconY, 24, 23, -115, -2);

    renderer.drawClippedImage(14, 97, iconY, 24, 23, -63, -2);
    renderer.drawClippedImage(14, 123, iconY, 24, 23, -89, -2);

    Object context = world.getContext();
    Object extra = world.getExtra();

    // The context item is drawn in the upper hand slot (y 160) and the extra item in the lower one
    // (y 190).
    if (context != null) {
      drawItem(renderer, 163, 160, 
        ((LevelTrigger)world.getContext()).id);
    }

    if (extra != null) {
      drawItem(renderer, 163, 190, 
        ((LevelTrigger)world.getExtra()).id);
    }

    int handX;
    // During the hand choice only the slot picked by handSlot is drawn, and it blinks.
    if (state == 2) {
      if (handSlot == 1) {
        handX = 151;
        int handY = 181;
        if (blinkOn) {
          renderer.drawClippedImage(14, handX, handY, 24, 27, -6, -25);

          renderer.drawClippedImage(14, handX + 12 - 2, 
            handY - 3 - 1, 5, 3, -1, 
            -40);
        }
      }
      else {
        handX = 151;
        int handY = 152;
        if (blinkOn) {
          renderer.drawClippedImage(14, handX, handY, 24, 27, -6, -25);

          renderer.drawGradient(14, handX + 12 - 2, 
            handY + 27 + 1, 5, 3, -1, -40, 
            1);
        }
      }
    }
    else
    {
      // Outside the hand choice both slots are drawn with their labels; a label uses altFont for
      // one frame when its flag is set.
      handX = 151;
      int handY = 181;
      renderer.drawClippedImage(14, handX, handY, 24, 27, -6, -25);
      if (showAltLabel9) {
        showAltLabel9 = false;
        altFont.drawAligned(renderer, 163, 200, "9", (byte)1);

      }
      else
      {
        font.drawAligned(renderer, 163, 200, "9", (byte)1);
      }

      int hand3X = 151;
      // 181 - 29 puts the "3" slot at y 152.
      handY -= 29;
      renderer.drawClippedImage(14, hand3X, handY, 24, 27, -6, -25);
      if (showAltLabel3) {
        showAltLabel3 = false;
        altFont.drawAligned(renderer, 163, 171, "3", (byte)1);

      }
      else
      {
        font.drawAligned(renderer, 163, 171, "3", (byte)1);
      }

    }

    Vector items = world.getItems();
    // At most four items are drawn from scrollOffset on; the slot at relative position 2 is
    // centred at x 57 + 52 = 109.
    for (int i = scrollOffset; (i < items.size()) && 
      (i - scrollOffset < 4); i++) {
      LevelTrigger item = (LevelTrigger)items.elementAt(i);
      int id = item.id;
      int slotX = 57 + 26 * (i - scrollOffset);
      int slotY = 160;
      drawItem(renderer, slotX, slotY, id);

      slotX -= 4;
      slotY -= 2;
      // A held item gets its hand label, drawn twice one pixel apart in the two fonts.
      if (item == world.getContext())
      {
        altFont.draw(renderer, slotX, slotY, "3");

        font.draw(renderer, slotX - 1, slotY - 1, "3");
      }
      else if (item == world.getExtra())
      {
        altFont.draw(renderer, slotX, slotY, "9");

        font.draw(renderer, slotX - 1, slotY - 1, "9");
      }

    }

    // The slide advances one step per draw, so its speed follows the frame rate.
    if (sliding) {
      animateSlide(renderer);
    }

    Creature player = world.entities[0];
    int labelX = 171;
    int labelY = 5;
    // The room label types itself out: frameCount 9 shows 4 characters, "room".
    String str = "room " + player.level.mapName;
    int shown = player.level.frameCount / 2;
    if (shown > str.length())
      shown = str.length();
    str = str.substring(0, shown);
    int textWidth = font.measure(str.toCharArray());
    int lineHeight = font.getLineHeight();
    renderer.setClip(0, 0, 176, 208);
    renderer.setColor(0);
    // The black box spans textWidth + 4 pixels to the left of labelX, behind right-aligned text.
    renderer.fillRect(labelX - 2 - textWidth, labelY - 2, textWidth + 4, lineHeight + 4);

    font.drawAligned(renderer, labelX, labelY, str, (byte)2);

    if (state == 8)
      GameWorld2.drawDialog(renderer, message);
    else if ((state == 1) || (state == 7)) {
      LevelTrigger item = null;
      // An index past the end throws here; it is caught, so no item name is shown.
      try {
        item = (LevelTrigger)world.getItems().elementAt(
          scrollOffset + selectedRow);
      }
      catch (Exception ignored)
      {
      }
      if (item != null) {
        GameWorld2.drawDialog(renderer, 
          GameWorld.itemNames[item.id]);
      }
    }
  }

  /**
   * Draws a 106x126 box centred on the screen; the item at the cursor must exist, because the
   * index is not checked here.
   */
  public void paintItemInfo(ImageRenderer renderer) {
    int x = 35;
    int y = 41;
    int width = 176 - x * 2;
    int height = 208 - y * 2;
    renderer.setColor(0);
    renderer.setClip(0, 0, 176, 208);
    renderer.fillRect(x, y, width, height);
    renderer.setColor(0xFEE17B);
    renderer.drawRect(x, y, width, height);
    x += 5;
    y += 5;
    renderer.drawClippedImage(14, x, y, 24, 27, -6, -25);

    int id = ((LevelTrigger)world.getItems().elementAt(
      scrollOffset + selectedRow)).id;
    drawItem(renderer, x + 12, y + 8, id);

    if (GameWorld.itemNames[id] != null) {
      font.draw(renderer, x + 5 + 24, y + 13, 
        GameWorld.itemNames[id]);
    }
    if (GameWorld.itemDescriptions[id] != null) {
      String[] lines = font.wrap(
        GameWorld.itemDescriptions[id].toCharArray(), width - 10);

      // Each wrapped line is drawn at y + 32, and y then grows by the line height plus 2.
      for (int line = 0; line < lines.length; line++) {
        font.draw(renderer, x, y + 27 + 5, 
          lines[line]);
        y += font.getLineHeight() + 2;
      }
    }
  }

  public void paintSelector(ImageRenderer renderer) {
    // State 7 falls through into case 0, so both the list cursor and the menu cursor are drawn;
    // state 6 draws the details box; the other states draw nothing.
    switch (state)
    {
    case 1:
      paintSelectionCursor(renderer);
      break;
    case 7:
      paintSelectionCursor(renderer);
    case 0:
      renderer.drawClippedImage(14, 45 + 26 * menuIndex, 185, 24, 16, -6, 
        -25);

      break;
    case 6:
      paintItemInfo(renderer);
    case 2:
    case 3:
    case 4:
    case 5:
    }
  }

  private void paintSelectionCursor(ImageRenderer renderer) {
    // The 24 pixel cursor starting at x 45 + 26 * row centres on item slot 57 + 26 * row.
    int x = 45 + 26 * selectedRow;
    int y = 152;
    renderer.drawClippedImage(14, x, y, 24, 27, -6, -25);
    // The left arrow appears only when an item lies before the cursor, and the right arrow only
    // when an item lies after it.
    if ((blinkOn) && ((selectedRow != 0) || (scrollOffset != 0)))
    {
      renderer.drawClippedImage(14, x - 1 - 3, y + 6, 3, 5, 
        -2, 
        -34);
    }
    if ((blinkOn) && (scrollOffset + selectedRow < world.getItems().size() - 1))
    {
      renderer.drawGradient(14, x + 1 + 24, y + 6, 3, 5, 
        -2, 
        -34, 
        0);
    }
    if (state == 7)
      font.drawAligned(renderer, x + 12, y + 18, 
        "info", (byte)1);
  }

  /**
   * Centres the sprite for id on (x, y), using its size and source offset from GameWorld.sprites.
   */
  public void drawItem(ImageRenderer renderer, int x, int y, int id)
  {
    LevelTrigger sprite = GameWorld.sprites[id];
    renderer.drawClippedImage(14, x - sprite.width / 2, 
      y - sprite.height / 2, sprite.width, 
      sprite.height, 
      sprite.posX, 
      sprite.posY);
  }

  /**
   * The player's menu is locked until the slide finishes. The start point is offset by
   * world.cameraX and world.cameraY.
   */
  protected void startSlide(int itemId, int x, int y) {
    ((Player2)world.entities[0]).menuLocked = true;

    sliding = true;
    slideItemId = itemId;
    slideFromX = (x + world.cameraX);
    slideFromY = (y + world.cameraY);
    // The target is the slot just after the last item, capped at slot 3; with 5 items that is x 57
    // + 78 = 135.
    int i = world.getItems().size();
    if (i > 3)
      i = 3;
    slideToX = (57 + 26 * i);
    slideToY = 160;
    slideStep = 0;
    // Scrolls so the appended item shows in that slot: with 5 items the offset is 2, and after the
    // add, items 2 to 5 are visible with the new one in slot 3.
    scrollOffset = (world.getItems().size() - 4 + 1);
    if (scrollOffset < 0)
      scrollOffset = 0;
  }

  /**
   * Releases whichever hand holds the first item with this id, removes it, then recomputes the
   * bonus; an id that is not present changes nothing.
   */
  protected void removeItem(int id) {
    Vector items = world.getItems();
    LevelTrigger item = findItem(id);
    if (item != null) {
      if (world.getContext() == item) {
        world.setContext(null);
      }
      else if (world.getExtra() == item) {
        world.setExtra(null);
      }

      items.removeElement(item);
      updateHoldBonus();
    }
  }

  /**
   * Returns the first item whose id matches, or null if none does.
   */
  protected LevelTrigger findItem(int id)
  {
    Vector items = world.getItems();
    for (int i = 0; i < items.size(); i++) {
      LevelTrigger item = (LevelTrigger)items
        .elementAt(i);
      if (item.id == id) {
        return item;
      }
    }
    return null;
  }

  // moves the picked-up item towards its inventory slot over ten frames
  protected void animateSlide(ImageRenderer renderer) {
    // Linear interpolation that multiplies before dividing; from x 20 to 120, step 5 gives 70.
    // Steps 0 to 10 are drawn, which is 11 frames.
    slideX = (slideFromX + (slideToX - slideFromX) * slideStep / 10);
    slideY = (slideFromY + (slideToY - slideFromY) * slideStep / 10);
    drawItem(renderer, slideX, slideY, slideItemId);
    slideStep += 1;
    // The item joins the inventory only here, so it is not in the list while it moves.
    if (slideStep > 10) {
      sliding = false;
      ((Player2)world.entities[0]).menuLocked = false;
      world.getItems().addElement(new LevelTrigger(slideItemId));
    }
  }
}
