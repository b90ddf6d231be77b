/*
 * Climbs floor one's stairs holding the amulet. The test expects mode 6 and the game-over screen,
 * ones in the score and in the saved score data, and the MIDlet ended after two presses of 5.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class WinTest {
	@Test
	public void theAmuletCarriedUpOutOfFloorOneWins() throws Exception {
		Game.newGame(4);
		Game.pack(0xA0000);
		Game.onStairs();
		Game.keys("#");
		assertEquals(6, Game.i("mode"));
		assertTrue(Game.waitsIn("gameover"));
		int[] score = (int[]) Game.get("score");
		assertEquals(1, score[0]);
		assertEquals(1, score[1]);
		assertEquals(1, score[2]);
		assertEquals(1, ((int[]) Game.call("loadScoreData"))[1]);
		Game.keys("5");
		assertTrue(Game.waitsIn("gameover"));
		Game.keys("5");
		assertTrue(Game.destroyed());
	}
}
