/*
 * An action that switches the world scene to the tile data at its stored index, unless the
 * player's walker state is 2.
 */
package unnamed;

import main.GameMidlet;

public final class PageAction
	implements Action
{

	public PageAction(WorldScreen worldscreen, int index)
	{
		owner = worldscreen;
		this.index = index;
	}

	public final void execute()
	{
		if(((Walker) (GameMidlet.player)).state != 2)
			WorldScreen.switchScene(WorldScreen.tileData[index]);
	}

	private WorldScreen owner;
	private final int index;
}
