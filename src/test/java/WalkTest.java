/*
 * Shares one seed-1 game; each test clears a bare room and places the hero in it. Steps, runs,
 * fights with the quail (catalog type 4), searching and trap finding are checked through position,
 * energy, messages and map bits.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

public class WalkTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.newGame(1);
	}

	@Test
	public void aDigitStepsOneSquareAndATurnPasses() throws Exception {
		int[] room = Game.bareRoom();
		Game.hero(room[0] + 1, room[1] + 1);
		int energy = Game.i("pcEnergy");
		Game.keys("9");
		// 9 steps down-right: one column and one row further.
		assertEquals(room[0] + 2, Game.i("pcCol"));
		assertEquals(room[1] + 2, Game.i("pcRow"));
		assertTrue(Game.i("pcEnergy") < energy);
	}

	@Test
	public void aWallStopsTheStepAndABlindHeroFeelsIt() throws Exception {
		int[] room = Game.bareRoom();
		Game.hero(room[0] + 1, room[1] + 1);
		int energy = Game.i("pcEnergy");
		Game.keys("1");
		assertEquals(room[0] + 1, Game.i("pcCol"));
		assertEquals(energy, Game.i("pcEnergy"));

		((int[]) Game.get("pcState"))[2] = 50;
		Game.dungeon()[room[1]][room[0]] &= ~0x20000000;
		Game.keys("1");
		((int[]) Game.get("pcState"))[2] = 0;
		assertEquals("そちらには壁があるようだ。", Game.message());
		assertNotEquals(0, Game.dungeon()[room[1]][room[0]] & 0x20000000);
		assertEquals(room[0] + 1, Game.i("pcCol"));
		assertEquals(room[1] + 1, Game.i("pcRow"));
	}

	/** Puts a sturdy hero beside a quail and searches until the quail hits; returns the hero's square. */
	private static int[] hitByAQuail(boolean blind) throws Exception {
		int[] room = Game.bareRoom();
		int col = room[0] + 1, row = room[1] + 1;
		Game.hero(col, row);
		Game.set("pcMaxHP", 999);
		Game.set("pcCurHP", 999);
		Game.monster(4, col + 1, row, 1000);
		((int[]) Game.get("pcState"))[2] = blind ? 500 : 0;
		// Each 5 passes a turn until the awake quail beside the hero hits, which takes at most 100
		// turns.
		for (int i = 0; i < 100 && Game.i("pcCurHP") == 999; i++)
			Game.keys("5");
		((int[]) Game.get("pcState"))[2] = 0;
		assertTrue("the monster never hit", Game.i("pcCurHP") < 999);
		return new int[] {col, row};
	}

	@Test
	public void monstersHitBackAndAKillGainsALevel() throws Exception {
		int[] hero = hitByAQuail(false);
		int col = hero[0], row = hero[1];
		assertEquals("大うずらの攻撃。", Game.message());

		((int[][]) Game.get("monsterList"))[1][2] = 1;
		// The quail is left with 1 HP, and 7 experience lets the kill lift the hero to level 2.
		Game.set("pcExp", 7);
		int[][] monsters = (int[][]) Game.get("monsterList");
		// Attacks east until the quail's slot shows type 26, which clearMonsters also writes into
		// empty slots.
		for (int i = 0; i < 100 && monsters[1][0] != 26; i++)
			Game.keys("6");
		assertEquals(26, monsters[1][0]);
		assertEquals(0, Game.dungeon()[row][col + 1] & 0xFF);
		assertEquals(2, Game.i("pcLevel"));
		assertTrue(Game.i("pcMaxHP") > 999);
	}

	@Test
	public void aBlindHeroIsHitBySomeone() throws Exception {
		hitByAQuail(true);
		assertEquals("何者かの攻撃。", Game.message());
	}

	@Test
	public void anArrowRunsAcrossTheRoom() throws Exception {
		int[] room = Game.bareRoom();
		int row = room[1] + 2;
		Game.hero(room[0] + 1, row);
		Game.arrow(Canvas.RIGHT);
		// The right arrow runs east to the last inside column, room[2] - 1.
		assertEquals(room[2] - 1, Game.i("pcCol"));
		assertEquals(row, Game.i("pcRow"));
	}

	@Test
	public void searchFindsAHiddenTrapAndPassesTurns() throws Exception {
		int[] room = Game.bareRoom();
		int col = room[0] + 1, row = room[1] + 1;
		Game.hero(col, row);
		// Lays a hidden trap down-right; finding it sets bit 0x10000000.
		Game.dungeon()[row + 1][col + 1] |= 0x01300000;
		int energy = Game.i("pcEnergy");
		for (int i = 0; i < 80 && (Game.dungeon()[row + 1][col + 1] & 0x10000000) == 0; i++)
			Game.keys("5");
		assertNotEquals(0, Game.dungeon()[row + 1][col + 1] & 0x10000000);
		assertEquals("テレポートの罠を発見した。", Game.message());
		assertTrue(Game.i("pcEnergy") < energy);
		assertEquals(col, Game.i("pcCol"));
	}

	@Test
	public void aTrapFindingRingShowsTheTrapsOfARoomAsItLightsUp() throws Exception {
		int[] room = Game.bareRoom();
		int col = room[0] + 1, row = room[1] + 1;
		Game.hero(col, row);
		((int[][]) Game.get("room"))[Game.i("pcRoomNum")][0] &= ~0x10000;
		Game.dungeon()[row + 2][col + 3] |= 0x01300000;
		((int[]) Game.get("pcRing"))[0] = 0x5060A04;
		Game.keys("6");
		((int[]) Game.get("pcRing"))[0] = 0;
		assertEquals('☆', ((char[][]) Game.get("screenBuf"))[row + 2][col + 3]);
	}
}
