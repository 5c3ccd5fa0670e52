/*
 * Plays whole fights through GameHarness. Each test starts a new game, then sets items, creatures
 * and health directly on the player and world objects. It then drives keys and frames and asserts
 * the resulting health, states, door requirements and screen index. Creatures are placed beside
 * the player with creatureBeside instead of being walked to, so whether a hit lands depends only
 * on the offset given. The harness's fixed random seed makes the creatures' wandering repeat from
 * run to run, and the wander assertion relies on that.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Held items, combat, game over and the ending. */
public class CombatTest {
    @Test
    public void theHerbalKitHealsWhenHurtAndTheDaggerHitsByItsReach() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameWithItems();
        // Index 1 in the list is the item with id 6. At full health the 3 key leaves it in the
        // inventory. Only after health is cut to 5 does a second press use it up, restoring 30 and
        // emptying hand 3.
        h.holdInHand3(1);
        h.key(51);
        assertNotNull(h.scene.inventory.findItem(6));
        player.health = 5;
        h.key(51);
        assertEquals(30, player.health);
        assertNull(h.scene.inventory.findItem(6));
        assertNull(h.scene.world.getContext());

        // Index 0 is the dagger, and holding it sets the attack damage to 30.
        h.holdInHand3(0);
        assertEquals(30, player.attackDamage);
        h.walkTo(999);
        // An offset of 25 is within the dagger's reach. The hit leaves the creature at 60 in state
        // 7 and pushes it to the right, away from the player.
        Creature creature = h.creatureBeside(25);
        int x = creature.posX;
        h.key(51);
        assertEquals(2, player.getState());
        assertEquals(60, creature.health);
        assertEquals(7, creature.state);
        assertTrue("knocked back", creature.posX > x);
        // Twenty frames return the creature to state 0. Over thirty more frames it must move,
        // which the seeded random makes repeatable.
        h.frames(20);
        assertEquals(0, creature.state);
        int wanderX = creature.posX;
        int wanderY = creature.posY;
        h.frames(30);
        assertTrue("wanders", creature.posX != wanderX || creature.posY != wanderY);
    }

    @Test
    public void aLungeHitsThePlayerAndThreeDaggerHitsKillTheCreatureThatKeepsRoom116Shut() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameInMap3();
        h.holdInHand3(0);
        // walkToMap goes through doors until map id 15, the room named 116. There the first
        // entity's requirement of 1 keeps the way shut.
        h.walkToMap(15);
        assertEquals("116", player.level.mapName);
        assertEquals(1, player.level.entities[0].requirement);
        h.walkTo(60);

        // At dx 15, facing left in state 2, the creature lunges within one frame. That leaves the
        // player at 20 in state 7 with cooling set.
        Creature creature = h.creatureBeside(15);
        creature.facingLeft = true;
        creature.setState((byte) 2);
        h.frames(1);
        assertEquals(20, player.health);
        assertEquals(7, player.getState());
        assertTrue(player.cooling);
        h.frames(12);
        // Each pass places the creature back at dx 25, since a hit knocks it out of reach, then
        // strikes and waits 12 frames. Three hits bring its health to 0.
        for (int hit = 0; hit < 3; hit++) {
            h.creatureBeside(25);
            h.key(51);
            h.frames(12);
        }
        assertEquals(0, creature.health);
        // The creature counts as dead only a few frames after its health reaches 0. Its death
        // clears both requirements in the room, so walking right reaches room 201.
        h.frames(10);
        assertTrue(creature.dead);
        assertEquals(0, player.level.entities[0].requirement);
        assertEquals(0, player.level.entities[1].requirement);
        h.walkTo(999);
        assertEquals("201", player.level.mapName);
    }

    @Test
    public void whenTheHealthRunsOutTheGameIsOverAndAnyKeyGoesBackToTheMenu() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        h.walkTo(999);
        // With health 10, a single lunge brings it to 0. Fifty frames later the player is dead and
        // the world is in state 4, where key -5 returns to screen 1, the main menu.
        player.health = 10;
        Creature creature = h.creatureBeside(15);
        creature.facingLeft = true;
        creature.setState((byte) 2);
        h.frames(1);
        assertEquals(0, player.health);
        h.frames(50);
        assertTrue(player.dead);
        assertEquals(4, h.scene.world.getState());
        h.key(-5);
        assertEquals(1, h.screenIndex());
    }

    @Test
    public void theLastCreaturesDeathEndsTheGameThenTheStoryLeadsBackToTheMenu() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGameWithItems();
        h.holdInHand3(0);
        // Room 39 holds the last creature. Set to health 30, it dies from one dagger hit. Ten
        // frames later the world is in state 5 with the ending text, and 240 frames after that the
        // story screen, 8, waits for a key.
        player.level = h.scene.world.mapScreen.levels[39];
        Creature last = h.creatureBeside(25);
        last.health = 30;
        h.key(51);
        h.frames(10);
        assertEquals("all in?", player.parsedTexts[0]);
        assertEquals(5, h.scene.world.getState());
        h.frames(240);
        assertEquals(8, h.screenIndex());
        h.key(-5);
        assertEquals(1, h.screenIndex());
    }

    @Test
    public void map38sGatesOpenWhenItsTwoCreaturesDieWithinAFewFramesOfEachOther() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        player.level = h.scene.world.mapScreen.levels[38];
        GameWorld world = h.scene.world;
        // Each creature in room 38 is set to state 3, with two frames between them, and together
        // their deaths must open both gates.
        for (int i = 1; i < world.entityCount; i++) {
            if (world.entities[i].level == player.level) {
                world.entities[i].setState((byte) 3);
                h.frames(2);
            }
        }
        assertEquals(0, player.level.entities[0].requirement);
        assertEquals(0, player.level.entities[1].requirement);
    }

    @Test
    public void theLastCreaturesAttackHitsOnlyOnItsMiddleFrames() throws Exception {
        GameHarness h = new GameHarness();
        Player2 player = h.newGame();
        player.level = h.scene.world.mapScreen.levels[39];
        Creature last = h.creatureBeside(25);
        last.facingLeft = true;
        int health = player.health;
        // The attack misses on its first frame and takes 10 on its second while the state stays 2.
        // Two frames later the creature is back in state 1.
        last.setState((byte) 2);
        h.frames(1);
        assertEquals(health, player.health);
        h.frames(1);
        assertEquals(2, last.state);
        assertEquals(health - 10, player.health);
        h.frames(2);
        assertEquals(1, last.state);
    }
}
