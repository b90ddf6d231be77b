/*
 * Shares one seed-5 game; MAP is checked through pixels of offImage, and MESSAGE through the
 * message lines and the showMessage flag.
 */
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
		// Each of the 50 by 38 squares gets the largest whole cell that fits, and the map is
		// centred. For example, 240 by 268 gives min(4, 7) = 4, a left margin of 20 and a top
		// margin of 58.
		int cell = Math.min(w / 50, h / 38);
		int left = (w - cell * 50) / 2, top = (h - cell * 38) / 2;
		int x = left + Game.i("pcCol") * cell;
		int y = top + Game.i("pcRow") * cell;
		int energy = Game.i("pcEnergy");
		Game.command("MAP");
		assertTrue(Game.waitsIn("keyWait"));
		assertEquals(0xFFFF00, pixel(x, y));
		Game.keys("5");
		assertTrue(Game.waitsIn("run"));
		assertNotEquals(0xFFFF00, pixel(x, y));
		// Viewing the map costs no energy.
		assertEquals(energy, Game.i("pcEnergy"));

		int[] room = Game.bareRoom();
		Game.hero(room[0] + 1, room[1] + 1);
		Game.monster(4, room[2], room[3] - 1, 10);
		Game.command("MAP");
		assertTrue(Game.waitsIn("keyWait"));
		// The monster's square is drawn red at its cell's top-left pixel.
		assertEquals(0xFF0000, pixel(left + room[2] * cell, top + (room[3] - 1) * cell));
		Game.keys("5");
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
