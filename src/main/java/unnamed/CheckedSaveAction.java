/*
 * Action that reports an id, type and index triple to StatsReporter unless Unit2 already holds the
 * key built from them.
 */
package unnamed;

public final class CheckedSaveAction implements Action
{

    public CheckedSaveAction(AccountManager manager, int recordIndex, int recordId, byte recordType)
    {
        this.recordIndex = recordIndex;
        this.recordId = recordId;
        this.recordType = recordType;
    }

    public final void execute()
    {
        // The key has the form id-type-index; for example, id 12, type 3 and index 0 give
        // "12-3-0".
        if(!Unit2.getInstance().contains((new StringBuffer(String.valueOf(recordId))).append("-").append(recordType).append("-").append(recordIndex).toString()))
            StatsReporter.getInstance().sendIntByteInt(recordId, recordType, recordIndex);
    }

    private int recordId;
    private byte recordType;
    private int recordIndex;
}
