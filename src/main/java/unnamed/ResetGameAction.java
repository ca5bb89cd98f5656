/*
 * Prints a decoded log line and clears the transition and camera lock flags. It then points the
 * map screen's left item back at its root and re-enters the world screen, then the town screen.
 */
package unnamed;

public final class ResetGameAction
  implements Action
{
  public ResetGameAction(OpenScreenAction owner) {}
  
  public final void execute()
  {
    System.out.println(TownScreen.indexOf("g8->3$yj\u007fpe6+<1\"", (14 + 14 + (14 << 2) + (3 + 3)) / (6 + (6 + 6)), 115));
    GameCanvas.flagR = false;
    GameCanvas.transition = null;
    Camera.locked = false;
    ((MenuScreen)MapScreen2.getInstance()).leftItem = MapScreen2.getInstance().rootItem;
    WorldScreen.getInstance().onEnter();
    TownScreen.getInstance().onEnter();
  }
}
