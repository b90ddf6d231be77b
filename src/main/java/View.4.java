import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View
	extends Canvas
	implements CommandListener, Runnable {

	//******************************
	//				変数(静的)
	//******************************
	// 一時的な変数
	private static String functionName; // 関数名
	private static String[]	strMonster;	// モンスターの名称
	private static int[][] dungeon;// ダンジョン格子
	private static int[][] room;// 部屋{状態,範囲,出口座標4}
	private static int[] roomTemp;// 座標一時保存
	private static int tempCol;// 一時保存
	private static int tempRow;// 一時保存
	private static int[][] monsterCatalog;// モンスター名簿
	private static int[][] monsterList;// 棲息モンスター
	private static int[] itemList; // 落とし物

	// ゲーム進行用
	private static int curFloor = 0;// 現在の階
	private static int pcCol;// X
	private static int pcRow;// Y
	private static int pcRoomNum;// 現在の部屋の番号
	private static int pcKilledBy; // 死因となったモンスター

	/**
	 * Places a random monster on a random room square. The slot taken by makeMonster is released
	 * again (set to 26) when the square is refused, so an abandoned spawn leaves no live entry
	 * behind.
	 */
	private void putMonster(int avoidPlace) {
		functionName = "putMonster("+avoidPlace+")";

		// 空き番号を得る
		int no = makeMonster();
		if (no <= 0)
			return;

		// 場所を得る
		int place;
	    int col;
		int row;
		place = randRoomPlace(255);

		col = tempCol;
		row = tempRow;

		// 避ける場所かプレイヤーの位置なら配置しない
		if ((place == avoidPlace) || ((col == pcCol) && (row == pcRow))) {
			// A type value of 26 marks a slot as free. makeMonster looks for slots with a type of
			// 26 or more.
			monsterList[no][0] = 26;
			return;
		}

		// アイテム持ち処理
		if ((monsterList[no][1] & 0x100000) != 0) {
			// 落とし物が満杯でなく、その場所が空いていれば落とし物にする
			if ((itemList[0] < 127) && ((dungeon[row][col] & 0x100ff00) == 0) && !randPercent(30)) {
				monsterList[no][0] = 26;
				dropObject(col, row, randObject() | 0x40000000);
				return;
			}
			monsterList[no][3] = monsterCatalog[randRandom(26)][9];
		} // アイテムを持つかどうかの if

		// モンスターを配置
		monsterList[0][0]++;
		monsterList[no][6] = col;
		monsterList[no][5] = row;
		monsterList[no][10] = col;	// モンスターが目指す場所はそこ
		monsterList[no][9] = row;
		monsterList[no][12] = col;	// 前回の位置
		monsterList[no][11] = row;
		monsterList[no][13] = 5; // 移動方向
		monsterList[no][14] = 0; // 同じ場所に留まった回数

		// ダンジョンにリンク
		dungeon[row][col] |= no;

		// プレイヤーを見つけている場合
		if (monsterCanSeePC(col, row)) {
			monsterList[no][10] = pcCol;
			monsterList[no][9] = pcRow;
		}
	} // putMonster()

	/**
	 * Picks a random neighbour of (col,row) as a keypad index 1..9, with 5 being the centre, or
	 * returns 0 if none fits. A neighbour is refused if it has any bit of obj, or if its type
	 * field (0xff0000) is 0x20000 or less. roomTemp is used as scratch space. Neighbours are read
	 * unchecked, so the centre must not lie on the grid edge.
	 */
	private static int randAround(int obj, int col, int row) {
		int result = 0;
		functionName = "randAround(0x"+Integer.toHexString(obj)+", "+col+", "+row+")";

		int p = 0;
		for (int i = 0; i < 9; i++) {
			// 中心点の除去
			if (i == 4)
				continue;
			// 物体マッチ
			int c = col + i % 3 - 1;
			int r = row + i / 3 - 1;
			int d = dungeon[r][c];
			if (((d & obj) != 0)
					|| ((d & 0xff0000) <= 131072)) {
				continue;
			}
			roomTemp[p++] = i + 1;
		}
		if (p != 0) {
			result = roomTemp[randRandom(p)];
		}
		return result; // 見つからなければ 0
	} // randAround()

	// 状態を指定し、モンスターを出す
	private void createMonster(int row, int col, boolean sleep) {
		functionName = "createMonster("+row+", "+col+", "+sleep+")";

		// 空き名簿
		int no = makeMonster();
		if (no <= 0)
			return;

		// 着地点
		int i = randAround(0xffff, row, col);

		if (i == 0) {// 見つからない
			monsterList[no][0] = 26;
			// With no free neighbour, the monster falls back to a random room square. putMonster
			// is passed 9 as the place to avoid.
			putMonster(9);
			return;
		}
		// Converts the keypad index to offsets. For example, 3 becomes 2, giving an offset of
		// (+1,-1).
		i--;
		row += i % 3 - 1;
		col += i / 3 - 1;

		// モンスター配置
	    monsterList[0][0]++;
	    monsterList[no][6] = row;
		monsterList[no][5] = col;
		monsterList[no][10] = row;	// モンスターが目指す場所はそこ
		monsterList[no][9] = col;
		monsterList[no][12] = row;	// 前回の位置
		monsterList[no][11] = col;
		monsterList[no][13] = 5; // 移動方向
		monsterList[no][14] = 0; // 同じ場所に留まった回数

		// ダンジョンにリンク
		dungeon[col][row] |= no;

		if (sleep) {
			// 寝ている
			monsterList[no][1] |= 0x10;
			monsterList[no][1] &= ~0x20;
		} else {
			// 寝ていない
			monsterList[no][1] &= ~0x10;
			if (monsterCanSeePC(row, col)) {
				monsterList[no][10] = pcCol;
				monsterList[no][9] = pcRow;
			}
		}
	} // createMonster()

	/**
	 * The mimic always has type 23 and sits on the player's own square. obj is kept in [4].
	 */
	private boolean createMimic(int obj) {
		functionName = "createMimic(0x"+Integer.toHexString(obj)+")";

		// プレイヤーの位置にミミックを出す
		int no = 26;// 空き番号
		if (monsterList[0][0] >= 26)
			return false;	// 満席
		// 空き名簿
		for (int i = 1; i < 26; i++) {
			if (monsterList[i][0] == 26) {
				no = i;
				break;
			}
		}
		if (no >= 26)
			return false;

		int type = 23;
		// モンスター配置
		monsterList[0][0]++;
		monsterList[no][0] = type;
		monsterList[no][1] = monsterCatalog[type][0];
		monsterList[no][2] = monsterCatalog[type][2];
		monsterList[no][3] = monsterCatalog[type][9];
		monsterList[no][4] = obj;
		monsterList[no][5] = pcRow;
		monsterList[no][6] = pcCol;
		monsterList[no][7] = monsterCatalog[type][8];
		monsterList[no][8] = 0;
		monsterList[no][9] = pcRow;	// モンスターが目指す場所はそこ
		monsterList[no][10] = pcCol;
		monsterList[no][11] = pcRow;	// 前回の位置
		monsterList[no][12] = pcCol;
		monsterList[no][13] = 5; // 移動方向
		monsterList[no][14] = 0; // 同じ場所に留まった回数
		monsterList[no][1] &= ~0x10;

		// ダンジョンにリンク
		dungeon[pcRow][pcCol] |= no;
		return true;
	} // createMimic()

	/**
	 * Returns a free slot filled from a random catalog type whose floor range [4]..[5] contains
	 * curFloor. It gives up with 0 if the list is full or if 101 draws find no fitting type.
	 */
	private static int makeMonster() {
		// 誰も居ない番号を返す
		// できなければ 0 番を返す
		int no;

		functionName = "makeMonster()";

		// モンスター空き?
		if (monsterList[0][0] >= 26)
			return 0;

		// 空き名簿
		for (no = 1; no < 26; no++) {
			if (monsterList[no][0] >= 26)
				break;
		}
		if (no >= 26)
			return 0;

		for (int i = 0;; i++) {
			if (i > 100)
				return 0;
			// 対象を選ぶ
			int type = randRandom(26);
			if ((monsterCatalog[type][4] <= curFloor)
					&& (monsterCatalog[type][5] >= curFloor)) {
				// モンスター配置
				monsterList[no][0] = type;
				monsterList[no][1] = monsterCatalog[type][0];
				monsterList[no][2] = monsterCatalog[type][2];
				monsterList[no][3] = monsterCatalog[type][9];
				monsterList[no][4] = 0;
				monsterList[no][7] = monsterCatalog[type][8];
				monsterList[no][8] = 0;
				// 深い階では状態を追加
				if (curFloor > 29) {
					monsterList[no][1] |= 1;
				}
				// 寝たり寝なかったり
				if ((monsterList[no][1] & 0x40) != 0) {
					if (randBool()) {
						monsterList[no][1] &= ~0x10;
					}
				}
				break;
			}
		}

		return no;
	} // makeMonster()

	private void randWakeUpMonster(int no) {
		functionName = "randWakeUpMonster("+no+")";

		// Only monsters with both 0x10 and 0x20 set can be woken. This requires getRingPower(0) to
		// be 0, and then succeeds with a 45% chance.
		if (((monsterList[no][1] & 0x30) == 0x30)
				&& (getRingPower(0) == 0)) {
			// 目覚まし
			if (randPercent(45)) {
				monsterList[no][1] &= ~0x10;
				monsterList[no][1] |= 0x1000000;
			}
		}
	} // randWakeUpMonster()

	private void moveMonster(int no) {
		functionName = "moveMonster("+no+")";

		int flg = monsterList[no][1];
		int col = monsterList[no][6];
		int row = monsterList[no][5];
		int m = 0;
	    int p, q;

	    // 目覚めたばかりのモンスター
	    if ((flg & 0x1000000) != 0) {
			// 目覚めは最優先で処理
			monsterList[no][1] &= ~0x1000000;
			if (pcCanSee(col, row)) {
				message(strMonster[monsterList[no][0]] + "\u306f\u7720\u308a\u304b\u3089\u899a\u3081\u305f\u3002");
				if (monsterCanSeePC(col, row)) {
					monsterList[no][10] = pcCol;
					monsterList[no][9] = pcRow;	// モンスターが目指す場所はそこ
				}
			}
			return;
		}

		// 寝ているモンスター
		if ((flg & 0x10) != 0) {
			// A timed sleeper counts [8] down once per turn. At 0 it drops 0x800010 and gets the
			// just-woke flag, so it acts on the turn after that.
			if ((flg & 0x800000) != 0) {

				m = monsterList[no][8];
				m--;

				if (m <= 0) {
					// 起動
					monsterList[no][1] = (flg & ~0x800010)
							| 0x1000000;
				}
				monsterList[no][8] = m;
				return;
			} else {
				// 普通に寝ている場合の起床処理...プレイヤーが隣に来たか
				if (pcIsAround(col, row)) {
					randWakeUpMonster(no);
				}
				return;
			}
		}

		// 以下、寝ていない場合

		// 飛ぶモンスター
	    if ((flg & 0x100) != 0) {
	    	if (flitMonster(no)) return;
	    }
		// プレイヤーが隣に居ないと動かないモンスター
		if ((flg & 0x400000) != 0) {
			if (!pcIsAround(col, row)) {
				return;
			}
		}
		// 混乱攻撃モンスター
		if ((flg & 0x80000) != 0) {// 混乱
		    if (confuseAttack(no)) return;
		}

		// プレイヤーが隣に居て移動できるなら攻撃
		boolean pcAround = pcIsAround(col, row);
		if (pcAround	&& (monsterCanGo(no, pcCol, pcRow))) {
		    monstersAttack(no, false);
			return;
		}

		// 火を吹くモンスター
		if ((flg & 0x200000) != 0) {// 火
		    if (flameBroil(no)) return;
		}
		// 財宝収集に急ぐモンスター
		if ((flg & 0x40000) != 0) {
		    if (seekGold(no)) return;
		}

		// 目的地
		int goCol = monsterList[no][10];
		int goRow = monsterList[no][9];

		// 前回の位置
		int prevCol = monsterList[no][12];
		int prevRow = monsterList[no][11];
		int dRow = monsterList[no][13];
		int nSkipTurns = 0;


		// 同じ場所に何度も留まっているなら、別の移動を行う
		if ((prevCol == col) && (prevRow == row)) {
			// Counts turns spent on the same square. On the fifth one the target is dropped and
			// the direction flipped.
			nSkipTurns=monsterList[no][14];
			nSkipTurns++;
			if (nSkipTurns >= 5) {
				// A target of (50,38) means "no target". These are the grid sizes used in
				// seekGold, so they never match a real square.
				goCol=50;
				goRow=38;				// 目的地なし
				nSkipTurns=0;
				// Directions are keypad values 1..9, so 10-d is the opposite direction. For
				// example, 3 (+1,-1) becomes 7 (-1,+1), and 5 stays 5.
				dRow=10 - dRow;			// 移動方向を反転させる
			}
		}

		if (((flg & 0x2000000) == 0) && monsterCanSeePC(col, row)) {
			// プレイヤーを直接狙う
			goCol = pcCol;
			goRow = pcRow;
		}

		if (goCol == 50) {// 目的地がない場合
			// 部屋の出口をランダムに選ぶ
			p = 0;
			int r = getRoomNum(col, row, true);

			if (r != 9) {
				// Room exits are in room[r][2..5], packed as col<<8|row, with -1 meaning none. The
				// p-th valid exit replaces the choice with chance 1/p, so each valid exit ends up
				// equally likely.
				for (int i = 2; i <= 5; i++) {
					q = room[r][i];
					if (q != -1) {
						p++;
						if (randRandom(p) == 0) {
							goCol = (q & 0xff00) >> 8;
							goRow = (q & 0xff);
						}
					}
				}
			}
		}

		// 目的地に着いている場合、目的地を外す
		if ((goCol == col) && (goRow == row)) {
			goCol = 50;
			goRow = 38;
		}

		// プレイヤーが隣に居れば、その方向へ向かう
		if (((flg & 0x2000000) != 0) && (pcIsAround(col, row))) {
			goCol = 50;
			goRow = 38;
			// Builds the keypad direction 5-(dx+3*dy). For example, with the player at dx=1,dy=0
			// this gives 4, which is (-1,0).
			dRow = 5 - ((pcCol - col) + 3 * (pcRow - row));
		}

		monsterList[no][10] = goCol;
		monsterList[no][9] = goRow;	// モンスターが目指す場所はそこ

		// 確定した行動
		if (goCol != 50) {// 移動先の目的地が設定されているか？
			monsterMoveTo(no, goCol, goRow, true);
		} else {// 目的地がない場合は方向に移動
			monsterMoveDir(no, dRow, false, true);
		}
		// 履歴を残す
		monsterList[no][12] = col;
		monsterList[no][11] = row;
		monsterList[no][14] = nSkipTurns;
	} // moveMonster()

	private static boolean pcIsAround(int col, int row) {
		boolean result = false;
		functionName = "pcIsAround("+col+", "+row+")";
		// This also counts the player's own square as "around".
		int c = pcCol - col;
		int r = pcRow - row;
		if ((c >= -1) && (c <= 1) && (r >= -1) && (r <= 1)) {
			result = true;
		}
		return result;
	} // pcIsAround

	private boolean flitMonster(int no) {
		boolean result = false;
	    functionName = "flitMonster("+no+")";

		// Flying only takes over the turn 67% of the time. Of those turns, 10% are spent standing
		// still.
		if (randPercent(33)) {
			return result;
		}

		// その場に留まる
		if (randPercent(10)) {
			return true;
		}

		// ランダムな方向へ移動
		int dx = randMovableDir(monsterList[no][6], monsterList[no][5]);
		tryMoveMonster(no, dx);
		result = true;

		return result;
	} // flitMonster()

	private boolean tryMoveMonster(int monsterTablePos, int direction) {
		functionName = "tryMoveMonster("+monsterTablePos+", "+direction+")";
		int xMove = monsterList[monsterTablePos][6] + (direction - 1) % 3 - 1;
		int yMove = monsterList[monsterTablePos][5] + (direction - 1) / 3 - 1;
		boolean result = monsterCanGo(monsterTablePos, xMove, yMove);
		if(result) {
			monsterMoveTo(monsterTablePos, xMove, yMove, false);
		}
		return result;
	}

	private boolean confuseAttack(int no) {
		boolean result = false;
		functionName = "confuseAttack("+no+")";

		int flg;

		flg = monsterList[no][1];
		if (!pcCanSee(monsterList[no][6], monsterList[no][5])) {
			return result;
		}
		// 45% of the time the ability is simply lost. Otherwise the gaze confuses with 55% chance
		// (about 30% overall) and is then lost too. On a miss the ability is kept.
		if (randPercent(45)) {
			flg &= ~0x80000;
		} else {
			if (randPercent(55)) {
				flg &= ~0x80000;
				message(strMonster[monsterList[no][0]] + "\u306b\u306b\u3089\u307e\u308c\u3001\u982d\u304c\u6df7\u4e71\u3057\u3066\u3057\u307e\u3063\u305f\uff01");
				pcConfuse();
				result = true;
			}
		}
		monsterList[no][1] = flg;
		return result;
	} // confuseAttack()

	private boolean flameBroil(int no) {
		boolean result = false;
		functionName = "flameBroil("+no+")";

		int dx, dy;

		if (monsterCanSeePC(monsterList[no][6], monsterList[no][5])
				&& randBool()) {
			dx = pcCol - monsterList[no][6];
			dy = pcRow - monsterList[no][5];
			dx = (dx < 0 ? -dx : dx);
			dy = (dy < 0 ? -dy : dy);
			// Fire only travels along a row, a column or an exact diagonal.
			if ((dx == 0) || (dy == 0) || (dx == dy)) {// 直線かななめに吹く
				// The cause of death is set before the attack, so a fatal flame is recorded as 26
				// rather than as a monster type.
				pcKilledBy = 26;
				monstersAttack(no, true);
				result = true;
			}
		}
		return result;
	} // flameBroil()

	private boolean seekGold(int no) {
		boolean result = false;
		functionName = "seekGold("+no+")";

		int startCol = monsterList[no][6];
		int startRow = monsterList[no][5];

		int roomNum = getRoomNum(startCol, startRow, true);
		if (roomNum == 9) {
			return result;
		}
		
		int rightTrueDistance, downTrueDistance;

		// room[r][1] packs the bounds as left<<24 | top<<16 | right<<8 | bottom. Each bound is
		// moved one square inward here, so the walls are skipped.
		int leftCol = (room[roomNum][1] >>> 24) + 1;
		int rightColNumber = ((room[roomNum][1] & 0xff00) >>> 8) - 1;
		int upRow = ((room[roomNum][1] & 0xff0000) >>> 16) + 1;
		int downRowNumber = (room[roomNum][1] & 0xff) - 1;
		
		// ゴールド探索のための定数
		final int visibleGold = 0x010000;
		final int gridRightCol = 50;
		final int gridDownRow = 38;
		int rightCol = gridRightCol;
		int downRow = gridDownRow;
		// Starting from 88 (50+38), any gold inside the room beats the "not found" state.
		int bestDistance = gridRightCol + gridDownRow;

		for (int row = upRow; row <= downRowNumber; row++) {
			for (int col = leftCol; col <= rightColNumber; col++) {
				int dungeonSquare = dungeon[row][col];
				int itemNumber = dungeonSquare & 0xff00;
				if (itemNumber == 0) {
					// 現在地にはアイテムなし
					continue;
				}
				itemNumber >>= 8;
				int item = itemList[itemNumber];
				if ((item & 0xff0000) == visibleGold) {
					rightTrueDistance = col - startCol;
					if (rightTrueDistance < 0)
						rightTrueDistance = -rightTrueDistance;
					downTrueDistance = row - startRow;
					if (downTrueDistance < 0)
						downTrueDistance = -downTrueDistance;
					int trueDistanceSum = rightTrueDistance + downTrueDistance;
					if (trueDistanceSum <= bestDistance) {
						// For gold at equal total distance, the candidate with the larger
						// single-axis distance is skipped.
						if (trueDistanceSum == bestDistance) {
							// 同じ距離なら、縦横の大きい方で比べる
							if ((rightTrueDistance > downTrueDistance ? rightTrueDistance
									: downTrueDistance) > (rightCol - startCol > downRow - startRow ? rightCol - startCol
									: downRow - startRow)) {
								continue;
							}
						}
						rightCol = col;
						downRow = row;
						bestDistance = trueDistanceSum;
					}
				}
			}
		}

		// 見つからなかったらここで終わり
		if (rightCol == gridRightCol) {
			return result;
		}
		result = true;
		if ((rightCol == startCol) && (downRow == startRow)) {// ゴールドの上に居る場合
			int flg = monsterList[no][1];
			// A monster standing on gold falls asleep and drops its gold-seeking (0x40000) and
			// 0x20 flags.
			flg |= 0x10;
			// 眠らせ、財宝探しをやめる
			flg &= ~0x40020;
			monsterList[no][1] = flg;
			return result;
		}

		// 移動する
		monsterMoveTo(no, rightCol, downRow, true);

		return result;
	} // seekGold()

	// モンスターがプレイヤーを見る事が出来るか？
	private static boolean monsterCanSeePC(int col, int row) {
		boolean result = false;
	    int roomNum;
	    functionName = "monsterCanSee("+col+", "+row+")";

		// 近くに居ればおｋ
		if (pcIsAround(col, row)) {
			result = true;
		} else if (getRingPower(0) == 0) {
			roomNum = getRoomNum(col, row, true);
			// Room flag 2 blocks sight across the room. getRoomNum returns 9 outside any room, and
			// from there the player is seen only when adjacent.
			if ((roomNum != 9) && ((room[roomNum][0] & 2) == 0) ) {
				if (roomNum == pcRoomNum) {// プレイヤーが同じ部屋に居る
					result = true;
				}
			}
		}

		return result;
	} // monsterCanSeePC()

	private void setObjects(boolean wakeUpRoom) {
	    int i, n, nItem;
	    functionName = "setObjects("+wakeUpRoom+")";

	    if (wakeUpRoom) {
	        return;
	    }

	    // アイテムの数を決める
	    n=randRandom(4);
	    // Gives 2..5 items, plus one more for each consecutive 33% success.
	    nItem=n+2;

	    while (randPercent(33)) {
			nItem++;
		}

		// モンスター
	    if ((room[0][0] & 0x100) != 0) {
	        makeMonsterParty(0);
	    } else if (randPercent(10)) {
			makeMonsterParty(randRoom());
		}
		if (randPercent(10)) {
			putObject(0x20100);
		}

		// 落とし物処理
	    for (i=0;i<nItem;i++) {
	        putObject(randObject());
	    }

		// 宝
		putGold();

	} // setObjects()

	private static String getEnchantString(int n) {
		String str = "";
		functionName = "getEnchantString("+n+")";

		// The enchantment is stored with an offset of 3 in the low byte. For example, 5 gives
		// "+2", 3 gives "+0" and 1 gives "-1".
		n = (n & 0xff) - 3;
		if (n >= 0) {
			str = str + "+";
		}
		return str + Integer.toString(n);
	} // getEnchantString()

} // class View
