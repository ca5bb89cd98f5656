/*
 * A stand-in for the game's server, which is not part of this project and is not rebuilt here.
 * It speaks the client's protocol as the client's code reads and writes it, so that each job of the
 * game can be run from its start: login, registration and guest accounts, the world maps with a few
 * stand-in players who walk, talk and answer, chat, items, shops and storage, the spin wheel, the
 * race, the town and the server's own dialogs (the table games are the class Tables at the end).
 * Its whole state (accounts, where each player is, money, inventory and worn items) lives in memory
 * and is lost when it stops.
 *
 *     java stubs/GameServer.java [port]        (listens on 127.0.0.1, port 19128 by default)
 */

import java.io.*;
import java.net.*;
import java.util.*;

public class GameServer {
	static final Random random = new Random();
	static final Map<String, Account> accounts = new HashMap<>();
	static final List<Session> sessions = new ArrayList<>();
	static int nextId = 1000;

	/** The world maps a player walks on: id and name. */
	static final int[] MAPS = { 9, 2, 3, 4, 5, 6 };
	static final String[] MAP_NAMES = { "Quảng trường", "Chợ", "Công viên", "Bãi biển", "Trường học", "Rừng" };
	static final int COLUMNS = 30, ROWS = 20, START_X = 120, START_Y = 100, RACE_MAP = 108;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 19128;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in game server on 127.0.0.1:" + port);
		timer.scheduleAtFixedRate(task(GameServer::stirBots), 1000, 1000);
		while (true) {
			Socket socket = server.accept();
			Session s = new Session(socket);
			synchronized (sessions) {
				sessions.add(s);
			}
			new Thread(s).start();
		}
	}

	static boolean isWorldMap(int mapId) {
		for (int m : MAPS) {
			if (m == mapId) {
				return true;
			}
		}
		return false;
	}

	static DataInputStream in(byte[] body) {
		return new DataInputStream(new ByteArrayInputStream(body));
	}

	/** One message from the client. */
	static void dispatch(Session s, int kind, byte[] body) throws IOException {
		System.out.println((s.account == null ? "?" : s.account.name) + " sent " + kind + " " + Arrays.toString(body));
		DataInputStream in = in(body);
		if (s.account == null) {
			beforeLogin(s, kind, in);
			return;
		}
		if (kind == 61 && body.length == 1 && body[0] >= 9 && body[0] <= 11) { // as the client, which is now in that kind of place
			s.place = body[0];
		}
		if (kind == 50 && s.account.mapId == RACE_MAP) { // the client leaves the race for a map of kind 9
			s.place = 9;
		}
		if (sync(s, kind, body)) {
			return;
		}
		if (Tables.handle(s, kind, body)) {
			return;
		}
		if (s.account.mapId == RACE_MAP && s.race != null && s.race.handle(kind, in)) {
			return;
		}
		if (kind == 60 && body.length == 0) { // the town again: its stock comes after its state
			s.townReload = true;
			return;
		}
		if (kind == 61 && body.length == 4) { // a town: [owner]
			Town.enter(s, in.readInt());
			return;
		}
		if (s.account.mapId == Town.MAP && Town.handle(s, kind, in)) {
			return;
		}
		switch (kind) {
		case -6: // a private message to another player
			privateMessage(s, in.readInt(), in.readUTF());
			break;
		case 61: // an event: 8 leave this place for the world map; 9, 10, 11 a place of the world map
			if (body.length == 1) {
				event(s, in.readByte());
			}
			break;
		case 50: // back from the world map or the race track to a map: [map][-1][x][y]
			if (body.length >= 2) {
				int mapId = in.readByte();
				enterMap(s, isWorldMap(mapId) ? mapId : s.account.lastMap);
			}
			break;
		case 55: // public chat: a bubble over the player on every screen of the map, his own too
		case 77: {
			String text = in.readUTF();
			toMap(s.account.mapId, kind, new Body().i(s.account.id).u(text));
			if (text.toLowerCase().contains("chào") || text.toLowerCase().contains("chao")) {
				List<Bot> list = isWorldMap(s.account.mapId) ? botsOf(s.account.mapId) : List.of();
				if (!list.isEmpty()) {
					Bot bot = list.get(random.nextInt(list.size()));
					later(1500, () -> toMap(s.account.mapId, kind, new Body().i(bot.id).u("Chào " + s.account.name + "!")));
				}
			}
			break;
		}
		case -86: // the inventory
			sendBag(s);
			break;
		case -48: // put on or take off: [code][1 from the bag | 0 from the worn list]
			wear(s, in.readShort());
			break;
		case -83: // a function entry of the menu grid: [id][target]
			function(s, in.readShort(), in.readInt());
			break;
		case -24: { // buy in a shop: [code][1 pay xu | 2 pay lượng]
			int code = in.readShort();
			buy(s, code, in.readByte() == 2, 0, 0);
			break;
		}
		case -107: { // buy from the catalog: [type][code]
			in.readByte();
			int code = in.readShort();
			for (int[] entry : CATALOG) {
				if (entry[0] == code) {
					buy(s, code, s.account.xu < entry[1] || entry[1] == 0, entry[1], entry[2]);
					return;
				}
			}
			s.send(-9, new Body().u("Món này không còn bán."));
			break;
		}
		case -89: // storage or trade: [0 sell from 'Của tôi' | 1 buy (back) from the other tab][index][code]
			if (s.tradeWith != null) {
				tradeItem(s, s.tradeWith, in.readByte() == 0, in.readShort(), in.readShort());
			} else {
				storage(s, in.readByte() == 0, in.readShort(), in.readShort());
			}
			break;
		case -97: { // the definition of an item
			Item item = Item.of(in.readShort());
			if (item != null) {
				s.send(-97, item.definition());
			}
			break;
		}
		case -22: // a player's card: his level and six stats
			playerInfo(s, in.readInt());
			break;
		case -64: { // a spin of a wheel: [wheel][strength]
			int wheel = in.readShort();
			spin(s, wheel, in.readShort());
			break;
		}
		case -55: // "Nhập mã", "Hồ sơ", a report
			stringEvent(s, in.readByte(), in.readUTF());
			break;
		case -77: { // the answer to the question box: [id][mode][choice]
			int id = in.readInt();
			in.readByte();
			answer(s, id, in.readByte());
			break;
		}
		case -105: // the choice in the list: [index]
			choose(s, in.readByte());
			break;
		case 59: { // an action on another player: [id][100 interact | 101 attack]
			int id = in.readInt();
			act(s, id, in.readShort());
			break;
		}
		case 95: // a trade with another player: [id]
			trade(s, in.readInt());
			break;
		case -69: // a challenge to another player: [id]
			challenge(s, in.readInt());
			break;
		case -68: { // a visit to another player's home: [0 ask | 1 confirmed][id]
			int step = in.readByte();
			int id = in.readInt();
			String name = nameOf(id);
			if (name == null) {
				s.send(-9, new Body().u("Người chơi này không còn ở đây."));
			} else {
				s.send(-68, new Body().b(step == 0 ? 0 : 1).i(id));
				s.visit = step == 0 ? 0 : id;
			}
			break;
		}
		case -19: { // the answer to an invitation: [id][accepted]
			int id = in.readInt();
			invitationAnswered(s, id, in.readBoolean());
			break;
		}
		case -96: // the games menu's "Trở về": back to the last map
			enterMap(s, s.account.lastMap);
			break;
		case -102: { // the games menu's "Chuyển tiền": xu changed into lượng, 100 xu each
			int amount = in.readInt();
			Account a = s.account;
			String message;
			synchronized (a) {
				if (amount < 100 || a.xu < amount) {
					message = "Bạn không đủ " + amount + " xu để đổi.";
				} else {
					a.xu -= amount / 100 * 100;
					a.luong += amount / 100;
					message = "Bạn đã đổi " + amount / 100 * 100 + " xu lấy " + amount / 100 + " lượng.";
				}
			}
			sendMoney(s);
			s.send(-9, new Body().u(message));
			break;
		}
		case -72: // a report of a message
			in.readInt();
			s.send(-9, new Body().u("Cảm ơn bạn, báo cáo đã được ghi nhận."));
			break;
		case -80: // a picture of an icon (or of a racer)
		case -98: { // a picture of an item (its image id is its code)
			int id = in.readShort();
			byte[] png = kind == -80 && id >= Race.SPRITE && id < Race.SPRITE + Race.HORSES.length ? Pictures.racer(id - Race.SPRITE) : Pictures.icon(id);
			png = kind == -80 && Tables.picture(id) != null ? Tables.picture(id) : png;
			s.send(kind, new Body().s(id).s(png.length).raw(png));
			break;
		}
		default:
			break;
		}
	}

	static void event(Session s, int event) {
		Account a = s.account;
		switch (event) {
		case 8: // "Đóng" on a map: the world map
			s.send(-92, worldMap());
			a.mapId = -1;
			break;
		case 10: // "Sân đấu": the race track
			enterMap(s, RACE_MAP);
			break;
		case 11: // "Nhà" on the world map: the client asks for the town itself (61 [owner])
			if (s.visit != 0) {
				s.send(-9, new Body().u("Chưa vào được nhà của " + nameOf(s.visit) + "."));
				s.visit = 0;
			}
			break;
		case 1: // the games menu's left key
			s.send(-9, new Body().u("Chọn một trò chơi rồi một phòng và một bàn để chơi."));
			break;
		case 26: // "Báo lỗi" on another player
			s.send(-9, new Body().u("Cảm ơn bạn, báo cáo đã được ghi nhận."));
			break;
		case 9: { // a town place of the world map: another world map than the last
			int mapId;
			do {
				mapId = MAPS[random.nextInt(MAPS.length)];
			} while (mapId == a.lastMap);
			enterMap(s, mapId);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * -92, the world map: a picture of four 16 x 16 tiles (grass, water, sand, road), the tiles 34 to a
	 * row, then the places in the order the client's choice sends them: 0 home, 1-6 the maps, 7 the race.
	 */
	static Body worldMap() {
		int[] colours = { 0x3c9a3c, 0x2a6ad0, 0xd8c070, 0x8a7a6a };
		int[] rgb = new int[32 * 32];
		for (int i = 0; i < rgb.length; i++) {
			int x = i % 32, y = i / 32;
			rgb[i] = colours[(x / 16) * 2 + y / 16] - ((x + y) % 5 == 0 ? 0x101010 : 0);
		}
		byte[] png = Pictures.png(32, 32, rgb);
		int w = 34, h = 20;
		byte[] tiles = new byte[w * h];
		for (int i = 0; i < tiles.length; i++) {
			int x = i % w, y = i / w;
			boolean edge = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
			boolean shore = x < 3 || y < 3 || x >= w - 3 || y >= h - 3;
			// tile t is drawn from column t / 2, row t % 2 of the picture
			tiles[i] = (byte) (edge ? 1 : shore ? 2 : (y == 10 || x == 17) ? 3 : 0);
		}
		String[] names = { "Nhà", "Chợ", "Công viên", "Bãi biển", "Trường học", "Quảng trường", "Rừng", "Sân đấu" };
		int[][] at = { { 6, 6 }, { 12, 5 }, { 22, 5 }, { 29, 8 }, { 8, 14 }, { 17, 10 }, { 26, 15 }, { 14, 16 } };
		Body b = new Body().b(0).i(png.length).raw(png).i(tiles.length).b(0).raw(tiles).b(names.length);
		for (int i = 0; i < names.length; i++) {
			b.b(i).s(20 + i).u(names[i]).b(at[i][0]).b(at[i][1]);
		}
		return b;
	}

	// ---------------------------------------------------------------- items

	static void sendMoney(Session s) {
		Account a = s.account;
		s.send(-33, new Body().i(0).b(0).i(a.xu).i(a.luong).i(a.points));
	}

	static Body itemList(List<Integer> codes) {
		Body b = new Body().s(codes.size());
		for (int code : codes) {
			b.s(code).b(0).u(Item.of(code).price());
		}
		return b;
	}

	static void sendBag(Session s) {
		s.send(-47, itemList(s.account.bag));
	}

	/** Puts on an item of the bag (the one worn in its slot goes to the bag) or takes off a worn one. */
	static void wear(Session s, int code) {
		Account a = s.account;
		Item item = Item.of(code);
		synchronized (a) {
			if (a.worn.contains(code)) {
				a.worn.remove((Integer) code);
				a.bag.add(code);
			} else if (a.bag.contains(code) && item != null) {
				for (int worn : new ArrayList<>(a.worn)) {
					if (Item.of(worn).slot == item.slot) {
						a.worn.remove((Integer) worn);
						a.bag.add(worn);
					}
				}
				a.bag.remove((Integer) code);
				a.worn.add(code);
			} else {
				s.send(-9, new Body().u("Bạn không có vật phẩm này."));
				return;
			}
		}
		toMap(a.mapId, -48, new Body().i(a.id).s(code));
		if (!isWorldMap(a.mapId)) {
			s.send(-48, new Body().i(a.id).s(code));
		}
		sendBag(s); // the open bag and worn list are drawn again from it
	}

	/** Buys an item in lượng or xu (at the given prices, or the item's own), which the client then wears. */
	static void buy(Session s, int code, boolean inLuong, int priceXu, int priceLuong) {
		Account a = s.account;
		Item item = Item.of(code);
		if (item == null) {
			s.send(-9, new Body().u("Món này không có bán."));
			return;
		}
		int xu = priceXu > 0 || priceLuong > 0 ? priceXu : item.xu;
		int luong = priceXu > 0 || priceLuong > 0 ? priceLuong : item.luong;
		int price = inLuong ? luong : xu;
		String currency = inLuong ? " lượng" : " xu";
		String message;
		synchronized (a) {
			if (a.worn.contains(code) || a.bag.contains(code) || a.stored.contains(code)) {
				message = "Bạn đã có " + item.name + " rồi.";
			} else if (price <= 0) {
				message = item.name + " không bán bằng" + currency + ".";
			} else if ((inLuong ? a.luong : a.xu) < price) {
				message = "Bạn không đủ" + currency + " để mua " + item.name + " (giá " + price + currency + ").";
			} else {
				if (inLuong) {
					a.luong -= price;
				} else {
					a.xu -= price;
				}
				a.bag.add(code);
				message = null;
			}
		}
		if (message != null) {
			s.send(-9, new Body().u(message));
			return;
		}
		wearBought(a, code);
		String text = "Bạn đã mua " + item.name + " với giá " + price + currency + ".";
		s.send(-24, new Body().s(code).i(0).b(0).u(text).i(a.xu).i(a.luong).i(a.points));
		s.send(-9, new Body().u(text));
	}

	/** The client wears what was bought, in place of what was worn in its slot. */
	static void wearBought(Account a, int code) {
		synchronized (a) {
			for (int worn : new ArrayList<>(a.worn)) {
				if (Item.of(worn).slot == Item.of(code).slot) {
					a.worn.remove((Integer) worn);
					a.bag.add(worn);
				}
			}
			a.bag.remove((Integer) code);
			a.worn.add(code);
		}
	}

	/** The catalog (-107): code, price in xu, price in lượng. */
	static final int[][] CATALOG = { { 2010, 200, 0 }, { 2011, 900, 2 }, { 2012, 0, 4 }, { 2005, 400, 1 } };

	/** The storage: selling an item of the bag puts it in 'Kho đồ' for half its price; buying it back costs as much. */
	static void storage(Session s, boolean sell, int index, int code) {
		Account a = s.account;
		Item item = Item.of(code);
		int value = item == null ? 0 : Math.max(item.xu / 2, item.luong * 50);
		String message = null;
		synchronized (a) {
			if (sell && a.bag.contains(code)) {
				a.bag.remove((Integer) code);
				a.stored.add(code);
				a.xu += value;
			} else if (!sell && a.stored.contains(code) && a.xu >= value) {
				a.stored.remove((Integer) code);
				a.bag.add(code);
				a.xu -= value;
			} else if (!sell && a.stored.contains(code)) {
				message = "Bạn cần " + value + " xu để lấy lại " + item.name + ".";
			} else {
				message = "Bạn không có vật phẩm này.";
			}
		}
		if (message != null) {
			s.send(-89, new Body().z(false).u(message));
			return;
		}
		sendMoney(s);
		s.send(-89, new Body().z(true).u(""));
		s.send(-9, new Body().u(sell ? "Bạn đã bán " + item.name + " được " + value + " xu. Nó nằm trong Kho đồ, lấy lại mất " + value + " xu." : "Bạn đã lấy lại " + item.name + " với giá " + value + " xu."));
	}

	/**
	 * -22: level, then six stats in percent (strength, defence, speed, accuracy, luck, vitality). A
	 * player's come from what he wears; a stand-in player's from his id.
	 */
	static void playerInfo(Session s, int id) {
		int[] stats = new int[6];
		int level;
		Session other = sessionOf(id);
		if (other != null) {
			Account a = other.account;
			level = 1 + a.worn.size() + a.bag.size();
			for (int i = 0; i < 6; i++) {
				stats[i] = 20;
			}
			synchronized (a) {
				for (int code : a.worn) {
					stats[code % 6] += 10 + code % 7 * 5;
				}
			}
		} else if (findBot(id) != null) {
			Random r = new Random(id);
			level = 1 + r.nextInt(20);
			for (int i = 0; i < 6; i++) {
				stats[i] = 10 + r.nextInt(90);
			}
		} else {
			s.send(-9, new Body().u("Người chơi này không còn ở đây."));
			return;
		}
		Body b = new Body().i(id).b(level);
		for (int v : stats) {
			b.b(Math.min(100, v));
		}
		s.send(-22, b.i(-1).s(level));
	}

	/**
	 * A spin of the wheel costs the wheel's price (in xu or lượng) and wins three prizes drawn at
	 * random: xu (kind 2), experience (3) or lượng (4). The client adds them when the player closes the
	 * wheel, so the money it is shown first is the money less the price.
	 */
	static void spin(Session s, int wheel, int strength) {
		Account a = s.account;
		Item item = Item.of(wheel);
		if (item == null || item.shop != 100) {
			s.send(-9, new Body().u("Vòng quay này không có."));
			return;
		}
		Body prizes = new Body().i(a.id).s(0).b(3);
		synchronized (a) {
			if (a.xu < item.xu || a.luong < item.luong) { // three prizes of 0 xu: the wheel's OK after its result is the client's only way back; then the text, which the result would close
				s.send(-64, prizes.b(2).i(0).b(2).i(0).b(2).i(0));
				s.send(-9, new Body().u("Bạn cần " + item.price().substring(4) + " cho mỗi lần quay."));
				return;
			}
			a.xu -= item.xu;
			a.luong -= item.luong;
			s.send(-33, new Body().i(0).b(0).i(a.xu).i(a.luong).i(a.points));
			for (int i = 0; i < 3; i++) {
				int kind = 2 + random.nextInt(item.luong > 0 ? 3 : 2);
				int amount = kind == 2 ? 50 * (1 + random.nextInt(item.luong > 0 ? 40 : 12)) : kind == 3 ? 10 * (1 + random.nextInt(20)) : 1 + random.nextInt(3);
				if (kind == 2) {
					a.xu += amount;
				} else if (kind == 3) {
					a.exp += amount;
				} else {
					a.luong += amount;
				}
				prizes.b(kind).i(amount);
			}
		}
		for (Session other : onMap(a.mapId)) {
			if (other != s) {
				other.send(-64, prizes);
			}
		}
		s.send(-64, prizes);
	}

	/** A trade with a stand-in player: he buys an item of the bag for half its price, or sells one of his for its price. */
	static void tradeItem(Session s, Bot bot, boolean sell, int index, int code) {
		Account a = s.account;
		Item item = Item.of(code);
		String message = null;
		int price = item == null ? 0 : Math.max(item.xu, item.luong * 100);
		synchronized (a) {
			if (sell && a.bag.contains(code)) {
				a.bag.remove((Integer) code);
				bot.goods.add(code);
				a.xu += price / 2;
			} else if (!sell && bot.goods.contains(code) && a.xu >= price) {
				bot.goods.remove((Integer) code);
				a.bag.add(code);
				a.xu -= price;
			} else if (!sell && bot.goods.contains(code)) {
				message = bot.name + " bán " + item.name + " giá " + price + " xu, bạn không đủ xu.";
			} else {
				message = "Vật phẩm này không còn.";
			}
		}
		if (message != null) {
			s.send(-89, new Body().z(false).u(message));
			return;
		}
		sendMoney(s);
		s.send(-89, new Body().z(true).u(""));
		s.send(-9, new Body().u(sell ? bot.name + " mua " + item.name + " của bạn giá " + price / 2 + " xu." : "Bạn mua " + item.name + " của " + bot.name + " giá " + price + " xu."));
	}

	/** A function entry of the menu grid was chosen. */
	static void function(Session s, int id, int target) {
		Account a = s.account;
		switch (id) {
		case 1: { // the clothes shop
			List<Integer> codes = new ArrayList<>();
			for (Item item : Item.ALL) {
				if (item.shop == 1) {
					codes.add(item.code);
				}
			}
			Body b = new Body().b(1).u("Cửa hàng").s(codes.size());
			for (int code : codes) {
				b.s(code);
			}
			s.send(-49, b);
			break;
		}
		case 2: // the storage
			s.tradeWith = null;
			s.send(-87, itemList(a.bag).i(0).b(0).raw(itemList(a.stored).bytes()));
			break;
		case 3: { // the spin wheels: a shop with id 100, whose items are the wheels
			Body b = new Body().b(100).u("Vòng quay").s(2);
			s.send(-49, b.s(2100).s(2101));
			break;
		}
		case 4: { // the catalog
			Body b = new Body().b(1).u("Tạp hóa").s(CATALOG.length);
			for (int[] entry : CATALOG) {
				Item item = Item.of(entry[0]);
				String price = entry[1] > 0 ? entry[1] + " xu" + (entry[2] > 0 ? " hoặc " + entry[2] + " lượng" : "") : entry[2] + " lượng";
				b.s(item.code).u(item.name).u(item.name + ", giá " + price).s(entry[1]).s(entry[2]).i(-1).u("Mua " + item.name + " giá " + price + " ?");
			}
			s.send(-107, b);
			break;
		}
		case 5: // top-up by SMS: the client asks the player, then sends it through the phone; nothing is credited here
			s.send(-54, new Body().u("Nạp xu: gửi tin nhắn \"NAP " + a.name + "\" đến 8785 (15.000đ)?").u("NAP " + a.name).u("8785"));
			break;
		default:
			s.send(-9, new Body().u("Chức năng này chưa mở."));
			break;
		}
	}

	static final Timer timer = new Timer();

	static TimerTask task(Runnable r) {
		return new TimerTask() {
			public void run() {
				try {
					r.run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/** Runs r once, ms milliseconds from now. */
	static void later(int ms, Runnable r) {
		timer.schedule(task(r), ms);
	}

	/** The players on a world map (not at the tables). */
	static List<Session> onMap(int mapId) {
		List<Session> list = new ArrayList<>();
		synchronized (sessions) {
			for (Session s : sessions) {
				if (s.account != null && !s.tables && s.account.mapId == mapId) {
					list.add(s);
				}
			}
		}
		return list;
	}

	static void toMap(int mapId, int kind, Body body) {
		for (Session s : onMap(mapId)) {
			s.send(kind, body);
		}
	}

	static Session sessionOf(int accountId) {
		synchronized (sessions) {
			for (Session s : sessions) {
				if (s.account != null && s.account.id == accountId) {
					return s;
				}
			}
		}
		return null;
	}

	static Bot findBot(int id) {
		synchronized (bots) {
			for (List<Bot> list : bots.values()) {
				for (Bot bot : list) {
					if (bot.id == id) {
						return bot;
					}
				}
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- login

	static void beforeLogin(Session s, int kind, DataInputStream in) throws IOException {
		switch (kind) {
		case -12: { // "Chơi ngay": a new guest account
			Account a;
			synchronized (accounts) {
				String name;
				do {
					name = "khach" + (1000 + random.nextInt(9000));
				} while (accounts.containsKey(name));
				a = newAccount(name, password());
			}
			s.send(-12, new Body().u(a.name).u(a.password));
			break;
		}
		case -2: { // login: name, password (and four empty strings)
			String name = in.readUTF(), password = in.readUTF();
			Account a;
			synchronized (accounts) {
				a = accounts.get(name);
			}
			if (a == null) {
				s.send(-9, new Body().u("Tài khoản \"" + name + "\" không tồn tại."));
			} else if (!a.password.equalsIgnoreCase(password)) {
				s.send(-9, new Body().u("Sai mật khẩu."));
			} else {
				login(s, a);
			}
			break;
		}
		case -56: { // registration: name, password, code
			String name = in.readUTF(), password = in.readUTF();
			Account a = null;
			synchronized (accounts) {
				if (name.length() > 0 && password.length() > 0 && !accounts.containsKey(name)) {
					a = newAccount(name, password);
				}
			}
			if (a == null) {
				s.send(-9, new Body().u(name.length() == 0 || password.length() == 0 ? "Tên và mật khẩu không được để trống." : "Tên \"" + name + "\" đã có người dùng."));
			} else {
				s.send(-7, new Body().u(a.name).u(a.password));
			}
			break;
		}
		case -55: // the login screen's "Nhập mã" (4) and "Hồ sơ" (5)
			stringEvent(s, in.readByte(), in.readUTF());
			break;
		default: // the hello messages (-1, -17, -79, -52) and the rest
			break;
		}
	}

	/** Gift codes: the code, then xu, lượng and an item (0 for none) it gives, once to each account. */
	static final Object[][] CODES = { { "TANTHU", 2000, 0, 0 }, { "MAYMAN", 0, 10, 0 }, { "QUATANG", 0, 0, 2005 } };

	static String gift(Object[] code) {
		int xu = (Integer) code[1], luong = (Integer) code[2], item = (Integer) code[3];
		return xu > 0 ? xu + " xu" : luong > 0 ? luong + " lượng" : Item.of(item).name;
	}

	/** Gives what a code gives, unless the account had it already; returns the message to show. */
	static String redeem(Account a, Object[] code) {
		synchronized (a) {
			if (!a.codes.add((String) code[0])) {
				return "Mã " + code[0] + " bạn đã dùng rồi.";
			}
			a.xu += (Integer) code[1];
			a.luong += (Integer) code[2];
			int item = (Integer) code[3];
			if (item != 0 && !a.bag.contains(item) && !a.worn.contains(item)) {
				a.bag.add(item);
			}
		}
		return "Mã " + code[0] + " hợp lệ: bạn nhận được " + gift(code) + ".";
	}

	/**
	 * -55 [event][text]: 4 a gift code (before login it is kept for the account that logs in next),
	 * 5 the profile, and from the world map's menu 2 a phone number, 3 the logout, 6 a report.
	 */
	static void stringEvent(Session s, int event, String text) {
		Account a = s.account;
		String message;
		if (event == 4) {
			Object[] code = null;
			for (Object[] c : CODES) {
				if (c[0].equals(text.trim().toUpperCase())) {
					code = c;
				}
			}
			if (code == null) {
				message = "Mã \"" + text + "\" không đúng.";
			} else if (a == null) {
				s.code = code;
				message = "Mã " + code[0] + " hợp lệ: " + gift(code) + " sẽ vào tài khoản khi bạn vào game.";
			} else {
				message = redeem(a, code);
				sendMoney(s);
			}
		} else if (event == 5) {
			if (a == null) {
				message = "Bạn chưa vào game nên chưa có hồ sơ. Hãy chọn Chơi ngay hoặc Đăng nhập.";
			} else {
				message = "Hồ sơ " + a.name + ": " + a.xu + " xu, " + a.luong + " lượng, " + a.exp + " kinh nghiệm, " + (a.worn.size() + a.bag.size()) + " vật phẩm.";
			}
		} else if (event == 6) {
			message = "Cảm ơn bạn đã báo lỗi, chúng tôi sẽ xem xét.";
		} else if (event == 2) { // "Số điện thoại" on the world map
			message = text.trim().isEmpty() ? "Bạn chưa nhập số điện thoại." : "Đã ghi số điện thoại " + text.trim() + " cho tài khoản " + a.name + ".";
		} else if (event == 3) { // "Đăng xuất" on the world map: the connection ends, the client goes back to the login screen
			s.close();
			return;
		} else {
			return;
		}
		s.send(-9, new Body().u(message));
	}

	static String password() {
		String p = "";
		for (int i = 0; i < 6; i++) {
			p += (char) ('a' + random.nextInt(26));
		}
		return p;
	}

	static Account newAccount(String name, String password) {
		Account a = new Account();
		a.id = nextId++;
		a.name = name;
		a.password = password;
		a.xu = 5000;
		a.luong = 50;
		a.bag.add(2000);
		a.bag.add(2002);
		accounts.put(name, a);
		return a;
	}

	static void login(Session s, Account a) throws IOException {
		s.account = a;
		s.tables = false;
		String codeMessage = s.code == null ? null : redeem(a, s.code);
		s.code = null;
		Body b = new Body().i(a.id);
		b.b(a.worn.size());
		for (int code : a.worn) {
			b.s(code);
		}
		b.b(4).b(1).b(0).i(a.xu); // speed, grade, slot, xu
		b.b(0).b(1).b(0).b(0).b(0); // kind, level, stars, flags, rank
		b.i(a.luong).b(0); // lượng, facing right
		for (int code : a.worn) {
			b.b(0).u(Item.of(code).price());
		}
		b.s(0); // primary value
		b.b(0); // no skills
		b.b(FUNCS.length);
		for (int i = 0; i < FUNCS.length; i++) {
			b.s(FUNCS[i]).u(FUNC_NAMES[i]).s(FUNCS[i]);
		}
		b.z(false); // the client asks for the player's map (61 [9]) once it has the records
		for (int i = 0; i < FUNCS.length; i++) {
			b.b(0); // an entry of the menu grid
		}
		b.b(-1); // fade state: input on
		b.s(1).s(0); // level, secondary value
		b.z(false); // no third currency
		b.b(0); // no bonus cells
		b.i(100).i(0).b(0).u(a.name); // max health, points, -, name
		s.send(-4, b);
		for (Item item : Item.ALL) {
			if (item.code >= 2000) {
				s.send(-97, item.definition());
			}
		}
		s.codeMessage = codeMessage;
		s.arriving = true;
		sendVersions(s);
	}

	/** The player's map, which the client asks for once it has the records (61 [9] after the login). */
	static void arrive(Session s) {
		Account a = s.account;
		s.arriving = false;
		enterMap(s, isWorldMap(a.mapId) ? a.mapId : a.lastMap);
		firstArrival(s);
	}

	/** What the gift code given before the login gave; a stand-in player's greeting and invitation after the first arrival. */
	static void firstArrival(Session s) {
		Account a = s.account;
		String codeMessage = s.codeMessage;
		s.codeMessage = null;
		if (codeMessage != null) {
			s.send(-9, new Body().u(codeMessage));
		}
		if (!a.arrived) {
			a.arrived = true;
			later(codeMessage == null ? 6000 : 10000, () -> greet(s));
			later(60000, () -> invite(s));
		}
	}

	// ---------------------------------------------------------------- the records and character creation

	/** The image records of the frame table: 1 the clothes, 2 the faces. */
	static final int[] RECORDS = { 1, 2 };
	/** The tables of events (offers), objects and hotspots: empty. */
	static final byte[] EMPTY_TABLE = { 0, 0 };

	static byte[] record(int id) {
		return Pictures.sheet(id == 2);
	}

	static int recordVersion(int id) {
		return Arrays.hashCode(record(id)) & 0x7fff;
	}

	/**
	 * -13 after the login: the versions of the frames, sprites, events, objects and hotspots tables
	 * and of each image record, each computed from its content. The client asks for what it lacks or
	 * has in another version (-14 a record, -15 frames, -16 sprites, -37 events, -40 objects, -41
	 * hotspots) and keeps what it gets.
	 */
	static void sendVersions(Session s) {
		int empty = Arrays.hashCode(EMPTY_TABLE);
		Body b = new Body().i(Arrays.hashCode(frameTable())).i(Arrays.hashCode(spriteTable())).i(empty).i(empty).i(empty);
		b.s(RECORDS.length);
		for (int id : RECORDS) {
			b.s(id).s(recordVersion(id));
		}
		s.send(-13, b);
	}

	/** The requests of the record sync, character creation and the arrival after them; true if it was one. */
	static boolean sync(Session s, int kind, byte[] body) throws IOException {
		DataInputStream in = in(body);
		switch (kind) {
		case -14: { // an image record: [id] -> [id][version][base record, -1 for none][n][n bytes PNG]
			int id = in.readShort();
			byte[] png = record(id);
			s.send(-14, new Body().s(id).s(recordVersion(id)).s(-1).i(png.length).raw(png));
			return true;
		}
		case -15: // the tables, each answered with -94 [type][table]: frames (2), sprites (0), events (3), objects (1), hotspots (4)
			s.send(-94, new Body().b(2).raw(frameTable()));
			return true;
		case -16:
			s.send(-94, new Body().b(0).raw(spriteTable()));
			return true;
		case -37:
		case -40:
		case -41:
			s.send(-94, new Body().b(kind == -37 ? 3 : kind == -40 ? 1 : 4).raw(EMPTY_TABLE));
			return true;
		case -35: // 0xDD, character creation's choice
			create(s, in);
			return true;
		case 61: // after the login: the player's map, unless he has just made his character (he starts on the world map)
			if (s.arriving && body.length == 1 && body[0] == 9) {
				if (!s.created) {
					arrive(s);
				}
				return true;
			}
			return false;
		case -92: // after the login, with 61 [9]: the world map, where a new player chooses where to start
			if (s.arriving && s.created) {
				s.arriving = false;
				s.send(-92, worldMap());
				s.account.mapId = -1;
				firstArrival(s);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	/**
	 * 0xDD [slot][n][n x code]: the clothes chosen in character creation. Clothes of the sprite table,
	 * one for each slot, a hair among them and all of its class (or of both): they are worn (what was
	 * worn in those slots goes to the bag) and -35 [true] lets the client go on (it asks again for the
	 * world, 61 [9] and -92 [0], and gets the world map); else -35 [false].
	 */
	static void create(Session s, DataInputStream in) throws IOException {
		in.readByte();
		int n = in.readByte();
		List<Item> chosen = new ArrayList<>();
		Set<Integer> slots = new HashSet<>();
		int cls = 0;
		boolean ok = n > 0;
		for (int i = 0; i < n; i++) {
			Item item = Item.of(in.readShort());
			ok &= item != null && item.code < 2000 && slots.add(item.slot);
			if (item != null) {
				chosen.add(item);
				cls = item.slot == 50 ? item.cls : cls;
			}
		}
		for (Item item : chosen) {
			ok &= item.cls == 0 || item.cls == cls;
		}
		ok &= slots.contains(50);
		Account a = s.account;
		if (ok) {
			synchronized (a) {
				for (Item item : chosen) {
					for (int worn : new ArrayList<>(a.worn)) {
						if (Item.of(worn).slot == item.slot) {
							a.worn.remove((Integer) worn);
							a.bag.add(worn);
						}
					}
					a.bag.remove((Integer) item.code);
					a.worn.add(item.code);
				}
			}
		}
		s.created |= ok;
		s.send(-35, new Body().z(ok));
	}

	/** The function entries of the world's menu grid (kind 0): id (also the icon) and text. */
	static final int[] FUNCS = { 1, 2, 3, 4, 5 };
	static final String[] FUNC_NAMES = { "Cửa hàng", "Kho đồ", "Vòng quay", "Tạp hóa", "Nạp tiền" };

	/** The faces after 4 (the emotions menu draws 0, the head, under one of 4-12). */
	static final String[] FACES = { "Mặt buồn", "Mặt giận", "Mặt ngạc nhiên", "Mặt khóc", "Mặt buồn ngủ", "Mặt say mê", "Mặt nháy mắt", "Mặt lè lưỡi" };

	/**
	 * The table of sprites (-94, table 0), without gaps up to 606 (the blink of a face): the clothes
	 * below 2000 (Item) and the faces as wearable sprites (link -1), drawn in a grid and on the player
	 * from the frame of their code (trousers, shirt, head, face and hair one above the other), then
	 * plain ones. The items from 2000 up are sent one by one (-97).
	 */
	static byte[] spriteTable() {
		Body b = new Body().s(607);
		for (int k = 0; k < 607; k++) {
			Item item = Item.of(k);
			if (item != null || k > 4 && k <= 4 + FACES.length) {
				String name = item != null ? item.name : FACES[k - 5];
				int slot = item != null ? item.slot : 40;
				b.s(k).i(item != null ? item.xu : 0).s(0).s(-1).u(name).b(0).b(slot).b(item != null ? item.cls : 0).b(0).s(k);
				for (int n = 0; n < 15; n++) { // each part of the walk: the frame and where it is drawn from the feet
					b.s(k).b(-8).b(slot == 10 ? -14 : slot == 20 ? -25 : slot == 50 ? -41 : -38);
				}
			} else {
				b.s(k).i(0).s(0).s(-2).u("").b(0).s(0);
			}
		}
		return b.bytes();
	}

	/** The frame table (-94, table 2): frame k is the cell of 16 x 16 at k of the clothes' image (record 1), or of the faces' (record 2). */
	static byte[] frameTable() {
		Body b = new Body().s(Pictures.CELLS);
		for (int k = 0; k < Pictures.CELLS; k++) {
			b.s(k).s(k > 4 && k <= 4 + FACES.length || k == 4 ? 2 : 1).b(k % 8 * 16).b(k / 8 * 16).b(16).b(16);
		}
		return b.bytes();
	}

	// ---------------------------------------------------------------- the world

	/** The stand-in players of each world map. */
	static final Map<Integer, List<Bot>> bots = new HashMap<>();

	static List<Bot> botsOf(int mapId) {
		synchronized (bots) {
			List<Bot> list = bots.get(mapId);
			if (list == null) {
				list = new ArrayList<>();
				String[] names = { "Minh", "Lan", "Hùng", "Mai", "Tuấn", "Hoa", "Dũng", "Thảo", "Nam", "Linh" };
				int n = 2 + random.nextInt(2);
				for (int i = 0; i < n; i++) {
					Bot bot = new Bot();
					bot.id = 100 + mapId * 10 + i;
					bot.name = names[random.nextInt(names.length)] + (10 + random.nextInt(90));
					// the first one stands next to where players arrive, the others walk about
					bot.x = i == 0 ? START_X + 36 : START_X - 80 + random.nextInt(200);
					bot.y = i == 0 ? START_Y : START_Y - 60 + random.nextInt(140);
					bot.direction = random.nextBoolean() ? 0 : 2;
					bot.goods.add(Item.ALL[random.nextInt(5)].code);
					bot.goods.add(Item.ALL[5 + random.nextInt(4)].code);
					// clothes of the sprite table as a new player chooses them (one for each slot, of one class), in the order they are drawn
					int cls = 1 + random.nextInt(2);
					List<Item> clothes = new ArrayList<>(Arrays.asList(Item.ALL));
					Collections.shuffle(clothes, random);
					for (int slot : new int[] { 10, 20, 30, 40, 50 }) {
						clothes.stream().filter(item -> item.code < 2000 && item.slot == slot && (item.cls == 0 || item.cls == cls)).findFirst().ifPresent(item -> bot.worn.add(item.code));
					}
					list.add(bot);
				}
				bots.put(mapId, list);
			}
			return list;
		}
	}

	static final String[] SAYINGS = { "Chào mọi người!", "Hôm nay trời đẹp quá.", "Có ai đi đua ngựa không?",
			"Mình vừa mua cái áo mới.", "Ai chơi Tiến lên không?", "Buồn ngủ quá...", "Vòng quay hôm nay hên ghê!" };

	/** Once a second: on each map where someone is, a stand-in player may walk a little or say something. */
	static void stirBots() {
		List<Integer> maps;
		synchronized (bots) {
			maps = new ArrayList<>(bots.keySet());
		}
		for (int mapId : maps) {
			if (onMap(mapId).isEmpty()) {
				continue;
			}
			for (Bot bot : botsOf(mapId)) {
				int r = bot == botsOf(mapId).get(0) ? 25 + random.nextInt(75) : random.nextInt(100);
				if (r < 25) {
					int x = Math.max(24, Math.min(START_X + 200, bot.x + random.nextInt(121) - 60));
					int y = Math.max(24, Math.min(START_Y + 140, bot.y + random.nextInt(81) - 40));
					bot.direction = x >= bot.x ? 0 : 2;
					bot.x = x;
					bot.y = y;
					toMap(mapId, 54, new Body().i(bot.id).s(x).s(y).b(bot.direction).s(0));
				} else if (r < 28) {
					toMap(mapId, 55, new Body().i(bot.id).u(SAYINGS[random.nextInt(SAYINGS.length)]));
				}
			}
		}
	}

	static final String[] WELCOME_GIFTS = { "1000 xu", "5 lượng", "Mũ cao bồi", "Không cần đâu" };

	/**
	 * The server's own question box (-77) after an arrival on a world map, until the player answers
	 * it: a welcome gift to choose.
	 */
	static void welcome(Session s) {
		if (s.account.answered || !isWorldMap(s.account.mapId) || s.tables) {
			return;
		}
		Body b = new Body().i(1).b(0).u("Chào mừng " + s.account.name + "! Hãy chọn một món quà tân thủ:").b(WELCOME_GIFTS.length);
		for (String gift : WELCOME_GIFTS) {
			b.u(gift);
		}
		s.send(-77, b);
	}

	static void answer(Session s, int id, int choice) {
		Account a = s.account;
		if (id != 1 || choice < 0 || choice >= WELCOME_GIFTS.length) {
			return;
		}
		String message;
		synchronized (a) {
			a.answered = true;
			if (a.welcomed) {
				message = "Bạn đã nhận quà tân thủ rồi.";
			} else if (choice == 3) {
				message = "Chúc bạn chơi vui!";
			} else {
				a.welcomed = true;
				if (choice == 0) {
					a.xu += 1000;
				} else if (choice == 1) {
					a.luong += 5;
				} else if (!a.bag.contains(2001) && !a.worn.contains(2001)) {
					a.bag.add(2001);
				}
				message = "Bạn nhận được " + WELCOME_GIFTS[choice] + (choice == 2 ? ", xem trong Hành trang." : ".");
			}
		}
		sendMoney(s);
		s.send(-9, new Body().u(message));
		later(4000, () -> travelList(s));
	}

	/** The server's list (-105): where to go; the choice takes the player there. */
	static void travelList(Session s) {
		if (!isWorldMap(s.account.mapId) || s.tables) {
			return;
		}
		Body b = new Body().b(MAPS.length + 1);
		for (int i = 0; i < MAPS.length; i++) {
			b.s(20 + i).u("Đi đến " + MAP_NAMES[i]);
		}
		s.send(-105, b.s(28).u("Ở lại đây"));
	}

	static void choose(Session s, int index) {
		if (index >= 0 && index < MAPS.length && isWorldMap(s.account.mapId)) {
			if (MAPS[index] == s.account.mapId) {
				s.send(-9, new Body().u("Bạn đang ở " + MAP_NAMES[index] + " rồi."));
			} else {
				enterMap(s, MAPS[index]);
			}
		}
	}

	// ---------------------------------------------------------------- another player

	/** The name of a player or stand-in player on the world, or null. */
	static String nameOf(int id) {
		Session other = sessionOf(id);
		if (other != null) {
			return other.account.name;
		}
		Bot bot = findBot(id);
		return bot == null ? null : bot.name;
	}

	/** 59: the other one accepts, and everybody on the map sees both do it. */
	static void act(Session s, int id, int type) {
		if (nameOf(id) == null) {
			s.send(-9, new Body().u("Người chơi này không còn ở đây."));
			return;
		}
		toMap(s.account.mapId, 59, new Body().i(s.account.id).i(id).s(type).s(0));
	}

	/**
	 * 95: a stand-in player opens a trade window (-87): the player's bag and the stand-in's goods. The
	 * player sells him an item for half its price or buys one of his for its price (-89).
	 */
	static void trade(Session s, int id) {
		Bot bot = findBot(id);
		if (bot == null) {
			s.send(-9, new Body().u(nameOf(id) == null ? "Người chơi này không còn ở đây." : nameOf(id) + " chưa muốn giao dịch."));
			return;
		}
		s.tradeWith = bot;
		s.send(-9, new Body().u(bot.name + " đồng ý giao dịch."));
		s.send(-87, itemList(s.account.bag).i(bot.id).b(1).raw(itemList(bot.goods).bytes()));
	}

	/** -69: the stand-in player takes the challenge (-69, a new game); a moment later the winner, drawn at random, takes 100 xu. */
	static void challenge(Session s, int id) {
		String name = nameOf(id);
		if (name == null) {
			s.send(-9, new Body().u("Người chơi này không còn ở đây."));
			return;
		}
		s.send(-69, new Body());
		later(3000, () -> {
			Account a = s.account;
			boolean won = random.nextBoolean();
			int stake = Math.min(100, a.xu);
			synchronized (a) {
				a.xu += won ? 100 : -stake;
			}
			sendMoney(s);
			s.send(-9, new Body().u(won ? "Bạn thắng " + name + " và được 100 xu!" : name + " thắng, bạn mất " + stake + " xu."));
		});
	}

	/** A stand-in player invites the player to the race (-21). */
	static void invite(Session s) {
		Account a = s.account;
		if (!isWorldMap(a.mapId) || s.tables) {
			return;
		}
		List<Bot> list = botsOf(a.mapId);
		Bot bot = list.get(random.nextInt(list.size()));
		s.send(-21, new Body().i(bot.id).u(bot.name).u(bot.name + " mời bạn đi xem đua ngựa ở Sân đấu."));
	}

	/** -19: accepted, the stand-in player takes the player to the race; declined, he says so. */
	static void invitationAnswered(Session s, int id, boolean accepted) {
		String name = nameOf(id);
		if (name == null) {
			return;
		}
		String text = accepted ? name + ": Đi thôi!" : name + ": Tiếc quá, lần sau nhé.";
		s.send(-19, new Body().i(id).u(name).z(false).u(text));
		s.send(-9, new Body().u(text));
		if (accepted) {
			later(2000, () -> enterMap(s, RACE_MAP));
		}
	}

	/** A stand-in player of the map writes to the player a little after his first arrival. */
	static void greet(Session s) {
		Account a = s.account;
		List<Bot> list = botsOf(isWorldMap(a.mapId) ? a.mapId : MAPS[0]);
		Bot bot = list.get(random.nextInt(list.size()));
		s.send(-6, new Body().i(bot.id).u(bot.name).u("Chào " + a.name + ", bạn mới đến à? Có gì cần hỏi cứ nhắn cho mình nhé."));
	}

	/** -6 to a player: a real one gets it, a stand-in player answers after a moment. */
	static void privateMessage(Session s, int toId, String text) {
		Session other = sessionOf(toId);
		if (other != null) {
			other.send(-6, new Body().i(s.account.id).u(s.account.name).u(text));
			return;
		}
		Bot bot = findBot(toId);
		if (bot == null) {
			s.send(-9, new Body().u("Người chơi này không còn trong thế giới."));
			return;
		}
		String lower = text.toLowerCase();
		String answer;
		if (lower.contains("chào") || lower.contains("chao") || lower.startsWith("hi") || lower.startsWith("hello")) {
			answer = "Chào " + s.account.name + "! Rất vui được làm quen.";
		} else if (lower.contains("xu") || lower.contains("tiền") || lower.contains("tien")) {
			answer = "Bạn đang có " + s.account.xu + " xu đấy, đi đua ngựa thử vận may không?";
		} else if (lower.contains("?")) {
			answer = "Câu \"" + text + "\" khó quá, để mình nghĩ đã.";
		} else {
			answer = "Bạn vừa nói \"" + text + "\" phải không? Hay đấy!";
		}
		later(1000 + random.nextInt(2000), () -> s.send(-6, new Body().i(bot.id).u(bot.name).u(answer)));
	}

	/** -93: the map's cells, all floor (80) that the player walks on. */
	static Body mapData(int mapId, int columns, int rows) {
		Body b = new Body().b(mapId).b(0).s(0).b(columns).s(columns * rows);
		for (int i = 0; i < columns * rows; i++) {
			b.b(80);
		}
		return b.b(0).s(0).s(0);
	}

	static void enterMap(Session s, int mapId) {
		Account a = s.account;
		a.mapId = mapId;
		if (mapId == RACE_MAP) {
			s.send(-93, mapData(mapId, Race.COLUMNS, 10));
			s.send(50, new Body().b(mapId).b(0).s(48).s(12).b(0).b(0).b(0).s(0));
			s.race = new Race(s);
			later(500, s.race::lineUp);
			return;
		}
		if (isWorldMap(mapId)) {
			a.lastMap = mapId;
		}
		s.send(-93, mapData(mapId, COLUMNS, ROWS));
		List<Bot> list = botsOf(mapId);
		Body b = new Body().b(mapId).b(0).s(START_X).s(START_Y);
		Body extra = new Body();
		synchronized (list) {
			b.b(list.size());
			for (Bot bot : list) {
				b.i(bot.id).u(bot.name).b(bot.worn.size());
				bot.worn.forEach(b::s); // his clothes, as the player's own are sent (-4)
				b.s(bot.x).s(bot.y).b(bot.direction);
			}
			for (Bot bot : list) {
				b.b(0); // action
			}
			for (Bot bot : list) {
				b.b(100); // fill
			}
			for (Bot bot : list) {
				b.s(0);
				extra.s(-1);
			}
		}
		b.b(0).b(0).s(0); // no objects, no markers, no lists
		if (s.place == 9) { // the client in a place of kind 9 reads one more value per player
			b.raw(extra.bytes());
		}
		s.send(50, b);
		s.send(57, new Body().i(a.id).b(0));
		if (!a.answered) {
			later(a.arrived ? 2500 : 7000, () -> welcome(s));
		}
	}
}

/** Blank pictures in PNG, made here so that the client has something to draw. */
final class Pictures {
	static final int[] COLOURS = { 0xd04040, 0x40a040, 0x4060d0, 0xd0a020, 0xa040c0, 0x20b0b0, 0xe07020, 0x808080 };

	/** A square of 16 x 16 pixels in one of a few colours (by id), with a dark border. */
	static byte[] icon(int id) {
		int[] rgb = new int[16 * 16];
		int c = COLOURS[Math.floorMod(id, COLOURS.length)];
		for (int i = 0; i < rgb.length; i++) {
			int x = i % 16, y = i / 16;
			rgb[i] = x == 0 || y == 0 || x == 15 || y == 15 ? 0x202020 : c;
		}
		return png(16, 16, rgb);
	}

	/** The cells of the clothes' and the faces' images: 8 to a row, 16 x 16 each. */
	static final int CELLS = 24;

	/**
	 * The image of the clothes (record 1) or of the faces (record 2): cell k (8 to a row) draws the
	 * sprite of code k on a transparent ground, the others are blank.
	 */
	static byte[] sheet(boolean faces) {
		int w = 128, h = CELLS / 8 * 16;
		int[] rgb = new int[w * h];
		for (int k = 0; k < CELLS; k++) {
			Item item = Item.of(k);
			boolean face = k >= 4 && k <= 4 + GameServer.FACES.length;
			if (face != faces || !face && item == null) {
				continue;
			}
			int c = COLOURS[k % COLOURS.length], skin = 0xf0c090, dark = 0x302020;
			for (int y = 0; y < 16; y++) {
				for (int x = 0; x < 16; x++) {
					int dx = 2 * x - 15, dy = 2 * y - 15;
					boolean round = dx * dx + dy * dy <= 13 * 13;
					int p = -1;
					if (face) {
						boolean eye = (y == 6 || y == 7 && k != 9) && (x == 5 || x == 10) && !(k == 11 && x == 10) || k == 9 && y == 7 && (x == 5 || x == 10);
						boolean mouth = (k == 5 || k == 8) ? y == 10 + Math.abs(x - 7) / 3 && x > 4 && x < 11
								: k == 6 ? y == 10 && x > 4 && x < 11 : k == 7 ? y >= 9 && y <= 11 && x >= 6 && x <= 9
								: k == 12 ? y >= 10 && y <= 12 && x >= 6 && x <= 8 : y == 11 - Math.abs(x - 7) / 3 && x > 4 && x < 11;
						p = !round ? -1 : eye || mouth ? (k == 12 && y > 10 ? 0xe04060 : dark) : skin;
					} else if (item.slot == 30) {
						p = round ? skin : -1;
					} else if (item.slot == 10) {
						boolean leg = y >= 3 && (x >= 3 && x <= 7 || x >= 8 && x <= 12);
						boolean skirt = y >= 3 && y <= 12 && x >= 7 - (y - 3) / 2 && x <= 8 + (y - 3) / 2;
						p = (item.cls == 2 ? skirt : y < 3 ? x >= 3 && x <= 12 && y >= 1 : leg && (item.cls == 0 || y <= 9)) ? c : -1;
					} else if (item.slot == 20) {
						boolean body = y >= 2 && y <= 14 && x >= 4 && x <= 11;
						boolean sleeves = item.cls != 2 && y >= 2 && y <= (item.cls == 1 ? 4 : 8) && x >= 1 && x <= 14;
						p = body || sleeves ? c : -1;
					} else if (item.slot == 50) {
						boolean top = y >= 1 && y <= 6 && round;
						boolean tail = item.cls == 2 && y > 6 && y <= (item.code == 18 ? 14 : 12) && (item.code == 18 ? x <= 3 || x >= 12 : x >= 12 && x <= 14);
						p = top && !(item.code == 17 && y < 3) || tail ? c - 0x202020 : -1;
					}
					if (p != -1) {
						rgb[(k / 8 * 16 + y) * w + k % 8 * 16 + x] = 0xff000000 | p;
					}
				}
			}
		}
		return png(w, h, rgb, true);
	}

	/** A racer: five frames of 24 x 16 pixels one under the other, its legs apart in every other frame. */
	static byte[] racer(int n) {
		int w = 24, h = 16;
		int[] rgb = new int[w * h * 5];
		int c = COLOURS[n % COLOURS.length];
		for (int f = 0; f < 5; f++) {
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					boolean body = y >= 4 && y < 10 && x >= 3 && x < 19;
					boolean head = y >= 1 && y < 6 && x >= 17 && x < 23;
					boolean legs = y >= 10 && (f % 2 == 0 ? x == 5 || x == 16 : x == 8 || x == 13);
					rgb[(f * h + y) * w + x] = head ? c - 0x202020 : body || legs ? c : 0xffffff;
				}
			}
		}
		return png(w, h * 5, rgb);
	}

	/** A PNG of w x h pixels (0xRRGGBB each), its data stored without compression. */
	static byte[] png(int w, int h, int[] rgb) {
		return png(w, h, rgb, false);
	}

	/** The same, with the alpha of each pixel (0xAARRGGBB) if alpha. */
	static byte[] png(int w, int h, int[] rgb, boolean alpha) {
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < h; y++) {
			raw.write(0);
			for (int x = 0; x < w; x++) {
				int c = rgb[y * w + x];
				raw.write(c >> 16);
				raw.write(c >> 8);
				raw.write(c);
				if (alpha) {
					raw.write(c >>> 24);
				}
			}
		}
		byte[] data = raw.toByteArray();
		Body z = new Body().b(0x78).b(1);
		for (int off = 0; off < data.length;) {
			int n = Math.min(65535, data.length - off);
			z.b(off + n >= data.length ? 1 : 0).b(n).b(n >> 8).b(~n).b(~n >> 8);
			z.raw(Arrays.copyOfRange(data, off, off + n));
			off += n;
		}
		int a = 1, b = 0;
		for (byte d : data) {
			a = (a + (d & 0xFF)) % 65521;
			b = (b + a) % 65521;
		}
		z.i(b << 16 | a);
		Body png = new Body().raw(new byte[] { (byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10 });
		chunk(png, "IHDR", new Body().i(w).i(h).b(8).b(alpha ? 6 : 2).b(0).b(0).b(0).bytes());
		chunk(png, "IDAT", z.bytes());
		chunk(png, "IEND", new byte[0]);
		return png.bytes();
	}

	static void chunk(Body png, String type, byte[] data) {
		byte[] typed = new Body().raw(type.getBytes()).raw(data).bytes();
		int crc = 0xFFFFFFFF;
		for (byte d : typed) {
			crc ^= d & 0xFF;
			for (int k = 0; k < 8; k++) {
				crc = (crc & 1) != 0 ? 0xEDB88320 ^ (crc >>> 1) : crc >>> 1;
			}
		}
		png.i(data.length).raw(typed).i(~crc);
	}
}

/** A message body, big-endian like DataOutputStream. */
final class Body {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream out = new DataOutputStream(bytes);

	Body b(int v) {
		try {
			out.writeByte(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	Body s(int v) {
		try {
			out.writeShort(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	Body i(int v) {
		try {
			out.writeInt(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	Body z(boolean v) {
		return b(v ? 1 : 0);
	}

	Body u(String v) {
		try {
			out.writeUTF(v);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return this;
	}

	Body raw(byte[] v) {
		bytes.write(v, 0, v.length);
		return this;
	}

	byte[] bytes() {
		return bytes.toByteArray();
	}
}

/** One player's account, in memory. */
final class Account {
	int id;
	String name;
	String password;
	int xu;
	int luong;
	int mapId = 9;
	/** The last world map the player was on. */
	int lastMap = 9;
	boolean arrived;
	/** Item codes worn, and those in the bag. */
	final List<Integer> worn = new ArrayList<>();
	final List<Integer> bag = new ArrayList<>();
	/** Items sold to the storage, which the player may buy back. */
	final List<Integer> stored = new ArrayList<>();
	int points;
	int exp;
	/** His farm in the town, made on his first visit. */
	Town town;
	/** The welcome question was answered, its gift taken; the gift codes used. */
	boolean answered, welcomed;
	final Set<String> codes = new HashSet<>();
}

/**
 * An item the player can hold: code, name, price in xu and lượng, slot, shop. Those from 2000 up are
 * defined one by one (-97); those below are the sprite table's (-94), the clothes a new player
 * chooses from in character creation (class 0 for both, 1 "Nam", 2 "Nữ"): 0 the head and 4 the face
 * every new character gets, then trousers (slot 10), shirts (20) and hair (50), whose class is the
 * player's.
 */
final class Item {
	static final Item[] ALL = {
			new Item(2000, "Mũ lưỡi trai", 300, 0, 60, 1),
			new Item(2001, "Mũ cao bồi", 800, 2, 60, 1),
			new Item(2002, "Áo phông", 500, 0, 70, 1),
			new Item(2003, "Áo vest", 0, 5, 70, 1),
			new Item(2004, "Giày thể thao", 600, 3, 80, 1),
			new Item(2005, "Kính râm", 400, 1, 90, 0),
			new Item(2010, "Bó hoa", 200, 0, 91, 0),
			new Item(2011, "Gấu bông", 900, 2, 92, 0),
			new Item(2012, "Nhẫn bạc", 0, 4, 93, 0),
			new Item(2100, "Vòng quay xu", 300, 0, 94, 100),
			new Item(2101, "Vòng quay lượng", 0, 2, 94, 100),
			new Item(0, "Đầu", 100, 0, 30, 0, 0),
			new Item(4, "Mặt tươi cười", 100, 0, 40, 0, 0),
			new Item(1, "Quần jean", 200, 0, 10, 0, 0),
			new Item(2, "Quần short", 150, 0, 10, 0, 1),
			new Item(3, "Váy xếp ly", 150, 0, 10, 0, 2),
			new Item(13, "Áo sơ mi", 200, 0, 20, 0, 0),
			new Item(14, "Áo ba lỗ", 150, 0, 20, 0, 1),
			new Item(15, "Áo hai dây", 150, 0, 20, 0, 2),
			new Item(16, "Tóc ngắn", 100, 0, 50, 0, 1),
			new Item(17, "Tóc đinh", 100, 0, 50, 0, 1),
			new Item(18, "Tóc dài", 100, 0, 50, 0, 2),
			new Item(19, "Tóc đuôi ngựa", 100, 0, 50, 0, 2) };
	final int code, xu, luong, slot, shop, cls;
	final String name;

	Item(int code, String name, int xu, int luong, int slot, int shop) {
		this(code, name, xu, luong, slot, shop, 0);
	}

	Item(int code, String name, int xu, int luong, int slot, int shop, int cls) {
		this.code = code;
		this.name = name;
		this.xu = xu;
		this.luong = luong;
		this.slot = slot;
		this.shop = shop;
		this.cls = cls;
	}

	static Item of(int code) {
		for (Item item : ALL) {
			if (item.code == code) {
				return item;
			}
		}
		return null;
	}

	String price() {
		return xu > 0 ? "Giá " + xu + " xu" : "Giá " + luong + " lượng";
	}

	/** As -97 carries it: a wearable sprite (link -1) in its slot, drawn from the picture of its code. */
	Body definition() {
		Body b = new Body().s(code).i(xu).s(luong).s(-1).u(name).b(shop).b(slot).b(0).b(0).s(code);
		for (int n = 0; n < 15; n++) {
			b.s(0).b(0).b(0);
		}
		return b;
	}
}

/**
 * The race on map 108, one for each player there: a line-up of six of the stable with their odds,
 * bets while the time runs, the race with tracks that finish in the order drawn, the payout, and
 * the next line-up.
 */
final class Race {
	static final String[] HORSES = { "Xích Thố", "Ô Truy", "Bạch Long", "Hắc Phong", "Kim Mã", "Thanh Vân", "Tia Chớp", "Gió Lốc" };
	/** Races run and won by each horse of the stable, over all races of the server. */
	static final int[] runs = new int[HORSES.length], wins = new int[HORSES.length];
	static final int SPRITE = 500, COLUMNS = 40, BETTING = 20, PAUSE = 8;
	static final int[] AMOUNTS = { 100, 500, 1000, 2000, 5000, 10000, 20000, 30000, 50000 };
	final Session s;
	final int[] horses = new int[6], odds = new int[6];
	final Map<Integer, Integer> bets = new HashMap<>();
	final List<String> results = new ArrayList<>();
	boolean betting;
	int round;

	Race(Session s) {
		this.s = s;
	}

	boolean here() {
		return s.race == this && s.account.mapId == GameServer.RACE_MAP && !s.socket.isClosed();
	}

	/** Six horses of the stable at random, and odds: the more a horse won, the lower. */
	void lineUp() {
		if (!here()) {
			return;
		}
		List<Integer> stable = new ArrayList<>();
		for (int i = 0; i < HORSES.length; i++) {
			stable.add(i);
		}
		Collections.shuffle(stable, GameServer.random);
		Body b = new Body().b(0);
		for (int i = 0; i < 6; i++) {
			horses[i] = stable.get(i);
			int rate = runs[horses[i]] == 0 ? 30 : 100 * wins[horses[i]] / runs[horses[i]];
			odds[i] = Math.max(2, Math.min(9, 9 - rate / 12 + GameServer.random.nextInt(3) - 1));
			b.b(horses[i]).b(odds[i]).s(SPRITE + horses[i]).s(100);
		}
		bets.clear();
		betting = true;
		round++;
		s.send(1, b.s(BETTING));
		GameServer.later(BETTING * 1000, this::run);
	}

	int slotOf(int horse) {
		for (int i = 0; i < 6; i++) {
			if (horses[i] == horse) {
				return i;
			}
		}
		return -1;
	}

	/** The race: the finishing order drawn (favourites more likely), tracks that keep it, the payout. */
	void run() {
		if (!here()) {
			return;
		}
		betting = false;
		List<Integer> order = new ArrayList<>();
		List<Integer> left = new ArrayList<>(List.of(0, 1, 2, 3, 4, 5));
		while (!left.isEmpty()) {
			int total = 0;
			for (int slot : left) {
				total += 100 / odds[slot];
			}
			int r = GameServer.random.nextInt(total);
			for (int slot : left) {
				r -= 100 / odds[slot];
				if (r < 0) {
					order.add(slot);
					left.remove((Integer) slot);
					break;
				}
			}
		}
		Body b = new Body().b(1).z(true);
		int longest = 0;
		for (int slot = 0; slot < 6; slot++) {
			int place = order.indexOf(slot);
			int time = 160 + 14 * place + GameServer.random.nextInt(6);
			longest = Math.max(longest, time);
			b.raw(track(time, COLUMNS * 24 - 100).bytes());
		}
		int winner = order.get(0);
		for (int slot = 0; slot < 6; slot++) {
			runs[horses[slot]]++;
		}
		wins[horses[winner]]++;
		int staked = 0;
		for (int v : bets.values()) {
			staked += v;
		}
		int won = bets.getOrDefault(winner, 0) * odds[winner];
		Account a = s.account;
		synchronized (a) {
			a.xu += won;
		}
		int seconds = (48 + longest) / 20 + 3;
		s.send(1, b.s(0).s(seconds + PAUSE));
		String title = HORSES[horses[winner]] + " về nhất!";
		s.send(10, new Body().b(horses[winner]).u(title).b(0).i(staked).i(odds[winner]).i(a.xu).i(won));
		results.add(0, "Vòng " + round + ": " + HORSES[horses[winner]] + " thắng (x" + odds[winner] + ")" + (staked > 0 ? ", bạn " + (won > 0 ? "được " + won : "mất " + staked) + " xu" : ""));
		GameServer.later((seconds + PAUSE) * 1000, this::lineUp);
	}

	/** A track of steps (frames, pixels a frame) that covers about distance pixels in time frames. */
	static Body track(int time, int distance) {
		int[] d = new int[4], dx = new int[4];
		int covered = 0, spent = 0;
		for (int i = 0; i < 3; i++) {
			d[i] = time / 4;
			dx[i] = Math.max(1, Math.round((float) (distance - covered) / (time - spent)) + GameServer.random.nextInt(3) - 1);
			covered += d[i] * dx[i];
			spent += d[i];
		}
		d[3] = time - spent;
		dx[3] = Math.max(1, Math.round((float) (distance - covered) / d[3]));
		Body b = new Body().b(4);
		for (int i = 0; i < 4; i++) {
			b.s(d[i]).s(dx[i]);
		}
		return b;
	}

	/** The race screen's messages: 2 a horse's card, 5 a bet, 8 the list of the last races, 9 a cheer. */
	boolean handle(int kind, DataInputStream in) throws IOException {
		Account a = s.account;
		switch (kind) {
		case 2: {
			int horse = in.readByte();
			int slot = slotOf(horse);
			if (horse >= 0 && horse < HORSES.length) {
				int rate = runs[horse] == 0 ? 0 : 100 * wins[horse] / runs[horse];
				s.send(2, new Body().s(SPRITE + horse).u(HORSES[horse]).s(rate).b(slot < 0 ? 0 : odds[slot]).b(Math.min(4, wins[horse])).b(Math.min(4, runs[horse] / 2)));
			}
			return true;
		}
		case 5: {
			int horse = in.readByte();
			int amount = in.readInt();
			int slot = slotOf(horse);
			String refusal = null;
			synchronized (a) {
				if (!betting) {
					refusal = "Đã hết giờ đặt cược, chờ vòng sau nhé.";
				} else if (slot < 0 || Arrays.stream(AMOUNTS).noneMatch(v -> v == amount)) {
					refusal = "Cược không hợp lệ.";
				} else if (a.xu < amount) {
					refusal = "Bạn không đủ " + amount + " xu để cược.";
				} else {
					a.xu -= amount;
					bets.merge(slot, amount, Integer::sum);
				}
			}
			if (refusal != null) {
				s.send(-9, new Body().u(refusal));
			} else {
				GameServer.sendMoney(s);
				s.send(5, new Body().b(horse).i(bets.get(slot)));
			}
			return true;
		}
		case 8: {
			if (results.isEmpty()) {
				s.send(-9, new Body().u("Chưa có vòng đua nào xong."));
				return true;
			}
			Body b = new Body().b(Math.min(5, results.size()));
			for (int i = 0; i < Math.min(5, results.size()); i++) {
				b.s(SPRITE).u(results.get(i));
			}
			s.send(8, b);
			return true;
		}
		case 9:
			s.send(9, new Body().u(in.readUTF()));
			return true;
		default:
			return false;
		}
	}
}

/**
 * The town (map 24): each player's farm, a row of fields where seeds grow for hours, the stock of
 * crops, the items, and the farm's level. The level data (56) tells the client the seeds and items,
 * 61 the town's state, 60 its stock; the screen's messages sow, harvest, sell, upgrade and leave.
 */
final class Town {
	static final int MAP = 24;
	/** The seeds (ids below 50): id, name, hours to grow, price in xu, in lượng, crops a field gives, price of a crop. */
	static final Object[][] SEEDS = { { 11, "Cải xanh", 1, 20, 0, 5, 8 }, { 12, "Cà rốt", 2, 40, 0, 6, 15 }, { 13, "Lúa", 3, 60, 0, 10, 12 },
			{ 14, "Dưa hấu", 4, 0, 1, 3, 80 } };
	/** The items (ids from 100): id, name, price in xu; used on a field, 100 ripens it, 101 brings it on by half an hour. */
	static final Object[][] ITEMS = { { 100, "Phân bón", 30 }, { 101, "Bình tưới", 15 } };
	final int owner;
	int level = 1;
	/** For each field: the seed growing (-1 none), when it was sown (ms), its level. */
	final List<long[]> fields = new ArrayList<>();
	final Map<Integer, Integer> stock = new TreeMap<>(), items = new TreeMap<>();

	Town(int owner, boolean grown) {
		this.owner = owner;
		long now = System.currentTimeMillis();
		for (int i = 0; i < 6; i++) {
			// a new farm has two fields ready to harvest and one growing
			int seed = i < 2 ? 11 + i : i == 2 || grown ? 13 : -1;
			long sown = i < 2 || grown ? now - hours(seed) * 3600000L : now - 20 * 60000L;
			fields.add(new long[] { seed, seed == -1 ? 0 : sown, 1 });
		}
	}

	static Object[] seed(long id) {
		for (Object[] seed : SEEDS) {
			if ((Integer) seed[0] == id) {
				return seed;
			}
		}
		return null;
	}

	static int hours(long id) {
		return (Integer) seed(id)[2];
	}

	/** Minutes the field has grown. */
	static int minutes(long[] field) {
		return (int) ((System.currentTimeMillis() - field[1]) / 60000);
	}

	static boolean ripe(long[] field) {
		return field[0] != -1 && minutes(field) >= hours(field[0]) * 60;
	}

	static Town of(Session s, int owner) {
		Account a = s.account;
		if (owner == a.id) {
			if (a.town == null) {
				a.town = new Town(a.id, false);
			}
			return a.town;
		}
		Session other = GameServer.sessionOf(owner);
		if (other != null) {
			if (other.account.town == null) {
				other.account.town = new Town(owner, false);
			}
			return other.account.town;
		}
		return GameServer.findBot(owner) == null ? null : new Town(owner, true);
	}

	/** 61 [owner]: the level data once, the town's state and its stock; the player is then in the town. */
	static void enter(Session s, int owner) {
		Town town = of(s, owner);
		if (town == null) {
			s.send(-9, new Body().u("Không tìm thấy nhà này."));
			return;
		}
		if (!s.townData) {
			s.townData = true;
			s.send(56, levelData());
			for (Object[] seed : SEEDS) {
				for (int f = 0; f < 8; f++) {
					picture(s, (Integer) seed[0] * 10 + f);
				}
			}
			for (int id : new int[] { 61, 62, 65, 120, 121 }) {
				picture(s, id);
			}
		}
		s.account.mapId = MAP;
		s.townOwner = owner;
		s.send(61, town.state());
		s.send(60, town.stock(s.account));
		s.townReload = false;
	}

	/** A picture of the town's pages (82): a 16 x 16 square. */
	static void picture(Session s, int id) {
		byte[] png = Pictures.icon(id);
		s.send(82, new Body().s(id).s(png.length).raw(png));
	}

	/** 56: the seeds, no animals, the items, nothing to build. */
	static Body levelData() {
		Body b = new Body().b(SEEDS.length);
		for (Object[] seed : SEEDS) {
			int id = (Integer) seed[0];
			b.s(id).u((String) seed[1]).s((Integer) seed[2]).s(-1).s(1).s((Integer) seed[3]).s((Integer) seed[4]);
			b.u(seed[5] + " " + seed[1]).i((Integer) seed[5] * (Integer) seed[6]).s(-1).z(true).b(8);
			for (int f = 0; f < 8; f++) {
				b.s(id * 10 + f);
			}
		}
		b.b(0).b(ITEMS.length);
		for (Object[] item : ITEMS) {
			b.s((Integer) item[0]).u((String) item[1]).s(20 + (Integer) item[0]).b(0).b(0).i((Integer) item[2]).i(0);
		}
		return b.b(0);
	}

	/** 61: the fields (seed, minutes grown, percent, 100 when ripe), no animals, the level, the fields' levels. */
	Body state() {
		Body b = new Body().i(owner).b(fields.size());
		for (long[] field : fields) {
			b.b((int) field[0]);
			if (field[0] != -1) {
				int grown = minutes(field), full = hours(field[0]) * 60;
				b.s(Math.min(grown, full)).b(Math.min(100, grown * 100 / full)).b(ripe(field) ? 100 : 0).z(false).z(false).z(false);
			}
		}
		b.b(0).b(level).b(1).s(0).s(0).s(0).s(0).s(0).s(0).s(0);
		for (long[] field : fields) {
			b.b((int) field[2]);
		}
		return b.s(level * 2).s(0);
	}

	/** 60: the crops and seeds in stock, the player's xu, the items. */
	Body stock(Account a) {
		Body b = new Body().b(stock.size());
		for (Map.Entry<Integer, Integer> e : stock.entrySet()) {
			b.b(e.getKey()).s(e.getValue());
		}
		b.b(0).i(a.xu).b(0).b(0).b(items.size());
		for (Map.Entry<Integer, Integer> e : items.entrySet()) {
			b.s(e.getKey()).s(e.getValue());
		}
		return b.b(0).b(0).i(0).z(false).s(0).b(0).b(0).b(0);
	}

	/** 78: one field again. */
	static Body field(int index, long[] field) {
		Body b = new Body().b(index).b((int) field[0]);
		int grown = field[0] == -1 ? 0 : minutes(field), full = field[0] == -1 ? 1 : hours(field[0]) * 60;
		return b.s(Math.min(grown, full)).b(Math.min(100, grown * 100 / full)).b(ripe(field) ? 100 : 0).z(false).z(false).z(false);
	}

	static void money(Session s, String text) {
		Account a = s.account;
		s.send(75, new Body().i(a.xu).i(100).u(text));
		GameServer.sendMoney(s);
	}

	/** The town screen's messages; false for those it does not know. */
	static boolean handle(Session s, int kind, DataInputStream in) throws IOException {
		Account a = s.account;
		Town town = of(s, s.townOwner);
		if (town == null) {
			return false;
		}
		boolean own = town.owner == a.id;
		switch (kind) {
		case 63: { // harvest a field
			int index = in.readByte();
			long[] field = index >= 0 && index < town.fields.size() ? town.fields.get(index) : null;
			if (!own) {
				s.send(-9, new Body().u("Đây là nông trại của người khác."));
			} else if (field == null || !ripe(field)) {
				s.send(-9, new Body().u("Ô đất này chưa có gì để thu hoạch."));
			} else {
				int seed = (int) field[0], amount = (Integer) seed(seed)[5] + (int) field[2] - 1;
				town.stock.merge(seed, amount, Integer::sum);
				field[0] = -1;
				s.send(63, new Body().i(index).i(amount).s(seed));
			}
			return true;
		}
		case 71: { // buy a seed (its index; it is sown in the first empty field) or an item, or sell a stack of the stock
			int code = in.readShort(), param = in.readByte();
			if (town.stock.getOrDefault(code, 0) == param && param > 0) {
				Object[] seed = seed(code);
				int value = param * (seed == null ? 10 : (Integer) seed[6]);
				town.stock.remove(code);
				synchronized (a) {
					a.xu += value;
				}
				s.send(74, new Body().b(code).s(0));
				money(s, "Bạn đã bán " + param + " " + (seed == null ? "nông sản" : seed[1]) + " được " + value + " xu.");
			} else if (code < SEEDS.length) {
				Object[] seed = SEEDS[code];
				boolean inLuong = param == 1 || (Integer) seed[3] == 0;
				int price = inLuong ? (Integer) seed[4] : (Integer) seed[3];
				int empty = -1;
				for (int i = town.fields.size() - 1; i >= 0; i--) {
					if (town.fields.get(i)[0] == -1) {
						empty = i;
					}
				}
				String refusal = !own ? "Đây là nông trại của người khác." : empty < 0 ? "Không còn ô đất trống." : price <= 0 || (inLuong ? a.luong : a.xu) < price ? "Bạn không đủ tiền mua hạt " + seed[1] + "." : null;
				if (refusal != null) {
					s.send(-9, new Body().u(refusal));
				} else {
					synchronized (a) {
						if (inLuong) {
							a.luong -= price;
						} else {
							a.xu -= price;
						}
					}
					long[] field = town.fields.get(empty);
					field[0] = (Integer) seed[0];
					field[1] = System.currentTimeMillis();
					s.send(78, field(empty, field));
					money(s, "Đã gieo " + seed[1] + " ở ô " + (empty + 1) + ", " + seed[2] + " giờ nữa thu hoạch được.");
				}
			} else {
				for (Object[] item : ITEMS) {
					int price = (Integer) item[2];
					if ((Integer) item[0] == code) {
						if (a.xu < price) {
							s.send(-9, new Body().u("Bạn không đủ tiền mua " + item[1] + "."));
						} else {
							synchronized (a) {
								a.xu -= price;
							}
							town.items.merge(code, 1, Integer::sum);
							s.send(71, new Body().b(code).i(0).b(0).i(a.xu).i(a.luong).i(a.points));
						}
					}
				}
			}
			return true;
		}
		case 62: { // use an item on a field: [town][field][item]
			in.readInt();
			int index = in.readByte(), item = in.readShort();
			long[] field = index >= 0 && index < town.fields.size() ? town.fields.get(index) : null;
			if (field == null || field[0] == -1 || town.items.getOrDefault(item, 0) == 0) {
				s.send(-9, new Body().u("Không dùng được ở đây."));
				return true;
			}
			town.items.merge(item, -1, Integer::sum);
			town.items.remove(item, 0);
			field[1] -= item == 100 ? hours(field[0]) * 3600000L : 30 * 60000L;
			s.send(65, new Body().b(0).s(item));
			s.send(78, field(index, field));
			return true;
		}
		case 81: // upgrade the animals' pens: there are none
			if (in.readByte() == 0) {
				s.send(-9, new Body().u("Nông trại chưa có vật nuôi nên chưa cần nâng cấp chuồng trại."));
			}
			return true;
		case 80: { // upgrade the farm: [0] asked, [1] yes, [2] no
			int step = in.readByte();
			int price = 500 * town.level;
			if (step == 0) {
				s.send(kind, new Body().b(0).u("Nâng cấp nông trại lên cấp " + (town.level + 1) + " (thêm 2 ô đất) giá " + price + " xu?"));
			} else if (step == 1) {
				if (a.xu < price) {
					s.send(-9, new Body().u("Bạn cần " + price + " xu để nâng cấp."));
				} else {
					synchronized (a) {
						a.xu -= price;
					}
					town.level++;
					town.fields.add(new long[] { -1, 0, 1 });
					town.fields.add(new long[] { -1, 0, 1 });
					s.send(kind, new Body().b(1).b(0).i(0).i(a.xu).i(a.luong).i(a.points));
				}
			}
			return true;
		}
		case 90: { // raise a field's level: [0 asked | 1 yes | 2 no][field]
			int step = in.readByte(), index = in.readByte();
			if (index < 0 || index >= town.fields.size()) {
				return true;
			}
			long[] field = town.fields.get(index);
			if (step == 0) {
				s.send(90, new Body().b(0).u("Nâng ô đất " + (index + 1) + " lên cấp " + (field[2] + 1) + " (thêm 1 nông sản mỗi vụ) giá 1 lượng?"));
			} else if (step == 1) {
				if (a.luong < 1) {
					s.send(-9, new Body().u("Bạn cần 1 lượng."));
				} else {
					synchronized (a) {
						a.luong--;
					}
					field[2]++;
					s.send(90, new Body().b(1).b(0).i(0).b(index).u("Ô đất " + (index + 1) + " lên cấp " + field[2] + ".").i(a.luong).i(a.points));
				}
			}
			return true;
		}
		case 84: // water all fields: half an hour on
		case 86: { // harvest now: every field ripe
			int step = in.readByte();
			int price = kind == 84 ? 50 : 2;
			if (step == 0) {
				s.send(kind, new Body().b(0).u(kind == 84 ? "Tưới cả nông trại (nhanh thêm nửa giờ) giá 50 xu?" : "Cho mọi ô chín ngay giá 2 lượng?"));
				return true;
			}
			if (kind == 84 ? a.xu < price : a.luong < price) {
				s.send(-9, new Body().u("Bạn không đủ tiền."));
				return true;
			}
			synchronized (a) {
				if (kind == 84) {
					a.xu -= price;
				} else {
					a.luong -= price;
				}
			}
			for (int i = 0; i < town.fields.size(); i++) {
				long[] field = town.fields.get(i);
				if (field[0] != -1) {
					field[1] -= kind == 84 ? 30 * 60000L : hours(field[0]) * 3600000L;
					s.send(78, field(i, field));
				}
			}
			s.send(kind, kind == 84 ? new Body().b(1).i(price).s(0) : new Body().b(1).i(0).s(0).i(a.luong).i(a.points));
			return true;
		}
		case 94: { // more land: [0] asked, [1] yes
			int step = in.readByte();
			int price = 300 * town.fields.size() / 3;
			if (step == 0) {
				s.send(94, new Body().b(0).u("Mở rộng thêm 3 ô đất giá " + price + " xu?"));
			} else if (step == 1) {
				if (a.xu < price) {
					s.send(-9, new Body().u("Bạn cần " + price + " xu."));
				} else {
					synchronized (a) {
						a.xu -= price;
					}
					for (int i = 0; i < 3; i++) {
						town.fields.add(new long[] { -1, 0, 1 });
					}
					s.send(94, new Body().b(1).b(1).i(price).i(0).u("Nông trại có thêm 3 ô đất."));
					s.send(61, town.state());
				}
			}
			return true;
		}
		case 61: // "Rời đi" (61 [8]): back to the last map, whose 50 closes the client's wait box
			in.mark(1);
			if (in.readByte() != 8) {
				in.reset(); // the other events are the world's, which reads the byte again
				return false;
			}
			GameServer.enterMap(s, a.lastMap);
			return true;
		case 67: // help
			s.send(67, new Body().i(0));
			return true;
		default:
			return false;
		}
	}
}

/** A stand-in player on a world map. */
final class Bot {
	int id;
	String name;
	int x, y, direction;
	/** What he would sell in a trade. */
	final List<Integer> goods = new ArrayList<>();
	/** His clothes, of the sprite table. */
	final List<Integer> worn = new ArrayList<>();
}

/** One client connection: the key exchange, then messages XORed with the chained key both ways. */
final class Session implements Runnable {
	final Socket socket;
	Account account;
	boolean tables;
	/** The race while the player is on the race track. */
	Race race;
	/** A gift code given on the login screen, for the account that logs in; what it gave, shown on arrival. */
	Object[] code;
	String codeMessage;
	/** Logged in, the player's map not yet sent; his character made in this session. */
	boolean arriving, created;
	/** The stand-in player whose trade window is open, or null for the storage. */
	Bot tradeWith;
	/** The town's stock is to follow its state; the player whose home a visit was confirmed for. */
	boolean townReload;
	int visit;
	/** The kind of place the client is in (61 [9], [10], [11]; 9 back from the race), as its GameMidlet.state. */
	int place;
	/** The town shown, and whether its level data was sent. */
	int townOwner;
	boolean townData;
	private final DataInputStream in;
	private final OutputStream out;
	private byte[] key;
	private int readIndex, writeIndex;

	Session(Socket socket) throws IOException {
		this.socket = socket;
		in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
		out = new BufferedOutputStream(socket.getOutputStream());
	}

	public void run() {
		try {
			if (in.readByte() != -27) {
				throw new IOException("no handshake");
			}
			in.skipBytes(in.readUnsignedShort());
			byte[] raw = new byte[8];
			GameServer.random.nextBytes(raw);
			synchronized (this) {
				out.write(-27);
				out.write(0);
				out.write(raw.length + 1);
				out.write(raw.length);
				out.write(raw);
				out.flush();
				key = raw.clone();
				for (int i = 0; i < key.length - 1; i++) {
					key[i + 1] ^= key[i];
				}
			}
			while (true) {
				int kind = (byte) (in.readByte() ^ key[readIndex++ % key.length]);
				int length = ((in.readByte() ^ key[readIndex++ % key.length]) & 0xFF) << 8;
				length |= (in.readByte() ^ key[readIndex++ % key.length]) & 0xFF;
				byte[] body = new byte[length];
				in.readFully(body);
				for (int i = 0; i < length; i++) {
					body[i] ^= key[readIndex++ % key.length];
				}
				try {
					GameServer.dispatch(this, kind, body);
				} catch (Exception e) {
					System.out.println("message " + kind + ": " + e);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			close();
		}
	}

	/** Sends one message; a failure ends the session. */
	synchronized void send(int kind, Body body) {
		if (socket.isClosed()) {
			return;
		}
		byte[] data = body.bytes();
		try {
			out.write(kind ^ key[writeIndex++ % key.length]);
			out.write((data.length >> 8) ^ key[writeIndex++ % key.length]);
			out.write(data.length ^ key[writeIndex++ % key.length]);
			for (byte d : data) {
				out.write(d ^ key[writeIndex++ % key.length]);
			}
			out.flush();
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
		synchronized (GameServer.sessions) {
			GameServer.sessions.remove(this);
		}
	}
}

/*
 * The games lobby and the four table games ("Tiến lên", "Phỏm", match-three, the dice table).
 * Each player who sits down gets a table of his own with one stand-in player, who plays by plain
 * rules. Every table message carries [room, table] first; the bodies are the client's readers'
 * (TableLobbyHandler for the lobby, CardTableHandler, PhomHandler, DiceTableHandler and NetworkPacketHandler for the games).
 */
final class Tables {
	private Tables() {
	}

	static final Map<Session, Lobby> LOBBIES = Collections.synchronizedMap(new IdentityHashMap<>());
	static final int[] ROOM_BETS = {100, 200, 500, 1000, 2000, 5000};
	static final int[] ROOM_SECTIONS = {0, 0, 1, 1, 2, 3};
	static final int TABLES_PER_ROOM = 6;
	static final int TURN_SECONDS = 90;
	static final int BET_SECONDS = 30;
	static final String STAND_IN_NAME = "Lan";

	static boolean isGame(int code) {
		return code == 3 || code == 7 || code == 21 || code == 22;
	}

	static final int[] FRAME_COLOURS = {0xe03030, 0x30b030, 0x3060e0, 0xe0c020, 0xb040d0, 0x20c0c0, 0xf08020, 0xf0f0f0};

	/**
	 * The tables' pictures (-80): frames one under the other, as the client cuts them: the gems (876 small, 875 large),
	 * the gem cursor (879, 878), the dice table's cells (873, 872) and small faces (871, 870); null for other ids.
	 */
	static byte[] picture(int id) {
		int[] size = id == 876 ? new int[] {16, 8} : id == 875 ? new int[] {24, 8} : id == 879 ? new int[] {16, 2}
				: id == 878 ? new int[] {24, 2} : id == 873 ? new int[] {32, 6} : id == 872 ? new int[] {48, 6}
				: id == 871 ? new int[] {12, 6} : id == 870 ? new int[] {23, 6} : null;
		if (size == null) {
			return null;
		}
		int w = size[0];
		int[] rgb = new int[w * w * size[1]];
		for (int i = 0; i < rgb.length; i++) {
			int f = i / (w * w);
			int x = i % w;
			int y = i / w % w;
			int d = Math.abs(2 * x - w + 1) + Math.abs(2 * y - w + 1);
			if (id == 876 || id == 875) {
				// a gem: a diamond of its colour on a clear ground
				rgb[i] = d > w + 1 ? 0 : 0xff000000 | (d > w - 3 ? 0x202020 : FRAME_COLOURS[f]);
			} else if (id == 879 || id == 878) {
				// the cursor: a frame, white, or yellow while a swap is chosen
				rgb[i] = x > 1 && y > 1 && x < w - 2 && y < w - 2 ? 0 : 0xff000000 | (f == 0 ? 0xffffff : 0xffe000);
			} else {
				rgb[i] = 0xff000000 | (x == 0 || y == 0 || x == w - 1 || y == w - 1 ? 0x202020 : FRAME_COLOURS[f]);
			}
		}
		return Pictures.png(w, w * size[1], rgb, true);
	}

	static boolean handle(Session s, int kind, byte[] body) throws IOException {
		int k = (byte) kind;
		if (body == null) {
			body = new byte[0];
		}
		if (!s.tables) {
			if (k != 61 || body.length != 1 || !isGame(body[0])) {
				return false;
			}
			Lobby lobby = new Lobby(s, body[0]);
			LOBBIES.put(s, lobby);
			s.tables = true;
			lobby.send(61, new Body().b(body[0]));
			return true;
		}
		Lobby lobby = LOBBIES.get(s);
		if (lobby == null) {
			lobby = new Lobby(s, 3);
			LOBBIES.put(s, lobby);
		}
		boolean seated = lobby.table != null;
		if (k == -96 || k == 61 && body.length == 1 && body[0] != 9 && !isGame(body[0]) || k == -102 && !seated) {
			// the games menu's own requests (back, its left key, the money transfer) are the world's
			synchronized (lobby) {
				lobby.leaveTable();
			}
			s.tables = false;
			LOBBIES.remove(s);
			return false;
		}
		if (k < 0 && !(seated && (k == -102 || k == -36))) {
			// the world's own requests made at the tables (pictures, private messages) stay the world's
			return false;
		}
		synchronized (lobby) {
			try {
				lobby.on(k, new DataInputStream(new ByteArrayInputStream(body)));
			} catch (EOFException e) {
				System.out.println("tables: short body of " + k);
			}
		}
		return true;
	}

	interface Step {
		void run() throws IOException;
	}

	/** One player's visit to the games: the chosen game, the room he looks at, his table. */
	static final class Lobby {
		final Session s;
		int game;
		int room;
		int standInMoney = 50000;
		Table table;

		Lobby(Session s, int game) {
			this.s = s;
			this.game = game;
		}

		int me() {
			return s.account.id;
		}

		void send(int kind, Body body) throws IOException {
			byte[] bytes = body.bytes();
			System.out.println(s.account.name + " got " + kind + " " + Arrays.toString(bytes));
			s.send(kind, body);
		}

		void on(int k, DataInputStream in) throws IOException {
			switch (k) {
				case 61: {
					int code = in.readByte();
					if (code == 9) {
						close();
					} else if (isGame(code)) {
						leaveTable();
						game = code;
						send(61, new Body().b(code));
					}
					return;
				}
				case 4:
					close();
					return;
				case 6: {
					Body b = new Body();
					for (int r = 0; r < ROOM_BETS.length; r++) {
						b.b(r).b(r % 3).b(0).b(ROOM_SECTIONS[r]);
					}
					send(6, b);
					return;
				}
				case 7:
					room = in.readByte();
					sendTables();
					return;
				case 2:
				case 15:
					leaveTable();
					sendTables();
					return;
				case 16:
					leaveTable();
					return;
				case 8: {
					int r = in.readByte();
					int t = in.readByte();
					leaveTable();
					room = r;
					table = game == 7 ? new Phom(this, r, t) : game == 21 ? new Gems(this, r, t)
							: game == 22 ? new Dice(this, r, t) : new TienLen(this, r, t);
					send(8, table.snapshot());
					return;
				}
				case 34:
					send(34, new Body().i(me()).u(s.account.name).i(1).s(0).i(0).i(s.account.xu).i(0).i(0).i(0));
					return;
				default:
					if (table != null) {
						table.on(k, in);
					}
			}
		}

		void sendTables() throws IOException {
			int r = room < 0 || room >= ROOM_BETS.length ? 0 : room;
			Body b = new Body().b(room);
			for (int t = 0; t < TABLES_PER_ROOM; t++) {
				b.b(t).b(1 | 1 << 4).b(0).i(ROOM_BETS[r]);
			}
			send(7, b);
		}

		void leaveTable() {
			if (table != null) {
				table.alive = false;
				table = null;
			}
		}

		void close() throws IOException {
			leaveTable();
			s.tables = false;
			LOBBIES.remove(s);
			GameServer.enterMap(s, 9);
		}
	}

	/** A table with the player and one stand-in seated; the subclasses play the games. */
	abstract static class Table {
		final Lobby lobby;
		final int room;
		final int no;
		int bet;
		final int[] ids;
		final boolean[] ready;
		final int me;
		final int standIn;
		int mySeat;
		int standSeat;
		int owner;
		boolean alive = true;
		boolean playing;
		int round;

		Table(Lobby lobby, int room, int no, int slots, int mySeat, int standSeat, boolean standInOwns) {
			this.lobby = lobby;
			this.room = room;
			this.no = no;
			this.bet = ROOM_BETS[room < 0 || room >= ROOM_BETS.length ? 0 : room];
			this.ids = new int[slots];
			this.ready = new boolean[slots];
			Arrays.fill(ids, -1);
			this.me = lobby.me();
			this.standIn = 1000000 + me;
			this.mySeat = mySeat;
			this.standSeat = standSeat;
			ids[mySeat] = me;
			ids[standSeat] = standIn;
			ready[standSeat] = true;
			owner = standInOwns ? standIn : me;
		}

		Body t() {
			return new Body().b(room).b(no);
		}

		void send(int kind, Body body) throws IOException {
			lobby.send(kind, body);
		}

		int money(int id) {
			return id == me ? lobby.s.account.xu : lobby.standInMoney;
		}

		void pay(int id, int amount) {
			if (id == me) {
				lobby.s.account.xu += amount;
			} else {
				lobby.standInMoney += amount;
			}
		}

		int other(int id) {
			return id == me ? standIn : me;
		}

		Body snapshot() {
			Body b = new Body().b(room).b(no).i(owner).i(bet);
			for (int i = 0; i < ids.length; i++) {
				b.i(ids[i]);
				if (ids[i] != -1) {
					b.u(ids[i] == me ? lobby.s.account.name : STAND_IN_NAME).i(money(ids[i])).b(0).i(0).z(ready[i]).s(0);
				}
			}
			return b;
		}

		void later(int ms, Step step) {
			final int at = round;
			GameServer.timer.schedule(new TimerTask() {
				public void run() {
					synchronized (lobby) {
						if (!alive || lobby.table != Table.this || at != round) {
							return;
						}
						try {
							step.run();
						} catch (Exception e) {
							System.out.println("tables: " + e);
						}
					}
				}
			}, ms);
		}

		void on(int k, DataInputStream in) throws IOException {
			if (k == -102) {
				int amount = in.readInt();
				if (owner == me && !playing && amount >= 0) {
					bet = amount;
					send(8, snapshot());
				}
				return;
			}
			if (k == -36) {
				return;
			}
			in.readByte();
			in.readByte();
			switch (k) {
				case 9:
					send(9, t().i(me).u(in.readUTF()));
					return;
				case 11: {
					boolean r = in.readBoolean();
					ready[mySeat] = r;
					send(16, new Body().i(me).z(r));
					if (!playing && owner == me) {
						// the stand-in is ready again for the owner's next game
						send(16, new Body().i(standIn).z(true));
					}
					if (!playing && r && owner == standIn) {
						// the stand-in owner starts a few seconds after the player is ready, time enough
						// to leave the table or to take the ready back
						round++;
						later(4000, () -> {
							if (ready[mySeat]) {
								start();
							}
						});
					}
					return;
				}
				case 12:
					if (in.readInt() == standIn && !playing && owner == me) {
						send(11, t().i(standIn));
						later(2000, () -> {
							send(12, new Body().b(standSeat).i(standIn).u(STAND_IN_NAME).i(money(standIn)).b(0).i(0).s(0));
							send(16, new Body().i(standIn).z(true));
						});
					}
					return;
				case 14:
					if (!playing) {
						round++;
						start();
					}
					return;
				default:
					if (playing) {
						play(k, in);
					}
			}
		}

		/** The end of a game: the winner takes the bet from the other side; the player is no longer ready. */
		void over(int winner) {
			playing = false;
			pay(winner, bet);
			pay(other(winner), -bet);
			ready[mySeat] = false;
		}

		abstract void start() throws IOException;

		abstract void play(int k, DataInputStream in) throws IOException;
	}

	static List<Integer> shuffledDeck() {
		List<Integer> deck = new ArrayList<>();
		for (int c = 0; c < 52; c++) {
			deck.add(c);
		}
		Collections.shuffle(deck, GameServer.random);
		return deck;
	}

	static List<Integer> take(List<Integer> deck, int n) {
		List<Integer> hand = new ArrayList<>(deck.subList(0, n));
		deck.subList(0, n).clear();
		Collections.sort(hand);
		return hand;
	}

	/** "Tiến lên": 13 cards each; the stand-in beats singles with its lowest higher single and passes on the rest. */
	static final class TienLen extends Table {
		List<Integer> mine = new ArrayList<>();
		List<Integer> theirs = new ArrayList<>();
		int[] onTable;
		int turn = -1;

		TienLen(Lobby lobby, int room, int no) {
			super(lobby, room, no, 4, 0, 1, false);
		}

		void start() throws IOException {
			playing = true;
			List<Integer> deck = shuffledDeck();
			mine = take(deck, 13);
			theirs = take(deck, 13);
			turn = theirs.get(0) < mine.get(0) ? standIn : me;
			onTable = null;
			Body b = t().b(TURN_SECONDS);
			for (int c : mine) {
				b.b(c);
			}
			send(20, b.i(turn));
			if (turn == standIn) {
				later(2000, this::lead);
			}
		}

		void play(int k, DataInputStream in) throws IOException {
			if (k == 49 && turn == me) {
				int n = in.readByte();
				int[] cards = new int[n];
				Body b = t().i(me).b(n);
				for (int i = 0; i < n; i++) {
					cards[i] = in.readByte();
					mine.remove(Integer.valueOf(cards[i]));
					b.b(cards[i]);
				}
				onTable = cards;
				turn = mine.isEmpty() ? -1 : standIn;
				send(21, b.i(turn));
				if (mine.isEmpty()) {
					later(1500, () -> finish(me));
				} else {
					later(2000, this::answer);
				}
			} else if (k == 50 && turn == me) {
				onTable = null;
				turn = standIn;
				send(49, t().i(me).i(standIn).z(true));
				later(2000, this::lead);
			}
		}

		void answer() throws IOException {
			if (onTable != null && onTable.length == 1) {
				for (int c : theirs) {
					if (c > onTable[0]) {
						put(c);
						return;
					}
				}
			}
			onTable = null;
			turn = me;
			send(49, t().i(standIn).i(me).z(true));
		}

		void lead() throws IOException {
			put(theirs.get(0));
		}

		void put(int c) throws IOException {
			theirs.remove(Integer.valueOf(c));
			onTable = new int[] {c};
			turn = theirs.isEmpty() ? -1 : me;
			send(21, t().i(standIn).b(1).b(c).i(turn));
			if (theirs.isEmpty()) {
				later(1500, () -> finish(standIn));
			}
		}

		void finish(int winner) throws IOException {
			int loser = other(winner);
			over(winner);
			turn = -1;
			send(51, t().i(winner).b(0).i(bet).i(0));
			send(51, t().i(loser).b(1).i(-bet).i(0));
			later(5000, () -> send(8, snapshot()));
		}
	}

	/** "Phỏm": 9 cards each, the first player a tenth; four discards each, a lay-down before the fourth. */
	static final class Phom extends Table {
		List<Integer> deck;
		final List<List<Integer>> hands = new ArrayList<>();
		final List<List<Integer>> discards = new ArrayList<>();
		final List<List<Integer>> eaten = new ArrayList<>();
		final List<List<Integer>> laid = new ArrayList<>();
		final boolean[] down = new boolean[2];
		final int[] turns = new int[2];
		int turn = -1;
		boolean drawn;

		Phom(Lobby lobby, int room, int no) {
			super(lobby, room, no, 4, 0, 1, false);
		}

		int side(int id) {
			return id == me ? 0 : 1;
		}

		void start() throws IOException {
			playing = true;
			deck = shuffledDeck();
			hands.clear();
			discards.clear();
			eaten.clear();
			laid.clear();
			for (int i = 0; i < 2; i++) {
				hands.add(take(deck, 9));
				discards.add(new ArrayList<>());
				eaten.add(new ArrayList<>());
				laid.add(new ArrayList<>());
				down[i] = false;
				turns[i] = 0;
			}
			turn = me;
			Body b = t().b(TURN_SECONDS);
			for (int c : hands.get(0)) {
				b.b(c);
			}
			send(20, b.i(me).i(standIn));
			draw(0);
			drawn = true;
		}

		void draw(int side) throws IOException {
			int c = deck.remove(0);
			hands.get(side).add(c);
			if (side == 0) {
				send(63, t().b(c));
			}
		}

		void play(int k, DataInputStream in) throws IOException {
			List<Integer> hand = hands.get(0);
			if (k == 67) {
				int card = in.readInt();
				int n = in.readByte();
				List<Integer> group = new ArrayList<>();
				for (int i = 0; i < n; i++) {
					int c = in.readInt();
					if (c != -1) {
						group.add(c);
					}
				}
				send(66, t().b(isMeld(group) && group.contains(card) && hand.containsAll(group) ? 0 : 1));
				return;
			}
			if (turn != me) {
				return;
			}
			switch (k) {
				case 68:
					if (!drawn) {
						draw(0);
						drawn = true;
					}
					return;
				case 62: {
					in.readByte();
					int n = in.readByte();
					List<Integer> cards = new ArrayList<>();
					for (int i = 0; i < n; i++) {
						int c = in.readInt();
						if (c != -1) {
							cards.add(c);
						}
					}
					List<Integer> theirs = discards.get(1);
					boolean ok = !drawn && !theirs.isEmpty() && hand.containsAll(cards);
					if (ok) {
						List<Integer> meld = new ArrayList<>(cards);
						meld.add(theirs.get(theirs.size() - 1));
						ok = isMeld(meld);
					}
					if (!ok) {
						send(64, t().i(standIn).z(false).b(theirs.size()));
						return;
					}
					int c = theirs.remove(theirs.size() - 1);
					hand.add(c);
					eaten.get(0).add(c);
					drawn = true;
					send(64, t().i(standIn).z(true).b(cards.size()).b(theirs.size()));
					return;
				}
				case 63:
					if (!down[0]) {
						layDown(0);
					}
					return;
				case 65: {
					int c = in.readByte();
					if (drawn && hand.contains(c)) {
						drawn = false;
						discard(0, c);
					}
					return;
				}
				default:
			}
		}

		void layDown(int side) throws IOException {
			List<Integer> hand = hands.get(side);
			List<List<Integer>> melds = bestMelds(hand, eaten.get(side));
			down[side] = true;
			Body b = t().i(ids[side == 0 ? mySeat : standSeat]).z(true).z(false).i(0).i(0).i(0).i(0);
			boolean first = true;
			for (List<Integer> meld : melds) {
				if (!first) {
					b.b(-1);
				}
				first = false;
				for (int c : meld) {
					b.b(c);
					hand.remove(Integer.valueOf(c));
					laid.get(side).add(c);
				}
			}
			send(65, b);
		}

		void discard(int side, int c) throws IOException {
			hands.get(side).remove(Integer.valueOf(c));
			List<Integer> pile = discards.get(side);
			pile.add(c);
			turns[side]++;
			int who = side == 0 ? me : standIn;
			turn = other(who);
			send(21, t().i(turn).i(who).b(c).b(pile.size() - 1));
			if (turns[0] >= 4 && turns[1] >= 4) {
				turn = -1;
				later(1500, this::finish);
			} else if (turn == standIn) {
				later(2000, this::standInTurn);
			}
		}

		void standInTurn() throws IOException {
			draw(1);
			List<Integer> hand = hands.get(1);
			if (turns[1] == 3 && !down[1]) {
				layDown(1);
			}
			List<Integer> kept = new ArrayList<>();
			for (List<Integer> meld : bestMelds(hand, eaten.get(1))) {
				kept.addAll(meld);
			}
			int worst = -1;
			for (int c : hand) {
				if (!kept.contains(c) && (worst == -1 || c / 4 > worst / 4)) {
					worst = c;
				}
			}
			if (worst == -1) {
				worst = hand.get(hand.size() - 1);
			}
			final int card = worst;
			later(1500, () -> discard(1, card));
		}

		void finish() throws IOException {
			int[] score = new int[2];
			for (int side = 0; side < 2; side++) {
				for (int c : hands.get(side)) {
					score[side] += c / 4 + 1;
				}
			}
			int winner = score[0] <= score[1] ? me : standIn;
			for (int side = 0; side < 2; side++) {
				if (laid.get(side).isEmpty()) {
					score[side] = -2;
				}
			}
			if (score[0] == -2 && score[1] >= 0) {
				winner = standIn;
			} else if (score[1] == -2 && score[0] >= 0) {
				winner = me;
			}
			over(winner);
			Body b = t();
			for (int i = 0; i < 4; i++) {
				b.i(ids[i]);
			}
			for (int i = 0; i < 4; i++) {
				b.i(i == mySeat ? score[0] : i == standSeat ? score[1] : -1);
			}
			for (int i = 0; i < 4; i++) {
				if (i > 0) {
					b.b(-1);
				}
				List<Integer> left = i == mySeat ? hands.get(0) : i == standSeat ? hands.get(1) : new ArrayList<>();
				for (int j = 0; j < left.size() && j < 11; j++) {
					b.b(left.get(j));
				}
			}
			send(51, b);
			send(52, new Body().b(room).b(no).i(winner).i(bet).u("+" + bet));
			send(52, new Body().b(room).b(no).i(other(winner)).i(-bet).u("-" + bet));
			later(5000, () -> send(8, snapshot()));
		}
	}

	static boolean isMeld(List<Integer> cards) {
		if (cards.size() < 3) {
			return false;
		}
		List<Integer> sorted = new ArrayList<>(cards);
		Collections.sort(sorted);
		boolean set = true;
		boolean run = true;
		for (int i = 1; i < sorted.size(); i++) {
			int a = sorted.get(i - 1);
			int b = sorted.get(i);
			set &= a / 4 == b / 4 && a != b;
			run &= b / 4 - a / 4 == 1 && a % 4 == b % 4;
		}
		return set || run;
	}

	/** The melds that leave the fewest points in hand, holding every eaten card, at most 12 bytes laid, one card kept. */
	static List<List<Integer>> bestMelds(List<Integer> hand, List<Integer> eaten) {
		List<List<Integer>> all = new ArrayList<>();
		List<Integer> sorted = new ArrayList<>(hand);
		Collections.sort(sorted);
		for (int mask = 0; mask < 1 << sorted.size(); mask++) {
			int n = Integer.bitCount(mask);
			if (n < 3 || n > 5) {
				continue;
			}
			List<Integer> meld = new ArrayList<>();
			for (int i = 0; i < sorted.size(); i++) {
				if ((mask & 1 << i) != 0) {
					meld.add(sorted.get(i));
				}
			}
			if (isMeld(meld)) {
				all.add(meld);
			}
		}
		List<List<Integer>> best = new ArrayList<>();
		pick(all, 0, new ArrayList<>(), new HashSet<>(), hand.size(), eaten, best, new int[] {-1, 0});
		return best;
	}

	static void pick(List<List<Integer>> all, int from, List<List<Integer>> chosen, Set<Integer> used, int handSize,
			List<Integer> eaten, List<List<Integer>> best, int[] bestScore) {
		int points = 0;
		int bytes = -1;
		for (List<Integer> meld : chosen) {
			bytes += meld.size() + 1;
			for (int c : meld) {
				points += c / 4 + 1;
			}
		}
		int score = (used.containsAll(eaten) ? 1000 : 0) + points;
		if (score > bestScore[0]) {
			bestScore[0] = score;
			best.clear();
			best.addAll(chosen);
		}
		for (int i = from; i < all.size(); i++) {
			List<Integer> meld = all.get(i);
			if (bytes + meld.size() + 1 > 12 || used.size() + meld.size() >= handSize || !Collections.disjoint(used, meld)) {
				continue;
			}
			chosen.add(meld);
			used.addAll(meld);
			pick(all, i + 1, chosen, used, handSize, eaten, best, bestScore);
			used.removeAll(meld);
			chosen.remove(chosen.size() - 1);
		}
	}

	/** Match-three: one shared 8x8 board kept here; gems removed hurt the other side. */
	static final class Gems extends Table {
		static final int COLOURS = 6;
		static final int HP = 20;
		int[] board = new int[64];
		final int[] hp = new int[2];
		int turn = -1;
		int combo;

		Gems(Lobby lobby, int room, int no) {
			super(lobby, room, no, 2, 0, 1, false);
		}

		void start() throws IOException {
			playing = true;
			board = freshBoard();
			hp[0] = hp[1] = HP;
			turn = me;
			Body b = t().b(TURN_SECONDS).i(turn);
			for (int c : board) {
				b.b(c);
			}
			for (int i = 0; i < 2; i++) {
				b.i(ids[i]).s(0).s(HP).s(0).s(10);
			}
			send(20, b);
		}

		static int[] freshBoard() {
			while (true) {
				int[] b = new int[64];
				for (int i = 0; i < 64; i++) {
					do {
						b[i] = GameServer.random.nextInt(COLOURS);
					} while (i % 8 >= 2 && b[i - 1] == b[i] && b[i - 2] == b[i] || i >= 16 && b[i - 8] == b[i] && b[i - 16] == b[i]);
				}
				if (findSwap(b) != null) {
					return b;
				}
			}
		}

		static boolean[] runs(int[] b) {
			boolean[] hit = new boolean[64];
			for (int i = 0; i < 64; i++) {
				if (i % 8 <= 5 && b[i] == b[i + 1] && b[i] == b[i + 2]) {
					hit[i] = hit[i + 1] = hit[i + 2] = true;
				}
				if (i < 48 && b[i] == b[i + 8] && b[i] == b[i + 16]) {
					hit[i] = hit[i + 8] = hit[i + 16] = true;
				}
			}
			return hit;
		}

		static boolean any(boolean[] hit) {
			for (boolean h : hit) {
				if (h) {
					return true;
				}
			}
			return false;
		}

		static int[] findSwap(int[] b) {
			List<int[]> found = new ArrayList<>();
			for (int i = 0; i < 64; i++) {
				for (int j : new int[] {i % 8 < 7 ? i + 1 : -1, i < 56 ? i + 8 : -1}) {
					if (j < 0) {
						continue;
					}
					int[] c = b.clone();
					c[i] = b[j];
					c[j] = b[i];
					if (any(runs(c))) {
						found.add(new int[] {i, j});
					}
				}
			}
			return found.isEmpty() ? null : found.get(GameServer.random.nextInt(found.size()));
		}

		void swap(int a, int c) {
			int x = board[a];
			board[a] = board[c];
			board[c] = x;
		}

		/** Removes the runs, drops the gems, fills the tops; sends 64 and returns the gems removed. */
		int clear(int by) throws IOException {
			boolean[] hit = runs(board);
			List<Integer> removed = new ArrayList<>();
			List<Integer> filled = new ArrayList<>();
			for (int i = 0; i < 64; i++) {
				if (hit[i]) {
					removed.add(i);
				}
			}
			for (int x = 0; x < 8; x++) {
				List<Integer> kept = new ArrayList<>();
				for (int y = 7; y >= 0; y--) {
					if (!hit[y * 8 + x]) {
						kept.add(board[y * 8 + x]);
					}
				}
				for (int y = 7, k = 0; y >= 0; y--, k++) {
					if (k < kept.size()) {
						board[y * 8 + x] = kept.get(k);
					} else {
						board[y * 8 + x] = GameServer.random.nextInt(COLOURS);
						filled.add(y * 8 + x);
					}
				}
			}
			int victim = by == me ? 1 : 0;
			hp[victim] = Math.max(0, hp[victim] - removed.size());
			combo = removed.isEmpty() ? combo : combo + 1;
			Body b = t().b(removed.size());
			for (int i = 0; i < removed.size(); i++) {
				b.b(removed.get(i)).b(filled.get(i)).b(board[filled.get(i)]);
			}
			b.b(combo).b(0);
			for (int i = 0; i < 2; i++) {
				b.i(ids[i]).b(0).s(0).s(hp[i]).s(0).z(false);
			}
			send(64, b);
			if (hp[victim] == 0) {
				turn = -1;
				later(2500, () -> finish(by));
			}
			return removed.size();
		}

		void play(int k, DataInputStream in) throws IOException {
			if (turn != me) {
				return;
			}
			switch (k) {
				case 24: {
					int a = in.readByte();
					int c = in.readByte();
					swap(a, c);
					combo = 0;
					send(21, t().i(me).b(a).b(c));
					return;
				}
				case 71:
					clear(me);
					return;
				case 49:
					turn = standIn;
					send(49, t().i(standIn));
					later(2000, this::standInMove);
					return;
				case 51:
					reshuffle();
					return;
				default:
			}
		}

		void reshuffle() throws IOException {
			board = freshBoard();
			Body b = t().i(turn);
			for (int c : board) {
				b.b(c);
			}
			send(24, b);
		}

		void standInMove() throws IOException {
			int[] move = findSwap(board);
			if (move == null) {
				reshuffle();
				later(3000, this::standInMove);
				return;
			}
			swap(move[0], move[1]);
			combo = 0;
			send(21, t().i(standIn).b(move[0]).b(move[1]));
			later(1500, this::standInCascade);
		}

		void standInCascade() throws IOException {
			if (!any(runs(board))) {
				turn = me;
				send(49, t().i(me));
				return;
			}
			clear(standIn);
			if (turn == standIn) {
				later(2000, this::standInCascade);
			}
		}

		void finish(int winner) throws IOException {
			over(winner);
			send(51, t().i(winner).i(bet).i(other(winner)).i(-bet));
		}
	}

	/** The dice table: the stand-in deals; the player bets chips on the six faces, three dice pay one to one per die. */
	static final class Dice extends Table {
		final int[][] bets = new int[5][6];
		int phase;

		Dice(Lobby lobby, int room, int no) {
			super(lobby, room, no, 5, 1, 0, true);
		}

		void start() throws IOException {
			playing = true;
			phase = 1;
			for (int[] row : bets) {
				Arrays.fill(row, 0);
			}
			send(20, t().b(BET_SECONDS));
			later((BET_SECONDS + 3) * 1000, this::roll);
		}

		void play(int k, DataInputStream in) throws IOException {
			if (k != 60 || phase != 1) {
				return;
			}
			int n = in.readByte();
			Body b = t().b(mySeat);
			for (int i = 0; i < 6; i++) {
				bets[mySeat][i] = i < n ? Math.max(0, in.readByte()) : 0;
				b.b(bets[mySeat][i]);
			}
			send(21, b);
			later(1000, this::roll);
		}

		void roll() throws IOException {
			if (phase != 1) {
				return;
			}
			phase = 2;
			int[] dice = new int[3];
			Body b = t();
			for (int i = 0; i < 3; i++) {
				dice[i] = GameServer.random.nextInt(6);
				b.b(dice[i]);
			}
			send(37, b);
			later(3000, () -> {
				Body all = t().b(10);
				for (int[] row : bets) {
					for (int c : row) {
						all.b(c);
					}
				}
				send(62, all);
			});
			later(6000, () -> settle(dice));
		}

		void settle(int[] dice) throws IOException {
			int[] money = new int[5];
			for (int seat = 0; seat < 5; seat++) {
				if (seat == standSeat || ids[seat] == -1) {
					continue;
				}
				for (int face = 0; face < 6; face++) {
					int hits = 0;
					for (int d : dice) {
						hits += d == face ? 1 : 0;
					}
					int chips = bets[seat][face] * bet;
					money[seat] += hits > 0 ? chips * hits : -chips;
				}
				money[standSeat] -= money[seat];
			}
			pay(me, money[mySeat]);
			pay(standIn, money[standSeat]);
			phase = 0;
			playing = false;
			ready[mySeat] = false;
			Body b = t();
			for (int m : money) {
				b.i(m);
			}
			send(51, b);
		}
	}
}
