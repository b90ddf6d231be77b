import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

/**
 * Starts Wander in MicroEmulator's headless host, as the phone does, and drives it with keys
 * while reading and setting View's static state by reflection.
 */
final class Game {
	static View view;
	static Thread thread;

	/**
	 * Starts the MIDlet and waits for its game thread to wait for a key. A game thread of an
	 * earlier start is ended first, as closing the phone would.
	 */
	@SuppressWarnings("deprecation")
	static void start(String... options) throws Exception {
		// The old thread is remembered so the search below skips it even if it has not died within
		// the 5 s join.
		Thread old = thread;
		if (old != null) {
			old.stop();
			old.join(5000);
		}
		// Host arguments: the caller's options, then the system class loader, so Wander and View
		// are the same classes reflected on here rather than copies with their own statics; the
		// MIDlet class goes last.
		String[] args = new String[options.length + 2];
		System.arraycopy(options, 0, args, 0, options.length);
		args[options.length] = "--usesystemclassloader";
		args[options.length + 1] = "Wander";
		org.microemu.app.Headless.main(args);
		Field f = Wander.class.getDeclaredField("view");
		f.setAccessible(true);
		view = (View) f.get(null);
		// Polls every 10 ms for up to 10 s for a new thread with View.run on its stack.
		long end = System.currentTimeMillis() + 10000;
		for (thread = null; thread == null; Thread.sleep(10)) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no game thread");
			for (Thread t : Thread.getAllStackTraces().keySet())
				if (t != old && inView(t, "run"))
					thread = t;
		}
		// start returns only once the game waits for its first key.
		idle();
	}

	/** A new game: the name entry taken as it is, then floor 1 built from the seed. */
	static void newGame(long seed) throws Exception {
		start();
		set("random", new java.util.Random(seed));
		press(Canvas.KEY_STAR);
	}

	/** Acknowledges every message that waits for a key (more). */
	static void acknowledge() throws Exception {
		// Each press waits for the game to finish, so the loop sees the next message, if any.
		while (waitsIn("more"))
			press(Canvas.KEY_NUM5);
	}

	private static boolean inView(Thread t, String method) {
		for (StackTraceElement e : t.getStackTrace())
			if (e.getClassName().equals("View") && e.getMethodName().equals(method))
				return true;
		return false;
	}

	/** True while the game thread waits inside the named routine. */
	static boolean waitsIn(String method) throws Exception {
		idle();
		return inView(thread, method);
	}

	/** Waits until the game thread has taken the last key and polls for the next one. */
	static void idle() throws Exception {
		long end = System.currentTimeMillis() + 20000;
		// Idle needs all three: the key consumed (command 0), the thread in a timed wait, and that
		// wait inside View.Sleep. Fails after 20 s with the game thread's stack.
		while (i("command") != 0 || thread.getState() != Thread.State.TIMED_WAITING
				|| !inView(thread, "Sleep")) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("game thread busy: " + java.util.Arrays.toString(thread.getStackTrace()));
			Thread.sleep(5);
		}
	}

	/**
	 * Waiting before and after means a key is never sent mid-turn and callers read state only once
	 * this key is fully handled.
	 */
	static void press(int keyCode) throws Exception {
		idle();
		view.keyPressed(keyCode);
		idle();
	}

	static void keys(String keys) throws Exception {
		// Digits pass their char value, which equals the Canvas KEY_NUM0–KEY_NUM9 codes (48–57);
		// '*' and '#' map to KEY_STAR and KEY_POUND.
		for (char c : keys.toCharArray())
			press(c == '*' ? Canvas.KEY_STAR : c == '#' ? Canvas.KEY_POUND : c);
	}

	/** One of the d-pad's arrows, UP, LEFT, RIGHT or DOWN. */
	static void arrow(int action) throws Exception {
		press(view.getKeyCode(action));
	}

	static void command(String label) throws Exception {
		idle();
		view.commandAction(new javax.microedition.lcdui.Command(label, javax.microedition.lcdui.Command.SCREEN, 1), view);
		idle();
	}

	/** Keeps RecordStores in files under a new home folder, so a second start finds them. */
	static void fileStores() throws Exception {
		// A new temp folder per call, so each test starts with no stored records while a second
		// start in the same test finds the first one's.
		System.setProperty("user.home", java.nio.file.Files.createTempDirectory("wander").toString());
	}

	/** Sets the pack, with nothing worn. */
	static void pack(int... objects) throws Exception {
		// The whole pack is zeroed first, so items left by an earlier test are gone; more objects
		// than the pack holds makes arraycopy throw.
		int[] pack = (int[]) get("pcPack");
		java.util.Arrays.fill(pack, 0);
		System.arraycopy(objects, 0, pack, 0, objects.length);
		set("pcPackCount", objects.length);
		for (String worn : new String[] {"pcArmor", "pcWeapon", "pcSubweapon"})
			set(worn, 0);
		java.util.Arrays.fill((int[]) get("pcRing"), 0);
	}

	/** Takes every monster off the floor. */
	static void clearMonsters() throws Exception {
		for (int[] row : dungeon())
			for (int x = 0; x < row.length; x++)
				row[x] &= ~0xFF;
		// Every slot becomes type 26, the value a slot holds once its monster is gone, and the
		// count in list[0][0] returns to 0.
		int[][] list = (int[][]) get("monsterList");
		for (int[] m : list)
			m[0] = 26;
		list[0][0] = 0;
	}

	/** Puts an awake monster of the catalog type in slot 1. */
	static void monster(int type, int col, int row, int hp) throws Exception {
		int[] catalog = ((int[][]) get("monsterCatalog"))[type];
		int[][] list = (int[][]) get("monsterList");
		// Always overwrites slot 1 but raises the count in list[0][0], so clear the monsters first
		// or the count will be off.
		list[1] = new int[] {type, catalog[0] & ~0x10, hp, catalog[9], 0, row, col, 0, 0, row, col, row, col, 5, 0};
		list[0][0]++;
		dungeon()[row][col] |= 1;
	}

	/** Lays an object on the floor. */
	static void item(int col, int row, int obj) throws Exception {
		int[] items = (int[]) get("itemList");
		// Takes the first free slot from 1 up; slot 0 is the count. The slot goes into bits 8–15
		// of the square, e.g. slot 3 sets 0x300.
		int slot = 1;
		while (items[slot] != 0)
			slot++;
		items[slot] = obj;
		items[0]++;
		dungeon()[row][col] |= slot << 8;
	}

	/** A room without the stairs, its inside cleared to seen floor: {left, top, right, bottom}. */
	static int[] bareRoom() throws Exception {
		clearMonsters();
		int[][] room = (int[][]) get("room");
		for (int n = 0; n < 9; n++) {
			int[] b = bounds(room[n][1]);
			int col = i("stairsCol"), row = i("stairsRow");
			// Skips rooms whose bit 0 is clear and the room holding the stairs; throws if none is
			// left.
			if ((room[n][0] & 1) == 0 || (col >= b[0] && col <= b[2] && row >= b[1] && row <= b[3]))
				continue;
			// Only the inside is cleared, columns left+1..right-1 and rows top+1..bottom-1, so the
			// walls stay.
			for (int y = b[1] + 1; y < b[3]; y++)
				for (int x = b[0] + 1; x < b[2]; x++)
					dungeon()[y][x] = 0x20030000;
			return b;
		}
		throw new AssertionError("no room without the stairs");
	}

	static int[] bounds(int packed) {
		// e.g. 0x02030A0C gives {2, 3, 10, 12}; >>> keeps a left bound of 128 or more from turning
		// negative.
		return new int[] {packed >>> 24, (packed >> 16) & 0xFF, (packed >> 8) & 0xFF, packed & 0xFF};
	}

	/**
	 * The room number is recomputed for the new square so it never disagrees with the position.
	 */
	static void hero(int col, int row) throws Exception {
		set("pcCol", col);
		set("pcRow", row);
		set("pcRoomNum", call("getRoomNum", col, row, true));
	}

	static void onStairs() throws Exception {
		hero(i("stairsCol"), i("stairsRow"));
	}

	/** True once the MIDlet has told the host that it quit. */
	static boolean destroyed() throws Exception {
		// Read by reflection because MIDlet keeps the flag private.
		Field f = javax.microedition.midlet.MIDlet.class.getDeclaredField("destroyed");
		f.setAccessible(true);
		return f.getBoolean(view.midlet);
	}

	static String name(int obj) throws Exception {
		return (String) call("getObjectName", obj, false);
	}

	static Field field(String name) throws Exception {
		Field f = View.class.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	static Object get(String name) throws Exception {
		return field(name).get(null);
	}

	static int i(String name) throws Exception {
		return field(name).getInt(null);
	}

	static void set(String name, Object value) throws Exception {
		field(name).set(null, value);
	}

	static int[][] dungeon() throws Exception {
		return (int[][]) get("dungeon");
	}

	static String message() throws Exception {
		// Index 3 holds the newest message; the MESSAGE command copies it to index 0.
		return ((String[]) get("strMessage"))[3];
	}

	/** Calls one of View's static routines; only while the game thread is idle. */
	static Object call(String name, Object... args) throws Exception {
		// Matches by name and argument count only, taking the first match, so overloads with the
		// same count cannot be told apart.
		for (Method m : View.class.getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(view, args);
			}
		throw new NoSuchMethodException(name);
	}
}
