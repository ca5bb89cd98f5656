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
		WorldScreen.itemList = new java.util.Vector();
	}

	/** A picture as the server sends it: the bytes of a PNG. */
	static byte[] png() throws Exception {
		return png("/tile.png");
	}

	/** The bytes of that picture of the tests' resources. */
	static byte[] png(final String name) throws Exception {
		final java.io.InputStream in = WorldMapTest.class.getResourceAsStream(name);
		final java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			bytes.write(b);
		}
		return bytes.toByteArray();
	}

	/** The world map of message -92: two rows of tiles, place 0 "Nhà" and place 1 "Chợ". */
	static void openWorldMap() throws Exception {
		openWorldMap(png(), 0);
	}

	/** The world map of message -92 with that picture of tiles, each cell that tile. */
	private static void openWorldMap(final byte[] picture, final int tile) throws Exception {
		final ServerMessages map = ServerMessages.message(-92).b(0).i(picture.length);
		map.out.write(picture);
		map.i(34 * 2).b(0);
		for (int i = 0; i < 34 * 2; i++) {
			map.b(tile);
		}
		map.b(2).b(0).s(20).u("Nhà").b(3).b(1).b(1).s(21).u("Chợ").b(10).b(1).deliver();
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

		GameCanvas.instance.keyPressed(-4);
		for (int i = 0; i < 8; i++) {
			ServerMessages.frame();
		}
		GameCanvas.instance.keyReleased(-4);
		assertTrue("a key held after another was let go walks on: " + player.width, player.width >= x + 4 * player.moveStep);

		x = player.width;
		GameCanvas.currentScreen = MainMenu.getInstance();
		for (int i = 0; i < 5; i++) {
			player.update();
		}
		assertEquals("off the world's screen the player stays where he stood", x, player.width);
	}

	private static ServerMessages scene(final int map, final int x, final int y) throws Exception {
		return ServerMessages.message(50).b(map).b(0).s(x).s(y).b(0).b(0).b(0).s(0);
	}

	@Test
	public void eachMapPlacesThePlayerWhereTheServerSays() throws Exception {
		loadMap(new int[] { 80, 80, 80, 80, 80, 80 });
		scene(1, 60, 36).deliver();
		final MapActor player = GameMidlet.player;
		assertEquals(60, player.width);
		assertEquals(37, player.height);
		scene(2, 30, 12).deliver();
		assertEquals(2, GameMap.mapId);
		assertEquals("the next map's own place", 30, player.width);
		assertEquals(13, player.height);
	}

	@Test
	public void aPlayerNearbyIsChosenAndDealtWith() throws Exception {
		loadMap(new int[] { 80, 80, 80, 80, 80, 80 });
		final MapActor player = GameMidlet.player;
		player.setPosition(12, 36);
		WorldScreen.getInstance().onEnter2();
		actor(OTHER, 40, 36).deliver();
		actor(OTHER + 1, 200, 36).deliver();
		ServerMessages.frame();
		final MapActor other = GameMap.findActor(OTHER);
		assertSame(other, GameMap.selected);
		assertSame(other, WorldScreen.focusedActor);
		assertEquals("Lan", WorldScreen.instance.centerItem.label);

		ServerMessages.key(-5);
		ServerMessages.frame();
		assertSame("the world's menu", MainMenu.instance, GameCanvas.currentScreen);
		ServerMessages.key(-5);
		ServerMessages.frame();
		ServerMessages.key(-4);
		ServerMessages.frame();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("trade is asked with the chosen player", "[0, 0, 0, " + OTHER + "]", java.util.Arrays.toString(ServerMessages.lastSent(95).toBytes()));

		WorldScreen.getInstance().onEnter2();
		player.setPosition(12 + 96, 36);
		ServerMessages.frame();
		assertNull("nobody near", GameMap.selected);
		assertNull(WorldScreen.focusedActor);
	}

	/** An attack (59, type 101) walks the attacker up to the other, who both frown, and its particles are painted over him. */
	@Test
	public void anAttackIsPlayedOnTheMap() throws Exception {
		loadMap(new int[] { 80, 80, 80, 80, 80, 80 });
		scene(3, 12, 36).deliver();
		ServerMessages.message(57).i(ServerMessages.PLAYER_ID).b(0).deliver();
		actor(OTHER, 40, 36).deliver();
		ServerMessages.message(59).i(ServerMessages.PLAYER_ID).i(OTHER).s(101).s(0).deliver();
		final MapActor player = GameMidlet.player;
		for (int i = 0; i < 20 && player.faceId != 107; i++) {
			ServerMessages.frame();
		}
		assertEquals("the attacker frowns", 107, player.faceId);
		assertEquals(107, GameMap.findActor(OTHER).faceId);
		ServerMessages.paint();
	}

	@Test
	public void theQuickActionsAndTheMenuGridWork() throws Exception {
		loadMap(new int[] { 80, 80, 80, 80, 80, 80 });
		GameMidlet.player.setPosition(36, 36);
		WorldScreen.getInstance().onEnter2();
		MainMenu.getInstance().showMenu();
		final javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		MainMenu.instance.paint(screen.getGraphics());
		WorldScreen.getInstance().buildSideMenu();
		ServerMessages.key(-4);
		ServerMessages.key(-4);
		ServerMessages.frame();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("the third quick action jumps", 10, GameMidlet.player.state);

		ServerMessages.message(-99).b(1).b(1).i(OTHER).u("Lan").b(0).s(40).s(36).b(0).b(0).s(0).b(1).u("Xin chào").s(0).deliver();
		assertEquals("the scene of message -99", 101, GameMap.currentScene);
		assertEquals("Lan", GameMap.findActor(OTHER).name);
	}

	@Test
	public void theWorldMapLeadsToSettings() throws Exception {
		openWorldMap();
		final MapScreen2 worldMap = MapScreen2.getInstance();
		assertSame(worldMap, GameCanvas.currentScreen);
		worldMap.paint(javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
		ServerMessages.key(-6);
		ServerMessages.frame();
		ServerMessages.key(-2);
		ServerMessages.frame();
		ServerMessages.key(-6);
		ServerMessages.frame();
		assertSame(SettingsMenu.getInstance(), GameCanvas.currentScreen);
	}

	/** A place chosen on the world map brings the list of where to play again, and from it the games menu. */
	@Test
	public void aPlaceOfTheWorldMapLeadsToTheGames() throws Exception {
		Emulator.showCanvas();
		openWorldMap();
		ServerMessages.key(-2);
		ServerMessages.frame();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("[9]", java.util.Arrays.toString(ServerMessages.lastSent(61).toBytes()));
		ServerMessages.message(50).b(9).b(0).s(48).s(48).b(0).b(0).b(0).s(0).deliver();
		final javax.microedition.lcdui.List places = NativeScreen.list;
		assertTrue("the list of places", ServerMessages.shown(places));
		places.setSelectedIndex(1, true);
		GameCanvas.instance.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, places);
		assertSame(LevelMenu.instance, GameCanvas.currentScreen);
	}

	/** Fire on a list over the screen chooses its entry and is not left for the screen under it. */
	@Test
	public void fireChoosesInAListOfPlaces() throws Exception {
		ServerMessages.message(-105).b(2).s(0).u("Đi đến Chợ").s(0).u("Đi đến Công viên").deliver();
		assertSame(ScrollMenu2.getInstance(), GameCanvas.overlayScene);
		ServerMessages.key(-2);
		ServerMessages.frame();
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertNull("the list is closed", GameCanvas.overlayScene);
		assertEquals("[1]", java.util.Arrays.toString(ServerMessages.lastSent(-105).toBytes()));
		assertFalse("the fire is used up", GameCanvas.keyHeld[5]);
	}

	/** A change of the resource (-33, mode 0) is shown on the player and stays after the balances of its message; of mode 2 it is not. */
	@Test
	public void aChangeOfTheResourceIsShown() throws Exception {
		final MapActor player = GameMidlet.player;
		player.setCurrency(1000, 20, 5);
		WorldScreen.dialogOpen = true;
		player.stats[3] = 200;
		final int texts = GameCanvas.drawables.size();
		ServerMessages.message(-33).i(50).b(0).i(1000).i(20).i(5).deliver();
		assertEquals(250, player.stats[3]);
		assertEquals("its floating text", texts + 1, GameCanvas.drawables.size());
		ServerMessages.message(-33).i(30).b(2).i(1000).i(20).i(5).deliver();
		assertEquals(250, player.stats[3]);
		assertEquals(texts + 1, GameCanvas.drawables.size());
		WorldScreen.dialogOpen = false;
	}

	/** A picture of 16 x 16 tiles, columns x rows, the columns red, green and blue from the left. */
	private static byte[] sheet(final int columns, final int rows) throws Exception {
		final int[] colours = { 0xff0000, 0x00ff00, 0x0000ff };
		final java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(16 * columns, 16 * rows, java.awt.image.BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				image.setRGB(x, y, colours[x / 16]);
			}
		}
		final java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	private static int rgb(final javax.microedition.lcdui.Image image, final int x, final int y) {
		final int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xffffff;
	}

	/** A tile is drawn from its column of the sheet, on the world map and as a cell, and one beyond the sheet's columns is left out. */
	@Test
	public void tilesAreDrawnFromTheColumnsOfTheirSheet() throws Exception {
		final byte[] wide = sheet(3, 1);
		openWorldMap(wide, 2);
		final MapScreen2 worldMap = MapScreen2.getInstance();
		final javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
		worldMap.paintOverlay(screen.getGraphics());
		final int x = worldMap.offsetX - MapScreen2.scrollX + 8;
		final int y = worldMap.offsetY - MapScreen2.scrollY + 8;
		assertEquals("tile 2 of a row of three", 0x0000ff, rgb(screen, x, y));
		final javax.microedition.lcdui.Image cell = javax.microedition.lcdui.Image.createImage(16, 16);
		new SpriteSheet(javax.microedition.lcdui.Image.createImage(wide, 0, wide.length), 16, 16).drawCell(2, 0, 0, 0, 0, cell.getGraphics());
		assertEquals(0x0000ff, rgb(cell, 8, 8));

		final byte[] tall = sheet(1, 2);
		openWorldMap(tall, 2);
		worldMap.paintOverlay(screen.getGraphics());
		assertEquals("tile 2 of a column of two", 0, rgb(screen, x, y));
		new SpriteSheet(javax.microedition.lcdui.Image.createImage(tall, 0, tall.length), 16, 16).drawCell(1, 0, 0, 0, 0, cell.getGraphics());
		assertEquals(0x0000ff, rgb(cell, 8, 8));
	}

	/** The host ends the duel's introduction though a duelist is not on the map: the duel is asked for and the introduction ends. */
	@Test
	public void theDuelGoesOnThoughADuelistLeft() throws Exception {
		loadMap(new int[] { 80, 80, 80, 80, 80, 80 });
		scene(3, 12, 36).deliver();
		WorldScreen.getInstance().onEnter2();
		actor(-100, 40, 36).deliver();
		final MapActor host = GameMap.findActor(-100);
		host.say(100, "Chào mừng", (byte) 1);
		host.say(100, "Bắt đầu!", (byte) 1);
		WorldScreen.duelFirstId = ServerMessages.PLAYER_ID;
		WorldScreen.duelSecondId = OTHER;
		WorldScreen.cutsceneActive = true;
		final java.lang.reflect.Field step = WorldScreen.class.getDeclaredField("cutsceneStep");
		step.setAccessible(true);
		step.setByte(WorldScreen.instance, (byte) 4);
		for (int i = 0; i < 500 && ServerMessages.lastSent(59) == null; i++) {
			ServerMessages.frame();
		}
		assertEquals("once the host is done", "[0, 0, 0, " + OTHER + ", 0, 101]", java.util.Arrays.toString(ServerMessages.lastSent(59).toBytes()));
		for (int i = 0; i < 100 && WorldScreen.cutsceneActive; i++) {
			ServerMessages.frame();
		}
		assertFalse(WorldScreen.cutsceneActive);
	}
}
