/*
 * In map 2 the password door's requirement of 1 keeps it shut. Select opens code entry, world
 * state 10, which shows the typed digits as stars.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The password door of map 2. */
public class PasswordTest {
    @Test
    public void aWrongCodeKeepsTheDoorShutAndTheNotesCodeOpensIt() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameInMap2();
        assertEquals("103", player.level.mapName);
        h.walkTo(999);
        LevelTrigger door = player.level.findEntityById(0);
        assertEquals(1, door.requirement);

        h.key(-5);
        assertEquals(10, h.scene.world.getState());
        h.type("1234");
        assertEquals("****", h.scene.world.textLine2);
        // A wrong code leaves the requirement at 1. The next entry starts with an empty first
        // line, and 6666 sets the requirement to 0, so walking right reaches room 104.
        h.key(-5);
        assertEquals("incorrect password.", player.parsedTexts[0]);
        assertEquals(1, door.requirement);
        h.key(-5);

        h.key(-5);
        assertEquals("", h.scene.world.textLine1);
        h.type("6666");
        h.key(-5);
        assertEquals("door unlocked.", player.parsedTexts[0]);
        assertEquals(0, door.requirement);
        h.key(-5);
        h.walkTo(999);
        assertEquals("104", player.level.mapName);
    }
}
