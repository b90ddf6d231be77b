/*
 * Plays a file-backed game down to floor two after wearing mail, reading a scroll and putting a
 * ring on the left hand. A second start over the same stores must restore the floor, the name, the
 * pack, the gold, the worn items and both the learned and unknown item names.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ResumeTest {
	@Test
	public void aGameLeftOnTheStairsGoesOnWithTheSameHero() throws Exception {
		Game.fileStores();
		Game.start("--rms", "file");
		Game.keys("5*");
		Game.bareRoom();
		Game.pack(0x30303, 0x70700, 0x60204);
		Game.keys("012");
		// Reading the scroll leaves two items, so the ring moves to pack slot 1 before 027 puts it
		// on.
		Game.keys("0235");
		Game.acknowledge();
		Game.keys("027");
		int armour = (Integer) Game.call("getPlayerAC");
		int[] pack = ((int[]) Game.get("pcPack")).clone();
		String unknownPotion = ((String[]) Game.get("strPotion"))[0];
		assertEquals("魔物よけの巻物", ((String[]) Game.get("strScroll"))[7]);
		Game.set("pcGold", 77);
		Game.onStairs();
		Game.keys("#");

		Game.start("--rms", "file");
		assertEquals(2, Game.i("curFloor"));
		assertEquals("あ", Game.get("pcName"));
		assertEquals(2, Game.i("pcPackCount"));
		assertArrayEquals(pack, (int[]) Game.get("pcPack"));
		assertEquals(77, Game.i("pcGold"));
		assertEquals(pack[0], Game.i("pcArmor"));
		assertEquals(armour, Game.call("getPlayerAC"));
		assertEquals(pack[1], ((int[]) Game.get("pcRing"))[1]);
		assertEquals("魔物よけの巻物", ((String[]) Game.get("strScroll"))[7]);
		assertEquals(unknownPotion, ((String[]) Game.get("strPotion"))[0]);
	}
}
