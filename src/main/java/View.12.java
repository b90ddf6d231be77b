import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class View extends Canvas 
    implements CommandListener, Runnable {

 private static String functionName;
 private static int showMessage;// message display mode
 private static int messageLine;// number of message display line
 private static String[] strMessage;// message string
 private static Image offImage;// off-screen image
 private static Graphics offGraphics;// off-screen graphics
 private static Image viewImage;// dungeon view image
 private static Graphics viewGraphics;// dungeon view graphics
 private static char[][] drawBuf;
 private static int[][] drawColor;
 private static char[] charItem;// item character array
 private static int fontWidth; // font width
 private static int fontHeight; // font height
 private static int viewCols;// dungeon view rectangle columns
 private static int viewRows;// dungeon view rectangle rows
 private static boolean detectMonsters;// flag of detect monsters
 private static int[][] dungeon;// dungeon data
 private static char[][] screenBuf;// data for map-view
 private static int[][] room;// room data
 private static int stairsCol;// position of stairs
 private static int stairsRow;
 private static int[][] monsterList;// monster data
 private static int[] itemList;// item's property
 private static int curFloor = 0;// current floor no.
 
 private static int pcCol; // position of PC
 private static int pcRow;
 private static int pcRoomNum;// pc is in this room
 private static int pcMaxHP; // PC's max hit-point
 private static int pcCurHP; // PC's current hit-point
 private static int pcLevel;// PC's current level
 private static int[] pcState;

 public synchronized void paint(Graphics g) {
  g.drawImage(offImage, 0, 0, Graphics.TOP | Graphics.LEFT);
 }

 public static void stateDraw() {
  // status string draw
  viewGraphics.setColor(0);
  viewGraphics.fillRect(0, 0, offImage.getWidth(), fontHeight);
  if ((pcCurHP * 100 / pcMaxHP) <= 25)
   viewGraphics.setColor(0xFF0000);// red status line
  else
   viewGraphics.setColor(0xFFFFFF);
  viewGraphics.drawString(curFloor + "F Lv:" + pcLevel + " HP:" + pcCurHP + "/"
      + pcMaxHP, 0, fontHeight, Graphics.BASELINE | Graphics.LEFT);
 }

 private static void viewDraw() {
  // draw default background
  functionName = "viwDraw()";
  viewGraphics.setColor(0);
  viewGraphics.fillRect(0, fontHeight + 1, offImage.getWidth(), fontHeight*viewRows);
  viewGraphics.setColor(0xffffff);
  int pcViewCol = viewCols / 2;
  int pcViewRow = viewRows / 2;
  int tx1 = pcCol - pcViewCol;
  int ty1 = pcRow - pcViewRow;
  char ch;
  int cv;
  for (int i = 0; i < viewRows; i++) {
   for (int j = 0; j < viewCols; j++) {
    int c;
    int bg = 0x808080;
    // set character and color of each cell
    if ((tx1 + j < 0) || (ty1 + i < 0) || (tx1 + j >= 50) || (ty1 + i >= 38)) {
     ch = '\u3000';
    }else {
     ch = screenBuf[ty1 + i][tx1 + j];
     if (ch == '\uff05')
      bg = 0xffff00;
     cv = dungeon[ty1 + i][tx1 + j];
     // While pcState[2] is positive, floor dots are blanked and item, trap and hallucination
     // overlays are skipped; stored screenBuf glyphs still show.
     if (pcState[2] > 0) {
      if (ch == '\u30fb')
       ch = '\u3000';
     } else {
      // Bits 8-15 of a dungeon cell hold an item index into itemList, and bit 29 must be set for
      // the item to be drawn.
      if (((cv & 0xff00) != 0) && ((cv & 0x20000000) != 0)) {
       c = itemList[((cv & 0xff00) >>> 8)];
       // get item character
       ch = charItem[((c & 0xff0000) >>> 16)];
       bg = 0xffff;
      }
      if (((ch == '\uff05') || ((cv & 0xffff) != 0)) && ((cv & 0x20000000) != 0)) {
       if (pcState[3] > 0) {
        ch = randChar();
        bg = 0xffafaf;
       }
      }
     }
     // The low byte of a cell is a monster index into monsterList; entry 3 holds its glyph.
     if ((cv & 0xff) != 0) {
      if (detectMonsters) {
       ch = (char) monsterList[(cv & 0xff)][3];
       bg = 0xff0000;
      }
     }
    }
    drawBuf[i][j] = ch;
    drawColor[i][j] = bg;
   }
  }
  if (pcState[2] <= 0) {
   // Monsters with flag 8 set are drawn only when pcState[7] is nonzero or ring power 8 is active.
   boolean f = ((pcState[7] != 0) || (getRingPower(8) != 0));
   int ax00, ax0, ay00, ay0;
   // Room number 9 means the PC is in no room, so only the 3x3 block around the PC is revealed.
   if (pcRoomNum != 9) {
    // room[n][1] packs left column in bits 24-31, top row in 16-23, right column in 8-15 and
    // bottom row in 0-7; e.g. 0x0A05140C gives columns 10..20, rows 5..12.
    ax00 = (room[pcRoomNum][1] >>> 24) - tx1;
    // Room bounds are shifted to view coordinates and clamped to the view so drawBuf is not
    // indexed outside it.
    if (ax00 < 0)
     ax00 = 0;
    ax0 = ((room[pcRoomNum][1] & 0xFF00) >>> 8) - tx1;
    if (ax0 >= viewCols)
     ax0 = viewCols - 1;
    ay00 = ((room[pcRoomNum][1] & 0xFF0000) >>> 16) - ty1;
    if (ay00 < 0)
     ay00 = 0;
    ay0 = (room[pcRoomNum][1] & 0xFF) - ty1;
    if (ay0 >= viewRows)
     ay0 = viewRows - 1;
    // draw monster in current room
    for (int i = ay00; i <= ay0; i++) {
     for (int j = ax00; j <= ax0; j++) {
      cv = dungeon[i + ty1][j + tx1] & 0xFF;
      if (cv != 0) {
       if (pcState[3] > 0) {
        drawBuf[i][j] = randChar();
        drawColor[i][j] = 0xffafaf;
       } else {
        if (f || (monsterList[cv][1] & 8) == 0) {
         drawBuf[i][j] = (char) monsterList[cv & 0xff][3];
         drawColor[i][j] = 0xff0000;
        }
       }
      }
      // Cells still at the default grey are inside the revealed area, so they are raised to white.
      if (drawColor[i][j] == 0x808080)
       drawColor[i][j] = 0xffffff;
     }
    }
   }
   // The 3x3 block around the PC needs no clamping because the PC is always at the view centre.
   ax00 = pcViewCol - 1;
   ax0 = pcViewCol + 1;
   ay00 = pcViewRow - 1;
   ay0 = pcViewRow + 1;
   // draw monster around PC
   for (int i = ay00; i <= ay0; i++) {
    for (int j = ax00; j <= ax0; j++) {
     cv = dungeon[i + ty1][j + tx1] & 0xFF;
     if (cv != 0) {
      if (pcState[3] > 0) {
       drawBuf[i][j] = randChar();
       drawColor[i][j] = 0xffafaf;
      } else {
       if (f || (monsterList[cv][1] & 8) == 0) {
        drawBuf[i][j] = (char) monsterList[cv & 0xff][3];
        drawColor[i][j] = 0xff0000;
       }
      }
     }
     if (drawColor[i][j] == 0x808080)
      drawColor[i][j] = 0xffffff;
    }
   }
  }
  // pc character
  drawBuf[pcViewRow][pcViewCol] = '\uff20';
  drawColor[pcViewRow][pcViewCol] = 0xffff00;
  // draw characters in runs of the same color
  for (int i = 0; i < viewRows; i++) {
   int tx11, tx22;
   int j = 0;
   while (j < viewCols) {
    tx11 = j;
    tx22 = drawColor[i][j];
    do {
     j++;
     if ((j >= viewCols) || (drawColor[i][j] != tx22))
      break;
    } while (true);
    viewGraphics.setColor(tx22);
    // Text rows start at row 2 because row 1 holds the status line drawn by stateDraw.
    viewGraphics.drawChars(drawBuf[i], tx11, j - tx11, fontWidth*tx11, fontHeight*(i+2), Graphics.BASELINE | Graphics.LEFT);
   }
  }
 }

 private static void roomLine(int tbl) {
  functionName = "roomLine()";
  int cl = 0;
  if (pcState[2] <= 0) {
   if ((tbl & 0xff) != 0)
    cl = 0xFF0000;
   else if ((tbl & 0xff00) != 0)
    cl = 0xFFFF;
  }
  // While pcState[3] is positive, a colored room line turns pink; a black line stays black.
  if ((pcState[3] > 0) && (cl != 0))
   cl = 0xffafaf;
  viewGraphics.setColor(cl);
  viewGraphics.drawLine(0, fontHeight, offImage.getWidth(), fontHeight);
 }

 private static void viewRedraw() {  
  // draw dungeon view
  offGraphics.drawImage(viewImage, 0, 0, Graphics.TOP | Graphics.LEFT);
  if (showMessage != 0) {
   // draw message screen
   offGraphics.setColor(0);
   // The message box covers the bottom messageLine rows of the view, and strMessage must hold at
   // least messageLine entries.
   offGraphics.fillRect(0, (viewRows + 1 - messageLine) * fontHeight, offImage
     .getWidth(), fontHeight * messageLine);
   offGraphics.setColor(0xffffff);
   int cnt = 0;
   for (int i = viewRows - messageLine; i < viewRows; i++) {
    offGraphics.drawString(strMessage[cnt++], 0,
      fontHeight * (i + 2), Graphics.BASELINE | Graphics.LEFT);
   }
   // Mode 3 marks a message that waits for a key, shown by the arrow in the last cell.
   if (showMessage == 3) {
    // draw cursor
    offGraphics.drawString("\u25bc", fontWidth * (viewCols-1),
      fontHeight * (viewRows+1), Graphics.BASELINE | Graphics.LEFT);
   }
  }
 }

 private static void mapDraw() {
  functionName = "mapDraw()";
  offGraphics.setColor(0);
  offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
  int cnt = 0;
  // Map cells are square, using the smaller of width/50 and height/38, and the 50x38 map is
  // centred; e.g. a 240x266 screen gives mw=4 and offsets 20 and 57.
  int mw = offImage.getWidth() / 50;
  int mh = offImage.getHeight() / 38;
  if (mw > mh)
   mw = mh;
  int mx = (offImage.getWidth() - mw * 50) / 2;
  int my = (offImage.getHeight() - mw * 38) / 2;// offset
  int i, j, cv;
  char c;
  offGraphics.setColor(0xc0c0c0);
  for (i = 0; i < 38; i++) {
   for (j = 0; j < 50; j++) {
    c = screenBuf[i][j];
    if ((c == '\u30fb') || (c == '\uff03') || (c == '\u25a1'))
     offGraphics.fillRect(mx + j * mw, my + i * mw, mw, mw);
   }
  }
  if (pcState[3] > 0)
   offGraphics.setColor(0xffafaf);
  else
   offGraphics.setColor(0x00FFFF);// set color of item
  for (i = 0; i < 38; i++) {
   for (j = 0; j < 50; j++) {
    cv = dungeon[i][j];
    if (((cv & 0xff00) != 0) && ((cv & 0x20000000) != 0)) // check object
     offGraphics.fillRect(mx + j * mw - 1, my + i * mw - 1, mw+2, mw+2);
   }
  }
  if ((dungeon[stairsRow][stairsCol] & 0x20000000) != 0) {
   if (pcState[3] > 0)
    offGraphics.setColor(0xffafaf);
   else
    offGraphics.setColor(0x0000ff);
   offGraphics.fillRect(mx + stairsCol * mw - 1, my + stairsRow * mw - 1,
     mw+2, mw+2);
  }
  if (pcState[3] > 0)
   offGraphics.setColor(0xffafaf);
  else
   offGraphics.setColor(0xFF0000);// set color of monster
  if (detectMonsters) {
   for (i = 0; i < 38; i++) {
    for (j = 0; j < 50; j++) {
     if ((dungeon[i][j] & 0xFF) != 0)
      offGraphics.fillRect(mx + j * mw - 1, my + i * mw - 1, mw+2, mw+2);// draw monster position
    }
   }
  } else if (pcState[2] <= 0) {
   boolean f = ((pcState[7] != 0) || (getRingPower(8) != 0));
   int tbl = 0;
   int ax0,ay0,ax00,ay00;
   if (pcRoomNum != 9) {// in room
    ax00 = room[pcRoomNum][1] >>> 24;
    ax0 = (room[pcRoomNum][1] & 0xFF00) >>> 8;
    ay00 = (room[pcRoomNum][1] & 0xFF0000) >>> 16;
    ay0 = room[pcRoomNum][1] & 0xFF;
    // draw monster in room
    for (i = ay00; i < ay0; i++) {
     for (j = ax00; j < ax0; j++) {
      cv = dungeon[i][j];
      // OR-ing every cell gives roomLine a flag of whether any monster or item is in the room.
      tbl |= cv;// make room flag
      c = (char) (cv & 0xFF);
      if (c != 0) {
       if (f || (monsterList[c][1] & 8) == 0)
     offGraphics.fillRect(mx + j * mw - 1, my + i * mw - 1, mw+2, mw+2);// draw monster position
      }
     }
    }
    roomLine(tbl);// draw room line
   }
   ax00 = pcCol - 1;
   ax0 = pcCol + 1;
   ay00 = pcRow - 1;
   ay0 = pcRow + 1;
   for (i = ay00; i <= ay0; i++) {
    for (j = ax00; j <= ax0; j++) {
     // These neighbours are read without bounds checks, so the PC must never stand on the map's
     // outer edge.
     cv = dungeon[i][j] & 0xff;
     if (cv != 0) {
      if (f || (monsterList[cv][1] & 8) == 0)// skill-invisibleがない
    offGraphics.fillRect(mx + j * mw - 1, my + i * mw - 1, mw+2, mw+2);// draw monster position
     }
    }
   }
  }
  offGraphics.setColor(0xFFFF00);
  offGraphics.fillRect(mx + pcCol * mw - 1, my + pcRow * mw - 1, mw+2, mw+2);// draw pc position
 }

}
