package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import main.GameMidlet;

public class SpinWheelTest {
	@Test
	public void theWheelIsSpunAndItsPrizesTaken() throws Exception {
		ServerMessages.startGame();
		final MapActor player = GameMidlet.player;
		player.setMoney(1000);
		player.stats[2] = 10;
		final WorldScreen world = WorldScreen.getInstance();
		world.onEnter2();
		ServerMessages.loadSprites();
		ServerMessages.message(-49).b(100).u("Vòng quay").s(1).s(5).deliver();
		assertSame("the wheel's shop", PageMenu.getInstance(), GameCanvas.currentScreen);
		ServerMessages.key(-5);
		ServerMessages.frame();
		ServerMessages.key(-5);
		GameCanvas.modalScreen.update();
		final SpinWheelScreen wheel = SpinWheelScreen.getInstance();
		assertSame(wheel, GameCanvas.currentScreen);
		wheel.paint(javax.microedition.lcdui.Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics());

		ServerMessages.key(-5);
		wheel.update();
		GameCanvas.instance.keyPressed(-5);
		for (int i = 0; i < 20; i++) {
			wheel.update();
		}
		GameCanvas.instance.keyReleased(-5);
		wheel.update();
		final ByteStream spin = ServerMessages.lastSent(0xC0);
		assertNotNull("the strength of the spin is sent", spin);
		final byte[] body = spin.toBytes();
		assertEquals("the wheel's code", 5, body[0] << 8 | body[1]);
		assertEquals("the strength held for 20 frames, 3 a frame, less the frame of the release", 57, body[2] << 8 | body[3]);

		ServerMessages.message(-64).i(ServerMessages.PLAYER_ID).s(0).b(3).b(2).i(500).b(4).i(3).b(3).i(250).deliver();
		final long end = System.currentTimeMillis() + 10000;
		while ((wheel.centerItem == null || wheel.centerItem.id != 2) && System.currentTimeMillis() < end) {
			wheel.update2();
			wheel.update();
			Thread.sleep(5);
		}
		assertEquals("the prizes are shown", 2, wheel.centerItem.id);
		ServerMessages.key(-5);
		wheel.update();
		assertSame(world, GameCanvas.currentScreen);
		assertEquals(1500, player.stats[0]);
		assertEquals(13, player.stats[2]);
		assertEquals(250, player.totalExp);
	}
}
