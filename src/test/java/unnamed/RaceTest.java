package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;

import org.junit.Before;
import org.junit.Test;

import main.GameMidlet;

public class RaceTest {
	private BattleScreen race;

	@Before
	public void setUp() throws Exception {
		ServerMessages.startGame();
		loadSprites();
		GameCanvas.hasPointer = false;
		ServerMessages.message(50).b(108).b(0).s(48).s(12).b(0).b(0).b(0).s(0).deliver();
		assertSame("the race track's messages go to the race", RaceHandler.instance, PacketHandler5.getInstance().currentHandler);
		final ServerMessages track = ServerMessages.message(-93).b(108).b(GameMap.currentScene).s(0).b(40).s(40);
		for (int i = 0; i < 40; i++) {
			track.b(80);
		}
		track.b(0).s(0).s(0).deliver();
		BattleScreen.instance = null;
		BattleScreen.bannerImage = null;
		final ServerMessages lineUp = ServerMessages.message(1).b(0);
		for (int i = 0; i < 6; i++) {
			lineUp.b(10 + i).b(i).s(0).s(100);
		}
		lineUp.s(30).deliver();
		this.race = BattleScreen.getInstance();
	}

	/**
	 * The sprite table as the game's server sends it, without gaps: the wearables of ServerMessages.loadSprites
	 * (the spectators wear them), then plain sprites up to 606, the blink of a face.
	 */
	private static void loadSprites() throws Exception {
		final ServerMessages table = ServerMessages.message(-94).b(0).s(607);
		for (int k = 0; k < 607; k++) {
			if (k < ServerMessages.SLOTS.length) {
				table.s(k).i(100 * (k + 1)).s(1).s(-1).u("item" + k).b(0).b(ServerMessages.SLOTS[k]).b(0).b(0).s(0);
				for (int n = 0; n < 15; n++) {
					table.s(0).b(0).b(0);
				}
			} else {
				table.s(k).i(0).s(0).s(-2).u("").b(0).s(0);
			}
		}
		table.deliver();
	}

	private void press(final int keyCode) {
		ServerMessages.key(keyCode);
		this.race.update2();
		this.race.update();
	}

	@Test
	public void betOnARacerAndSeeTheResult() throws Exception {
		assertSame(this.race, GameCanvas.currentScreen);
		assertEquals(6, this.race.racers.length);
		assertTrue(GameMap.objects.contains(this.race.racers[5]));
		assertEquals("the first racer's info is asked for", 10, ServerMessages.lastSent(2).toBytes()[0]);

		press(-2);
		press(-5);
		press(-4);
		press(-5);
		final ByteStream bet = ServerMessages.lastSent(5);
		assertNotNull(bet);
		final DataInputStream body = new DataInputStream(new java.io.ByteArrayInputStream(bet.toBytes()));
		assertEquals("the second racer", 11, body.readByte());
		assertEquals("the second amount", 500, body.readInt());

		ServerMessages.message(5).b(13).i(1234).deliver();
		assertEquals(1234, this.race.racers[3].damage);
		assertEquals(3, this.race.focusIndex);
	}

	private Object field(final String name) throws Exception {
		final java.lang.reflect.Field field = BattleScreen.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(this.race);
	}

	/** A short tap on the first racer's bet button, then the frames that confirm a short tap. */
	private void tapFirstBetButton() throws Exception {
		final int scale = MenuScreen.scale;
		final int x = ((Integer) field("panelX")).intValue() + ((Integer) field("listX")).intValue()
				+ ((Integer) field("listWidth")).intValue() - scale - ((SpriteSheet) field("buttonSprite")).frameWidth + 1;
		final int y = ((Integer) field("panelY")).intValue() + ((Integer) field("listY")).intValue() + 3 * scale
				+ 31 * scale / 2 - 15 * scale + 1;
		GameCanvas.instance.pointerPressed(x, y);
		this.race.update();
		GameCanvas.instance.pointerReleased(x, y);
		this.race.update();
		for (int i = 0; i < 6; i++) {
			this.race.update2();
		}
	}

	@Test
	public void theOkOfABetPopupOpenedByTouchClosesIt() throws Exception {
		tapFirstBetButton();
		final MenuItem ok = this.race.centerItem;
		assertEquals("the tap opens the amounts", StringTable.okLabel, ok.label);
		ServerMessages.sent().removeAllElements();
		press(-5);
		assertNull("no amount, no bet", ServerMessages.lastSent(5));
		assertTrue("the popup is closed", this.race.centerItem != ok);
	}

	@Test
	public void theRaceIsDrawnAndItsSpectatorsSpeak() throws Exception {
		Camera.getInstance().offsetX = 0;
		final byte[] png = WorldMapTest.png();
		final ServerMessages picture = ServerMessages.message(-80).s(0).s(png.length);
		picture.out.write(png);
		picture.deliver();
		this.race.paint(javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());
		int spectators = 0;
		for (int i = 0; i < GameMap.objects.size(); i++) {
			if (((Widget) GameMap.objects.elementAt(i)).alignment == 9) {
				spectators++;
			}
		}
		assertEquals("ten of each side", 20, spectators);
		ServerMessages.message(9).u("Cố lên!").deliver();
		boolean said = false;
		for (int i = 0; i < GameMap.objects.size(); i++) {
			final Widget object = (Widget) GameMap.objects.elementAt(i);
			said |= object.alignment == 9 && ((Walker) object).bubble != null;
		}
		assertTrue("a spectator says it", said);
	}

	@Test
	public void theRaceIsRunAndTheWinPaid() throws Exception {
		GameMidlet.player.setMoney(1000);
		final ServerMessages run = ServerMessages.message(1).b(1).z(false);
		for (int i = 0; i < 6; i++) {
			run.b(10 + i).s(0).b(2).s(3).s(2).s(2 + i).s(3);
		}
		run.s(30).s(20).deliver();
		ServerMessages.message(10).b(11).u("Thang").b(0).i(900).i(800).i(3).i(700).deliver();
		for (int i = 0; i < 20; i++) {
			GameCanvas.settings.update();
			this.race.update2();
		}
		assertTrue(this.race.racers[5].step >= 2);
		assertEquals(1700, GameMidlet.player.stats[0]);
		assertTrue(GameCanvas.menuScreen instanceof ScorePanel);

		ServerMessages.message(8).b(1).s(0).u("Vòng 1").deliver();
		assertTrue("the list of the last races", GameCanvas.modalScreen instanceof ScrollList);
		ServerMessages.key(-5);
		ServerMessages.frame();
		assertEquals("its Đóng closes it", null, GameCanvas.modalScreen);
	}

	@Test
	public void leavingTheRaceGoesBackToMapNine() throws Exception {
		new BackAction(this.race).execute();
		assertEquals(9, ServerMessages.lastSent(50).toBytes()[0]);
		ServerMessages.message(50).b(9).b(0).s(48).s(12).b(0).b(0).b(0).s(0).deliver();
		assertEquals(9, GameMap.mapId);
		assertSame("back in the world, its messages go to the world", GameStateHandler.instance, PacketHandler5.getInstance().currentHandler);
	}
}
