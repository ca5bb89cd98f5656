/*
 * Reports an item id and level, together with the unit's code, to the stats reporter, passing -1
 * as the final byte.
 */
package unnamed;

public final class SendMessageAction
  implements Action
{
  private Unit2 unit;
  private final int itemId;
  private final byte level;
  
  public SendMessageAction(Unit2 unit, int itemId, byte level)
  {
    this.unit = unit;
    this.itemId = itemId;
    this.level = level;
  }
  
  public final void execute()
  {
    StatsReporter.getInstance().sendComplex(this.itemId, this.level, this.unit.code, (byte)-1);
  }
}
