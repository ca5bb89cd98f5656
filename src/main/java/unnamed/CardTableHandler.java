/*
 * Receives card-table packets and hands their contents to the CardTableScreen singleton. register
 * sets the slot count, grid mode and screen title, then stores the shared instance as
 * TableLobbyHandler.instance.nextHandler. onMessage first reads two bytes for a room check. It
 * then reads the fields for each packet kind in a fixed order. Any exception from reading or
 * handling prints its trace and ends that packet.
 */
package unnamed;

import java.util.Vector;

public final class CardTableHandler extends PacketWriter implements PacketListener {

   /**
    * Single shared listener, created when the class loads; register links it in.
    */
   private static CardTableHandler instance = new CardTableHandler();


   public static void register() {
      BaseScreen.slotCount = 4;
      ItemGridScreen.mode = ItemGridScreen.MODE_SELECT;
      GridMenu.selectTitle(0, CardTableScreen.getInstance());
      TableLobbyHandler.instance.nextHandler = instance;
   }

   public final void onMessage(ByteStream packet) {
      try {
         // Both leading bytes are read for every kind; a packet for a room that is not active is
         // dropped after them.
         if(!BaseScreen.isRoomActive(packet.getReader().readByte(), packet.getReader().readByte())) {
            return;
         }

         // Prints the packet kind to standard output after a text prefix.
         System.out.println(TownScreen.indexOf("ywj.='=>5", (22*9+(4+4))/(9<<2), 17) + packet.kind);
         switch(packet.kind) {
         case 20:
            // Dealer byte, then 13 card bytes each wrapped in a Tween, then the round id. The
            // round starts only after the dialog and screens are cleared.
            byte dealer = packet.getReader().readByte();
            Vector roundCards = new Vector();

            for(int i = 0; i < 13; ++i) {
               roundCards.addElement(new Tween(packet.getReader().readByte()));
            }

            int roundId = packet.getReader().readInt();
            GameCanvas.closeDialog();
            BaseScreen.hideAll();
            CardTableScreen.getInstance().startRound(roundId, dealer, roundCards);
            // Replies with opcode 53; a send failure is ignored and flush still runs.
            StatsReporter controller = StatsReporter.getInstance();

            try {
               controller.sendOpcode((byte)53);
            } catch (Exception ignored) {}

            controller.flush();
            return;
         case 21:
            // player id, card count and cards, then a trailing int
            int dealPlayer = packet.getReader().readInt();
            byte dealCount = packet.getReader().readByte();
            // A negative count throws here, and the outer catch prints it.
            byte[] dealt = new byte[dealCount];

            for(int i = 0; i < dealt.length; ++i) {
               dealt[i] = packet.getReader().readByte();
            }

            int dealValue = packet.getReader().readInt();
            
            // Set before dealCards and refresh run.
            BaseScreen.loading = true;
            CardTableScreen.getInstance().dealCards(dealPlayer, dealt, dealValue);
            CardTableScreen.getInstance().refresh();
            return;
         case 49:
            int turnFrom = packet.getReader().readInt();
            int turnTo = packet.getReader().readInt();
            boolean turnFlag = packet.getReader().readBoolean();
            CardTableScreen.getInstance().switchTurn(turnFrom, turnTo, turnFlag);
            return;
         case 50:
            // Stops auto play and hides the screens. Tray data is read only if bytes remain, then
            // control falls into default and returns.
            CardTableScreen.getInstance().autoPlay = false;
            CardTableScreen.getInstance();
            CardTableScreen.hideAll();
            if(packet.getReader().available() > 0) {
               int trayPlayer = packet.getReader().readInt();
               byte trayCount = packet.getReader().readByte();
               byte[] trayCards = new byte[trayCount];

               for(int i = 0; i < trayCards.length; ++i) {
                  trayCards[i] = packet.getReader().readByte();
               }

               CardTableScreen.getInstance().setTray(trayPlayer, trayCards);
            }
         default:
            return;
         case 51:
            int bonusPlayer = packet.getReader().readInt();
            byte bonusType = packet.getReader().readByte();
            int bonusAmount = packet.getReader().readInt();
            int bonusTotal = packet.getReader().readInt();
            CardTableScreen.getInstance();
            CardTableScreen.applyBonus(bonusPlayer, bonusType, bonusAmount, bonusTotal);
            return;
         case 53:
            int resetPlayer = packet.getReader().readInt();
            // Exactly 13 cards are expected. If any read fails, the array becomes null and no tray
            // is set, but the dialog still closes and the notice still shows.
            byte[] resetCards = new byte[13];

            try {
               for(int i = 0; i < resetCards.length; ++i) {
                  resetCards[i] = packet.getReader().readByte();
               }
            } catch (Exception e) {
               resetCards = null;
            }

            GameCanvas.closeDialog();
            CardTableScreen.getInstance();
            CardTableScreen.hideAll();
            if(resetCards != null) {
               CardTableScreen.getInstance().setTray(resetPlayer, resetCards);
            }

            BaseScreen.showNotice(resetPlayer, StringTable.loadingText);
            return;
         case 54:
            String announcement = packet.getReader().readUTF();
            CardTableScreen.getInstance().announce(announcement);
            return;
         }
      } catch (Exception e) {
         // Any exception ends this packet after its trace is printed.
         e.printStackTrace();
      }

   }
}
