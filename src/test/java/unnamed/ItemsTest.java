package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import main.GameMidlet;

public class ItemsTest {
	@Before
	public void setUp() throws Exception {
		ServerMessages.startGame();
		ServerMessages.loadSprites();
		GameMidlet.player.addItem(new ItemRecord((short) 0));
		GameMidlet.player.addItem(new ItemRecord((short) 1));
	}

	private static short[] codes(final Vector items) {
		final short[] codes = new short[items.size()];
		for (int i = 0; i < codes.length; i++) {
			codes[i] = ((ItemRecord) items.elementAt(i)).code;
		}
		return codes;
	}

	@Test
	public void boughtItemIsWornAndPaid() throws Exception {
		ServerMessages.message(-24).s(5).i(0).b(0).u("Da mua").i(900).i(40).i(3).deliver();
		assertEquals(900, GameMidlet.player.stats[0]);
		assertEquals(40, GameMidlet.player.stats[2]);
		assertEquals(3, GameMidlet.player.points);
		assertEquals("the hat of the same slot is replaced", "[5, 1]", java.util.Arrays.toString(codes(GameMidlet.player.items)));

		ServerMessages.message(-24).s(2).i(0).b(0).u("Da mua").i(600).i(40).i(3).deliver();
		assertEquals(600, GameMidlet.player.stats[0]);
		assertEquals("[5, 1, 2]", java.util.Arrays.toString(codes(GameMidlet.player.items)));

		ServerMessages.message(-33).i(0).b(0).i(750).i(45).i(7).deliver();
		assertEquals(750, GameMidlet.player.stats[0]);
		assertEquals(45, GameMidlet.player.stats[2]);
		assertEquals(7, GameMidlet.player.points);
	}

	@Test
	public void otherPlayerPutsOnAndTakesOffItems() throws Exception {
		GameStateHandler.register();
		ServerMessages.message(51).i(77).u("Lan").b(1).s(0).s(48).s(48).b(0).b(0).s(10).s(10).deliver();
		final MapActor other = GameMap.findActor(77);
		assertNotNull(other);

		ServerMessages.message(-48).i(77).s(2).deliver();
		assertEquals("[0, 2]", java.util.Arrays.toString(codes(other.items)));
		ServerMessages.message(-48).i(77).s(0).deliver();
		assertEquals("[2]", java.util.Arrays.toString(codes(other.items)));
		ServerMessages.message(-36).i(77).s(2).deliver();
		assertEquals(0, other.items.size());
		GameMap.addActor(GameMidlet.player);
		ServerMessages.message(-36).i(ServerMessages.PLAYER_ID).s(1).deliver();
		assertEquals("the local player's own items are not taken", "[0, 1]", java.util.Arrays.toString(codes(GameMidlet.player.items)));
	}

	@Test
	public void anItemIsChosenInTheShopAndAskedFor() throws Exception {
		WorldScreen.getInstance().onEnter2();
		final ServerMessages catalog = ServerMessages.message(-107).b(1).u("Cua hang").s(3);
		for (int k = 1; k <= 3; k++) {
			catalog.s(k).u("item" + k).u("mo ta").s(100 * k).s(0).i(-1).u("Mua item" + k + "?");
		}
		catalog.deliver();
		assertEquals(PageMenu.getInstance(), GameCanvas.currentScreen);
		ServerMessages.key(-4);
		ServerMessages.frame();
		ServerMessages.key(-5);
		ServerMessages.frame();
		ServerMessages.key(-5);
		ServerMessages.frame();
		final ByteStream request = ServerMessages.lastSent(0x95);
		assertNotNull(request);
		assertEquals("the second item of the shop", "[1, 0, 2]", java.util.Arrays.toString(request.toBytes()));
	}

	/** "Xem cấp" asks for the player's card (-22); its page, whose entry has no key label, is drawn. */
	@Test
	public void thePlayersCardIsShown() throws Exception {
		WorldScreen.getInstance().onEnter2();
		GameMap.addActor(GameMidlet.player);
		MainMenu.getInstance().onPointer(4, 0);
		assertEquals("[0, 0, 3, -24]", java.util.Arrays.toString(ServerMessages.lastSent(0xEA).toBytes()));
		ServerMessages.message(-22).i(ServerMessages.PLAYER_ID).b(1).b(2).b(3).b(4).b(5).b(6).b(7).i(-1).s(1).deliver();
		assertEquals(PageMenu.getInstance(), GameCanvas.currentScreen);
		PageMenu.getInstance().paint(javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
	}

	private static void catalog() throws Exception {
		ServerMessages.message(-107).b(1).u("Cua hang").s(1).s(1).u("item1").u("mo ta").s(100).s(0).i(-1).u("Mua?").deliver();
	}

	/** A page that opens over a page or over the world's menu goes back, when closed, to where they came from. */
	@Test
	public void aPageOverAPageOrTheMenuLeadsBack() throws Exception {
		final WorldScreen world = WorldScreen.getInstance();
		world.onEnter2();
		WorldScreen.itemList = new Vector();
		catalog();
		catalog();
		final PageMenu page = PageMenu.getInstance();
		assertEquals(page, GameCanvas.currentScreen);
		ServerMessages.frame();
		page.exitScreen();
		assertEquals(world, GameCanvas.currentScreen);

		MainMenu.getInstance().showMenu();
		catalog();
		ServerMessages.frame();
		page.exitScreen();
		assertEquals("back to the menu", MainMenu.instance, GameCanvas.currentScreen);
		ServerMessages.frame();
		ServerMessages.key(-7);
		ServerMessages.frame();
		assertEquals(world, GameCanvas.currentScreen);
	}
}
