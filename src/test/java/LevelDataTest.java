/*
 * Plays the map files from a new game. The first room is two screens wide and scrolls with the
 * player, doors lead both ways, a search spot gives its item once, a locked door needs the held
 * key, and the map screen reveals rooms.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The map files as shipped, played through GameWorld2 from a new game. */
public class LevelDataTest {
    @Test
    public void walkingThroughDoorsBothWaysWithTheCameraFollowingInTheWideRoom() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        assertEquals(176 * 2, player.level.pixelWidth);
        // Ten frames of walking right reach x 120. The camera keeps the player at 88, the middle
        // of the 176-pixel screen, so cameraX is 88 - 120.
        h.hold(-4, 10);
        assertEquals(120, player.posX);
        assertEquals(88 - 120, h.scene.world.cameraX);

        h.walkTo(999);
        assertSame(h.scene.world.mapScreen.levels[1], player.level);
        assertEquals("102", player.level.mapName);
        h.walkTo(-999);
        assertSame(h.scene.world.mapScreen.levels[0], player.level);
    }

    @Test
    public void aSearchSpotGivesItsItemOnce() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        h.walkTo(110);
        assertEquals("you have found a dagger.", h.search());
        assertEquals(5, ((LevelTrigger) h.scene.world.getItems().lastElement()).id);
        // A second select at the same spot gives nothing. The player returns to state 0 and the
        // list stays at one item.
        h.key(-5);
        assertEquals(0, player.getState());
        assertEquals(1, h.scene.world.getItems().size());
    }

    @Test
    public void aLockedDoorStopsThePlayerUntilTheHeldKeyOpensIt() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameWithItems();
        h.walkTo(999);
        Level room = player.level;
        // Forty frames of walking right leave the player in the same room, held at the wall by the
        // locked door.
        h.hold(-4, 40);
        assertSame(room, player.level);

        h.holdInHand3(3);
        assertEquals(8, ((LevelTrigger) h.scene.world.getContext()).id);
        // Using key id 8 sets the door's requirement to 0 and removes the key from hand 3 and from
        // the inventory.
        h.key(51);
        assertEquals(0, room.findEntityById(0).requirement);
        assertNull(h.scene.world.getContext());
        assertNull(h.scene.inventory.findItem(8));
        h.walkTo(999);
        assertEquals("103", player.level.mapName);
    }

    @Test
    public void theMapScreenJoinsTheFloorsRoomsOnceTheMapIsFound() throws Exception {
        GameHarness h = new GameHarness();
        h.newGame();
        // Until the map is found, the map entry only shows a message.
        h.key(-7);
        h.key(-5);
        assertEquals("no relevant map.", h.scene.inventory.message);
        h.key(-5);
        h.key(-7);

        // The spot at x 230 holds the map. Once it is found, the map screen, state 7, marks rooms
        // 0 to 15 as drawn and none of the other rooms up to 39.
        h.walkTo(230);
        h.search();
        h.key(-7);
        h.key(-5);
        assertEquals(7, h.scene.world.getState());
        h.frames(1);
        Level[] rooms = h.scene.world.mapScreen.levels;
        for (int i = 0; i < 40; i++) {
            assertEquals("room " + i, i < 16, rooms[i].drawn);
        }
        h.key(-5);
        assertEquals(6, h.scene.world.getState());
    }
}
