/*
 * Menu item for one map tile slot: it draws frame 7 of that tile and, while selected, fills the
 * hint panel with the tile's details.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class UnitInfoItem
  extends MenuItem
{
  private final int slotIndex;
  
  public UnitInfoItem(TownScreen screen, String text, int position, int value, int slot)
  {
    super(text, 7, value);
    this.slotIndex = slot;
  }
  
  public final void paint(Graphics graphics, int x, int y)
  {
    // Drawn half a cell in from the given corner so that it sits at the cell centre.
    MapStore.tiles[this.slotIndex].drawFrame(graphics, 7, x + PageMenu.cellSize2 / 2, y + PageMenu.cellSize2 / 2, 3);
  }
  
  public final void update()
  {
    // The hints are rebuilt only for the selected slot and only when PageMenu asks for a redraw;
    // reset clears the old lines first.
    if ((this.slotIndex == PageMenu.selectedIndex2) && (PageMenu.needsRedraw))
    {
      PageMenu.reset();
      PageMenu.addHint(MapStore.tiles[this.slotIndex].name + "(" + MapStore.tiles[this.slotIndex].level + StringTable.levelSuffix + ")");
      PageMenu.addHint(StringTable.amountLabel + GameCanvas.formatCount(MapStore.tiles[this.slotIndex].amounts[0], MapStore.tiles[this.slotIndex].amounts[1], false));
      PageMenu.addHint(StringTable.statLabels[2] + PackedResources.lastIndexOf((11 * 11 + (4 + 4)) / (11 + 11), "67") + MapStore.tiles[this.slotIndex].suffix);
      // The owner line is added only when the tile has an owner, using the label of the owning
      // unit found through the town screen.
      if (MapStore.tiles[this.slotIndex].hasOwner)
      {
        SpriteData2 owner = TownScreen.findPlayerUnit(MapStore.tiles[this.slotIndex].ownerId);
        PageMenu.addHint(StringTable.ownerLabel + ImageFrame.concat((6 + (6 << 2) + (4 + 4)) / (5 + 5), "d)") + owner.label);
      }
      PageMenu.addHint(StringTable.totalLabel + ImageFrame.concat((11 * 9 + (4 + 4)) / (9 << 2), "g(") + GameCanvas.formatThousands(MapStore.tiles[this.slotIndex].total));
      PageMenu.addHint(WorldScreen.buildTitle());
    }
  }
}
