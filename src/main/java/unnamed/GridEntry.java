package unnamed;

/**
 * One row of the room list: a table with its number, status and section.
 * A table number of -1 marks a section title row, -2 a blank filler cell.
 */
public final class GridEntry
{
	public byte tableNumber;
	public byte status;
	public byte group;

	public GridEntry()
	{
	}

	public GridEntry(byte tableNumber, byte status, byte reserved, byte group)
	{
		this.tableNumber = tableNumber;
		this.status = status;
		this.group = group;
	}
}
