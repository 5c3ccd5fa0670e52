/*
 * In room 104 the hidden creature in state 11 changes to 10 when the player reaches x 70, then to
 * 1 after 40 frames.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** In map 3: a step-on trigger raises a creature, a search slides the wardrobe. */
public class SceneryTest {
    @Test
    public void aCreatureRisesAndTheWardrobeSlidesOnceWhenSearched() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameInMap3();
        assertEquals("104", player.level.mapName);
        Creature hidden = h.creature();
        assertEquals(11, hidden.state);
        h.walkTo(70);
        assertEquals(10, hidden.state);
        h.frames(40);
        assertEquals(1, hidden.state);

        h.walkTo(95);
        LevelTrigger wardrobe = player.level.findEntityById(7);
        // A search at x 95 starts the wardrobe sliding with requirement 6. After 30 frames it
        // stops 21 pixels left of 85 with requirement 0, and a second search leaves it there.
        h.key(-5);
        assertEquals(6, wardrobe.requirement);
        assertTrue(wardrobe.posX < 85);
        h.frames(30);
        assertEquals(85 - 21, wardrobe.posX);
        assertEquals(0, wardrobe.requirement);
        h.key(-5);
        assertEquals(0, wardrobe.requirement);
    }
}
