import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.Test;

/** The settings screen, kept in the "GameEffect" record store across starts. */
public class SettingsTest {
    @Test
    public void vibrationOffIsKeptAcrossStarts() throws Exception {
        GameHarness first = new GameHarness();
        first.key(-6);
        first.frames(61);
        first.key(-5);
        first.key(-2);
        first.key(-5);
        assertEquals(3, first.screenIndex());
        first.key(-2);
        first.key(-5);
        assertFalse(SoundManager.isVibrationEnabled());
        first.key(-7);
        assertEquals(1, first.screenIndex());
        // Record 1 is sound and record 2 vibration, one byte each, 1 for on.
        assertArrayEquals(new byte[] {1}, Features.readRecord("GameEffect", 1));
        assertArrayEquals(new byte[] {0}, Features.readRecord("GameEffect", 2));

        // A new start of the phone's VM begins with the defaults.
        for (String flag : new String[] {"soundEnabled", "vibrationEnabled"}) {
            Field field = SoundManager.class.getDeclaredField(flag);
            field.setAccessible(true);
            // Setting the static flags back to true means the second start must read the store.
            field.setBoolean(null, true);
        }
        GameHarness second = new GameHarness(true);
        // Screen 10 is the "enable sound?" question, asked on every start.
        assertEquals(10, second.screenIndex());
        assertTrue(SoundManager.isSoundEnabled());
        assertFalse(SoundManager.isVibrationEnabled());
    }

    @Test
    public void eachFrameRepaintsTheItemSoOnlyTheCurrentOneShows() throws Exception {
        GameHarness h = new GameHarness();
        h.toMainMenu();
        h.key(-2);
        h.key(-5);
        // "sound off" is 45 pixels wide from x 65; "sound on" 40 from x 68.
        h.key(-5);
        assertEquals(0xFFFFFF, h.pixel(65, 166));
        h.key(-5);
        // Only "sound off" covers x 65; a leftover white pixel would mean the old item still
        // shows.
        assertEquals(0x802020, h.pixel(65, 166));
    }
}
