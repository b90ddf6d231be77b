/*
 * Drives the pack menu on one shared seed-2 game. Before each test the hero stands just inside the
 * top-left corner of a bare room with 3000 energy, and the test sets the pack it needs. Key
 * strings open the pack with 0, pick an item by digit, then give an action key and sometimes a
 * direction. The result is read from the pack, the worn slots, the item list and the message line.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Picking up, the pack's menu with every item action, and firing. */
public class ItemsTest {
	/**
	 * The low byte is a count or charges: a thrown dart leaves DARTS - 1 in the pack and lands as
	 * 0x50001, and a zap turns 0x90103 into 0x90102.
	 */
	private static final int FOOD = 0x20100, MAIL = 0x30303, DARTS = 0x50005;
	private int[] room;
	private int col, row;

	@BeforeClass
	public static void start() throws Exception {
		Game.newGame(2);
	}

	@Before
	public void inABareRoom() throws Exception {
		room = Game.bareRoom();
		col = room[0] + 1;
		row = room[1] + 1;
		Game.hero(col, row);
		// With a known energy, a test can show whether an action took a turn.
		Game.set("pcEnergy", 3000);
	}

	private int[] pack() throws Exception {
		return (int[]) Game.get("pcPack");
	}

	@Test
	public void poundPicksUpWhatLiesUnderfoot() throws Exception {
		Game.pack();
		Game.item(col, row, FOOD);
		Game.keys("#");
		assertEquals(1, Game.i("pcPackCount"));
		assertEquals(FOOD, pack()[0]);
		// Bits 8 to 15 of a square hold its item-list slot, as Game.item writes it with slot << 8;
		// zero means nothing lies there.
		assertEquals(0, Game.dungeon()[row][col] & 0xFF00);
	}

	@Test
	public void eat() throws Exception {
		Game.pack(FOOD);
		Game.keys("011");
		assertEquals(0, Game.i("pcPackCount"));
		assertTrue(Game.i("pcEnergy") > 3000);
	}

	@Test
	public void wearThenTakeOff() throws Exception {
		Game.pack(MAIL);
		Game.keys("012");
		assertEquals(pack()[0], Game.i("pcArmor"));
		assertEquals(5, Game.call("getPlayerAC"));
		Game.keys("012");
		assertEquals(0, Game.i("pcArmor"));
		assertEquals(0, pack()[0] & 0x4000000);
	}

	@Test
	public void readingAnUnknownScrollNamesItsKind() throws Exception {
		// With two of the same scroll, one is left after reading, to show that its kind now has a
		// name.
		Game.pack(0x70B00, 0x70B00);
		Game.keys("0135");
		assertEquals("地図の巻物だった！", Game.message());
		Game.acknowledge();
		assertEquals(1, Game.i("pcPackCount"));
		assertEquals("地図の巻物", Game.name(pack()[0]));
		// bareRoom writes 0x20000000 into seen floor; the corner wall gaining it shows that the
		// scroll revealed the map.
		assertNotEquals(0, Game.dungeon()[room[1]][room[0]] & 0x20000000);
	}

	@Test
	public void drinkingAnUnknownPotionNamesItsKind() throws Exception {
		Game.pack(0x80400, 0x80400);
		Game.keys("0145");
		assertEquals("これは毒の水薬だ！", Game.message());
		Game.acknowledge();
		assertEquals("毒の水薬", Game.name(pack()[0]));
	}

	@Test
	public void seeInvisibleWearsOffWithoutABlankLine() throws Exception {
		Game.pack(0x80D00);
		Game.keys("014");
		Game.acknowledge();
		Game.set("pcPreEnergy", 3000);
		int[] state = (int[]) Game.get("pcState");
		state[7] = 1;
		// Searches for at most four turns, until the counter set to 1 reaches 0.
		for (int i = 0; i < 4 && state[7] > 0; i++)
			Game.keys("5");
		Game.acknowledge();
		assertEquals(0, state[7]);
		assertNotEquals("", Game.message());
	}

	@Test
	public void identifyNamesAWandWithItsCharges() throws Exception {
		Game.pack(0x70400, 0x90603);
		Game.keys("013");
		Game.acknowledge();
		assertTrue(Game.waitsIn("selectItem"));
		Game.keys("1");
		assertEquals("これは眠りの杖[3]だ。", Game.message());
	}

	@Test
	public void zapTakesADirectionAndSpendsACharge() throws Exception {
		Game.monster(4, col + 3, row, 50);
		Game.pack(0x90103);
		Game.keys("016");
		assertTrue(Game.waitsIn("inputDir"));
		Game.keys("6");
		assertEquals(0x90102, pack()[0]);
		// Game.monster puts the flags in word 1; the value 2 being set shows the bolt reached the
		// quail three squares east.
		assertNotEquals(0, ((int[][]) Game.get("monsterList"))[1][1] & 2);
	}

	@Test
	public void theZeroKeyGivesNoDirectionAndNoTurn() throws Exception {
		Game.pack(0x90103);
		// The final 0 at the direction prompt cancels, so the charge and the energy stay as they
		// were.
		Game.keys("0160");
		assertEquals(0x90103, pack()[0]);
		assertEquals(3000, Game.i("pcEnergy"));
	}

	@Test
	public void ringsGoOnTheRightAndLeftHand() throws Exception {
		Game.pack(0x60204, 0x60804);
		Game.keys("019");
		Game.keys("027");
		int[] rings = (int[]) Game.get("pcRing");
		assertEquals(pack()[0], rings[0]);
		assertEquals(pack()[1], rings[1]);
		assertEquals(0x5000000, rings[0] & 0xD000000);
		assertEquals(0xD000000, rings[1] & 0xD000000);
		assertEquals(1, Game.call("getRingPower", 8));
	}

	@Test
	public void throwTakesADirectionAndOneDartFlies() throws Exception {
		Game.pack(DARTS);
		// The dart flies east and stops in the room's last inside column, room[2] - 1.
		Game.keys("01*6");
		assertEquals(DARTS - 1, pack()[0]);
		int landed = Game.dungeon()[row][room[2] - 1] & 0xFF00;
		assertEquals(0x50001, ((int[]) Game.get("itemList"))[landed >> 8]);
	}

	@Test
	public void aThrownPotionThatHitsKeepsItsEffectOnTheMonster() throws Exception {
		Game.pack(0x80100);
		Game.set("pcLevel", 30);
		Game.monster(4, col + 2, row, 1000);
		int[] target = ((int[][]) Game.get("monsterList"))[1];
		target[1] |= 2;
		Game.keys("01*6");
		// The flags start as the catalog value without 0x10 and with 2 added; after the hit they
		// must equal the catalog value exactly.
		assertEquals(((int[][]) Game.get("monsterCatalog"))[4][0], target[1]);
	}

	@Test
	public void starFiresTheReadiedDartsAtAMonster() throws Exception {
		Game.pack(DARTS);
		Game.keys("012");
		assertEquals(pack()[0], Game.i("pcSubweapon"));
		Game.monster(4, col + 2, row, 1000);
		Game.keys("*6");
		assertEquals(4, pack()[0] & 0xFF);
		assertEquals(pack()[0], Game.i("pcSubweapon"));
		int hp = ((int[][]) Game.get("monsterList"))[1][2];
		int missed = Game.dungeon()[row][col + 2] & 0xFF00;
		// The exclusive or requires exactly one outcome: the quail lost HP, or the dart missed and
		// lies on its square.
		assertTrue(hp < 1000 ^ missed != 0);
	}

	@Test
	public void nameTheKindOnTheKanaGrid() throws Exception {
		Game.pack(0x80500);
		Game.keys("01#");
		assertTrue(Game.waitsIn("inputName"));
		Game.keys("5*");
		assertEquals("水薬\"あ\"", Game.name(pack()[0]));
	}

	@Test
	public void dropLaysTheItemUnderfoot() throws Exception {
		Game.pack(FOOD);
		Game.keys("010");
		assertEquals(0, Game.i("pcPackCount"));
		int slot = (Game.dungeon()[row][col] & 0xFF00) >> 8;
		assertEquals(FOOD, ((int[]) Game.get("itemList"))[slot]);
	}

	@Test
	public void aNonItemKeyCancelsThePackWithoutATurn() throws Exception {
		Game.pack(FOOD);
		Game.keys("0");
		assertTrue(Game.waitsIn("selectItem"));
		Game.arrow(Canvas.UP);
		assertTrue(Game.waitsIn("run"));
		assertEquals(1, Game.i("pcPackCount"));
		assertEquals(3000, Game.i("pcEnergy"));
	}

	@Test
	public void poundTurnsToThePacksSecondPage() throws Exception {
		int[] items = new int[12];
		java.util.Arrays.fill(items, MAIL);
		items[11] = FOOD;
		Game.pack(items);
		// On the second page, 2 picks FOOD, the twelfth item, and 1 eats it, leaving the eleven
		// mails.
		Game.keys("0#21");
		assertEquals(11, Game.i("pcPackCount"));
		for (int i = 0; i < 11; i++)
			assertEquals(MAIL, pack()[i]);
	}

	@Test
	public void starSortsThePackByKindAndGroupsLikeItems() throws Exception {
		Game.pack(0x80200, FOOD, 0x80100, 0x80200);
		Game.keys("0*");
		Game.arrow(Canvas.UP);
		assertArrayEquals(new int[] {FOOD, 0x80200, 0x80200, 0x80100}, java.util.Arrays.copyOf(pack(), 4));
	}
}
