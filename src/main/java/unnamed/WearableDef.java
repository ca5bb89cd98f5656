package unnamed;

/** An item definition that a side can wear; team 0 fits both sides. */
public final class WearableDef extends ItemDef {
    public byte team;
}
