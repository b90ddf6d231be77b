/*
 * Plays a death in a game kept in file-backed record stores: a flytrap bites a hero left with 3 HP
 * until mode 6. Two presses of 5 at the game-over screen then end the MIDlet. A second start over
 * the same stores still holds the death in its score and offers the name entry again.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class DeathTest {
	@Test
	public void deathAtZeroHPIsScoredAndTheNextStartOffersTheName() throws Exception {
		Game.fileStores();
		Game.start("--rms", "file");
		Game.keys("5*");
		int[] room = Game.bareRoom();
		int col = room[0] + 1, row = room[1] + 1;
		Game.hero(col, row);
		// the flytrap takes 1 HP a bite from a hero of fewer than 8
		Game.monster(5, col + 1, row, 1000);
		Game.set("pcCurHP", 3);
		// Each 5 is a search, which passes a turn in which the flytrap can bite; the cap of 100
		// ends a run that never reaches mode 6.
		for (int i = 0; i < 100 && Game.i("mode") != 6; i++)
			Game.keys("5");
		assertEquals(0, Game.i("pcCurHP"));
		assertEquals(6, Game.i("mode"));
		Game.acknowledge();
		assertTrue(Game.waitsIn("gameover"));
		Game.keys("5");
		Game.keys("5");
		assertTrue(Game.destroyed());
		assertEquals(1, ((int[]) Game.get("death"))[5]);

		Game.start("--rms", "file");
		assertTrue(Game.waitsIn("inputName"));
		assertEquals(1, ((int[]) Game.get("score"))[0]);
		assertEquals(1, ((int[]) Game.get("death"))[5]);
		Game.keys("*");
		assertEquals("あ", Game.get("pcName"));
		assertEquals(1, Game.i("curFloor"));
	}
}
