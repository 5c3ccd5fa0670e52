/*
 * Presses a digit and then * to switch a cheat on, or the digit and then # to switch it off. 7
 * sets the three world flags, 9 sets blocked[39][21], 0 gives item 34 and 99999 attack damage, 3
 * refills health each frame, and 1 gives the ending state 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The tests hold /debug.txt, so `*` and `#` act on the key pressed before them. */
public class DebugKeysTest {
    @Test
    public void starAndHashActOnTheKeyBefore() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        GameWorld world = h.scene.world;
        h.key(55);
        h.key(42);
        assertTrue(world.flags[0] && world.flags[1] && world.flags[2]);
        h.key(55);
        h.key(35);
        assertFalse(world.flags[0] || world.flags[1] || world.flags[2]);
        h.key(57);
        h.key(42);
        assertTrue(world.blocked[39][21]);
        h.key(57);
        h.key(35);
        assertFalse(world.blocked[39][21]);

        h.key(48);
        h.key(42);
        h.frames(12);
        assertNotNull(h.scene.inventory.findItem(34));
        // The two # presses come after the item has arrived and before the damage check.
        h.key(35);
        h.key(35);
        assertEquals(99999, player.attackDamage);

        h.key(51);
        h.key(42);
        player.health = 1;
        h.frames(1);
        assertEquals(30, player.health);
        h.key(51);
        h.key(35);
        player.health = 1;
        h.frames(1);
        assertEquals(1, player.health);

        h.key(49);
        h.key(42);
        assertEquals(5, world.getState());
    }
}
