/*
 * Checks each cost of an item against what the player holds. If every cost is met, it sends a
 * build request and leaves the page menu. costs and requirements are parallel arrays: entry i
 * names something and the amount needed. The first unmet cost shows a message naming it and stops
 * the check.
 */
package unnamed;

public final class RequirementCheckAction implements Action
{
    private final ItemDef item;


    public RequirementCheckAction(TownScreen townScreen, ItemDef item)
    {
        super();

        this.item = item;
    }


    public final void execute()
    {
        int count;
        String name;
        int index;

        // Ids below 100 are stock items, the rest are units
        for(index = 0; index < this.item.costs.length; ++index)
        {
            ItemRecord2 stock = null;
            name = "";

            if(this.item.costs[index] < 100)
            {
                stock = TownScreen.findStockById(this.item.costs[index]);

                // Below 50 the name is a map tile's name. From 50 to 99 it is an object's label,
                // prefixed by the category-1 or category-2 label, and empty for any other
                // category.
                if(this.item.costs[index] < 50)
                {
                    name = MapStore.findTile(this.item.costs[index]).name;
                }
                else if(MapStore.findObject((int)this.item.costs[index]).category == 1)
                {
                    name = new StringBuffer().append(StringTable.categoryOneLabel).append(" ").append(MapStore.findObject((int)this.item.costs[index]).label).toString();
                }
                else if(MapStore.findObject((int)this.item.costs[index]).category == 2)
                {
                    name = new StringBuffer().append(StringTable.categoryTwoLabel).append(" ").append(MapStore.findObject((int)this.item.costs[index]).label).toString();
                }
            }
            else
            {
                stock = TownScreen.findRewardById(this.item.costs[index]);
                name = TownScreen.findPlayerUnit(this.item.costs[index]).label;
            }

            // A missing record fails the same way a low count does; a requirement of 3 with a
            // count of 2 stops here.
            if(stock != null)
            {
                count = stock.count;

                if(count >= this.item.requirements[index])
                {
                    continue;
                }
            }

            GameCanvas.showInfo(new StringBuffer().append(StringTable.missingLabel).append(name).toString());

            return;
        }

        // Reached only when every cost passed; the item's icon id names what to build.
        ServerSender.getInstance().sendBuildRequest(this.item.iconId);
        PageMenu.getInstance().exitScreen();
    }
}
