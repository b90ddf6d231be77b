import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * ローグゲームの画面表示を行うクラス.
 */
final class View extends Canvas implements CommandListener, Runnable {
	
	private static String functionName;

	private static boolean moveStop;
	private static Image offImage;			// オフスクリーンのイメージ
	private static Graphics offGraphics;	// オフスクリーン画像のグラフィックス
	private static int messageLine;
	private static int command;
	private static int mode;
	
	private static int pcCol;
	private static int pcRow;
	private static int pcState[];
	private static int pcRoomNum;				// PCがいる部屋番号
	private static int pcRing[];
	private static int pcSubweapon;
	private static int pcPack[];
	
	private static int monsterList[][];
	private static int monsterCatalog[][];
	
	private static int room[][];
	private static int dungeon[][];
	
	private static int viewCols;				// 視認範囲の列
	private static int fontWidth;				// フォント幅
	private static int fontHeight;			//フォント高さ
	private static String strMessage[];		// メッセージ
	private static int showMessage;// メッセージを表示しているか(0:なし)
	
	private static String[] strMonster;
	private static String[] strRing;
	private static String[] strWand;
	private static String[] strPotion;
	private static String[] strScroll;

	private static int ringCatalog[];
	private static int wandCatalog[];
	private static int potionCatalog[];
	private static int scrollCatalog[];

	/** 床に落とした時のx座標。 */
	private static int tempCol;
	/** 床に落とした時のy座標。 */
	private static int tempRow;
	
	/* *******************************************************************************************************
	* ***************************************杖*************************************************************
	* ******************************************************************************************************/

	/**
	 * 杖を振る.
	 * 方向を入力して杖を振る. 回数が残っていない場合も振ることは出来る.
	 * @param wand 杖のオブジェクト情報
	 * @return 振った後の杖のオブジェクト情報。方向を入力しなかった場合は0
	 */
	private int zapObject(int wand){
		functionName = "zapObject("+wand+")";

		int dir = inputDir();
		if(dir == 0){
			return 0;
		}

		int itemType = (wand & 0xff00) >> 8;
		message(strWand[itemType]+"をふった。");

		// The low 7 bits hold the remaining charges. At zero the wand can still be zapped but only
		// 0x80 is set and nothing happens; otherwise one charge is spent by decrementing the whole
		// value, which only touches the low bits because they are nonzero.
		if ((wand & 0x7f) == 0) {
			wand |= 0x80;
			more();
			message("しかし、何も起こらなかった。");
		} else {
			wand--;
			// A zap reaches up to 38 cells, while thrown objects reach 10.
			int ichi = getZappedMonster(pcCol, pcRow, dir, 38);
			if (ichi != 0) {
				zappedMonster(ichi,itemType);
			}
		}
		// The caller treats 0 as "no direction given", so a returned wand value must never be 0;
		// the item type bits keep it nonzero.
		return wand;
	}
	
	/***
	 * 杖を受けたモンスターの反応.
	 * 
	 * @param monster モンスター番号
	 * @param zappedType 杖の効果
	 */
	private void zappedMonster(int monster,int zappedType){
		functionName = "zappedMonster("+monster+", "+zappedType+")";
		// Clears bits 0x10000, 0x40000 and 0x1000000 plus 0x10 of the monster state before
		// applying the zap effect.
		monsterList[monster][1] &= 0xfefbffff;
		monsterList[monster][1] &= ~0x10;
		// モンスターはPCの位置を狙う
		monsterList[monster][10] = pcCol;
		monsterList[monster][9] = pcRow;
		int zappedCol = monsterList[monster][6];
		int zappedRow = monsterList[monster][5];
		// 姿が見えないなら「何者か」と表示する
		String monsterName = "何者か";
		if (pcCanSee(zappedCol, zappedRow)) {
			monsterName = strMonster[monsterList[monster][0]];
		}
		
		if (zappedType == 0) {
			teleportAway(monster);
		} else if (zappedType == 1) {
			monsterList[monster][1] |= 2;
			message(monsterName+"はおそくなった！");
		} else if (zappedType == 2) {
			monsterList[monster][1] |= 0x200;
			message(monsterName+"は混乱した！");
		} else if (zappedType == 3) {
			// This zap type toggles bit 8 against the catalog entry: a monster whose catalog has
			// bit 8 loses it, others gain it.
			if ((monsterCatalog[monsterList[monster][0]][0] & 8) != 0) {
				monsterList[monster][1] &= 0xfffffff7;
			} else {
				monsterList[monster][1] |= 8;
			}
		} else if (zappedType == 4) {
			changeMonster(monster);
		} else if (zappedType == 5) {
			// A monster already having bit 1 gets 0x80 added instead, so hasting twice stacks
			// rather than being ignored.
			if ((monsterList[monster][1] & 1) != 0) {
				monsterList[monster][1] |= 0x80;
			}else{
				monsterList[monster][1] |=  0x01;

			}
			message(monsterName+"はすばやくなった！");
		} else if (zappedType == 6) {
			sleepMonster(monster);
			message(monsterName+"は眠った！");
		} else if (zappedType == 7) {
			playersAttack(monster,true);
		} else if (zappedType == 8) {
			// Clearing every state bit also drops the flags set by earlier zaps.
			monsterList[monster][1] = 0;
		}
	}
	
	/* *******************************************************************************************************
	 * ***************************************アイテムに名前をつける****************************************
	 * ******************************************************************************************************/
	private void callObject(int object)
	{
		functionName = "callObject("+object+")";
		String newName = inputName("なまえをつける", "");
		if (newName.length() == 0) {
			return;
		}
		// The third byte selects the item class; classes other than 0x60000-0x90000 are silently
		// left unnamed.
		int index = (object & 0xff0000);	// 指輪、巻物、水薬、杖か？
		int itemType = (object & 0xff00) >> 8;	// 該当するアイテムの種類

		if (index == 0x60000) {
			strRing[itemType] = "指輪\"" + newName + "\"";
			// The top bit marks the catalog entry as player-named.
			ringCatalog[itemType] |= 0x80000000;
		} else if (index == 0x70000) {
			strScroll[itemType] = "巻物\"" + newName + "\"";
			scrollCatalog[itemType] |= 0x80000000;
		} else if (index == 0x80000) {
			strPotion[itemType] = "水薬\"" + newName + "\"";
			potionCatalog[itemType] |= 0x80000000;
		} else if (index == 0x90000) {
			strWand[itemType] = "杖\"" + newName + "\"";
			wandCatalog[itemType] |= 0x80000000;
		}
	}

	/* *******************************************************************************************************
	 * ***************************************オブジェクト投げ**********************************************
	 * ******************************************************************************************************/
	/***
	 * オブジェクトを撃つ
	 *
	 * @param dropObject : 投げるオブジェクト
	 * @param pcCol : 投げた人のcol
	 * @param pcRow : 投げた人のrow
	 * @param dir : 方向
	 */
	private void fireObject(int dropObject,int pcCol,int pcRow,int dir){
		functionName = "fireObject("+dropObject+", "+pcCol+", "+pcRow+", "+dir+")";
		int monsterNo;

		showMessage = 0;
		messageLine = 0;
		message(getObjectName(dropObject,false)+"を投げた。");

		monsterNo = getZappedMonster(pcCol, pcRow, dir, 10);
		if(monsterNo == 0){
			dropObject(tempCol,tempRow,dropObject);
			viewDraw();
			return;
		}
		fireAttack(monsterNo,dropObject);

		return;
	}

	/**
	 * 飛び道具を飛ばす.
	 */
	private void fire()
	{
		functionName = "fire()";
		if( pcSubweapon == 0 )
		{
			message("飛び道具を装備していない。");
			return;
		}
		throwObject(object2index(pcSubweapon));
	}


	/**
	 * オブジェクトを投げる。
	 * 
	 * @param slot パック上のスロット
	 */
	private void throwObject(int slot)
	{
		functionName = "throwObject("+slot+")";
		showMessage = 0;
		messageLine = 0;
		int object = pcPack[slot];

		// 装備中で呪われている場合は投げられない
		if ((object & 0x24000000) == 0x24000000) {
			message(getObjectName(object, false)+ "は呪われていてはずせない。");
			return;
		}
		
		boolean pcWielding = false;
		
		if (pcSubweapon == object) {
			pcWielding = true;
		}

		int dir = inputDir();
		if (dir != 0) {
			// Class 0x50000 stacks, with its count in the low byte; other classes always leave the
			// pack whole.
			if ((object & 0xff0000) != 0x50000) {
				packOut(slot, false);
			} else {
				if ((object & 0xff) == 1) {
					packOut(slot, false); // 残り1個
				} else {
					// 1個だけ減らす
					object--;
					pcPack[slot] = object;
					// The equipped sub-weapon is matched by value, so it must be updated to the
					// new count or it would no longer match the pack slot.
					if (pcWielding) {
						pcSubweapon = object;
					}
					object = (object & 0xffff00) + 1; // 投げる1個分
				}
			}
			fireObject(object, pcCol, pcRow, dir);
			nextTurn();
		}
	}
	
	/**
	 * 投げる方向などを入力する.
	 *
	 * @return 入力した方向。方向が入力されなかった場合は0
	 */
	private int inputDir(){
		functionName = "inputDir()";
		message("方向は？");
		mode = 3;
		command = 0;
		int dir = 0;
		int key;
		// Busy-waits on command, which the key handler sets while mode is 3; mode returns to 1
		// afterwards.
		while(true){
			Sleep();
			key = command;
			if(key != 0){
				break;
			}
		}
		// 0キーは方向として扱わない
		if ((key & 0x1000000) != 0 && key != 0x100000a) {
				dir = key & 0xff; // 方向
			}

		showMessage = 0;
		messageLine = 0;

		viewRedraw();
		repaint();

		mode = 1;
		command = 0;
		
		return dir;
	}

	/**
	 * アイテムを1つ使う。
	 *
	 * @param slot パック上のスロット
	 * @param useCommand 使用するコマンド
	 * @return アイテムを使用した場合はtrue(ターンを消費する)。何も使わなかった場合やターンを消費しない場合はfalse
	 */
	private boolean useItem(int slot, int useCommand)
	{
		boolean result = true;

		functionName = "useItem("+useCommand+")";
		
		int object;
		// アイテムの使い方を表すフラグ
		int flag = command2useFlag(useCommand);
		if(flag==0)
			return false;

		object = pcPack[slot];

		if ((getItemUseFlag(object) & flag)!=0) {	// オブジェクトが使用可能か確かめる
			if (flag == 1) {		// 食べる場合
				packOut(slot, false);	// オブジェクトをパックから外す
				eatObject(object);
			} else if (flag == 2) {		// 身に付ける場合
				result = equipObject(slot);
			} else if (flag == 4) {		// 読む場合
				packOut(slot, false);
				readObject(object);
			} else if (flag == 8) {	// 飲む場合
				packOut(slot, false);
				drinkObject(object);
			} else if (flag == 16) {		// 振る場合
				// A zero result means no direction was chosen, so the wand stays unchanged and no
				// turn passes.
				int inuse = zapObject(object);
				if (inuse == 0) {
					result = false;
				} else {
					pcPack[slot] = inuse;
				}
			} else if (flag == 32) {	// 右手につける場合
				result = equipRing(slot, false);
			} else if (flag == 64) {	// 左手につける場合
				result = equipRing(slot, true);
			} else if (flag == 128) {	// 投げる場合
				// Throwing ends the turn itself inside throwObject, so it reports false to avoid a
				// second turn.
				result = false;
				throwObject(slot);
			} else if (flag == 256) {		// 落とす
				int dropObject = packOut(slot, false);
				if (dropObject != 0) {
					dropObject(pcCol, pcRow, dropObject);
					message(getObjectName(dropObject, true) + "を落とした。");
				}
			} else if (flag == 0x200) {		// 名前をつける
				callObject(object);
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}

	/// アイテムに対する選択メニューを表示する.
	private void drawItemMenu(int item){
		functionName = "drawItemMenu("+item+")";
		final int itemUseFamily = getItemUseFlag(item);		//フラグ
		int count;

		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
		offGraphics.setColor(0x00ffffff);
		offGraphics.drawString(getObjectName(item,true), 0, fontHeight, Graphics.BOTTOM | Graphics.LEFT);
		count = 2;//タイトルの次から

		//********************************************************************************
		//フラグから必要な選択肢表示
		//********************************************************************************

		if((itemUseFamily & 1)!=0){
			offGraphics.drawString("1:たべる", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}
		if((itemUseFamily & 2)!=0){
			if((item & 0x4000000) !=0){	// 装備中
				offGraphics.drawString("2:はずす", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			}else{
				offGraphics.drawString("2:そうび", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			}
			count++;
		}
		
		if((itemUseFamily & 4)!=0){
			offGraphics.drawString("3:よむ", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}
		if((itemUseFamily & 8)!=0){
			offGraphics.drawString("4:のむ", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}
		if((itemUseFamily & 0x10)!=0){
			offGraphics.drawString("6:ふる", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}
		if((itemUseFamily & 0x20)!=0){
			if(item == pcRing[0]){
				offGraphics.drawString("9:はずす", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			}else{
				offGraphics.drawString("9:右手", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			}
			count++;
		}
		if((itemUseFamily & 0x40)!=0){
			if(item == pcRing[1]){
				offGraphics.drawString("7:はずす", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			}else{
				offGraphics.drawString("7:左手", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			}
			count++;
		}

		if((itemUseFamily & 0x80)!=0){
			offGraphics.drawString("*:なげる", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}
		if((itemUseFamily & 0x200)!=0){
			offGraphics.drawString("#:なまえ", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}
		if((itemUseFamily & 0x100)!=0){
			offGraphics.drawString("0:すてる", fontWidth, fontHeight * count, Graphics.BOTTOM | Graphics.LEFT);
			count++;
		}

	

		repaint();
	}

	/// インベントリを表示する
	private void drawInventory(int page){
		functionName = "drawInventory("+page+")";
		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
		offGraphics.setColor(0x00ffffff);
		int index = page * 10;
		for(int i=0; i<10; i++){
			// The page shows at most 10 slots starting at page*10; the first empty slot (0) ends
			// the list, so packed items must stay contiguous with no gaps.
			int item = pcPack[index + i];
			if(item == 0){
				break;
			}else{
				String s = "";
				if((item &  0x4000000) != 0){
					if ((item & 0xff0000) == 0x60000) {	// 指輪
						if ((item & 0x8000000) != 0) {
							s = "L";
						} else {
							s = "R";
						}
					}else{
						s = "E";//装備
					}
				}else{
					s = " ";	// 上記以外
				}
				s += (i + 1) % 10;
				s += ".";
				s += getObjectName(item,true);
				// Rows are drawn bottom-anchored, so row i+1 places item i on screen line i+1
				// under nothing; the label uses (i+1)%10, so the tenth slot of a page shows as 0
				// to match the 0 key.
				offGraphics.drawString(s, 0, fontHeight * (i + 1), Graphics.BOTTOM | Graphics.LEFT);
			}
		}
		repaint();
	}
	
	/***
	 * PCからcolとrowの場所が見えるかどうかを返す.
	 * 
	 * @param col チェックするdungeon上x座標
	 * @param row チェックするdungeon上y座標
	 * @return col, rowが見えるかどうかを表すフラグ
	 */
	private static boolean pcCanSee(int col,int row){
		functionName = "pcCanSee("+col+", "+row+")";
		boolean see = false;
		// 状態異常中は見えない
		if(pcState[2] > 0){
			see = false;
		}else if(pcState[3] > 0){
			see = false;
		}else if(pcIsAround(col, row)){// プレイヤーが周囲 +-1 にいるか
			see = true;
		}else{
			int checkRoomNum = getRoomNum(col, row, true);
			// Room number 9 means a corridor; bit 2 in the room flags marks a dark room, which
			// only shows the adjacent cells.
			if( checkRoomNum != 9 													// 通路上のチェック
					&& (room[checkRoomNum][0] & 2) == 0 	// 明るい部屋チェック
					&& checkRoomNum == pcRoomNum ){							// PCと同じ部屋
				see = true;
			}
		}
		return see;
	}
	
	/***
	 * 指定方向に進んで最初に当たるモンスターの番号を取得する.
	 *
	 * @param startCol 探索開始する x座標
	 * @param startRow 探索開始する y座標
	 * @param dir 探索する方向
	 * @param range 探索範囲
	 * @return 当たったモンスター番号。いなければ0
	 */
	private static int getZappedMonster(int startCol,int startRow,int dir,int range){
		functionName = "getZappedMonster("+startCol+", "+startRow+", "+dir+", "+range+")";
		
		int charWand=0;
		// 方向を求める
		int dCol = ((dir - 1) % 3) - 1;
		int dRow = ((dir - 1) / 3) - 1;
		
		int col = startCol;
		int row = startRow;
		for(int i=0; i < range; i++){
			col += dCol;
			row += dRow;
			// There is no bounds check here; the walk relies on the map border cells being
			// impassable so the loop breaks before leaving the dungeon array.
			int cell = dungeon[row][col];
			if((cell & 0xff) != 0){ //モンスターの場合
				charWand = cell & 0xff;
				break;
			}
			if( ((cell & 0x10000000) == 0 && (cell & 0xf00000) >= 0x700000)
				||   (cell & 0xf0000) <= 0x20000){	// 通り抜けられない場所
				break;
			}
		}
		// When no monster was hit, the last step landed on a blocking cell (or ran out of range),
		// so one step is undone and the thrown item comes to rest on the last passable cell
		// instead.
		if(charWand == 0){
			col -= dCol;
			row -= dRow;
		}
		// tempCol and tempRow carry the stopping point back to the caller; fireObject reads them
		// to drop a missed object, so they must be read before any other call to this method
		// overwrites them.
		tempCol = col;
		tempRow = row;// 止まった座標はフィールドで返す

		return charWand;
	}

	private static void drawKana(int type)
	{
		functionName = "drawKana("+type+")";
		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, fontHeight * 2, offImage.getWidth(), fontHeight * 5);
		offGraphics.setColor(0x00ffffff);
		for (int row = 0; row < 5; ++row)
			for (int col = 0; col < 10; ++col) {
				// Columns are drawn right to left, so column 0 sits at the right edge.
				offGraphics.drawChars(kana[type][col], row, 1, fontWidth * (9 - col), fontHeight * (3 + row), Graphics.BOTTOM | Graphics.LEFT);
			}
	}

	private void drawCursor(int type, int inputCursorX, int inputCursorY, int color)
	{
		functionName = "drawCursor("+type+", "+inputCursorX+", "+inputCursorY+", 0x"+Integer.toHexString(color)+")";
		int x = fontWidth * (9 - inputCursorX);
		int y = fontHeight * (2 + inputCursorY);
		offGraphics.setColor(color);
		offGraphics.drawRect(x, y, fontWidth, fontHeight);
		offGraphics.setColor(0x00ffffff);
		offGraphics.drawChars(kana[type][inputCursorX], inputCursorY, 1, x, y + fontHeight, Graphics.BOTTOM | Graphics.LEFT);
		repaint();
	}
	
	private static void drawInfo(String info)
	{
		functionName = "drawInfo("+info+")";
		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
		offGraphics.setColor(0x00ffffff);
		offGraphics.drawString(info, 0, fontHeight, Graphics.BOTTOM | Graphics.LEFT);
		offGraphics.drawString("*:決定 0:DEL #:切替", 0, fontHeight * 9, Graphics.BOTTOM | Graphics.LEFT); // 操作説明
	}

	// 入力されている名前を表示する
	private void drawName(String inputName)
	{
		functionName = "drawName("+inputName+")";
		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, fontHeight * 1, offImage.getWidth(), fontHeight);
		offGraphics.setColor(0x00ffffff);
		offGraphics.drawString(inputName, 0, fontHeight * 2, Graphics.BOTTOM | Graphics.LEFT);
		repaint();
	}


	// 10 x 5 のかなキーボードをみて名前を入力する
	private String inputName(String info, String initName)
	{
		functionName = "inputName("+info+", "+initName+")";
		String inputName = initName;
		drawInfo(info);
		int inputMode = 0;
		drawKana(inputMode);
		drawName(inputName);
		int inputCursorX = 0;
		int inputCursorY = 0;
		drawCursor(inputMode, inputCursorX, inputCursorY, 0x00ffff00);
		mode = 3;
		command = 0;
		do
		{
			Sleep();
			int input = command;
			if (input == 0) continue;
			else if (input == 0x0200000b)		// 決定キー
				break;
			else if (input == 0x0200000c) {	// 切替キー
				++inputMode;
				if (inputMode >= 4) inputMode = 0;
				drawKana(inputMode);
				drawCursor(inputMode, inputCursorX, inputCursorY, 0x00ffff00);
			}
			else if (input == 0x0100000a) {	// BS
				if (inputName.length() > 0) {
					inputName = inputName.substring(0, inputName.length() - 1);
					drawName(inputName);
				}
			}
			else if ((input & 0x1000000) != 0)		// キー入力がある
			{
				drawCursor(inputMode, inputCursorX, inputCursorY, 0x00000000);		// カーソル消去

				int key = input & 0xff;
				if (key == 1)
				{
					++inputCursorX;
					--inputCursorY;
				}
				else if (key == 2)
				{
					--inputCursorY;
				}
				else if (key == 3)
				{
					--inputCursorX;
					--inputCursorY;
				}
				else if (key == 4)
				{
					++inputCursorX;
				}
				else if (key == 5)
				{
					// Names are capped at 6 characters.
					if (inputName.length() < 6) {	// 一文字を追加
						inputName += kana[inputMode][inputCursorX][inputCursorY];
						drawName(inputName);
					}
				}
				else if (key == 6)
				{
					--inputCursorX;
				}
				else if (key == 7)
				{
					++inputCursorX;
					++inputCursorY;
				}
				else if (key == 8)
				{
					++inputCursorY;
				}
				else if (key == 9)
				{
					--inputCursorX;
					++inputCursorY;
				}

				// カーソル位置を補正
				if (inputCursorX < 0) inputCursorX += 10;
				else if (inputCursorX >= 10) inputCursorX -= 10;
				if (inputCursorY < 0) inputCursorY += 5;
				else if (inputCursorY >= 5) inputCursorY -= 5;

				drawCursor(inputMode, inputCursorX, inputCursorY, 0x00ffff00);
			}

			command = 0;
		}while(true);
		mode = 1;
		command = 0;

		return inputName;
   }
	
	/**
	 * メッセージを表示する
	 * @param str 表示するメッセージ
	 */
	private void message(String str)
	{
		moveStop = true;// メッセージを表示する場合は移動できない。
		// One column is kept free on each line; a line holds viewCols-1 characters. Example:
		// viewCols 12 and a 25-character string give lines of 11, 11 and 3.
		int lineMaxLength = viewCols - 1;
		int strLength = str.length();
		int begin,end;
		begin = end = 0;
		
		int row = messageLine;
		int scrollCount = 0;	// スクロール回数を表す
		
		// With no message currently shown, a full bottom line restarts at row 0, otherwise
		// scrollCount starts negative so the rows already on screen are not counted as scrolled
		// and only new overflow triggers scrolling.
		if(showMessage == 0){	//前回メッセージ表示がない場合
			if(row == 3){	//最後列のとき
				row = 0;
			}else{			//それ以外は続けて表示
				scrollCount = -row;
			}
		}
		
		// begin, endはメッセージ文字列内の位置(何文字目かを表す)
		do{
			// メッセージが画面に収まらない場合
			if(row >= 3){
				if(scrollCount != 0){ // 1行スクロールする
					// more() waits for the player only once three lines of this message have
					// scrolled, so text already read is never pushed off without a pause.
					if(scrollCount >= 3){
						more();
					}
					// Shifting rows 0-1 up leaves row at 2, so the next line is written to the
					// last of the three message rows.
					for(row=0;row<2;row++){
						strMessage[row] = strMessage[row + 1];
					}
				}else{ // 画面を送って先頭から表示
					more();
					row = 0;
				}
			}
			if( begin + lineMaxLength > strLength ){
				end = strLength;
			}else{
				end = begin + lineMaxLength;
			}
			strMessage[row] = str.substring(begin, end);
			begin = end;
			++row;
			++scrollCount;
		}while(begin < strLength);
		showMessage = 1; // メッセージあり状態に
		messageLine = row;
		// Slot 3 keeps the whole, unwrapped message separate from the three wrapped display rows
		// 0-2.
		strMessage[3] = str;
		viewRedraw();
		repaint();
	}
	
	
	/**
	 * エラーメッセージを表示して停止する
	 */
	private void showErr(String s1,String s2)
	{
		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
		offGraphics.setColor(0x00ffffff);

		int maxLength = viewCols ;
		int begin,end;
		int yy = 1;

		int strLength = s1.length();
		begin = end = 0;

		do {

			if( begin + maxLength > strLength )
				end = strLength;
			else
				end = begin + maxLength;
			String strTemp = s1.substring(begin, end);
			offGraphics.drawString(strTemp, 0, fontHeight * yy, Graphics.BOTTOM | Graphics.LEFT);
			begin = end;
			++yy;
		} while (begin < strLength);

		strLength = s2.length();
		begin = end = 0;
		do {

			if( begin + maxLength > strLength )
				end = strLength;
			else
				end = begin + maxLength;
			String strTemp = s2.substring(begin, end);
			offGraphics.drawString(strTemp, 0, fontHeight * yy, Graphics.BOTTOM | Graphics.LEFT);
			begin = end;
			++yy;
		} while (begin < strLength);


		repaint();
		// Never returns; the program halts here with the error shown.
		while(true){
			Sleep();
		}
	}
}
