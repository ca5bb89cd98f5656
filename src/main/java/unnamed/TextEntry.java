/*
 * A plain holder for a label, a value and a hint string.
 */
package unnamed;

public final class TextEntry
{

	public String label;
	public String value;
	public String hint;
}
