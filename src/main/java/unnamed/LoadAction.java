/*
 * Menu action that asks the world screen to show the mission details for the stored record.
 */
package unnamed;

public final class LoadAction
  implements Action
{
  private WorldScreen store;
  private final ItemRecord2 listener;
  
  public LoadAction(WorldScreen screen, ItemRecord2 record)
  {
    this.store = screen;
    this.listener = record;
  }
  
  public final void execute()
  {
    this.store.showMissionDetail(this.listener);
  }
}
