import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The soft commands MAP and MESSAGE. */
public class ScreensTest {
	@BeforeClass
	public static void start() throws Exception {
		Game.newGame(5);
	}

	private static int pixel(int x, int y) throws Exception {
		int[] rgb = new int[1];
		((Image) Game.get("offImage")).getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	@Test
	public void mapShowsTheWholeFloorUntilAKey() throws Exception {
		Image screen = (Image) Game.get("offImage");
		int w = screen.getWidth(), h = screen.getHeight();
		int cell = Math.min(w / 50, h / 38);
		int x = (w - cell * 50) / 2 + Game.i("pcCol") * cell;
		int y = (h - cell * 38) / 2 + Game.i("pcRow") * cell;
		int energy = Game.i("pcEnergy");
		Game.command("MAP");
		assertTrue(Game.waitsIn("keyWait"));
		assertEquals(0xFFFF00, pixel(x, y));
		Game.keys("5");
		assertTrue(Game.waitsIn("run"));
		assertNotEquals(0xFFFF00, pixel(x, y));
		assertEquals(energy, Game.i("pcEnergy"));
	}

	@Test
	public void messageShowsTheLastMessageAgain() throws Exception {
		String[] lines = (String[]) Game.get("strMessage");
		lines[3] = "ほげ";
		lines[0] = "";
		Game.set("showMessage", 0);
		Game.command("MESSAGE");
		assertEquals("ほげ", lines[0]);
		assertEquals(1, Game.i("showMessage"));
		assertTrue(Game.waitsIn("run"));
	}
}
