package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DecoderTest {

	/** The three written decoders give the texts of their calls (../shared/decoders.tsv), Vietnamese letters too. */
	@Test
	public void decodersGiveTheGameTexts() {
		Emulator.start();
		// GameCanvas.saveProgress, GameUtils.loadRecord
		assertEquals("socket://", ImageFrame.concat((10 + ((10 + 10) + ((10 + 10) + (10 + 10))) + (3 + (3 + 3))) / (7 + (7 + 7)), "-fwtoazdy"));
		assertEquals("1.0.4", ImageFrame.concat((19 * 18 + (4 << 2)) / (19 << 2), "n$%.?"));
		// DiceTableScreen 417
		assertEquals("Bắt đầu tả", ImageFrame.concat(((10 << 2) + (3 + 3)) / (10 + 10), "\u001f\u1ea7g>\u0118\u1eb3jj!\u1ee3"));
		// ItemGridScreen 129, DiceTableScreen 131
		assertEquals("/on/imgPlay.on", GameMap.insert((10 + 10 + (10 << 2) + (2 + 2)) / (6 + 6), 89, "!(.6;&c\r:nqou}"));
		assertEquals("Chọn", GameMap.insert((13 * 12 + (4 + (4 + 4))) / (13 + (13 + 13)), 56, "N-\u1e90{"));
		// GameUtils.loadString, BattleScreen 183
		assertEquals("UTF-8", TownScreen.indexOf("YC\u0004  ", (12 * 9 + (4 + (4 + 4))) / (9 + (9 + 9)), 43));
		assertEquals("/race/popup/time.png", TownScreen.indexOf("#5c~=<>f4j*:$b+d2'|*", (12 * 9 + (3 + (3 + 3))) / (9 + (9 + 9)), 59));
		assertEquals("", GameMap.insert(3, 7, ""));
	}
}
