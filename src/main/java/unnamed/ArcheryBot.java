package unnamed;

public final class ArcheryBot {
	public ArcheryBot (MapActor parent, int x, int y) {
		this.x = x;
		this.y = y;
		
		angles = new int[3];
		offsets = new int[3];
		speeds = new byte[3];
		directions = new byte[3];
		frames = new byte[3];
		
		for (int i = 0; i < 3; i++) {
			this.speeds[i] = ((byte)GameUtils.randomInt(8));
			this.offsets[i] = - i * 20;
			this.directions[i] = ((byte)(GameUtils.randomInt(2) == 0 ? 1 : -1));
			this.frames[i] = ((byte)6);
		}
	}
	
	public int x;
	public int y;
	
	public int[] angles; 
	public int[] offsets; 
	public byte[] speeds; 
	public byte[] directions; 
	public byte[] frames;
}
