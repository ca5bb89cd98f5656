/*
 * Plain holder for an item's code, kind and label; only code is set by a constructor.
 */
package unnamed;

public final class ItemRecord {

   public short code;
   public byte kind;
   public String label;


   public ItemRecord() {}

   public ItemRecord(short code) {
      this.code = code;
   }
}
