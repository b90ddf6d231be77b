/*
 * Enters the name あ with 5 then *, and checks the new hero's stats, its room against getRoomNum,
 * and that play then waits in run.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {
	@Test
	public void nameEntryThenFloorOneWithTheHeroInARoom() throws Exception {
		Game.start();
		assertTrue(Game.waitsIn("inputName"));
		Game.keys("5*");
		assertEquals("あ", Game.get("pcName"));
		assertEquals(1, Game.i("curFloor"));
		assertEquals(1, Game.i("pcLevel"));
		assertEquals(12, Game.i("pcCurHP"));
		assertEquals(16, Game.i("pcCurSTR"));
		assertEquals(6000, Game.i("pcEnergy"));
		assertEquals(0, Game.i("pcPackCount"));
		int col = Game.i("pcCol"), row = Game.i("pcRow");
		assertEquals(Game.i("pcRoomNum"), Game.call("getRoomNum", col, row, false));
		assertNotEquals(9, Game.i("pcRoomNum"));
		assertTrue(Game.waitsIn("run"));
	}
}
