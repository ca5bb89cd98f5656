/*
 * Holds a map position plus three parallel per-slot arrays (x and y offsets, counters, directions,
 * frames), which the constructor seeds.
 */
package unnamed;

public final class ArcheryBot {
	public ArcheryBot (MapActor parent, int x, int y) {
		this.x = x;
		this.y = y;
		
		offsetX = new int[3];
		offsetY = new int[3];
		counters = new byte[3];
		directions = new byte[3];
		frames = new byte[3];
		
		// Each of the three slots gets a random starting counter, a vertical offset of 0, -20 or
		// -40, a direction of +1 or -1 picked at random, and frame 6.
		for (int i = 0; i < 3; i++) {
			this.counters[i] = ((byte)GameUtils.randomInt(8));
			this.offsetY[i] = - i * 20;
			this.directions[i] = ((byte)(GameUtils.randomInt(2) == 0 ? 1 : -1));
			this.frames[i] = ((byte)6);
		}
	}
	
	public int x;
	public int y;
	
	public int[] offsetX; 
	public int[] offsetY; 
	public byte[] counters; 
	public byte[] directions; 
	public byte[] frames;
}
