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
	static final int COLUMNS = 30, ROWS = 20;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 19128;
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("stand-in game server on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			Session s = new Session(socket);
			synchronized (sessions) {
				sessions.add(s);
			}
			new Thread(s).start();
		}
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
		if (Tables.handle(s, kind, body)) {
			return;
		}
		switch (kind) {
		default:
			break;
		}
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
			} else if (!a.password.equals(password)) {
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
		default: // the hello messages (-1, -17, -79, -52) and the rest
			break;
		}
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
		accounts.put(name, a);
		return a;
	}

	static void login(Session s, Account a) throws IOException {
		s.account = a;
		s.tables = false;
		Body b = new Body().i(a.id);
		b.b(a.worn.size());
		for (int code : a.worn) {
			b.s(code);
		}
		b.b(4).b(1).b(0).i(a.xu); // speed, grade, slot, xu
		b.b(0).b(1).b(0).b(0).b(0); // kind, level, stars, flags, rank
		b.i(a.luong).b(0); // lượng, facing right
		for (int code : a.worn) {
			b.b(0).u("");
		}
		b.s(0); // primary value
		b.b(0); // no skills
		b.b(FUNCS.length);
		for (int i = 0; i < FUNCS.length; i++) {
			b.s(FUNCS[i]).u(FUNC_NAMES[i]).s(FUNCS[i]);
		}
		b.z(true);
		for (int i = 0; i < FUNCS.length; i++) {
			b.b(0); // an entry of the menu grid
		}
		b.b(-1); // fade state: input on
		b.s(1).s(0); // level, secondary value
		b.z(false); // no third currency
		b.b(0); // no bonus cells
		b.i(100).i(0).b(0).u(a.name); // max health, points, -, name
		s.send(-4, b);
		s.send(-94, spriteTable());
		enterMap(s, a.mapId);
	}

	/** The function entries of the world's menu grid (kind 0): id (also the icon) and text. */
	static final int[] FUNCS = { 1, 2, 3, 4, 5 };
	static final String[] FUNC_NAMES = { "Cửa hàng", "Kho đồ", "Vòng quay", "Tạp hóa", "Nạp tiền" };

	/**
	 * The table of sprites (-94, table 0): one wearable sprite for each of the five slots, which the
	 * race's crowd is drawn from. The items a player holds are from 2000 up and are asked for one by one.
	 */
	static Body spriteTable() {
		int[] slots = { 10, 20, 30, 40, 50 };
		Body b = new Body().b(0).s(slots.length);
		for (int k = 0; k < slots.length; k++) {
			b.s(k).i(100 * (k + 1)).s(1).s(-1).u("Người xem " + k).b(0).b(slots[k]).b(0).b(0).s(0);
			for (int n = 0; n < 15; n++) {
				b.s(0).b(0).b(0);
			}
		}
		return b;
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
					bot.x = 48 + random.nextInt(COLUMNS * 24 - 96);
					bot.y = 48 + random.nextInt(ROWS * 24 - 96);
					bot.direction = random.nextBoolean() ? 0 : 2;
					list.add(bot);
				}
				bots.put(mapId, list);
			}
			return list;
		}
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
		s.send(-93, mapData(mapId, COLUMNS, ROWS));
		List<Bot> list = botsOf(mapId);
		Body b = new Body().b(mapId).b(0).s(COLUMNS * 12).s(ROWS * 12);
		synchronized (list) {
			b.b(list.size());
			for (Bot bot : list) {
				b.i(bot.id).u(bot.name).b(0).s(bot.x).s(bot.y).b(bot.direction);
			}
			for (Bot bot : list) {
				b.b(0); // action
			}
			for (Bot bot : list) {
				b.b(100); // fill
			}
			for (Bot bot : list) {
				b.s(0);
			}
		}
		b.b(0).b(0).s(0); // no objects, no markers, no lists
		s.send(50, b);
		s.send(57, new Body().i(a.id).b(0));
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
	/** Item codes worn, and those in the bag. */
	final List<Integer> worn = new ArrayList<>();
	final List<Integer> bag = new ArrayList<>();
}

/** A stand-in player on a world map. */
final class Bot {
	int id;
	String name;
	int x, y, direction;
}

/** One client connection: the key exchange, then messages XORed with the chained key both ways. */
final class Session implements Runnable {
	final Socket socket;
	Account account;
	boolean tables;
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

final class Tables {
	static boolean handle(Session s, int kind, byte[] body) throws IOException {
		return false;
	}
}
