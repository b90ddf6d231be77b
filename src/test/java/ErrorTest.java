/*
 * Puts the hero in column 0 and steps left to column -1, expecting the error screen to name
 * mapMovable with that column.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class ErrorTest {
	@Test
	public void anExceptionShowsTheRoutineThatFailed() throws Exception {
		Game.newGame(6);
		int row = Game.i("pcRow");
		Game.dungeon()[row][0] = 0x30000;
		Game.hero(0, row);
		Game.keys("4");
		assertTrue(Game.waitsIn("showErr"));
		assertTrue((String) Game.get("functionName"), ((String) Game.get("functionName")).startsWith("mapMovable(-1, "));
	}
}
