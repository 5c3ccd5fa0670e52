/*
 * Plays numbered MIDI tracks and drives vibration and backlight flashes through static methods,
 * with the sound and vibration switches stored in the "GameEffect" record store. The constructor
 * must run first, because it stores the Display, sizes the player array, loads the settings and
 * sets the instance that play hands to a new thread. play stops every player, records the track
 * and loop flag, then starts a thread whose run method loads, prepares and starts that player. All
 * media and display exceptions are swallowed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class SoundManager implements Runnable {
    private static boolean soundEnabled = true;
    private static boolean vibrationEnabled = true;
    private static boolean backlightEnabled = true;
    
    private static Player[] players;
    private static int currentIndex;
    private static boolean looping;
    private static SoundManager instance;
    private static Display display;

    /**
     * display and players are assigned before loadSettings, because the setters it calls may reach
     * stop, which indexes players.
     */
    protected SoundManager(short count, Display disp) {
        display = disp;
        players = new Player[count];
        loadSettings();
        instance = this;
    }

    /**
     * A failed load leaves the slot null, so run skips playback for that track.
     */
    private static void loadPlayer(int index) {
        try {
            players[index] = Manager.createPlayer(Features.openStream("/" + index + ".mid"), "audio/midi");
        } catch (Exception ex) { }
    }

    public static void play(int index, boolean loop) {
        if (soundEnabled) {
            try {
                // Stopping first, before currentIndex changes, lets stop find the track that was
                // last played.
                stopAll();
                looping = loop;
                currentIndex = index;
                new Thread(instance).start();
            } catch (Exception ex) { }
        }
    }

    /**
     * Only the track recorded as current is stopped, so stopAll in effect stops just that one.
     * deallocate frees its resources but keeps the Player for reuse.
     */
    public static void stop(int index) {
        try {
            if (currentIndex == index && players[index] != null) {
                players[index].stop();
                players[index].deallocate();
            }
        } catch (Exception ex) { }
    }

    public static void stopAll() {
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null) {
                stop(i);
            }
        }
    }

    public static void vibrate() {
        if (vibrationEnabled) {
            try {
                // The duration is in milliseconds per the MIDP Display API.
                display.vibrate(500);
            } catch (Exception ex) { }
        }
    }

    public static void flashBacklight() {
        if (backlightEnabled) {
            display.flashBacklight(10000);
        }
    }

    // Record 1 holds the sound flag, record 2 the vibration flag
    private static void loadSettings() {
        // Existing settings go through the setters, which also write the same bytes back and apply
        // them; a new store gets two records set to 1, matching the default true flags.
        if (Features.hasStore("GameEffect")) {
            byte[] soundBytes = Features.readRecord("GameEffect", 1);
            byte[] vibrateBytes = Features.readRecord("GameEffect", 2);
            setSoundEnabled(soundBytes[0] != 0);
            setVibrationEnabled(vibrateBytes[0] != 0);
        } else {
            Features.createStore("GameEffect");
            Features.addRecord("GameEffect", new byte[]{(byte)1});
            Features.addRecord("GameEffect", new byte[]{(byte)1});
        }
    }

    public static boolean isSoundEnabled() {
        return soundEnabled;
    }

    public static void setSoundEnabled(boolean enable) {
        // The record is written before the flag changes; disabling sound also stops the current
        // track.
        Features.setRecord("GameEffect", 1, new byte[]{(byte)(enable ? 1 : 0)});
        soundEnabled = enable;
        if (!enable) {
            stop(currentIndex);
        }
    }

    public static boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public static void setVibrationEnabled(boolean enable) {
        Features.setRecord("GameEffect", 2, new byte[]{(byte)(enable ? 1 : 0)});
        vibrationEnabled = enable;
    }

    public void run() {
        try {
            if (players[currentIndex] == null) {
                loadPlayer(currentIndex);
            }
            if (players[currentIndex] != null) {
                if (looping) {
                    // A loop count of -1 repeats without end, and 1 plays once.
                    players[currentIndex].setLoopCount(-1);
                } else {
                    players[currentIndex].setLoopCount(1);
                }
                // realize and prefetch run on this worker thread, so play returns without waiting
                // for them.
                players[currentIndex].realize();
                players[currentIndex].prefetch();
                players[currentIndex].start();
            }
        } catch (Exception ex) { }
    }
}
