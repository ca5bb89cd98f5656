/*
 * Moving unit tied to one lane queue of TownScreen projectiles. A marked unit becomes finished
 * while its lane holds items and then targets a random queued item. On reaching one within 2
 * cells, it removes the item from the queue and the map, returns it through TownScreen, and clears
 * marked and finished. An unfinished unit whose levelId equals team uses the inherited targeting;
 * others head for the first PatrolUnit of that team.
 */
package unnamed;

public class PatrolUnit extends MovingUnit
{

    public PatrolUnit(int x, int y, int kind, byte type)
    {
        super(x, y, kind, type);
        team = 0;
    }

    public void update()
    {
        super.update();
    }

    public final void computePath()
    {
        super.computePath();
        // The path distance is capped at 150 only for an unfinished unit on its own team.
        if(!finished && levelId == team && targetDist > 150)
            targetDist = 150;
    }

    public void onStart()
    {
    }

    public Projectile pickRandomUnit()
    {
        // chooseTarget calls this only when the lane queue has entries.
        Projectile unit = (Projectile)TownScreen.queues[lane].elementAt(GameUtils.randomInt(TownScreen.queues[lane].size()));
        return unit;
    }

    public final void chooseTarget()
    {
        if(!finished && team == levelId)
        {
            initTarget();
            return;
        }
        // This default cell is used unchanged if the search below finds no matching PatrolUnit.
        GridCell cell = new GridCell();
        if(finished && TownScreen.queues[lane].size() > 0)
        {
            Widget unit;
            if((unit = pickRandomUnit()) != null)
            {
                cell.row = unit.width;
                cell.column = unit.height;
                // animMode is set to 2 while a queued item is targeted, and resetMovement sets it
                // to 1 after a pickup.
                animMode = 2;
                target = cell;
                return;
            } else
            {
                initTarget();
                return;
            }
        }
        // Fallback target: the first PatrolUnit whose levelId equals this unit's team supplies the
        // cell. Every object in the list is cast to Walker.
        int count = GameMap.objects.size();
        for(int i = 0; i < count; i++)
        {
            Walker entity;
            if((entity = (Walker)GameMap.objects.elementAt(i)) instanceof PatrolUnit)
            {
                if(entity.levelId != team)
                    continue;
                cell = new GridCell(entity.width, entity.height);
                break;
            }
        }

        // Lane 1 skips the walkability check; units in other lanes standing on an unwalkable cell
        // fall back to initTarget.
        if(lane != 1 && !GameMap.isWalkable(width, height))
        {
            initTarget();
            return;
        } else
        {
            setPath(cell);
            return;
        }
    }

    public void setPath(GridCell cell)
    {
    }

    public final void resetMovement()
    {
        int count = TownScreen.queues[lane].size();
        if(marked && finished && count > 0)
        {
            for(int i = 0; i < count; i++)
            {
                Projectile unit;
                // A queued item counts as reached when both coordinate gaps are at most 2, and
                // only the first such item is taken.
                if(GameUtils.abs((unit = (Projectile)TownScreen.queues[lane].elementAt(i)).width - width) > 2 || GameUtils.abs(unit.height - height) > 2)
                    continue;
                TownScreen.queues[lane].removeElement(unit);
                GameMap.objects.removeElement(unit);
                marked = false;
                finished = false;
                animMode = 1;
                TownScreen.getInstance();
                TownScreen.returnUnit(unit.spawnFrame, levelId);
                break;
            }

        }
        super.resetMovement();
        // Own-team units wait 100; others wait 100 minus lane times a random draw. For example,
        // lane 2 with a draw of 30 gives 40.
        waitTicks = 100 - (team == levelId ? 0 : lane * GameUtils.randomInt(70));
    }

    public final void advanceFrame()
    {
        // An empty lane clears finished; otherwise a marked unit becomes finished here and stays
        // finished until a pickup.
        if(TownScreen.queues[lane].size() == 0)
        {
            finished = false;
            return;
        }
        if(marked && !finished)
        {
            finished = true;
            return;
        }
    }

    public int team;
    public byte lane;
}
