/*
 * Asks the player to confirm an item action. When the request's map is the player's current level,
 * execute opens a confirmation prompt whose accept step runs a CommandAction with the same choice,
 * level and item.
 */
package unnamed;

import main.GameMidlet;

public final class ActionRequest implements Action {
    private final ItemRecord action;
    private final int mapId;
    private final int choice;
    private final int level;

    public ActionRequest(WorldScreen screen, ItemRecord action, int mapId, int choice, int level) {
        this.action = action;
        this.mapId = mapId;
        this.choice = choice;
        this.level = level;
    }

    public final void execute() {
        SpriteBase sprite = RecordCache.getSprite(this.action.code);
        // When the item sprite's direction bits count as a menu key, choice 0 is dropped without a
        // prompt, but any other choice still prompts.
        if (this.mapId == ((Walker)GameMidlet.player).levelId && (!RecordCache.isMenuKey(sprite.dirBits) || this.choice != 0)) {
            GameCanvas.showConfirm(StringTable.actionPrompts[this.choice], new CommandAction(this, this.choice, this.level, this.action));
        }
    }
}
