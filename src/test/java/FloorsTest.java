/*
 * One seed-3 game is shared by all the tests, so each first sets the pack, and descents come from
 * standing on the stairs and pressing pound. The helpers check that the hero's room number matches
 * getRoomNum and is not 9, and look for the amulet's kind in the item list.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The stairs, the trap door, how floors are built, and where the amulet lies. */
public class FloorsTest {
	/**
	 * An object's kind sits in bits 16 to 23, which amuletOnTheFloor masks with 0xFF0000.
	 */
	private static final int AMULET = 0xA0000;

	@BeforeClass
	public static void start() throws Exception {
		Game.newGame(3);
	}

	private static boolean amuletOnTheFloor() throws Exception {
		int[] items = (int[]) Game.get("itemList");
		// Slot 0 is the count, which Game.item increments, so the scan starts at 1.
		for (int i = 1; i < items.length; i++)
			if ((items[i] & 0xFF0000) == AMULET)
				return true;
		return false;
	}

	private static void heroInsideARoom() throws Exception {
		int col = Game.i("pcCol"), row = Game.i("pcRow");
		assertEquals(Game.i("pcRoomNum"), Game.call("getRoomNum", col, row, false));
		assertNotEquals(9, Game.i("pcRoomNum"));
	}

	@Test
	public void theStairsSaveAndLeadToANewFloorBelow() throws Exception {
		Game.pack();
		int floor = Game.i("curFloor");
		// Cloning only the outer array would share row arrays with the live map, so each row is
		// copied as well.
		int[][] before = Game.dungeon().clone();
		for (int i = 0; i < before.length; i++)
			before[i] = before[i].clone();
		Game.onStairs();
		Game.keys("#");
		assertEquals(floor + 1, Game.i("curFloor"));
		assertFalse(java.util.Arrays.deepEquals(before, Game.dungeon()));
		heroInsideARoom();
		assertEquals(floor, ((int[]) Game.call("loadScoreData"))[42]);
		assertEquals(Game.i("pcMaxHP"), ((int[]) Game.call("loadSaveData"))[350]);
	}

	@Test
	public void everyRoomCanBeReachedFromTheHero() throws Exception {
		Game.pack();
		for (int floor = 0; floor < 40; floor++) {
			Game.onStairs();
			Game.keys("#");
			heroInsideARoom();
			int[][] d = Game.dungeon();
			// Flood fill over the 50 by 38 map from the hero, through all eight neighbours; a
			// square whose kind byte is 0x20000 or less stops it.
			boolean[][] seen = new boolean[38][50];
			java.util.ArrayDeque<int[]> todo = new java.util.ArrayDeque<int[]>();
			todo.add(new int[] {Game.i("pcCol"), Game.i("pcRow")});
			while (!todo.isEmpty()) {
				int[] p = todo.poll();
				if (p[0] < 0 || p[1] < 0 || p[0] >= 50 || p[1] >= 38 || seen[p[1]][p[0]]
						|| (d[p[1]][p[0]] & 0xFF0000) <= 0x20000)
					continue;
				seen[p[1]][p[0]] = true;
				for (int i = 0; i < 9; i++)
					todo.add(new int[] {p[0] + i % 3 - 1, p[1] + i / 3 - 1});
			}
			int[][] room = (int[][]) Game.get("room");
			for (int n = 0; n < 9; n++) {
				// Bit 0 of room[n][0] marks a room in use, and the square just inside its top-left
				// corner must have been reached.
				if ((room[n][0] & 1) == 0)
					continue;
				int[] b = Game.bounds(room[n][1]);
				assertTrue("room " + n + " of floor " + Game.i("curFloor"), seen[b[1] + 1][b[0] + 1]);
			}
		}
	}

	@Test
	public void noTrapLiesOnTheStairs() throws Exception {
		Game.pack();
		Game.set("curFloor", 30);
		for (int floor = 0; floor < 200; floor++) {
			Game.onStairs();
			Game.keys("#");
			int stairs = Game.dungeon()[Game.i("stairsRow")][Game.i("stairsCol")];
			// Bit 24 is kept in the mask, and the trap tests set it with each trap, so a trap on
			// the stairs breaks the match.
			assertEquals("floor " + Game.i("curFloor"), 0x60000, stairs & 0x01FF0000);
		}
	}

	@Test
	public void theAmuletLiesFromFloor26On() throws Exception {
		Game.pack();
		Game.set("curFloor", 24);
		Game.onStairs();
		Game.keys("#");
		assertFalse(amuletOnTheFloor());
		Game.onStairs();
		Game.keys("#");
		assertEquals(26, Game.i("curFloor"));
		assertTrue(amuletOnTheFloor());
	}

	@Test
	public void aTrapDoorDropsTheHeroEvenWithTheAmuletAndNoMonsterMoves() throws Exception {
		Game.set("curFloor", 29);
		Game.pack(AMULET);
		int[] room = Game.bareRoom();
		int col = room[0] + 1, row = room[1] + 1;
		Game.hero(col, row);
		// Marks the square east of the hero with bit 24 and a trap kind; key 6 then steps onto it.
		Game.dungeon()[row][col + 1] |= 0x01100000;
		Game.set("pcLevel", 0);
		int turn = Game.i("turnCount");
		Game.keys("6");
		assertEquals("急に床がくずれた！", Game.message());
		Game.acknowledge();
		Game.set("pcLevel", 1);
		assertEquals(30, Game.i("curFloor"));
		assertEquals(turn, Game.i("turnCount"));
		assertFalse(amuletOnTheFloor());
		heroInsideARoom();
	}
}
