/*
 * Holds a pair of short coordinates; the constructor ignores its handler argument.
 */
package unnamed;

public final class EnemyInfo {
   public short posX;
   public short posY;

   public EnemyInfo(PacketHandler5 handler) {
   }
}
