package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import main.GameMidlet;

public class WorldMapTest {
	private static final int OTHER = 77;

	@Before
	public void setUp() throws Exception {
		ServerMessages.startGame();
		ServerMessages.loadSprites();
		GameStateHandler.register();
	}

	private static ServerMessages actor(final int id, final int x, final int y) throws Exception {
		return ServerMessages.message(51).i(id).u("Lan").b(2).s(0).s(4).s(x).s(y).b(0).b(0).s(10).s(10);
	}

	private static void frames(final int n) {
		for (int i = 0; i < n; i++) {
			GameCanvas.settings.update();
		}
	}

	@Test
	public void otherPlayerAppearsMovesAndLeaves() throws Exception {
		actor(OTHER, 48, 48).deliver();
		final MapActor other = GameMap.findActor(OTHER);
		assertNotNull(other);
		assertTrue(GameMap.objects.contains(other));
		assertEquals("Lan", other.name);

		ServerMessages.message(54).i(OTHER).s(60).s(48).b(0).deliver();
		ServerMessages.message(54).i(OTHER).s(96).s(48).b(0).deliver();
		frames(60);
		assertTrue("walked to the last step: " + other.width, GameUtils.abs(96 - other.width) <= other.moveStep);
		assertEquals(48, other.height);

		ServerMessages.message(53).i(OTHER).deliver();
		frames(5);
		assertNull(GameMap.findActor(OTHER));
		assertFalse(GameMap.objects.contains(other));
	}

	/** The map of message -93 (scene = the current one): 3 x 2 cells of the given types. */
	private static void loadMap(final int[] types) throws Exception {
		final ServerMessages map = ServerMessages.message(-93).b(1).b(GameMap.currentScene).s(0).b(3).s(types.length);
		for (int i = 0; i < types.length; i++) {
			map.b(types[i]);
		}
		map.b(0).s(0).s(0).deliver();
	}

	@Test
	public void cellTypesDecideWhereOneWalks() throws Exception {
		loadMap(new int[] { 80, 0, 80, 21, 79, 112 });
		assertTrue(GameMap.isWalkable(12, 12));
		assertFalse(GameMap.isWalkable(36, 12));
		assertTrue("door", GameMap.isWalkable(12, 36));
		assertTrue(GameMap.isWalkable(60, 36));
		assertFalse("a seat is not crossed", GameMap.isWalkable(36, 36));
		assertFalse("a seat may be gone to", GameMap.isBlocked(79));
		assertTrue(GameMap.isBlocked(0));
		assertFalse("outside the map", GameMap.isWalkable(-1, 12));
		assertFalse("outside the map", GameMap.isWalkable(12, 48));

		final MapActor player = GameMidlet.player;
		player.setPosition(12, 12);
		assertTrue("a step into the blocked cell is refused", player.moveBy(16, 0));
		assertEquals(0, player.velX);

		ServerMessages.message(122).b(0).b(1).b(0).s(5).s(80).deliver();
		assertEquals(5, GameMap.tileCodes[1]);
		assertFalse(player.moveBy(16, 0));
		assertEquals(player.moveStep, player.velX);
	}

	@Test
	public void anArrowKeyHeldWalksThePlayer() throws Exception {
		loadMap(new int[] { 80, 80, 80, 80, 80, 80 });
		final MapActor player = GameMidlet.player;
		player.setPosition(60, 12);
		WorldScreen.getInstance().onEnter2();
		assertSame(WorldScreen.instance, GameCanvas.currentScreen);

		GameCanvas.fadeState = -1;
		GameCanvas.instance.keyPressed(-3);
		int x = player.width;
		for (int i = 0; i < 8; i++) {
			ServerMessages.frame();
			assertTrue("frame " + i + " of the held key: " + player.width, player.width < x);
			x = player.width;
		}
		assertEquals("a step each frame", 60 - 8 * player.moveStep, player.width);
		assertEquals(12, player.height);

		GameCanvas.instance.keyReleased(-3);
		for (int i = 0; i < 5; i++) {
			ServerMessages.frame();
		}
		assertEquals("stands where the key was let go", x, player.width);
	}
}
