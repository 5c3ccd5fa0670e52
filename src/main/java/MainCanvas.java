import javax.microedition.midlet.MIDlet;

/**
* <p>Top-level controller that owns the game world and switches between screens.</p>
*
*/
public class MainCanvas extends GameLoop {
  private GameWorld world = new GameWorld();
  public static byte   sceneAfterLoading = 0;

  public MainCanvas(MIDlet midlet, byte screenId) {
	super(midlet, (short)24, (short)6);
	screens=new Updatable[14];

    // The requested scene is built first, then scene 10 replaces it as the current one.
    switchScene(screenId);
    setFrameDelay(50);
    getCanvas().setFrameDelay(50);
    SoundManager.flashBacklight();
    switchScene( (byte) 10);
  }

  public synchronized void switchSceneAfterLoading(byte screenId) {
    sceneAfterLoading = screenId;
    switchScene( (byte) 12);
  }

  /**
   * <p>Set current scene</p>
   * @param screenId byte
   */
  public synchronized void switchScene(byte screenId) {
    // The outgoing screen is kept in the array only while the world is in state 2, or when it is
    // switched to again. In state 3 no new screen is built, and the existing entry is reset.
    if (screens[screenIndex] != null) {
		screens[screenIndex].leave();
    }
    if (world.getState() != 2 && screenId != screenIndex) {
      screens[screenIndex] = null;
    }

	screenIndex = screenId;

    if (world.getState() != 3) {
      switch (screenId) {
        case 0:
		  getResources().clearImages();
          SoundManager.stopAll();
		  screens[0] = new MenuScreen(this, world);
          break;

        case 1:
		  getResources().clearImages();
          SoundManager.stopAll();
		  screens[1] = new MenuScreen(this, world);
          break;

        case 9:
          SoundManager.stopAll();
		  screens[9] = new GameWorld2(this, world);
		  screens[10] = new MenuScreen(this, world);
          break;

        case 10:
		  screens[10] = new MenuScreen(this, world);
          break;

        case 12:
		  screens[12] = new MenuScreen(this, world);
          break;

        case 13:
          // Scene 13 redirects to the scene number stored in sceneAfterLoading.
          switchScene(sceneAfterLoading);
          return;

        case 3:
        case 4:
        case 5:
        case 6:
        case 8:
        case 11:
        default:
		  screens[screenId] = new MenuScreen(this, world);
      }
    }
	screens[screenId].reset();
  }
}
