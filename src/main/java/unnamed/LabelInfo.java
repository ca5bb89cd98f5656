/*
 * Holds a name together with a price and a currency value.
 */
package unnamed;

public final class LabelInfo {
    public int currency;
    public int price;
    public String name;
}
