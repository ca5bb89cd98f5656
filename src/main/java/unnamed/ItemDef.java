/*
 * Data record for an item definition: icon, level, requirement and cost arrays, cost and
 * description.
 */
package unnamed;

public class ItemDef {
    public short iconId;
    public short level;
    public short[] requirements;
    public short[] costs;
    public short cost;
    public String description;
}
