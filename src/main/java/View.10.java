import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View extends Canvas implements CommandListener, Runnable {

    private static String functionName;
    private static int command;
    private static boolean moreAuto;
    private static int showMessage;
    private static String[] strRing;
    private static String[] strRingTrue;
    private static String[] strWand;
    private static String[] strWandTrue;
    private static String[] strPotion;
    private static String[] strPotionTrue;
    private static String[] strScroll;
    private static String[] strScrollTrue;
    private static String[] strStateEnd;

    private static int mode;
    private static int turnCount;
    private static boolean movedPlayer;
    private static boolean movedMonster;
    private static int[][] dungeon;
    private static char[][] screenBuf;
    private static int[][] room;
    private static int tempCol;
    private static int tempRow;
    private static int[][] monsterCatalog;
    private static int[][] monsterList;
    private static int[] ringCatalog;
    private static int[] wandCatalog;
    private static int[] potionCatalog;
    private static int[] scrollCatalog;
    private static int[] itemList;
    private static int curFloor = 0;
    private static int pcCol;
    private static int pcRow;
    private static int pcRoomNum;
    private static int[] pcPack;
    private static int pcPackCount;
    private static int pcWeapon;
    private static int pcArmor;
    private static int[] pcRing;
    private static int pcMaxHP;
    private static int pcCurHP;
    private static int pcMaxSTR;
    private static int pcCurSTR;
    private static int pcGold;
    private static int pcLevel;
    private static int pcExp;
    private static int[] pcState;
    private static boolean moveStop;
    private static int healInterval;
    private static int pcKilledBy;
    private static int pcEnergy;
    private static int pcPreEnergy = 6000;
    private static int[] levelExp = {
            0,
            8,
            18,
            40,
            80,
            160,
            320,
            640,
            1300,
            2600,
            5200,
            10000,
            20000,
            40000,
            80000,
            160000,
            320000,
            1000000,
            3333333,
            6666666,
            9999999,
    };


    /********************************************************/
    /*			メッセージ---ボタンで進む					*/
    /********************************************************/
    private void more() {
        if (!moreAuto) {
            showMessage = 3;
            viewRedraw();
            repaint();
            keyWait();
            showMessage = 0;
        }
    }

    /********************************************************/
    /*					ターンのシーケンス					*/
    /********************************************************/

    /********************************************************/
    /*			次にプレイヤーが行動できるまで進める		*/
    /********************************************************/
    private void nextTurn() {
        functionName = "nextTurn()";
        // Loops until the player can act; each monster pass and each skipped player tick is
        // consumed here before control returns to input handling.
        for (; ; ) {
            turnCount++;
            // Every fourth tick the per-round bookkeeping in turnEnd runs and the cycle restarts
            // at 0, so turnEnd runs exactly once per round of ticks 0..3.
            if (turnCount >= 4) {
                turnEnd();
                turnCount = 0;
            }
            // Odd sub-ticks of the 0..3 cycle always belong to monsters; even ones are offered to
            // the player, so monsters act twice for every possible player action.
            if ((turnCount & 1) != 0) {
                monstersTurn();
                continue;
            }
            if (playersTurn()) {
                viewRedraw();
                repaint();
                // Mode 1 with command cleared hands control back to the key handler, which waits
                // for the next player command.
                mode = 1;
                command = 0;
                return;
            }
        }
    }

    /********************************************************/
    /*					プレイヤー行動ターン				*/
    /********************************************************/
    private boolean playersTurn() {
        boolean active = false;
        functionName = "playersTurn()";
        // At tick 0 the player always acts; at tick 2 only while pcState[6] is positive, which
        // gives an extra action per round.
        if (turnCount == 0) {
            active = true;
        } else if (pcState[6] > 0) {
            active = true;
        }
        if (active == false) {
            return false;
        }
        // Hunger, healing and the ring teleport run on every tick the player could act, including
        // ticks where pcState[1] later forbids the action.
        checkHungry();
        turnHeal();
        if (getRingPower(1) != 0 && randPercent(8)) {
            pcTeleport();
        }
        // A positive pcState[1] costs the turn but still returns false, so nextTurn keeps
        // advancing until it expires.
        if (pcState[1] > 0) {
            active = false;
        }
        if (active && movedPlayer) {
            // Bits 8..15 of a dungeon cell hold an index into itemList; 0 means no item lies on
            // the cell.
            int itemIndex = (dungeon[pcRow][pcCol] & 0xff00) >> 8;
            if (itemIndex != 0) {
                // Automatic pickup happens only while pcState[5] is not positive; otherwise the
                // item is only announced.
                if (pcState[5] <= 0) {
                    // 今いるところにアイテムがあります。
                    pick(pcCol, pcRow);
                } else {
                    // itemIndex is replaced by the itemList entry so getObjectName receives the
                    // item value rather than its slot.
                    itemIndex = itemList[itemIndex];
                    String itemName = getObjectName(itemIndex, true);
                    message(itemName + "がある。");
                }
            } else {
                // Bits 16..23 hold the terrain; the checks compare the masked value, not a shifted
                // code.
                int terrain = dungeon[pcRow][pcCol] & 0xff0000;
                if (terrain == 393216) {
                    message("階段がある。");
                } else if ((terrain & 1048560) == 327680 || (terrain & 8388608) != 0) {
                    moveStop = true;
                }
            }
        }
        // Cleared every time so the item and terrain checks fire only on the first player tick
        // after a move.
        movedPlayer = false;
        return active;
    }

    private void checkHungry() {
        functionName = "checkHungry()";
        if (pcEnergy < 0) {
            moveStop = true;
            if (randBool()) {
                pcKilledBy = 29;
                gameover(true);
            }
        } else if (pcEnergy <= 80) {
            // Each warning prints only when pcPreEnergy was above the threshold, so it appears
            // once when energy first crosses down, not on every turn.
            if (pcPreEnergy > 80) {
                message("空腹で、目がくらくらする。");
            }
        } else if (pcEnergy <= 600) {
            if (pcPreEnergy > 600) {
                message("空腹で、もう死にそうだ。");
            }
        } else if (pcEnergy <= 1200) {
            if (pcPreEnergy > 1200) {
                message("空腹で力がなくなってきた。");
            }
        } else if (pcEnergy <= 3200 && pcPreEnergy > 3200) {
            message("おなかがすいてきた。");
        }
        // Must be stored before the cost is subtracted so next turn compares against this turn's
        // starting energy.
        pcPreEnergy = pcEnergy;
        int base = 4;
        int ringBonus = 0;
        // A ring whose bits 8..15 equal 3 lowers the cost by 2; any other worn ring raises it by
        // 1. With two such rings cost is 4-4=0, clamped to 1.
        if (((pcRing[0] & 0xff00) >> 8) == 3) {
            ringBonus -= 2;
        } else if (pcRing[0] != 0) {
            ringBonus++;
        }
        if (((pcRing[1] & 0xff00) >> 8) == 3) {
            ringBonus -= 2;
        } else if (pcRing[1] != 0) {
            ringBonus++;
        }
        int cost = base + ringBonus;
        // Energy always drops by at least 1 per player tick whatever rings are worn.
        if (cost < 1) {
            cost = 1;
        }
        pcEnergy -= cost;
    }

    /********************************************************/
    /*					自然回復処理						*/
    /********************************************************/
    private static void turnHeal() {
        functionName = "turnHeal()";
        int n;
        // Heal interval shrinks with level: level 1 heals every 20 ticks, level 10 every 2, level
        // 11 and above every 2.
        if (pcLevel < 11) {
            n = (11 - pcLevel) * 2;
        } else {
            n = 2;
        }
        healInterval++;
        // getRingPower(2) bypasses both the interval and the energy requirement and heals 2 every
        // tick.
        if (getRingPower(2) != 0) {
            healInterval = 0;
            pcCurHP += 2;
        } else if (healInterval >= n && pcEnergy >= 1200) {
            healInterval = 0;
            pcCurHP++;
            if (pcEnergy >= 3200) {
                pcCurHP++;
            }
        }
        // The cap is applied after every branch so ring healing cannot push HP past the maximum.
        if (pcCurHP > pcMaxHP) {
            pcCurHP = pcMaxHP;
        }
        stateDraw();
    }

    private void turnEnd() {
        functionName = "turnEnd()";
        // Counts down all nine pcState timers; the end message is shown only on the transition to
        // 0, and timers already at 0 are left untouched.
        for (int idx = 0; idx < 9; idx++) {
            int state = pcState[idx];
            if (state > 0) {
                state--;
                if (state <= 0) {
                    message(strStateEnd[idx]);
                }
                pcState[idx] = state;
            }
        }
        // 1% chance per round of spawning a monster in the player's current room.
        if (randPercent(1)) {
            putMonster(pcRoomNum);
        }
    }

    /********************************************************/
    /*					モンスターの行動ターン				*/
    /********************************************************/
    private void monstersTurn() {
        functionName = "monstersTurn()";
        int n = 0;
        // On tick 1 only monsters with flag bit 1 move; on tick 3 every monster moves, so bit 1
        // marks the faster ones.
        if (turnCount == 1) {
            n = 1;
        }
        movedMonster = false;
        int m = 1;
        while (m < 26) {
            // Slot 0 is never used; type values of 26 or more mark an empty slot.
            if (monsterList[m][0] < 26) {
                int flags = monsterList[m][1];
                if (n == 0 || (flags & 1) != 0) {
                    // Flag bit 2 marks a slow monster: bit 4 toggles each eligible tick and it
                    // moves only when the toggle was already set, halving its moves.
                    if ((flags & 2) != 0) {
                        if ((flags & 4) == 0) {
                            monsterList[m][1] |= 4;
                        } else {
                            // The mask clears only bit 4, leaving the other flags intact.
                            monsterList[m][1] &= 0xfffffffb;
                            moveMonster(m);
                        }
                    } else {
                        moveMonster(m);
                    }
                }
            }
            m++;
        }
        // The map is redrawn only if someone actually moved this tick.
        if (movedMonster || movedPlayer) {
            viewDraw();
        }
    }

    /********************************************************/
    /*					主な状態変化とその効果				*/
    /********************************************************/

    /********************************************************/
    /*					混乱								*/
    /********************************************************/
    private static void pcConfuse() {
        functionName = "confuse()";
        // Confusion lasts 12 to 22 turns.
        pcState[4] = randRandom(11) + 12;
    }

    /********************************************************/
    /*			ランダムテレポート---PCだけ					*/
    /********************************************************/
    private void pcTeleport() {
        functionName = "pcTeleport()";
        // randRoomPlace leaves the chosen cell in tempCol/tempRow, which must be read right after
        // the call.
        pcRoomNum = randRoomPlace(255);
        pcMoved(tempCol, tempRow, false, false);
        // Teleporting ends the pcState[0] and pcState[8] conditions.
        pcState[0] = 0;
        pcState[8] = 0;
        viewDraw();
        message("テレポートしてしまった！");
    }

    /********************************************************/
    /*			ランダムテレポート---対象はモンスター		*/
    /********************************************************/
    private void teleportAway(int monster) {
        functionName = new StringBuffer().append("teleportAway(").append(monster).append(")").toString();
        // Called only for its side effect of setting tempCol/tempRow; the returned room number is
        // ignored here.
        randRoomPlace(255);
        int oldCol = monsterList[monster][6];
        int oldRow = monsterList[monster][5];
        // The low byte of a cell holds the monster slot; it is cleared at the old cell before
        // being set at the new one.
        dungeon[oldRow][oldCol] &= 0xffffff00;
        // These locals copy the static fields so later calls cannot change the destination in the
        // middle of the update.
        int tempCol = View.tempCol;
        int tempRow = View.tempRow;
        monsterList[monster][6] = tempCol;
        monsterList[monster][5] = tempRow;
        // The target and the second stored position are reset to the new cell, so earlier pursuit
        // state is dropped.
        monsterList[monster][10] = tempCol;
        monsterList[monster][9] = tempRow;
        monsterList[monster][12] = tempCol;
        monsterList[monster][11] = tempRow;
        monsterList[monster][13] = 5;
        monsterList[monster][14] = 0;
        dungeon[tempRow][tempCol] |= monster;
        // PCが見えればPCを目標にする
        if (monsterCanSeePC(tempCol, tempRow) && (monsterList[monster][1] & 33554432) == 0) {
            monsterList[monster][10] = pcCol;
            monsterList[monster][9] = pcRow;
        }
        viewDraw();
        viewRedraw();
        repaint();
    }

    /********************************************************/
    /*					毒									*/
    /********************************************************/
    private void pcPoison(boolean b) {
        functionName = new StringBuffer().append("pcPoison(").append(b).append(")").toString();
        if (getRingPower(5) != 0) {
            return;
        } else if (b) {
            // With b set it deals 1-6 damage and costs 1 strength; otherwise it costs 1-3 strength
            // and no damage.
            pcDamage(randRandom(6) + 1);
            pcCurSTR--;
        } else {
            pcCurSTR -= randRandom(3) + 1;
        }
        more();
        message("ちからが下がってしまった！");
        // Strength never falls below 1.
        if (pcCurSTR < 1) {
            pcCurSTR = 1;
        }
        unhallucinate();
    }

    /********************************************************/
    /*					氷									*/
    /********************************************************/
    private void pcFreeze(boolean b) {
        int monsters = 0;
        functionName = new StringBuffer().append("pcFreeze(").append(b).append(")").toString();
        // Any pcState[1] below 0 falls through both branches, so monsters stays 0 and nothing is
        // added.
        if (b) {
            if (pcState[1] == 0) {
                monsters = randRandom(3) + 1;
                // A roll of 1 becomes 0, so a first freeze adds 0, 2 or 3 turns and deals 6, 4 or
                // 3 damage.
                if (monsters == 1) {
                    monsters = 0;
                }
                pcDamage(6 - monsters);
            } else if (pcState[1] > 0) {
                if (randBool()) {
                    monsters = 1;
                }
                pcDamage(randRandom(4) + 1 - monsters);
            }
        } else {
            monsters = randRandom(6) + 3;
        }
        pcState[1] += monsters;
    }

    /********************************************************/
    /*					錆び								*/
    /********************************************************/
    private void pcRust() {
        functionName = "pcRust()";
        if (getRingPower(9) != 0) {
            return;
        } else if (pcArmor != 0 && (pcArmor & 268435456) == 0 && ((pcArmor & 65280) >> 8) != 0) {
            int packIndex = object2index(pcArmor);
            if ((pcArmor & 255) != 0) {
                more();
                String armorName = getObjectName(pcArmor, false);
                message(armorName + "はさびてしまった！");
                // Lowering the low byte by one reduces enchantment by one; the pack copy is
                // updated so both stay the same.
                pcArmor--;
                pcPack[packIndex] = pcArmor;
            }
        }
    }

    /********************************************************/
    /*					アイテムの強化						*/
    /********************************************************/
    private int enchantObject(int n) {
        functionName = new StringBuffer().append("enchantObject(").append(n).append(")").toString();
        more();
        String itemName = getObjectName(n, false);
        message(itemName + "は青い輝きに包まれた。");
        // Clears bit 29 and adds one enchantment unless the low byte is already 102, which is the
        // cap.
        int enchanted = n & 0xdfffffff;
        if ((enchanted & 0xff) != 102) {
            enchanted++;
        }
        return enchanted;
    }

    /********************************************************/
    /*					魔法マッピング						*/
    /********************************************************/
    private void magicMap() {
        functionName = "magicMap()";
        for (int row = 0; row < 38; row++) {
            for (int col = 0; col < 50; col++) {
                // Adds bits 28 and 29 to every cell of the 50x38 map and rebuilds its screen
                // character.
                dungeon[row][col] |= 805306368;
                screenBuf[row][col] = mapFlag2char(dungeon[row][col]);
            }
        }
        viewDraw();
    }

    /********************************************************/
    /*					アイテムの感知						*/
    /********************************************************/
    private void detectObjects() {
        functionName = "detectObjects()";
        for (int row = 0; row < 38; row++) {
            for (int col = 0; col < 50; col++) {
                // Only cells with an item index get bit 29.
                if ((dungeon[row][col] & 65280) != 0) {
                    dungeon[row][col] |= 536870912;
                    screenBuf[row][col] = mapFlag2char(dungeon[row][col]);
                }
            }
        }
        viewDraw();
    }

    /********************************************************/
    /*					識別								*/
    /********************************************************/
    private int identifyObject(int itemId) {
        functionName = new StringBuffer().append("identifyObject(").append(itemId).append(")").toString();
        // Sets bits 24 and 25 on the item; the group in bits 16..23 picks which catalog and name
        // table are marked identified.
        itemId |= 50331648;
        int group = itemId & 16711680;
        int index = (itemId & 65280) >> 8;
        if (group == 393216) {
            ringCatalog[index] |= 16777216;
            strRing[index] = strRingTrue[index];
        } else if (group == 458752) {
            scrollCatalog[index] |= 16777216;
            strScroll[index] = strScrollTrue[index];
        } else if (group == 524288) {
            potionCatalog[index] |= 16777216;
            strPotion[index] = strPotionTrue[index];
        } else if (group == 589824) {
            wandCatalog[index] |= 16777216;
            strWand[index] = strWandTrue[index];
        }
        return itemId;
    }

    /********************************************************/
    /*			装備したものの呪いを解く					*/
    /********************************************************/
    private void removeCurse() {
        functionName = "removeCurse()";
        pcWeapon = removeCurseSub(pcWeapon);
        pcArmor = removeCurseSub(pcArmor);
        pcRing[0] = removeCurseSub(pcRing[0]);
        pcRing[1] = removeCurseSub(pcRing[1]);
    }

    private int removeCurseSub(int n) {
        functionName = "removeCurseSub()";
        if (n != 0) {
            // The low byte appears to store enchantment offset by 3. Removing the curse reflects a
            // negative value: raw 1 (-2) becomes 5 (+2), and raw 4 stays 4.
            int cursed = (n & 255) - 3;
            if (cursed < 0) {
                cursed = -cursed;
            }
            int plus = cursed + 3;
            int packIndex = object2index(n);
            // Bit 29 and the old low byte are cleared before the new enchantment is written; the
            // pack copy is kept in step.
            n = (n & 0xdfffff00) + plus;
            pcPack[packIndex] = n;
        }
        return n;
    }

    /********************************************************/
    /*			怪物の状態フラグを解除して刺激する			*/
    /********************************************************/
    private void aggravate(boolean b) {
        functionName = new StringBuffer().append("aggravate(").append(b).append(")").toString();
        // The two masks clear different sets of monster flags; both include bit 4.
        int remove = 0x6ffd10;
        if (b) {
            remove = 0x440010;
        }
        int m = 1;
        while (m < 26) {
            monsterList[m][1] &= ~remove;
            m++;
        }
    }

    /********************************************************/
    /*			部屋と周囲の怪物を足止めする				*/
    /********************************************************/
    private void holdMonster() {
        functionName = "holdMonster()";
        int monsters = 0;
        int roomNum = getRoomNum(pcCol, pcRow, false);
        // Room number 9 means not inside a room, so only the eight cells around the player and the
        // player's own cell are affected.
        if (roomNum != 9) {
            // Room bounds are packed one byte each as minCol, minRow, maxCol, maxRow, and are
            // inclusive.
            int minCol = room[roomNum][1] >>> 24;
            int minRow = (room[roomNum][1] & 16711680) >>> 16;
            int maxCol = (room[roomNum][1] & 65280) >>> 8;
            int maxRow = room[roomNum][1] & 255;
            for (int row = minRow; row <= maxRow; row++) {
                for (int col = minCol; col <= maxCol; col++) {
                    int monster = dungeon[row][col] & 255;
                    if (monster != 0) {
                        // Sets bit 4 and clears bit 5. A monster both in the room and next to the
                        // player is counted twice, which only affects whether the message appears.
                        int flags = monsterList[monster][1] | 16;
                        monsterList[monster][1] = flags &= 0xffffffdf;
                        monsters++;
                    }
                }
            }
        }
        for (int dRow = -1; dRow <= 1; dRow++) {
            for (int dCol = -1; dCol <= 1; dCol++) {
                // Indexes pcRow±1 and pcCol±1 with no bounds check, so the player must never stand
                // on the map edge.
                int monster = dungeon[pcRow + dRow][pcCol + dCol] & 255;
                if (monster != 0) {
                    int flags = monsterList[monster][1] | 16;
                    monsterList[monster][1] = flags &= 0xffffffdf;
                    monsters++;
                }
            }
        }
        if (monsters > 0) {
            more();
            message("まわりの怪物は動けなくなった！");
        }
    }

    /********************************************************/
    /*					治癒の薬							*/
    /********************************************************/
    private void potionHeal(boolean increase) {
        functionName = new StringBuffer().append("potionHeal(").append(increase).append(")").toString();
        int amount = increase ? 2 : 1;
        // Integer percent; pcMaxHP must be nonzero, and dropLevel keeps it at least 1.
        int percent = pcCurHP * 100 / pcMaxHP;
        if (percent >= 100) {
            pcMaxHP += amount;
            pcCurHP = pcMaxHP;
        } else if (percent >= 90) {
            pcMaxHP += amount - 1;
            pcCurHP = pcMaxHP;
        } else if (increase && percent <= 10) {
            // Only the stronger potion gives the low-HP bonus of +4 max HP with a full heal.
            pcMaxHP += amount * 2;
            pcCurHP = pcMaxHP;
        } else {
            // Level is added first, then a share of the remaining gap. Example: max 50, cur 20,
            // level 5, weak potion: percent 40, cur becomes 25, then 25+40*25/100=35.
            pcCurHP += pcLevel;
            int efficiency = percent;
            if (efficiency < 33) {
                efficiency = 33;
            }
            if (increase) {
                efficiency += efficiency;
            }
            pcCurHP += efficiency * (pcMaxHP - pcCurHP) / 100;
            if (pcCurHP > pcMaxHP) {
                pcCurHP = pcMaxHP;
            }
        }
        unblind();
        if (increase) {
            pcCurSTR = pcMaxSTR;
            unconfuse();
            unhallucinate();
        } else {
            // The weak potion halves confusion and hallucination rounding up, e.g. 7 turns become
            // 4, instead of curing them.
            if (pcState[4] > 0) {
                pcState[4] /= 2;
                pcState[4]++;
            }
            if (pcState[3] > 0) {
                pcState[3] /= 2;
                pcState[3]++;
            }
        }
        stateDraw();
    }

    private void unblind() {
        functionName = "unblind()";
        if (pcState[2] > 0) {
            pcState[2] = 0;
            viewDraw();
            message(strStateEnd[2]);
        }
    }

    private void unconfuse() {
        functionName = "unconfuse()";
        if (pcState[4] > 0) {
            pcState[4] = 0;
            message(strStateEnd[4]);
        }
    }

    private void unhallucinate() {
        functionName = "unhallucinate()";
        if (pcState[3] > 0) {
            pcState[3] = 0;
            // The hallucination-ended message is suppressed while the player is blind.
            if (pcState[2] <= 0) {
                message(strStateEnd[3]);
            }
        }
    }

    /********************************************************/
    /*					怪物の変化							*/
    /********************************************************/
    private void changeMonster(int monster) {
        functionName = new StringBuffer().append("changeMonster(").append(monster).append(")").toString();
        // A new type is drawn from 0..25 and flags, [3] and [7] reload from the catalog; position
        // and other fields are kept.
        int newType = randRandom(26);
        monsterList[monster][0] = newType;
        monsterList[monster][1] = monsterCatalog[newType][0];
        monsterList[monster][3] = monsterCatalog[newType][9];
        monsterList[monster][7] = monsterCatalog[newType][8];
    }

    /********************************************************/
    /*					怪物を眠らせる						*/
    /********************************************************/
    private void sleepMonster(int monster) {
        functionName = new StringBuffer().append("sleepMonster(").append(monster).append(")").toString();
        // Sets bit 4 and bit 23 and extends the existing sleep timer by 6 to 13 turns.
        monsterList[monster][1] |= 0x800010;
        monsterList[monster][8] += randRandom(8) + 6;
    }

    /********************************************************/
    /*			生命力奪取								*/
    /********************************************************/
    private void drainLife() {
        functionName = "drainLife()";
        // Happens only 40% of the time and never when max HP is 30 or less or current HP is below
        // 10.
        if (randPercent(60) || pcMaxHP <= 30 || pcCurHP < 10) {
            return;
        } else {
            // Type 0 drains HP only, 1 strength only, 2 both; the strength drain is blocked by
            // getRingPower(5).
            int drainType = randRandom(3);
            if (drainType != 1) {
                pcMaxHP--;
                pcCurHP--;
                stateDraw();
                message("生命力をすいとられた。");
            }
            if (drainType != 0 && getRingPower(5) == 0) {
                pcCurSTR--;
                if (randBool()) {
                    pcMaxSTR--;
                }
                message("ちからをすいとられた。");
            }
        }
    }

    private void dropLevel() {
        functionName = "dropLevel()";
        // 20% chance, only above level 5; getRingPower(5) halves it further.
        if (randPercent(80) || pcLevel <= 5) {
            return;
        } else if (getRingPower(5) != 0) {
            if (randBool()) {
                return;
            }
        }
        // Experience is set one below the threshold for the new level, so the next kill can bring
        // the old level back.
        pcExp = levelExp[pcLevel - 1] - 1;
        pcLevel--;
        // hpRaise is rolled again rather than undoing the original gain, so the HP lost can differ
        // from the HP gained.
        int raise = hpRaise();
        pcCurHP -= raise;
        if (pcCurHP <= 0) {
            pcCurHP = 1;
        }
        pcMaxHP -= raise;
        if (pcMaxHP <= 0) {
            pcMaxHP = 1;
        }
        stateDraw();
        String levelText = "レベルが" + pcLevel + "にさがった。";
        message(levelText);
    }

    /********************************************************/
    /*			お金盗み								*/
    /********************************************************/
    private void stealGold(int m) {
        functionName = new StringBuffer().append("stealGold(").append(m).append(")").toString();
        if (pcGold <= 0 || randPercent(10)) {
            return;
        } else if (monsterList[m][4] != 0) {
            return;
        } else {
            // Theft is 10 to 30 gold times the floor number, so floor 0 takes nothing; gold never
            // goes below 0.
            int theft = (randRandom(21) + 10) * curFloor;
            pcGold -= theft;
            if (pcGold < 0) {
                pcGold = 0;
            }
            monsterList[m][1] &= 0xffffdfff;
            monsterList[m][1] |= 33554432;
            // Bit 16 marks the loot as gold, with the amount in the low bits.
            monsterList[m][4] = 65536 | theft;
            message("お金を盗まれた！");
            more();
            teleportAway(m);
            message("どろぼうはかき消えた！");
        }
    }

    /********************************************************/
    /*			アイテム盗み							*/
    /********************************************************/
    private void stealItem(int monster) {
        functionName = new StringBuffer().append("stealItem(").append(monster).append(")").toString();
        if (randPercent(15) || pcPackCount == 0) {
            return;
        } else {
            int slot = randRandom(pcPackCount);
            int heldItem = pcPack[slot];
            boolean wasEquipped = false;
            if ((heldItem & 67108864) != 0) {
                wasEquipped = true;
            }
            // With getRingPower(9) the theft is blocked unless the item is an equipped ring of
            // group 393216 with index 9.
            if (getRingPower(9) != 0 && ((heldItem & 67108864) == 0 || (heldItem & 16711680) != 393216 || (heldItem & 65280) != 2304)) {
                return;
            }
            // The equipped flag is read before packOut, and bits 26..27 are cleared from the copy
            // the monster keeps.
            packOut(slot, true);
            int stolen = (heldItem & 0xF3FFFFFF);
            monsterList[monster][1] &= 0xffffbfff;
            monsterList[monster][1] |= 33554432;
            monsterList[monster][4] = stolen;
            if (wasEquipped == true) {
                String equippedText = getObjectName(stolen, true);
                message("装備していた" + equippedText + "を盗まれた！");
            } else {
                String stolenText = getObjectName(stolen, true);
                message(stolenText + "を盗まれた！");
            }
            more();
            teleportAway(monster);
            message("どろぼうはかき消えた！");
        }
    }

}
