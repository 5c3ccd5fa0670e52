/**
 * Runs the screens around the game: splash, title prompt, main menu, settings, instructions,
 * about, pause options, story text, the sound prompt and the loading screen. Each method branches
 * on the navigator's current screen index. reset fills the item list, soft key labels and scroll
 * mode for that index, and draw and the key handlers read those fields, so reset has to run for a
 * screen before it is drawn. Selection and the right soft key either switch scenes through the
 * navigator or change the shared GameWorld state and the SoundManager settings.
 */
public class MenuScreen
implements Updatable {
  private MainCanvas navigator;
  private GameWorld gameData;
  private BitmapFont titleFont;
  private BitmapFont bodyFont;
  /**
   * Counts ticks only on screens 0 and 11: it times the splash and drives the blinking title
   * prompt.
   */
  private int tickCount = 0;
  /**
   * False until screen 12 has been painted once; the next paint then switches scenes.
   */
  private boolean loaded = false;
  /**
   * Holds either menu entries, one shown at a time under the cursor, or wrapped text lines that
   * are scrolled, depending on cursorMode.
   */
  private String[] items;
  private byte cursor;
  /**
   * Index of the first text line shown in the box when cursorMode is false.
   */
  private byte scrollOffset;
  private String leftLabel;
  private String rightLabel;
  /**
   * Set only for the text screens, to maxRows.
   */
  private byte visibleRows;
  /**
   * When true, up and down move the cursor; when false, they move scrollOffset.
   */
  private boolean cursorMode;
  private final short boxWidth = 150;
  private final short boxHeight = 150;
  private final short boxX = 13;
  private final short boxY = 29;
  /**
   * How many title-font lines fit in the 150-pixel box. For example, a line height of 15 gives 150
   * / 15 = 10 rows.
   */
  private byte maxRows = 0;

  public MenuScreen(MainCanvas navigator, GameWorld gameData) {
    this.navigator = navigator;
    this.gameData = gameData;
  }

  public void hide() {
  }

  public void show() {
  }

  public void reset() {
    this.cursor = 0;
    this.scrollOffset = 0;
    // Both fonts use the same glyph tables and differ only in the first argument.
    this.titleFont = new BitmapFont((short)12, GameWorld.fontWidths, (byte)5, GameWorld.fontChars);
    this.bodyFont = new BitmapFont((short)13, GameWorld.fontWidths, (byte)5, GameWorld.fontChars);
    this.maxRows = (byte)(150 / this.titleFont.getLineHeight());
    switch (this.navigator.getScreenIndex()) {
      case 1: {
        // State 2 puts "resume" first, and an existing "trap" store adds "load game". That gives
        // four possible lists, from four to six items.
        if (this.gameData.getState() == 2) {
          if (Features.hasStore("trap")) {
            this.items = new String[]{"resume", "load game", "new game", "settings", "instructions", "about"};
          } else {
            this.items = new String[]{"resume", "new game", "settings", "instructions", "about"};
          }
        } else if (Features.hasStore("trap")) {
          this.items = new String[]{"load game", "new game", "settings", "instructions", "about"};
        } else {
          this.items = new String[]{"new game", "settings", "instructions", "about"};
        }
        // Stops all sounds, then plays sound 0 with false as the second argument.
        SoundManager.stopAll();
        SoundManager.play(0, false);
        this.leftLabel = "select";
        this.rightLabel = "exit";
        this.cursorMode = true;
        break;
      }
      case 3: {
        // The labels show the settings as they are on entry; onSelect rewrites them in place when
        // they are toggled.
        String sound = SoundManager.isSoundEnabled() ? "sound on" : "sound off";
        String vibration = SoundManager.isVibrationEnabled() ? "vibration on" : "vibration off";
        this.items = new String[]{sound, vibration};
        this.leftLabel = "select";
        this.rightLabel = "confirm";
        this.cursorMode = true;
        break;
      }
      case 4: {
        // Lines are wrapped to 140 pixels. paintItems draws them 4 pixels inside the 150-wide box,
        // which leaves a 6-pixel right margin.
        this.items = this.bodyFont.wrap("defy all the evils, search items for the truth of death trap. anna only has three chances to save herself from the deadly attacks and not get killed!\n\nkey controls:\nleft soft key : back to main menu\nright soft key : open inventory\n2, up : move up\n4, left : move left\n6, right : move right\n8, down : move down\n5, fire : action, search, confirm\n3 : use item1, attack\n9 : use item2, attack".toCharArray(), 140);
        this.leftLabel = "";
        this.rightLabel = "back";
        // The text screens show maxRows lines, so scrolling stops once the last line reaches the
        // bottom row.
        this.visibleRows = this.maxRows;
        this.cursorMode = false;
        break;
      }
      case 5: {
        this.items = this.bodyFont.wrap("examplesoft\ndeathtrap\nv. 1.0.0\nprogram by examplesoft.\nexamplesoft 2005.\nall rights reserved.".toCharArray(), 140);
        this.leftLabel = "";
        this.rightLabel = "back";
        this.visibleRows = this.maxRows;
        this.cursorMode = false;
        break;
      }
      case 6: {
        String sound = SoundManager.isSoundEnabled() ? "sound on" : "sound off";
        String vibration = SoundManager.isVibrationEnabled() ? "vibration on" : "vibration off";
        this.items = new String[]{sound, vibration, "back to title"};
        this.leftLabel = "select";
        this.rightLabel = "resume";
        this.cursorMode = true;
        break;
      }
      // Screen 7 has no items of its own: paintItems draws none and the scroll keys stop at once.
      case 7: {
        this.items = new String[0];
        this.leftLabel = "select";
        this.rightLabel = "";
        this.visibleRows = this.maxRows;
        this.cursorMode = false;
        break;
      }
      case 8: {
        String story = null;
        // State 5 picks the ending text, a "back" label and sound 0; any other state picks the
        // intro text with "start".
        if (this.gameData.getState() == 5) {
          story = "anna finally succeeded in liberating the residents from the control of evil. yet, what seemed to have happened within these few days has in fact dwelled on for ten years in reality. this once again ascertains that there is no escape in death trap...";
          this.leftLabel = "back";
          SoundManager.play(0, false);
        } else {
          story = "the soul mansion is fond of its bloodshed history. anyone who resides in the soul mansion will be disappeared. anna, a bold student visits the soul mansion to rescue her friend. she needs to fight against spiritual creatures for survival.";
          this.leftLabel = "start";
        }
        this.items = this.bodyFont.wrap(story.toCharArray(), 140);
        this.rightLabel = "";
        this.visibleRows = this.maxRows;
        this.cursorMode = false;
        break;
      }
      case 10: {
        // The answer comes from the soft keys: the left key (-6) reaches onSelect as yes, and the
        // right key (-7) reaches onRightSoftKey as no.
        this.items = new String[]{"enable sound?"};
        this.leftLabel = "yes";
        this.rightLabel = "no";
        break;
      }
      case 11: {
        // Screen 11 keeps the previous items and labels; its draw branch uses none of them.
        SoundManager.play(0, false);
        break;
      }
      default: {
        // Any other index gets a single "loading" line and blank soft key labels.
        this.items = new String[]{"loading"};
        this.leftLabel = "";
        this.rightLabel = "";
      }
    }
  }

  public void leave() {
  }

  public void tick() {
    switch (this.navigator.getScreenIndex()) {
      case 0: {
        // splash screen moves on to the title screen after 60 ticks
        if (++this.tickCount <= 60) break;
        // The counter passes 60 on the 61st tick, and that tick switches to screen 11.
        this.navigator.switchScene((byte)11);
        break;
      }
      case 11: {
        // The draw branch for screen 11 reads this count to blink the prompt.
        ++this.tickCount;
        break;
      }
    }
  }

  public void keyReleased(int keyCode) {
  }

  /**
   * Negative codes are device soft and direction keys, and 48 to 57 are the digit keys '0' to
   * '9'.
   */
  public void keyPressed(int keyCode) {
    // The first switch handles keys for particular screens. Screens 12 and 13 ignore every key,
    // screen 11 goes to the menu on any key, and screen 7 also falls through to the general keys
    // below.
    switch (this.navigator.getScreenIndex()) {
      case 7: {
        switch (keyCode) {
          // On screen 7, left (-3 or '4') and right (-4 or '6') keep the cursor within 0 to 2.
          case -3: 
          case 52: {
            if (this.cursor <= 0) break;
            this.cursor = (byte)(this.cursor - 1);
            break;
          }
          case -4: 
          case 54: {
            if (this.cursor >= 2) break;
            this.cursor = (byte)(this.cursor + 1);
          }
        }
        break;
      }
      case 12: 
      case 13: {
        return;
      }
      case 11: {
        this.navigator.switchScene((byte)1);
        return;
      }
    }
    // General keys: -7 is the right soft key; -5, '5' and -6 select; -1 and '2' go up; -2 and '8'
    // go down.
    switch (keyCode) {
      case -7: {
        this.onRightSoftKey();
        break;
      }
      case -5: 
      case 53: 
      // The left soft key, under the "select" label, also selects.
      case -6: {
        this.onSelect();
        break;
      }
      case -1: 
      case 50: {
        if (this.cursorMode) {
          if (this.cursor <= 0) break;
          this.cursor = (byte)(this.cursor - 1);
          break;
        }
        if (this.scrollOffset <= 0) break;
        this.scrollOffset = (byte)(this.scrollOffset - 1);
        break;
      }
      case -2: 
      case 56: {
        if (this.cursorMode) {
          // The cursor stops at the last item, items.length - 1.
          if (this.cursor >= this.items.length - 1) break;
          this.cursor = (byte)(this.cursor + 1);
          break;
        }
        // The scroll limit is items.length - visibleRows. For example, 14 lines and 10 rows allow
        // offsets 0 to 4. With fewer lines than rows the limit is below zero, so the offset stays
        // at 0.
        if (this.scrollOffset >= this.items.length - this.visibleRows) break;
        this.scrollOffset = (byte)(this.scrollOffset + 1);
        break;
      }
    }
  }

  public void draw(ImageRenderer g) {
    // The first switch paints the background of each screen. Screen 12 returns from it; the others
    // go on to draw their content in the second switch.
    switch (this.navigator.getScreenIndex()) {
      case 0: {
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        // Centers image 0 on the 176 by 208 screen.
        g.drawImage(0, (176 - g.getImageWidth(0)) / 2, (208 - g.getImageHeight(0)) / 2);
        break;
      }
      case 1: {
        g.setColor(0x0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(1, (176 - g.getImageWidth(1)) / 2, 0);
        this.paintSoftKeys(g);
        break;
      }
      case 2: 
      case 3: 
      case 4: 
      case 5: {
        // Screens 2 to 5 set the color but fill nothing, and image 1 is drawn over whatever the
        // screen already shows.
        g.setRgbColor(0, 0, 0);
        g.drawImage(1, (176 - g.getImageWidth(1)) / 2, 0);
        this.paintSoftKeys(g);
        break;
      }
      case 6: {
        g.setRgbColor(0, 0, 0);
        // Fills only the bottom strip, rows 150 to 208, for the options and soft keys, leaving the
        // upper 150 rows as they were.
        g.fillRect(0, 150, 176, 58);
        this.paintSoftKeys(g);
        break;
      }
      case 8: {
        g.setRgbColor(0, 0, 0);
        g.fillRect(0, 0, 176, 208);
        this.paintSoftKeys(g);
        break;
      }
      case 10: {
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        // Centered on x 88, one line above the vertical middle, 104.
        this.titleFont.drawAligned(g, 88, 104 - this.titleFont.getLineHeight(), "enable sound?", (byte)1);
        this.paintSoftKeys(g);
        break;
      }
      case 11: {
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(1, (176 - g.getImageWidth(1)) / 2, 0);
        // Blinks in steps of five ticks: shown for ticks 0 to 4, hidden for 5 to 9, and so on.
        if (this.tickCount / 5 % 2 == 0) {
          this.titleFont.drawAligned(g, 88, 156 - this.titleFont.getLineHeight(), "press any key", (byte)1);
        }
        break;
      }
      case 12: {
        g.setColor(0);
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        this.titleFont.drawAligned(g, 88, 104, "loading", (byte)1);
        // switch only after the loading text has been painted once
        if (this.loaded) {
          this.navigator.switchScene((byte)13);
        }
        // The first paint only sets the flag, so the switch happens on the following paint.
        this.loaded = true;
        return;
      }
    }
    switch (this.navigator.getScreenIndex()) {
      case 1: 
      case 3: 
      case 6: {
        // Menu screens show only the current item, at y 164. A "^" above it means earlier items
        // exist, and a "%" below it means later ones exist. For example, with cursor 0 of 5 items,
        // only "%" is drawn.
        if (this.cursor > 0) {
          this.titleFont.drawAligned(g, 88, 158, "^", (byte)1);
        }
        // The item is centered by measuring its width: (176 - width) / 2.
        this.titleFont.draw(g, (176 - this.titleFont.measure(this.items[this.cursor])) / 2, 164, this.items[this.cursor]);
        if (this.cursor >= this.items.length - 1) break;
        this.titleFont.drawAligned(g, 88, 170, "%", (byte)1);
        break;
      }
      case 2: 
      case 4: 
      case 5: 
      case 7: 
      case 8: {
        // 176 - 150 = 26 leaves 13 pixels on each side, so the box is centered horizontally.
        this.paintFrame(g, (short)13, (short)29, (short)150, (short)150);
        this.paintItems(g, (short)13, (short)29, (short)150, (short)150);
      }
    }
  }

  private void paintItems(ImageRenderer g, short x, short y, short width, short height) {
    // Draws up to visibleRows lines from scrollOffset. The row pitch is the bodyFont line height
    // plus one, even though the text is drawn with titleFont.
    for (int i = this.scrollOffset; i < this.scrollOffset + this.visibleRows; ++i) {
      // Skips rows past the end when the text is shorter than the box.
      if (i >= this.items.length) continue;
      this.titleFont.draw(g, x + 4, y + 4 + (i - this.scrollOffset) * (this.bodyFont.getLineHeight() + 1), this.items[i]);
    }
    // A "%" in the bottom-right corner marks that more lines lie below.
    if (this.scrollOffset + this.visibleRows < this.items.length) {
      this.titleFont.draw(g, x + width - 10, y + height - 10, "%");
    }
  }

  /**
   * Three nested fills, each inset by one pixel; the last one leaves a two-pixel white border
   * around the colored box.
   */
  private void paintFrame(ImageRenderer g, short x, short y, short width, short height) {
    g.setColor(0xFFFFFF);
    g.fillRect(x, y, width, height);
    g.setColor(0xFFFFFF);
    g.fillRect(x + 1, y + 1, width - 2, height - 2);
    g.setColor(0x945131);
    g.fillRect(x + 2, y + 2, width - 4, height - 4);
  }

  private void paintSoftKeys(ImageRenderer g) {
    // A label whose measured width is zero is not drawn. The left label starts at x 3, and the
    // right label ends at x 173.
    int leftLabelWidth = this.titleFont.measure(this.leftLabel);
    int rightLabelWidth = this.titleFont.measure(this.rightLabel);
    if (leftLabelWidth != 0) {
      this.titleFont.draw(g, 3, 198, this.leftLabel);
    }
    if (rightLabelWidth != 0) {
      this.titleFont.draw(g, 173 - rightLabelWidth, 198, this.rightLabel);
    }
  }

  public void onRightSoftKey() {
    // Screen 1 stops the navigator. Screens 2 to 5 return to the menu. Screen 6 sets state 3 and
    // goes to scene 9. Screen 10 turns sound off and goes to the splash.
    switch (this.navigator.getScreenIndex()) {
      case 1: {
        this.navigator.stop();
        break;
      }
      case 5: 
      case 4: 
      case 2: {
        this.navigator.switchScene((byte)1);
        break;
      }
      case 3: {
        this.navigator.switchScene((byte)1);
        break;
      }
      case 6: {
        this.gameData.setState((byte)3);
        this.navigator.switchScene((byte)9);
        break;
      }
      case 10: {
        SoundManager.setSoundEnabled(false);
        this.navigator.switchScene((byte)0);
      }
    }
  }

  public void onSelect() {
    switch (this.navigator.getScreenIndex()) {
      case 1: {
        // On the menu, reset leaves scrollOffset at 0, so the index is the cursor. Items are
        // matched by their text, so these strings must equal those built in reset.
        String item = this.items[this.cursor + this.scrollOffset];
        if (item.equals("resume")) {
          this.gameData.setState((byte)3);
          this.navigator.switchScene((byte)9);
          break;
        }
        if (item.equals("new game")) {
          // A new game sets state 0 and initializes the world before the story screen, 8, is
          // opened.
          this.gameData.setState((byte)0);
          this.gameData.initialize();
          this.navigator.switchScene((byte)8);
          break;
        }
        if (item.equals("load game")) {
          this.gameData.setState((byte)0);
          // Sets the paused flag before going to scene 9 through switchSceneAfterLoading.
          this.gameData.paused = true;
          this.navigator.switchSceneAfterLoading((byte)9);
          break;
        }
        if (item.equals("settings") || item.equals("setting")) {
          this.navigator.switchScene((byte)3);
          break;
        }
        if (item.equals("instructions")) {
          this.navigator.switchScene((byte)4);
          break;
        }
        if (!item.equals("about")) break;
        this.navigator.switchScene((byte)5);
        break;
      }
      case 2: 
      case 4: 
      case 5: {
        this.navigator.switchScene((byte)1);
        break;
      }
      case 3: {
        // Screen 3 toggles by cursor position and rewrites the label in place, so the next draw
        // shows the new setting. Turning vibration on also vibrates once.
        switch (this.cursor) {
          case 0: {
            if (SoundManager.isSoundEnabled()) {
              this.items[0] = "sound off";
              SoundManager.setSoundEnabled(false);
              break;
            }
            this.items[0] = "sound on";
            SoundManager.setSoundEnabled(true);
            break;
          }
          case 1: {
            if (SoundManager.isVibrationEnabled()) {
              this.items[1] = "vibration off";
              SoundManager.setVibrationEnabled(false);
              break;
            }
            this.items[1] = "vibration on";
            SoundManager.setVibrationEnabled(true);
            SoundManager.vibrate();
          }
        }
        break;
      }
      case 6: {
        // Screen 6 goes by the item's text rather than its position, since its third item is "back
        // to title".
        String item = this.items[this.cursor];
        if (item.equals("sound on")) {
          this.items[0] = "sound off";
          SoundManager.setSoundEnabled(false);
          break;
        }
        if (item.equals("sound off")) {
          this.items[0] = "sound on";
          SoundManager.setSoundEnabled(true);
          break;
        }
        if (item.equals("vibration on")) {
          this.items[1] = "vibration off";
          SoundManager.setVibrationEnabled(false);
          break;
        }
        if (item.equals("vibration off")) {
          this.items[1] = "vibration on";
          SoundManager.setVibrationEnabled(true);
          SoundManager.vibrate();
          break;
        }
        if (!item.equals("back to title")) break;
        this.navigator.switchScene((byte)1);
        break;
      }
      case 7: {
        this.navigator.switchScene((byte)8);
        break;
      }
      case 8: {
        // Outside state 5, select moves on to scene 9 through switchSceneAfterLoading.
        if (this.gameData.getState() == 5) {
          // The game scene was dropped when this story opened, so a new one reads the save into
          // the world; a failed load is only logged.
          try {
            new GameWorld2(this.navigator, this.gameData).loadGame();
          } catch (Exception e) {
            e.printStackTrace();
          }
          this.navigator.switchScene((byte)1);
          break;
        }
        this.navigator.switchSceneAfterLoading((byte)9);
        break;
      }
      case 10: {
        // Answering yes turns sound on, then shows the splash.
        SoundManager.setSoundEnabled(true);
        this.navigator.switchScene((byte)0);
        break;
      }
    }
  }
}
