/*
 * Drives the inventory screen, world state 6, with key -7 and the arrows. It checks which item
 * each hand holds through getExtra and getContext, the message text of the hint and save entries,
 * and a reload of the saved game into a new scene.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The inventory's hands and info page, the hint, save and load. */
public class InventoryTest {
    @Test
    public void itemsGoIntoEitherHandAndTheInfoPageOpensAndCloses() throws Exception {
        GameHarness h = new GameHarness();
        h.newGameWithItems();
        GameWorld world = h.scene.world;
        h.key(-7);
        assertEquals(6, world.getState());
        h.key(-1);
        h.key(-4);
        h.key(-5);
        // Unlike holdInHand3, the down before the second select picks the other hand, the one
        // getExtra reads. Putting the same item in hand 3 later empties this hand.
        h.key(-2);
        h.key(-5);
        assertEquals(1, world.getState());
        assertEquals(6, ((LevelTrigger) world.getExtra()).id);
        assertNull(world.getContext());
        // One item is never held in both hands.
        h.holdInHand3(1);
        assertEquals(6, ((LevelTrigger) world.getContext()).id);
        assertNull(world.getExtra());

        // Right and two selects open the info page, whose frame has 0xFEE17B at 35,41. Select
        // closes it, and each -7 toggles between the inventory and play.
        h.key(-7);
        h.key(-4);
        h.key(-5);
        h.key(-5);
        assertEquals(0xFEE17B, h.pixel(35, 41));
        h.key(-5);
        assertTrue(h.pixel(35, 41) != 0xFEE17B);
        h.key(-7);
        assertEquals(6, world.getState());
        h.key(-7);
        assertEquals(1, world.getState());
    }

    /**
     * Two rights from the first entry select the hint. Its message is read before select closes it
     * and -7 returns to play.
     */
    static String hint(GameHarness h) {
        h.key(-7);
        h.key(-4);
        h.key(-4);
        h.key(-5);
        String message = h.scene.inventory.message;
        h.key(-5);
        h.key(-7);
        return message;
    }

    @Test
    public void theHintFollowsWhatHasBeenFoundInTheRoom() throws Exception {
        GameHarness h = new GameHarness();
        h.newGame();
        assertEquals("stand beside an object and press 5 to search.", hint(h));
        h.walkTo(110);
        h.search();
        assertEquals("maybe there is a key nearby.", hint(h));
        h.walkTo(270);
        h.search();
        assertEquals("oops! nothing special here.", hint(h));
    }

    @Test
    public void saveThenLoadRestoresTheRoomItemsHandsAndHealth() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameWithItems();
        h.holdInHand3(0);
        h.walkTo(999);
        h.walkTo(100);
        player.health = 20;
        h.key(-7);
        // Three rights reach the save entry.
        for (int i = 0; i < 3; i++) {
            h.key(-4);
        }
        h.key(-5);
        assertEquals("game saved", h.scene.inventory.message);
        h.key(-5);
        h.key(-7);

        // -6 pauses to the menu, and down then select loads. Screen 9 then holds a new GameWorld2
        // built from the saved record.
        h.key(-6);
        h.key(-2);
        h.key(-5);
        assertEquals(9, h.screenIndex());
        GameWorld2 loaded = (GameWorld2) h.canvas.screens[9];
        assertNotSame(h.scene, loaded);
        assertEquals("102", loaded.player.level.mapName);
        assertEquals(player.posX, loaded.player.posX);
        assertEquals(20, loaded.player.health);
        assertEquals(30, loaded.player.attackDamage);
        // The four found items come back with id 8 fourth, the dagger in hand 3, and the blocked
        // flag from searching map 0.
        assertEquals(4, loaded.world.getItems().size());
        assertEquals(8, ((LevelTrigger) loaded.world.getItems().elementAt(3)).id);
        assertEquals(5, ((LevelTrigger) loaded.world.getContext()).id);
        assertTrue(loaded.world.blocked[0][4]);
    }
}
