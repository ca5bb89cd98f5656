/*
 * Action that reports an id, a type, the owning options' code and one chosen byte to
 * StatsReporter.
 */
package unnamed;

public final class WriteByteAction implements Action
{

    public WriteByteAction(OptionsAction options, int id, byte type, byte values[], int index)
    {
        this.options = options;
        this.id = id;
        this.type = type;
        this.values = values;
        this.index = index;
    }

    public final void execute()
    {
        // values[index] is read only when the action executes, so later changes to the array are
        // what gets sent.
        StatsReporter.getInstance().sendComplex(id, type, options.owner.code, values[index]);
    }

    private OptionsAction options;
    private final int id;
    private final byte type;
    private final byte values[];
    private final int index;
}
