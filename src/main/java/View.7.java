import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class View extends Canvas implements CommandListener, Runnable {
	// Debug
	public Wander midlet;
	private static String functionName;
	private static int showMessage = 0;

	private static int messageLine;

	// Canvas
	private static Image offImage;
	private static Graphics offGraphics;

	// static String
	private static String[] strMonster;

	// record count 0->all 1->survived 2->best 3->highest 4->richest
	private static int[] score;
	private static int[] death;

	// menu
	private static int fontWidth;
	private static int fontHeight;
	private static int mode;

	private static boolean detectMonsters;

	// dungeon data
	private static int[][] dungeon;
	private static int[][] monsterCatalog;
	private static int[][] monsterList;

	private static int[] itemList;
	private static int curFloor = 0;
	private static int maxFloor;

	// Player Character
	private static String pcName = "";
	private static int pcCol;
	private static int pcRow;
	private static int[] pcPack;
	private static int pcPackCount;
	private static int pcArmor;
	private static int pcSubweapon;
	private static int pcMaxHP;
	private static int pcCurHP;
	private static int pcMaxSTR;
	private static int pcCurSTR;
	private static int pcGold;
	private static int pcLevel;
	private static int pcExp;
	private static int[] pcState;
	private static int pcKilledBy;

	private static String[] epitaph = { "      ______________",
			"     /", "    /     R.I.P", "   /", "  |", "  |", "  |",
			"  |       に倒れる", " *|     *  *  *", "_)/\\\\_//(\\/(/\\)/\\//_", };
	private static int[] diceWepon = { 260, 261, 262, 515, 772, 1029 };
	private static int[] levelExp = { 0, 8, 18, 40, 80, 160, 320, 640, 1300, 2600, 5200, 10000, 20000, 40000, 80000,
			160000, 320000, 1000000, 3333333, 6666666, 9999999 };

	// Monster
	private void monstersAttack(int monsterNo, boolean usingWands) {
		functionName = "monstersAttack(" + monsterNo + ", " + usingWands + ")";
		int monsterNum = monsterList[monsterNo][0];
		int mobParam = monsterList[monsterNo][1];

		// The 0x20 << 20 flag makes the monster leave instead of attacking. The teleport and
		// message happen without any hit roll.
		if ((mobParam & 0x20 << 20) != 0) {
			teleportAway(monsterNo);
			message("どろぼうはかき消えた！");
			return;
		}

		int hcm;
		// From floor 54 down, every attack hits, and the player's level and ring power no longer
		// lower the chance.
		if (curFloor >= 54) {
			hcm = 100;
		} else {
			// Example: catalog value 60, pcLevel 5, ring power 1 gives 60 - 2*(5+2) = 46 percent.
			hcm = monsterCatalog[monsterNum][6]
					- 2 * (pcLevel + getRingPower(6) * 2);
		}
		String monsterName = strMonster[monsterNum];

		if (randPercent(hcm)) {
			int cm;

			if ((mobParam & 0x4 << 20) != 0) {
				pcKilledBy = monsterNum;
				// This flag bypasses damage dice and armour. It takes 1 to a quarter of current
				// HP, so it can never kill from full health on its own.
				cm = randRandom(pcCurHP / 4) + 1;
			} else {
				int mobDamage = monsterCatalog[monsterNum][1];
				// The low 16 bits and the high 16 bits of the damage word are rolled as two
				// separate dice specs, and the results are summed.
				int damage = randDice(mobDamage & 0xFFFF)
						+ randDice(mobDamage >>> 16);
				if (usingWands) {
					damage -= getPlayerAC();
					// A negative result after subtracting AC becomes 1, but a result of exactly 0
					// stays 0.
					if (damage < 0)
						damage = 1;
					message("ドラゴンの炎を受けた。");
				} else {
					// && binds tighter than ||, so this means (detect && state 2) || state 3.
					// State 3 alone hides the name even without detection.
					if (detectMonsters && pcState[2] != 0 || pcState[3] != 0) {
						message("何者かの攻撃。");
					} else {
						message(monsterName + "の攻撃。");
					}
					pcKilledBy = monsterNum;
				}
				int armorReflect;
				if (curFloor >= 54) {
					// Below floor 54, armorReflect is negative, so cm ends up larger than the
					// rolled damage. Example: floor 60 gives -6, which adds 6 damage.
					armorReflect = 54 - curFloor;
				} else {
					// Armour absorbs AC*3 percent of the damage, using integer division. Example:
					// AC 5 and damage 20 absorb 300/100 = 3.
					armorReflect = getPlayerAC() * 3 * damage / 100;
				}
				cm = damage - armorReflect; // realDamage
            }
            if( cm > 0 )
                pcDamage(cm);

            // Bits 0x3FC00 cover every special-hit flag that specialHit tests.
            if( (mobParam & 0x3FC00) != 0 )
                specialHit( monsterNo );
        }
        else
        {
            if( pcState[2] == 0 && pcState[3] == 0 )
                message( monsterName + "の攻撃はそれた。" );
            else
                message( "何者かの攻撃はそれた。" );
        }
    }

	private static int getHitChance(int wc) {
		int hcf = 0;
		functionName = "getHitChance(" + wc + ")";
		int hc = 40 + pcLevel * 2 + getRingPower(6) * 3;
		int wt = wc & 0xFF0000;
		if (wt == 4 << 16) {
			hcf = (wc & 0xFF) - 3;
			hc += hcf * 3;
		} else if (wt == 5 << 16) {
			hc += 18;
		}
		return hc;
	}

	// 痛い！殺した！
	private void monsterDamage(int monsterNo, int cm) {
		functionName = "monsterDamage(" + monsterNo + ", " + cm + ")";
		monsterList[monsterNo][2] -= cm;
        if( monsterList[monsterNo][2] <= 0 )
        {
                    // remain mobs
                    monsterList[0][0]--;

                    int mobId = monsterList[monsterNo][0];
                    int mobParam = monsterList[monsterNo][1];
                    if ((mobParam & 0x800) != 0)
                        pcState[0] = 0;

                    int row = monsterList[monsterNo][5];
                    int col = monsterList[monsterNo][6];
                    int objectNo = monsterList[monsterNo][4];
                    if (objectNo == 0
                            && randPercent(monsterCatalog[mobId][7]))// drop rate
                        objectNo = randObject();
                    if (objectNo != 0)
                        dropObject(col, row, objectNo);
                    dungeon[row][col] &= ~0xFF;

                    // Slot id 26 marks the entry as dead. getKilledBy also maps 26 to the
                    // dragon-fire cause, so this value must stay distinct from live catalog ids
                    // 0..25.
                    monsterList[monsterNo][0] = 26;
                    // The tile's low byte is cleared before this redraw, so the dead monster no
                    // longer shows at its old square.
                    viewDraw();
                    if (pcState[2] == 0 && pcState[3] == 0)
                        message(strMonster[mobId] + "をたおした。");
                    else
                        message("何者かをたおした。");
                    int level = monsterCatalog[mobId][3];
                    gainExp(level);
				}
    }

    private void specialHit( int monsterNo )
    {
        functionName = "specialHit(" + monsterNo + ")";
        int mobParam = monsterList[monsterNo][1];
        // Monsters with 0x200 apply their special effect only about a third of the time.
        if( (mobParam & 0x200) != 0 && randPercent(66) )
            return;
        int mobId = monsterList[monsterNo][0];
        if ((mobParam & 0x000400) != 0)
            pcRust();
        // Holding is skipped while pcState[5] is positive. The same state also blocks descending
        // stairs in pickUp.
        if ((mobParam & 0x000800) != 0 && pcState[5] <= 0) {
            pcState[0] += 4 + randRandom(4);
            message(strMonster[mobId] + "にからみつかれた。");
            more();
        }
        if ((mobParam & 0x001000) != 0) {
            pcFreeze(true);
            if (pcState[1] > 0) {
                message("凍りついてしまった。");
                more();
            }
        }
        if ((mobParam & 0x008000) != 0) {
            // Example: AC 4 and level 8 with no ring give 35 + 12 - 0 = 47 percent. The chance is
            // floored at 1 so poison always stays possible.
            int chance = 35 + 6 * (6 - getPlayerAC())- 6 * (pcLevel + getRingPower(6) * 2 - 8);
            if (chance < 1)
                chance = 1;
            if (randPercent(chance))
                pcPoison(true);
        }
        if ((mobParam & 0x010000) != 0)
            drainLife();
        if ((mobParam & 0x020000) != 0)
            dropLevel();
        // A monster steals either gold or an item, never both; gold takes priority.
        if ((mobParam & 0x002000) != 0)
            stealGold(monsterNo);
        else if ((mobParam & 0x004000) != 0)
            stealItem(monsterNo);
    }

    private void pcDamage( int cm )
    {
        functionName = "pcDamage(" + cm + ")";
        pcCurHP -= cm;
        stateDraw();
        // HP of exactly 0 does not end the game. Only a negative value does.
        if( pcCurHP < 0 )
            gameover(true);
    }

    private void drawEpitaph( boolean dead )
    {
        functionName =  "drawEpitaph(" + dead + ")";
        offGraphics.setColor(0);
        offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
        offGraphics.setColor(0xFFFFFF);
        if (dead) {
			for (int i = 0, n = epitaph.length; i < n; i++)
                offGraphics.drawString(epitaph[i], 0, fontHeight * (i+1), 64|4);
            boolean amulet = hasObjectType(10<<16);
            if( amulet )
                offGraphics.drawString( "魔よけを手に", fontWidth*3, fontHeight*5, 64|4 );
            offGraphics.drawString( "地下" + curFloor + "階", fontWidth*5, fontHeight*6, 64|4 );
            offGraphics.drawString( getKilledBy(pcKilledBy), fontWidth*4, fontHeight*7, 64|4 );
        } else {
			for (int i = 0, n = strwin.length; i < n; i++)
                offGraphics.drawString( strwin[i], 0, fontHeight*(i+1), 64|4 );
		}
    }

    private String getKilledBy( int index )
    {
        String str = "bug";
        functionName = "getKilledBy(" + index + ")";
        // Indices 0..25 are monster ids, and 26..35 are non-monster causes. This range must match
        // the size of death and the 36 entries ranked in drawScore.
        if( index < 26 )
            str = strMonster[index];
        else if( index == 26 )
            str = "ドラゴンの炎";
        else if( index == 27 )
            str = "落とし穴";
        else if( index == 28 )
            str = "毒をうけて";
        else if( index == 29 )
            str = "空腹";
        else if( index == 30 )
            str = "からまれて";
        else if( index == 31 )
            str = "凍りついて";
        else if( index == 32 )
            str = "盲目の状態";
        else if( index == 33 )
            str = "幻覚の状態";
        else if( index == 34 )
            str = "混乱の状態";
        else if( index == 35 )
            str = "熊の罠におち";
        return str;
    }

    private void drawScore()
    {
        functionName = "drawScore()";

        offGraphics.setColor(0);
        offGraphics.fillRect(0, 0, offImage.getWidth(), offImage.getHeight());
        offGraphics.setColor(0xFFFFFF);

        // record count 0->all 1->survived 2->best 3->highest 4->richest
        offGraphics.drawString("冒険回数: " + score[0], 0,               fontHeight, 64 | 4);
        offGraphics.drawString("生還回数: " + score[1], 0,           fontHeight * 2, 64 | 4);
        offGraphics.drawString("最生還階: " + score[2], 0,           fontHeight * 3, 64 | 4);
        offGraphics.drawString("最到達階: " + score[3], 0,           fontHeight * 4, 64 | 4);
        offGraphics.drawString("最所持金: " + score[4], 0,           fontHeight * 5, 64 | 4);
		offGraphics.drawString("強敵上位", 0, fontHeight * 7, 64 | 4);

		// This is a partial selection sort that only orders the first three slots. It gives the
		// top three causes without sorting all 36. Ties keep the lower index.
		final int n = 36;
		int[] id = new int[n];
		for (int i = 0; i < n; i++) {
            id[i] = i;
        }
        for (int i = 0; i < 3; i++) {
            int maxPos = i;
            int max = death[id[maxPos]];
            for (int j = i + 1; j < n; j++) {
                if( death[id[j]] > max )
                {
                    maxPos = j;
                    max = death[id[maxPos]];
                }
            }
            int tmp = id[maxPos];
            id[maxPos] = id[i];
            id[i] = tmp;

            offGraphics.drawString(getKilledBy(tmp) + ": " + death[tmp], 0,
                    fontHeight * (8+i), 64|4 );
        }
    }

    private void gameover( boolean dead )
    {
        functionName = "gameover(" + dead + ")";
        mode  = 6;
        score[0]++;
        if( dead ){
            // Besides the killer, one crippling state is also counted. The first active state wins
            // in the order held, frozen, blind, hallucinating, confused, trapped.
            death[pcKilledBy]++;
            if( pcState[0] > 0  )
                death[30]++;
            else if( pcState[1] > 0 )
                death[31]++;
            else if( pcState[2] > 0 )
                death[32]++;
            else if( pcState[3] > 0 )
                death[33]++;
            else if( pcState[4] > 0 )
                death[34]++;
            else if( pcState[8] > 0 )
                death[35]++;
        }else{
            score[1]++;
            if( score[2] < maxFloor )
                score[2] = maxFloor;
        }
        if( score[3] < maxFloor )
            score[3] = maxFloor;
        if( score[4] < pcGold )
            score[4] = pcGold;

        // curFloor is zeroed only while the score is saved, then restored so the epitaph still
        // shows the floor reached.
        int tmp = curFloor;
        curFloor = 0;
        saveScore();
        curFloor = tmp;

        if( dead )
        {
            message( pcName + "はたおれた。" );
            message( "さようなら、" + pcName + "！" );
            more();
        }
        drawEpitaph( dead );
        repaint();
        keyWait();
        drawScore();
        repaint();
        keyWait();
        // The MIDlet quits only after two key presses: one for the epitaph and one for the score
        // screen.
        midlet.quit();
    }

    // 装備している鎧のアーマークラス
    private static int getPlayerAC()
    {
        int ac = 0;
        functionName = "getPlayerAC()";
        if( pcArmor != 0 )
            ac += ((pcArmor & (0xFF << 8 )) >>> 8) + 2 + (pcArmor & 0xFF) - 3;
        return ac;
    }

    private static int getDamageDice( int wc )
    {
        int dd = 0;
        functionName = "getDamageDice(" + wc + ")";
        int ddn = 1;
        int ddr = 1;
        int wt = wc & 0xFF0000;
        if( wt == 4 << 16 || wt == 5 << 16 )
        {
            int wi = (wc & 0xFF00) >> 8;
            int wb = (wc & 0xFF) - 3;
            int d = diceWepon[wi];
            // The enchantment is added both to the number of dice and to their sides. Both are
            // then clamped to at least 1.
            ddn = ((d & 0xFF00) >> 8) + wb ;
            ddr = (d & 0xFF) + wb;
            if( ddn < 1 )
                ddn = 1;
            if( ddr < 1 )
                ddr = 1;
        }
        else if( wt == 3 << 16 )
            ddr= (wc & 0xFF) / 2 + 1;
        // The result is packed as (count << 8) | sides, which is the form randDice receives here.
        dd = (ddn << 8) | ddr;
        return dd;
    }

    // 攻撃ダメージ
    private static int damagePlayersAttack(int wc )
    {
        int cm = 0;
        functionName = "damagePlayersAttack(" + wc + ")";
        cm = ( pcLevel + 1 + getRingPower(6) * 2 ) / 2
            + randDice( getDamageDice( wc ) ) + damageStrength();
        return cm;
    }

    // 筋力ボーナス
    private static int damageStrength()
    {
        int cm = 0;
        functionName = "damageStrength()";
        int str = pcCurSTR + getRingPower(4);
        if( str <= 6 )
            cm = str - 5;
        else if( str <= 14 )
            cm = 1;
        else if( str <= 17 )
            cm = 3;
        else if( str <= 18 )
            cm = 4;
        else if( str <= 20 )
            cm = 5;
        else if( str <= 21 )
            cm = 6;
        else if( str <= 30 )
            cm = 7;
        else
            cm = 8;
        return cm;
    }

    // 経験値を得て、レベルアップを処理する
    private void gainExp( int level )
    {
        functionName = "gainExp(" + level + ")";
        if( pcExp >= 9999999 )
            return;
        // When ring slot 4 has power, the experience gain is doubled and every level gained also
        // adds 1 STR.
        boolean levelup = (getRingPower(4) != 0)?true:false;
        pcExp += level;
        if( levelup )
            pcExp += level;
        int nextLevel = exp2level( pcExp );
        if( nextLevel > pcLevel )
        {
            // The loop can raise several levels from one kill, rolling 3 + randRandom(8) HP for
            // each.
            do {
                if( levelup )
                {
                    pcCurSTR++;
                    if( pcCurSTR > pcMaxSTR )
                        pcMaxSTR++;
                }
                pcLevel++;
                level = hpRaise();
                pcCurHP += level;
                pcMaxHP += level;
                stateDraw();
                message( "レベル" + pcLevel + "へようこそ。" );
            }
            while( pcLevel < nextLevel );
        }
    }

    // 経験値からレベルを求める
    private static int exp2level( int exp )
    {
        functionName = "exp2level(" + exp + ")";
        int level = 0;
		for (int i = 0, n = levelExp.length; i < n; i++) {
            // The level is the number of thresholds not above the experience. Example: 40
            // experience reaches levelExp[3], giving level 4, and 0 experience gives level 1.
            if( levelExp[i] > exp )
                break;
            level = i + 1;
        }
        return level;
    }

    private static int hpRaise()
    {
        int hpr = 0;
        functionName = "hpRaise()";
        hpr = 3 + randRandom(8);
        return hpr;
    }

    // Player Character
    // Pick up items at the feet.
    private void pickUp()
    {
        functionName = "pickUp()";
        showMessage = 0;
        messageLine = 0;
        int containParam = dungeon[pcRow][pcCol] & 0xF0000;
        if( containParam == ( 6 << 16 ) )
        {
            if( pcState[0] > 0 )
            {
                message( "からみつかれて移動できない。" );
                return;
            }
            else if( pcState[5] > 0 && !hasObjectType(10<<16) )
            {
                message( "宙に浮いたままでは降りられない。" );
                return;
            }
            if( hasObjectType(10<<16) )
                message( "階段をのぼった。" );
            else
                message( "階段をおりた。" );
            // The score and the game are both saved before the new floor is built, so the save
            // holds the floor the player just left.
            saveScore();
            saveGame();
            newFloor();
        }
        else
        {
            if( pick(pcCol, pcRow) )
                nextTurn();
        }
    }

    // 指定位置のアイテムを拾う
    private boolean pick( int col, int row )
    {
        boolean res = false;
        functionName = "pick(" + col + "," + row + ")";
        int id = ( dungeon[row][col] & 0xFF00 ) >> 8;
        if( id != 0 )
        {
            int objectId = itemList[id];
            // This object is floor writing and cannot be picked up. It stays on the floor and no
            // turn passes.
            if( objectId == (7<<16 | 0x0701) )
            {
                message( "床にElberethの文字が焼きついている。" );
                return res;
            }
            if( packIn( objectId ) )
            {
                // The tile's item byte is cleared and the slot emptied only after packIn succeeds.
                // itemList[0] keeps the count of items on the floor.
                dungeon[row][col] &= ~(0x00FF << 8);
                itemList[id] = 0;
                itemList[0]--;
                res = true;
            }
        }
        return res;
    }

    // 同じ種類の投擲武器の位置を返す。なければ -1
    private static int hasSubwepon( int subwepon )
    {
        functionName = "hasSubwepon(" + subwepon + ")";
        int res = -1;
        for( int i = 0; i < pcPackCount; i++ )
        {
            if( ( pcPack[i] & 0xFFFF00 ) == subwepon )
            {
                res = i;
                break;
            }
        }
        return res;
    }

    // 荷物に入れる
    private boolean packIn( int objectId )
    {
        boolean res = false;
        functionName = "packIn(0x" + Integer.toHexString(objectId) + ")";
        int objectType = objectId & 0xFF0000;
        // ミミック
        if( (objectId & (0x1 << 30)) != 0 )
        {
            // The mimic flag is removed first, so if createMimic fails the plain object is picked
            // up instead.
            objectId &= ~( 0x1 << 30 );
            if( createMimic(objectId) )
            {
                res = true;
                message( getObjectName(objectId,false) + "がかみついてきた！" );
            }
        }
        if( res == false )
        {
            if( objectType == 1 << 16 )
            {
                res = true;
                message( getObjectName(objectId,true) + "をひろった。" );
                pcGold += (objectId & 0xFFFF);
                // Gold is capped at 99999999.
                if( pcGold > 99999999 )
                    pcGold = 99999999;
            }
            else
            {
                int oid = objectId & 0xFF00;
                int num = -1;
                if( objectType == 5 << 16 )
                    num = hasSubwepon(0x05 << 16 | oid);
                // 同じものがあれば数を足す
                if( num >= 0 )
                {
                    res = true;
                    // Stacks of the same thrown weapon merge, with the count capped at 255. If the
                    // stack is equipped, pcSubweapon is updated to match.
                    int n = (pcPack[num] & 0xFF) + (objectId & 0xFF);
                    if( n > 255)
                        n = 255;
                    pcPack[num] = ( pcPack[num] & ~0xFF ) + n;
                    if( (pcPack[num] & (0x1 << 26)) != 0 )
                        pcSubweapon =  pcPack[num];
                   message( getObjectName(objectId,true) + "をひろった。" );
                }
                // 空きがあれば追加
                else if( pcPackCount < 20 )
                {
                    res = true;
                    pcPack[pcPackCount] = objectId;
                    pcPackCount++;
                    message( getObjectName(objectId,true) + "をひろった。" );
                }
                else
                {
                    message( "これ以上もてない。" + getObjectName(objectId,true)
                            + "がある。" );
                }
            }
        }
        return res;
    }

    // 荷物から取り出し、後ろを詰める
    private int packOut(int num, boolean quiet)
    {
        int obj = 0;
        functionName = "packOut(" + num + ", " + quiet + ")";
        obj = pcPack[num];
        // Equipped items (bit 26) go through takeOffObject. A zero result means the item stays in
        // the pack.
        if( (obj & (0x1 << 26)) != 0 )
            obj = takeOffObject(obj, quiet);
        else if( ( obj & 0xFF0000 ) == 7 << 16 && quiet == false )
            obj |= 1;
        if( obj != 0 )
        {
            int i = num;
            // Later entries shift down one place to keep the pack without gaps. The last slot is
            // then zeroed.
            while ( i < pcPackCount-1 )
            {
                pcPack[i] = pcPack[i+1];
                i++;
            }
            pcPack[i] = 0;
            pcPackCount--;
        }
        return obj;
    }

}
