/*
 * Menu action that sets the town screen to mode 3 at the sprite's x position, then asks the server
 * to open that slot of the current town.
 */
package unnamed;

public final class CommandAction2
  implements Action
{
  private TownScreen owner;
  private final SpriteData2 source;
  private final int slot;
  
  public CommandAction2(TownScreen screen, SpriteData2 data, int slot)
  {
    this.owner = screen;
    this.source = data;
    this.slot = slot;
  }
  
  public final void execute()
  {
    TownScreen.applyMode(this.owner, (byte)3, this.source.xPos);
    ServerSender.getInstance().openTown(TownScreen.townId, this.slot, this.source.xPos);
  }
}
