import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View extends Canvas implements CommandListener, Runnable {
	private static String functionName;

	private static int showMessage;
	private static int messageLine;
	private static String strRing[];
	private static String strWand[];
	private static String strPotion[];
	private static String strScroll[];
	private static String strStateEnd[];

	private static int dungeon[][];
	private static char screenBuf[][];
	private static int room[][];
	private static int tempCol;
	private static int tempRow;

	private static int monsterList[][];
	// [0][0]:モンスターの数
	private static int itemList[];
	// [0]:Number of items
	// [N]:arrangement of item state
	private static int curFloor = 0;

	private static boolean trapDoor;

	//pc
	private static int pcCol;
	private static int pcRow;
	private static int pcPack[];
	private static int pcPackCount;
	private static int pcRing[];
	private static int pcState[];

	private static boolean moveStop;

	/**
	 * Object word layout: bits 16-23 kind, bits 8-15 subtype, low byte a count, charge or enchant
	 * offset; bit 28 adds the star prefix, and bit 29 with either of bits 24-25 adds the cursed
	 * prefix.
	 */
	private static String getObjectName(int obj, boolean isLong) {
		String ret = "";
		functionName = "getObjectName(0x" + Integer.toHexString(obj) + ")";
		if ((obj & 0x20000000) != 0 && (obj & 0x03000000) != 0)
			ret += "呪";
		if ((obj & 0x10000000) != 0)
			ret += "☆";
		int op = obj & 0x00ff0000;
		int bug = obj & 0xff00;
		int flg = bug >> 8;
		if (op == 0x00010000) { //金
			ret += Integer.toString(obj & 0xffff);
			ret += "ゴールド";
		} else if (op == 0x00020000) { //食料はenchantなし
			if (bug == 0x0100)
				ret += "食糧";
			else if (bug == 0x0200)
				ret += "こけもも";
			else
				ret += "bug food";
		} else if (op == 0x00030000) { //防具
			if (flg == 0x00)
				ret += "かわのよろい";
			else if (flg == 0x01)
				ret += "かたびら";
			else if (flg == 0x02)
				ret += "うろこのよろい";
			else if (flg == 0x03)
				ret += "鎖かたびら";
			else if (flg == 0x04)
				ret += "帯金のよろい";
			else if (flg == 0x05)
				ret += "延金のよろい";
			else if (flg == 0x06)
				ret += "鋼鉄のよろい";
			else
				ret += "bug armor";
			if ((obj & 0x03000000) != 0)
				ret += getEnchantString(obj);
		} else if (op == 0x00040000 || op == 0x00050000) {
			//武器はエンチャントの表記要る、矢は個数を表記
			if (flg == 0x00)
				ret += "投げ矢";
			else if (flg == 0x01)
				ret += "投げナイフ";
			else if (flg == 0x02)
				ret += "しゅりけん";
			else if (flg == 0x03)
				ret += "ほこ";
			else if (flg == 0x04)
				ret += "長い剣";
			else if (flg == 0x05)
				ret += "大きな剣";
			else
				ret += "bug weapon";
			if (op == 0x00040000 && (obj & 0x03000000) != 0)
				ret += getEnchantString(obj);
			// Kind 5 is ammunition, whose low byte is the count, e.g. 0x00050112 shows "(18)".
			if (isLong && op == 0x00050000)
				ret += "(" + (obj & 0xff) + ")";
		} else if (op == 0x00070000) {
			if (flg < 12)
				ret += strScroll[flg];
			else
				ret += "scroll of bug";
		} else if (op == 0x00080000) {
			if (flg < 14)
				ret += strPotion[flg];
			else
				ret += "potion of bug";
		} else if (op == 0x00090000) {
			if (flg < 10)
				ret += strWand[flg];
			else
				ret += "wand of bug";
			if (isLong) {
				// For wands with bit 25 set the low 7 bits are the charge shown; otherwise bit 7
				// marks the wand empty.
				if ((obj & 0x02000000) != 0)
					ret += "["
							+ Integer.toString((obj & 0x7f)) + "]";
				else if ((obj & 0x00000080) != 0)
					ret += "(空)";
			}
		} else if (op == 0x00060000) {
			if (flg < 11)
				ret += strRing[flg];
			else
				ret += "ring of bug";
		} else if (op == 0x000a0000) {
			if ((obj & 0x02000000) != 0)
				ret += "イェンダーの魔よけ";
			else
				ret += "魔よけ";
		} else
			ret += "bug item";
		return ret;
	}

	private void putObject(int obj) {
		functionName = "putObject("
				+ obj + ")";
		randRoomPlace(0x0100ff00);
		dropObject(tempCol, tempRow, obj);
	}

	private void putGold() {
		functionName = "putGold()";
		for (int i = 0; i < 9; i++) {
			int rm = room[i][0];
			if ((rm & 0x00000003) != 0)
			{
				// Bit 1 of the room word gives gold every time and a larger amount, bit 0 gives it
				// 46% of the time; on floor 0 both ranges are empty.
				if (((rm & 0x00000002) != 0 || randPercent(46))) {
					int gld;
					if ((rm & 0x00000002) != 0)
						gld = randRandom(21 * curFloor) + (3 * curFloor);
					else
						gld = randRandom(14 * curFloor) + (2 * curFloor);
					int obj = gld | 0x00010000;
					randPlace(0x0100ff00, i);
					dropObject(tempCol, tempRow, obj);
				}
			}
		}
	}

	private void dropObject(int x, int y, int obj) {
		functionName = "dropObject(" + x + ", " + y + ", 0x" + Integer.toHexString(obj) + ")";
		// itemList[0] counts the used slots 1..126; when it reaches the limit the object is lost
		// with a message instead of being stored.
		if (itemList[0] >= 127) {
			message(getObjectName(obj, true) + "はどこかに消えた。");
			return;
		}
		// Low byte of a dungeon cell holds a monster index, bits 8-15 an itemList slot, and bits
		// 16-23 the terrain kind; only one item fits per cell.
		if ((dungeon[y][x] & 0x0000ff00) != 0) {
			int i = -1;
			int j = -1;
			// Scans the 3x3 block row by row from the top-left for a free cell of terrain 3 or 4;
			// the centre is tested again but it is already known to be occupied.
			while (true) {
				int r = dungeon[y + j][x + i];
				if ((r & 0x0000ff00) == 0 && ((r & 0x00ff0000) == 0x00030000 || (r & 0x00ff0000) == 0x00040000))
					break;
				if (++i > 1) {
					j++;
					i = -1;
					if (j > 1) {
						message(getObjectName(obj, true) + "はどこかに消えた。");
						return;
					}
				}
			}
			x += i;
			y += j;
		}
		int cs;
		for (cs = 1; cs < 127; cs++)
			if (itemList[cs] == 0)
				break; //空きを探す
			else
				continue;
		// Bits 26-27 are cleared before storing, so those flags never reach itemList.
		obj &= 0xf3ffffff;
		itemList[0]++;
		itemList[cs] = obj;
		dungeon[y][x] |= cs << 8;
		if (obj == 0x00070701) { //この巻物が落ちたら
			int lptr = dungeon[y][x] & 0x000000ff;
			if (lptr != 0) { //モンスターがそのマスにいたら
				// Standing on the cell where this scroll lands removes the monster: its entry gets
				// state 0x1a, the monster count drops, and the cell's monster pointer is cleared.
				monsterList[lptr][0] = 0x1a;
				monsterList[0][0]--;
				dungeon[y][x] &= ~0x000000ff; //モンスターのポインタを消去
			}
			viewDraw();
			message("巻物は燃え上がり床に文字を残した。");
		}
	}

	private static int randObject() {
		int ret = 0;
		functionName = "randObject()";
		int obj = randObjectType();
		if (obj == 0x00070000)
			ret = randScroll();
		else if (obj == 0x00080000)
			ret = randPotion();
		else if (obj == 0x00040000)
			ret = randWepon();
		else if (obj == 0x00030000)
			ret = randArmor();
		else if (obj == 0x00090000)
			ret = randWand();
		else if (obj == 0x00020000)
			ret = randFood();
		else
			ret = randRing();
		if (hasObjectType(0x000a0000)) { //魔よけをもっているなら
			if (randPercent(25))
				ret = randFood();
		}
		return ret;
	}

	private static int randObjectType() {
		int ret = 0;
		functionName = "randObjectType()";
		// Each bound is inclusive, and the trailing comments give the approximate weight of each
		// band out of 910.
		int prob = randRandom(910);
		if (prob <= 300) //30
			ret = 0x00070000;
		else if (prob <= 600) //30
			ret = 0x00080000;
		else if (prob <= 640) //4
			ret = 0x00090000;
		else if (prob <= 740) //10
			ret = 0x00040000;
		else if (prob <= 830) //9
			ret = 0x00030000;
		else if (prob <= 880) //5
			ret = 0x00020000;
		else //3
			ret = 0x00060000;
		return ret;
	}

	private static int randScroll() {
		int ret = 0;
		functionName = "randScroll()";
		int prob = randRandom(850);
		if (prob <= 50) //5
			ret = 0x00;
		else if (prob <= 110) //6
			ret = 0x01;
		else if (prob <= 160) //5
			ret = 0x02;
		else if (prob <= 210) //5
			ret = 0x03;
		else if (prob <= 360) //15
			ret = 0x04;
		else if (prob <= 440) //8
			ret = 0x05;
		else if (prob <= 510) //7
			ret = 0x06;
		else if (prob <= 560) //5
			ret = 0x07;
		else if (prob <= 650) //9
			ret = 0x08;
		else if (prob <= 740) //9
			ret = 0x09;
		else if (prob <= 800) //6
			ret = 0x0a;
		else //5
			ret = 0x0b;
		ret = (0x00070000) | (ret << 8);
		return ret;
	}

	private static int randPotion() {
		int ret = 0;
		functionName = "randPotion()";
		int prob = randRandom(1180);
		if (prob <= 100) //10
			ret = 0x00;
		else if (prob <= 200) //10
			ret = 0x01;
		else if (prob <= 300) //10
			ret = 0x02;
		else if (prob <= 400) //10
			ret = 0x03;
		else if (prob <= 500) //10
			ret = 0x04;
		else if (prob <= 550) //5
			ret = 0x05;
		else if (prob <= 650) //10
			ret = 0x06;
		else if (prob <= 750) //10
			ret = 0x07;
		else if (prob <= 850) //10
			ret = 0x08;
		else if (prob <= 950) //10
			ret = 0x09;
		else if (prob <= 1050) //10
			ret = 0x0a;
		else if (prob <= 1100) //5
			ret = 0x0b;
		else if (prob <= 1140) //4
			ret = 0x0c;
		else //4
			ret = 0x0d;
		ret = (0x00080000) | (ret << 8);
		return ret;
	}

	private static int randWepon() {
		int ret = 0;
		functionName = "randWepon()";
		int prob = randRandom(6);
		// Subtypes 0-2 are thrown ammunition with a count of 5..22 in the low byte; 3-5 are
		// enchanted weapons.
		if (prob <= 2)
			ret = 0x00050000 | (prob << 8) | (randRandom(18) + 5); //弾薬
		else
			ret = randEnchant(0x00040000 | (prob << 8));
		return ret;
	}

	private static int randArmor() {
		int ret = 0;
		functionName = "randArmor()";
		ret = randEnchant(0x00030000 | (randRandom(7) << 8));
		return ret;
	}

	private static int randWand() {
		int ret = 0;
		functionName = "randWand()";
		int type = randRandom(10);
		// Wand types 7 and 8 get larger charge ranges; all others get 3..6.
		if (type == 7)
			ret = randRandom(7) + 6;
		else if (type == 8)
			ret = randRandom(5) + 5;
		else
			ret = randRandom(4) + 3;
		ret = 0x00090000 | (type << 8) | ret;
		return ret;
	}

	private static int randFood() {
		int ret = 0;
		functionName = "randFood()";
		if (randPercent(80))
			ret = 0x0100;
		else
			ret = 0x0200;
		ret = 0x00020000 | ret;
		return ret;
	}

	private static int randRing() {
		int ret = 0;
		functionName = "randRing()";
		int type = randRandom(11);
		// Ring low byte is 3 plus the enchant, so 0x04 means +1; getRingPower subtracts 3 back
		// out.
		ret = 0x00060000 | (type << 8) | 0x04;
		// Ring types 0 and 1 are always cursed at -1; types 4 and 6 get a random enchant; the rest
		// are cursed a third of the time.
		if (type == 0x00 || type == 0x01) {
			ret = ret | 0x20000000;
			ret -= 2;
		} else if (type == 0x04 || type == 0x06) {
			ret = randEnchant(ret & (~0xff)) | 0x01;
			ret--;
		} else if (randPercent(33)) {
			ret |= 0x20000000;
			ret -= 2;
		}
		return ret;
	}

	private static int getRingPower(int type) //指輪の指示値を取る
	{
		int ret = 0;
		functionName = "getRingPower("
				+ type
				+ ")";
		// Both ring slots are summed, so two rings of one type stack their enchants.
		for (int i = 0; i < 2; i++) {
			if (pcRing[i] != 0) {
				int f = (pcRing[i] & 0x0000ff00) >> 8;
				if (f == type) {
					int r = pcRing[i] & 0x000000ff;
					ret += (r - 3);
				}
			}
		}
		return ret;
	}

	private static int randEnchant(int obj) {
		functionName = "randEnchant(" + obj + ")";
		// The low byte is stored offset by 3, so 3 means +0; a roll of 16 or less gives a cursed
		// -1 and 17..32 adds 0 to +3.
		obj += 3; //+/-0
		int r = randRandom(96);
		if (r <= 32) {
			if (r <= 16) //1/6
				obj = (obj | 0x20000000) - 1;
			else {
				if (randBool())
					obj++;
				if (randBool())
					obj++;
				if (randBool())
					obj++;
			}
		}
		return obj;
	}

	private static boolean hasObjectType(int f) {
		boolean ret = false;
		functionName = "hasObjectType("
				+ f + ")";
		for (int i = 0; i < pcPackCount; i++) {
			if ((pcPack[i] & 0x00ff0000) == f) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	private boolean pcMove(int dir) {
		functionName = "pcMove(" + dir + ")";
		if (pcState[4] > 0) { //混乱している場合
			dir = randMovableDir(pcCol, pcRow);
			moveStop = true; //移動やめる
		}
		// dir is a numeric-keypad layout 1..9 with 5 as centre: (dir-1)%3-1 gives the column step
		// and (dir-1)/3-1 the row step, so dir 2 steps up one row and dir 6 steps right one
		// column.
		int dx = pcCol + (dir - 1) % 3 - 1;
		int dy = pcRow + (dir - 1) / 3 - 1; //目標座標
		boolean firstStep = false;
		// A step counts as open only if both orthogonal neighbours and the target are movable, so
		// a diagonal step never cuts a wall corner.
		if (mapMovable(pcCol, dy, false))
			if (mapMovable(dx, pcRow, false))
				if (mapMovable(dx, dy, false))
					firstStep = true; //移動可
		// When pcState[2] is positive the move goes on even into a blocked cell, and pcMoveShift
		// also stops after one step in that state.
		if (!firstStep && pcState[2] <= 0) //移動できない
			return false;
		int monptr = dungeon[dy][dx] & 0x000000ff;
		if (monptr != 0) { //攻撃
			playersAttack(monptr, false);
		} else { //移動
			if (pcState[0] > 0) { //からみつかれている
				message("からみつかれて移動できない。");
				return false; //移動は失敗
			} else if (pcState[8] > 0) {
				pcState[8]--;
				if (pcState[8] <= 0)
					message(strStateEnd[8]);
				else
					message("なかなか熊のわながはずれない。");
			} else if (!firstStep) { //壁があるとき
				dungeon[dy][dx] |= 0x20000000; //壁を見たビットを立てる
				screenBuf[dy][dx] = mapFlag2char(dungeon[dy][dx]); //キャラクタ変更
				message("そちらには壁があるようだ。");
			} else {
				showMessage = 0;
				messageLine = 0;
				pcMoved(dx, dy, true, false);
			}
		}
		// While trapDoor is set the monster turn is skipped even though the move reports success.
		if (!trapDoor)
			nextTurn(); //MonsterTurnに
		return true;
	}

	/**
	 * Returns a 27-bit mask selecting, from check8dir's three bit groups, the cells ahead of the
	 * move direction; any other direction selects everything.
	 */
	private int getDirMask6(int dir) {
		int ret = 0;
		functionName = "getDirMask6("
				+ dir + ")";
		if (dir == 2)
			ret = 0x07E3F1F8; //上向き
		else if (dir == 4)
			ret = 0x069B4DA6; //左向き
		else if (dir == 6)
			ret = 0x072F97CB; //右向き
		else if (dir == 8)
			ret = 0x00BC5E2F; //下向き
		else
			ret = 0xffffffff;
		return ret;
	}

	private int getDirMask3(int dir) {
		int ret = 0;
		functionName = "getDirMask3("
				+ dir + ")";
		if (dir == 2)
			ret = 0x072391C8; //上向き
		else if (dir == 4)
			ret = 0x04924924; //左向き
		else if (dir == 6)
			ret = 0x01249249; //右向き
		else if (dir == 8)
			ret = 0x001C0E07; //下向き
		else
			ret = 0xffffffff;
		return ret;
	}

	/**
	 * Builds a 9-bit map of movable neighbours, top-left in bit 8 down to bottom-right in bit 0.
	 */
	private int check8move() {
		int ret = 0;
		functionName = "check8move()";
		for (int j = -1; j <= 1; j++) {
			for (int i = -1; i <= 1; i++) {
				ret <<= 1;
				if (mapMovable(pcCol + i, pcRow + j, false))
					ret++;
			}
		}
		return ret;
	}

	// 周囲8マスのモンスター・アイテム・停止すべき地形をビットで返す
	private int check8dir() {
		int ret = 0;
		functionName = "check8dir()";
		int a = 0;
		for (int j = -1; j <= 1; j++) {
			for (int i = -1; i <= 1; i++) {
				ret <<= 1;
				int cell = dungeon[pcRow + j][pcCol + i];
				if ((cell & 0x000000ff) != 0)
					ret |= 0x00040000;
				if ((cell & 0x0000ff00) != 0)
					ret |= 0x00000200;
				if ((cell & 0x00f00000) != 0)
					if ((cell & 0x10000000) != 0) {
						// Terrain of 7 and above stops the run only on an orthogonal neighbour and
						// only when it is 8 or more; lower values stop it from any neighbour.
						if ((cell & 0x00f00000) >= (7 << 20)) {
							if ((a & 1) != 0 && (cell & 0x00f00000) >= (8 << 20))
								ret |= 0x00000001;
						} else
							ret |= 0x00000001;
					}
				if ((cell & 0x000f0000) == 0x00060000)
					ret |= 0x00000001;
				if ((cell & 0x000f0000) == 0x00050000 && (a & 1) != 0)
					ret |= 0x00000001;
				a++;
			}
		}
		return ret;
	}

	private void pcMoveShift(int dir) {
		functionName = "pcMoveShift("
				+ dir + ")";
		int oldX = pcCol;
		int oldY = pcRow;
		int empty = check8move();
		int moveMask6 = getDirMask6(dir);
		moveStop = false;
		boolean mustContinueTo = false;
		int cell = dungeon[pcRow][pcCol] & 0x00ff0000;
		// A run that starts on terrain 5 or high terrain stops as soon as it reaches terrain 3.
		if ((cell & 0x000f0000) == 0x00050000 || cell >= 0x00800000)
			mustContinueTo = true;
		if (!pcMove(dir))
			return;
		if (pcState[2] > 0)
			return;
		if (mustContinueTo) {
			cell = dungeon[pcRow][pcCol];
			if ((cell & 0x000f0000) == 0x00030000)
				moveStop = true;
		}
		if ((dungeon[pcRow][pcCol] & 0x000f0000) == 0x00030000)
		{
			do {
				if (moveStop)
					return;
				empty = check8dir() & moveMask6;
				if ((empty) != 0)
					return; //何かいる。Stop
			}
			while (pcMove(dir));
			cell = dungeon[pcRow][pcCol];
			if ((cell & 0x000f0000) == 0x00030000)
				return;
		}
		while (!moveStop) //連続移動
		{
			empty = check8dir() & getDirMask6(dir); //さらに進む
			if (((empty)) != 0) //何かいる。Stop
				return;
			empty = check8move() & getDirMask6(dir);
			// Bits 0xaa are the four orthogonal neighbours; the run follows a corridor only while
			// exactly one way ahead is open.
			if (bitCount(empty & 0x000000aa) != 1) //bit& 10101010
				return;
			if (dir == 2 || dir == 8) //縦向き
			{
				// At a corner the run turns toward the single side opening; if both sides open it
				// stops at the junction.
				if (mapMovable(pcCol - 1, pcRow, false)) //左がある
				{
					if (mapMovable(pcCol + 1, pcRow, false)) //右もある
						return; //?字路
					else
						dir = 4;
				} else if (mapMovable(pcCol + 1, pcRow, false)) //右にはある
					dir = 6;
			} else if (dir == 4 || dir == 6) //横向き
			{
				if (mapMovable(pcCol, pcRow - 1, false)) //上がある
				{
					if (mapMovable(pcCol, pcRow + 1, false)) //下もある
						return; //?字路
					else
						dir = 2;
				} else if (mapMovable(pcCol, pcRow + 1, false)) //下にはある
					dir = 8;
			} else
				return;
			if (!pcMove(dir))
				return; //移動
		}

	}

}
