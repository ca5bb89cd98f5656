/*
 * Moves the game into a state chosen by the location selected on MapScreen2, reports that state as
 * an event, and shows an alert naming the location.
 */
package unnamed;

import main.GameMidlet;

public final class ShowStatusAction implements Action
{
    public ShowStatusAction(WorldScreen worldScreen)
    {
        super();
    }


    public final void execute()
    {
        String prefix = StringTable.statusPrefix;

        // Index 0 enters the town for the player's level, 1 to 6 share state 9, and 7 is state 10.
        // Any other index changes no state but still gets the alert, so locationNames must hold
        // that index.
        switch(MapScreen2.getInstance().selectedIndex)
        {
        case 0: 
        {
            GameMidlet.state = 11;
            StatsReporter.getInstance().sendEvent(11);
            TownScreen.getInstance().onEnter(GameMidlet.player.levelId, false);
            break;
        }

        case 1: 
        case 2: 
        case 3: 
        case 4: 
        case 5: 
        case 6: 
        {
            GameMidlet.state = 9;
            StatsReporter.getInstance().sendEvent(9);
            break;
        }

        case 7: 
        {
            GameMidlet.state = 10;
            StatsReporter.getInstance().sendEvent(10);
            break;
        }

        default: 
        {
            break;
        }
        }

        GameCanvas.showAlert(new StringBuffer().append(prefix).append(StringTable.locationNames[MapScreen2.getInstance().selectedIndex]).append(WorldScreen.decode((8 + (8 << 2) + (2 + 2)) / (8 + 8), 33, "'$e")).toString());
    }
}
