import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View extends Canvas implements CommandListener, Runnable {
  private static String functionName;

  // コマンド
  private static int command; // 次のコマンドの値を入れる

  // メッセージ
  private static int showMessage; // メッセージが出ているかどうか
  private static int messageLine;

  private static String[] strPotion;
  private static String[] strPotionTrue;
  private static String[] strScroll;
  private static String[] strScrollTrue;

    private static int mode;
    private static boolean detectMonsters;
    
    //　鑑定

  private static int [] potionCatalog;
  private static int [] scrollCatalog;
  
    // プレイヤー

  private static int pcCol; // x座標
  private static int pcRow; // y座標

  private static int []pcPack;
  private static int pcPackCount;
  private static int pcWeapon;
  private static int pcArmor;
  private static int pcSubweapon;
  private static int []pcRing; // [0]=右手 [1]=左手
  private static int pcMaxSTR;
  private static int pcCurSTR;
  private static int pcLevel;
  private static int pcExp;
  private static int []pcState;
  private static int pcKilledBy; // プレイヤーの死因

    private static int pcEnergy;

    private static int [] levelExp = {
                0, 8, 18, 40, 80, 160, 320,
		640, 1300, 2600, 5200, 10000, 20000,
		40000, 80000, 160000, 320000, 1000000, 3333333,
		6666666, 9999999
	};

  /**
   * プレイヤーのアイテムを種類ごとに仕分けする。
   */
    private void packSort()
    {
	// *********************************************************************
	functionName = "packSort()";

	// ********************************************************************/ 
        int i, j, k;
	  int itemType, itemTypeMin;
        /* アイテムの種類でソートする */
        for (i = 0; i < pcPackCount - 1; i++) {
            /* 最小種を探して入れ替える（選択ソート） */
            j = i;
            // The outer pass groups by kind (mask 0xFF0000) but the comparison also keeps the
            // 0xFF00 bits, so an item of the same kind with a nonzero subtype never compares lower
            // than itemTypeMin; only a lower kind moves it.
            itemTypeMin = pcPack[j] & 16711680;
            for (k = i + 1; k < pcPackCount; k++) {
                if ((pcPack[k] & 16776960) < itemTypeMin) {
                    j = k;
                    itemTypeMin = pcPack[j] & 16711680;
                }
            }
			// swap
            int tmp = pcPack[i];
            pcPack[i] = pcPack[j];
            pcPack[j] = tmp;
        }
        /* 同じ種類のアイテムのみ種別でソートする */
        for (i = 0; i < pcPackCount - 1; i++) {
            // j starts at i + 2 because pcPack[i + 1] is already next to pcPack[i]; the scan stops
            // at the first entry of a different kind, which relies on the first pass having
            // grouped kinds together.
            for (itemType = pcPack[i] & 16711680, itemTypeMin = pcPack[i] & 65280, j = i + 2; j < pcPackCount && (pcPack[j] & 16711680) == itemType; j++) {
                if ((pcPack[j] & 65280) == itemTypeMin) {
                    /*
                     * 同じ種別のアイテムを pcPack[i] の隣に移す
                     */					
				int tmp = pcPack[i + 1];
				// Only one matching entry is pulled forward per i; the next i then finds the next
				// match, so a run of equal subtypes is built up one slot at a time.
				pcPack[i + 1] = pcPack[j];
				pcPack[j] = tmp;
                    break;
                }
            }
        }
    }
    /**
     * イベントの発生するアイテムを選択する
     * @return インベントリの選択したアイテム
     */
    private int selectItem()
    {
	// *********************************************************************
	functionName = "selectItem()";

	// ********************************************************************/ 

        showMessage = 0;
		messageLine = 0;
        mode = 3; 
        /* インベントリに表示 */
		drawInventory(0);
	//**************************************
	View.command = 0;
        while (true)
        {
            Sleep();
            // A local copy is taken so the value read is stable while it is compared; the field
            // itself can be changed again from the command handler.
            int command = View.command;
	    if (command != 0) {
             
		if (command == 0x0200000C) {
                // ページ切り替え
                if (mode == 3) {
                    // The second page exists only when there are more than 10 items; otherwise the
                    // page key does nothing in mode 3.
                    if (pcPackCount > 10) {
                        mode = 4;
                        drawInventory(1);
                    }
                } else {
                    mode = 3;
					drawInventory(0);
                }
		} else if (command == 0x0200000B) {
                mode = 3;
					packSort();
					drawInventory(0);
                } else {
                    // アイテム選択以外のコマンドは範囲外の値になる
                    if ((command & 0x01000000) == 0) {
                        command = -1;
                    }
                    int resultIndex = (command & 0xFF) - 1;
                    if (mode == 4) {
                        // Page two (mode 4) shows items from index 10 on, so for example key value
                        // 3 on page two gives index 2 + 10 = 12.
                        resultIndex = resultIndex + 10;
                    }
			mode = 1; // Restore game mode
			View.command = 0;
			return resultIndex;
               }
	    View.command = 0;
            }
        }
    }
    /**
     * アイテムを着用・使用する
     */
    private void inventory()
    {
	// *********************************************************************
	functionName = "inventory()";

	// ********************************************************************/
        if (pcPackCount == 0) {
					showMessage = 0;
            message("アイテムをもっていない。");
            return;
        }

        int selectedIndex = selectItem();
        // selectItem may return a negative index for a cancel command; only the upper bound is
        // checked here, so a negative result passes this test.
        if (pcPackCount > selectedIndex) {
				drawItemMenu(pcPack[selectedIndex]);
		mode = 3;
		View.command = 0; // pop pending commands

		int command;
		// Busy-waits with Sleep() until any command arrives; the menu result is taken as is and
		// useItem decides whether it applies to the item.
		do {
			Sleep();
			command = View.command;
		} while (command == 0);

		// A turn passes only when useItem reports that something actually happened.
		if(useItem(selectedIndex, command)) {
			nextTurn(); // アイテム着用、使用後でモンスター更新
		}
        }
		mode = 1;
		View.command = 0; // pop pending commands

	viewRedraw();
	repaint();
    }
    /**
     * アイテムの操作可否フラグを調べる
     * @param itemId アイテムId
     * @return 操作可否フラグ
     */
    private int getItemUseFlag(final int itemId)
    {
	// *********************************************************************
	functionName = "getItemUseFlag(" + itemId + ")";
	// ********************************************************************/
        /* アイテムの操作可否フラグを設定する */
        int flag = 0x180; // コマンド操作基本設定

        final int itemKindCode = itemId & 0xFF0000;

        if (itemKindCode == 0x20000) {
            flag |= 0x001;
        } else if (itemKindCode == 0x30000) {
            flag |= 0x002;
        } else if (itemKindCode == 0x40000) {
            flag |= 0x002;
        } else if (itemKindCode == 0x50000) {
            flag |= 0x002;
        } else if (itemKindCode == 0x70000) {
            flag |= 0x004;
            // Bits 0x3000000 mark the item as equipped (see equipObject, which sets 0x5000000);
            // 0x200 is added only when those bits are clear.
            if ((itemId & 0x3000000) == 0) {
                flag |= 0x200;
            }
        } else if (itemKindCode == 0x80000) {
            flag |= 0x208;
            if ((itemId & 0x3000000) == 0) {
                flag |= 0x200;
            }
        } else if (itemKindCode == 0x90000) {
            flag |= 0x210;
            if ((itemId & 0x3000000) == 0) {
                flag |= 0x200;
            }
        } else if (itemKindCode == 0x60000) {
            // Rings (0x60000) get 0x260, which includes both the 0x020 and 0x040 bits that
            // command2useFlag maps to the two ring commands.
            flag |= 0x260;
            if ((itemId & 0x3000000) == 0) {
                flag |= 0x200;
            }
        } else if (itemKindCode == 0xA0000) {
            flag |= 0x002;
        }

        return flag;
    }
    /**
     * コマンドから操作可否フラグに変換する
     * @param cmd コマンド
     * @return 操作可否フラグ（該当なしは0）
     */
    private int command2useFlag(final int cmd)
    {
	// *********************************************************************
	functionName = "command2useFlag(" + cmd + ")";
	// ********************************************************************/

        switch (cmd) {
            case 0x01000001:
                return 0x001;
            case 0x01000002:
                return 0x002;
            case 0x01000003:
                return 0x004;
            case 0x01000004:
                return 0x008;
            case 0x01000006:
                return 0x010;
            case 0x01000007:
                return 0x040;

            case 0x01000009:
                return 0x020;
            case 0x0100000A:
                return 0x100;
            // Commands with 0x02000000 also map to flags, so the page and sort keys share the same
            // flag space as item commands.
            case 0x0200000C:
                return 0x200;
            case 0x0200000B:
                return 0x080;

        }

        return 0;
    }
    /**
     * 食べ物を食べる （プレイヤーの栄養を回復する）
     * @param objectId 食べ物
     */
    private void eatObject(final int objectId)
    {
	// *********************************************************************
	functionName = "eatObject(" + objectId + ")";

	// ********************************************************************/
        final int objectKind = objectId & 0xFF00;
        if (objectKind == 0x100) // 食料
        {
            // Either ring 3 or a 60% roll gives the good meal; otherwise the meal is smaller (2800
            // to 3600) but grants 2 experience.
            if ((getRingPower(3) != 0) || randPercent(60)) {
                message("ああ、おいしい。");
                // randRandom(801) + 3600 gives 3600 to 4400 if randRandom(n) yields 0..n-1; the
                // sum is capped at 6000 below.
                pcEnergy = pcEnergy + (randRandom(801) + 3600);
            } else {
                message("げげっ、まずい！");
                pcEnergy = pcEnergy + (randRandom(801) + 2800);
                gainExp(2);
            }
        } else {
            if (objectKind == 0x200) // こけもも
            {
                message("なんて甘いこけももだ。");
                pcEnergy = pcEnergy + (randRandom(801) + 3600);
            }
        }
        // The cap is applied after any food, so pcEnergy never stays above 6000 after this method.
        if (pcEnergy > 6000) // 上限を超えた
        {
            message("満腹だ。");
            pcEnergy = 6000;
        }
    }

    /**
     * プレイヤーのアイテムIDを特定しアイテムのPackIDを返す
     * @param objectId 特定するアイテムのId<br>
     * @return 存在しない場合に-1
     */
    private int object2index(final int objectId)
    {
	// *********************************************************************
	functionName = "object2index(0x" + Integer.toHexString(objectId) + ")";

	// ********************************************************************/
        int result = -1;
        // Items are matched on the full id including equip and curse bits, so the id passed must
        // be the current value stored in the pack.
        for (int i = 0; i < pcPackCount; i++) {
            if (pcPack[i] == objectId) {
                result = i;
                break;
            }
        }
        return result;
    }

    /**
     * 身に着けているアイテムをはずす
     * @param oldObjectId はずすアイテム
     * @param isDiscard 呪われていても強制的にはずすかどうか
     * @return はずした後のアイテム、はずせなかった場合は0
     */
    private int takeOffObject(final int oldObjectId, final boolean isDiscard)
    {
	// *********************************************************************
	functionName = "takeOffObject(0x" + Integer.toHexString(oldObjectId) + ", " + isDiscard + ")";

	// ********************************************************************/
        int index;
        int result = 0;
        /* 呪われているかどうかを調べる */
        if ((oldObjectId & 0x20000000) == 0 || isDiscard) {
            index = object2index(oldObjectId);

            /* オブジェクトの種類を調べる */
            if ((oldObjectId & 0x8000000) != 0) {
                pcRing[1] = 0;
            } else {
                int kind = oldObjectId & 0xFF0000;

                if (kind == 0x30000) {
                    pcArmor = 0;
                } else if (kind == 0x40000) {
                    pcWeapon = 0;
                } else if (kind == 0x50000) {
                    pcSubweapon = 0;
                } else if (kind == 0x60000) {
                    pcRing[0] = 0;
                }
            }
            // 0xF3FFFFFF clears bits 0x4000000 and 0x8000000 (equipped and left-hand) and keeps
            // the rest, so the returned id is what the pack now stores.
            pcPack[index] = pcPack[index] & 0xF3FFFFFF;
            result = pcPack[index];
        } else {
            message(getObjectName(oldObjectId, false) + "は呪われていてはずせない。");
        }
        return result;
    }
    /**
     * アイテムを身に着ける
     * @param index パック内のアイテムの位置
     * @return 装備が変わったかどうか
     */
    private boolean equipObject(final int index)
    {
	// *********************************************************************
        boolean success = false;
	functionName = "equipObject(" + index + ")";

	// ********************************************************************/
			showMessage = 0;
	messageLine = 0;

        /* 着けるオブジェクトの種類を調べる */
        int oldObjectId = 0;
        boolean mayWear = true;
        int objectId = pcPack[index];
	int kindObjectRef = 0xFF0000 & objectId;
        if (kindObjectRef == 0x30000) {
            oldObjectId = pcArmor;
        } else if (kindObjectRef == 0x40000) {
            oldObjectId = pcWeapon;
        } else if (kindObjectRef == 0x50000) {
            oldObjectId = pcSubweapon;
        }

        /* すでに何か身に着けているかどうか */
        if (oldObjectId != 0) {
            /* 外す */
            if (takeOffObject(oldObjectId, false) != 0) {
                success = true; // 装備していたアイテムを外したことを表す
							message(getObjectName(oldObjectId, false) + "をはずした。");
            } else {
                mayWear = false;
            }
        }

        /* 装備を身に着けることができるかどうか */
        if (mayWear && oldObjectId != objectId) {
            // 0x5000000 sets the equipped bits; the slot field gets the updated id so later
            // object2index lookups find it.
            pcPack[index] |= 0x5000000; // 装備中にする
            objectId = pcPack[index];
            success = true; // ステータスを更新する
            if (kindObjectRef == 0x30000) {
                pcArmor = objectId;
            } else if (kindObjectRef == 0x40000) {
		pcWeapon = objectId;
            } else if (kindObjectRef == 0x50000) {
                pcSubweapon = objectId;
            }
			showMessage = 0;
			messageLine = 0;
			message(getObjectName(objectId, false) + "をそうびした。");
        }

        return success;
    }

    /**
     * 指輪を身に着ける、またははずす
     * @param index パック内の指輪の位置
     * @param isLeftHand  左手の指輪かどうか
     * @return 装備が変わったかどうか
     */
    private boolean equipRing(final int index, final boolean isLeftHand)
    {
	// *********************************************************************
	functionName = "equipRing(" + index + ", " + isLeftHand + ")";
        // ********************************************************************/

		showMessage = 0;
		messageLine = 0;

        boolean changed = false;

        /* できるかどうかを調べる */
        boolean mayEquip = true;
        int objectId = pcPack[index];
        int oldObjectId;

        int ringLeft = pcRing[1];
        int ringRight = pcRing[0];

        if (isLeftHand) {
            oldObjectId = ringLeft;
        } else {
            oldObjectId = ringRight;
        }

        String strMessage = "";

        // Choosing the ring already on this hand removes it instead of wearing it again.
        if (oldObjectId == objectId) /* おなじ指輪をつけた */
        {
            if (takeOffObject(oldObjectId, false) != 0) {
                changed = true;
                strMessage = getObjectName(oldObjectId, false) + "をはずした。";
            }
        } else if (ringLeft != objectId && ringRight != objectId) {
            /* 違う指輪がついている */
            if (oldObjectId != 0 && takeOffObject(oldObjectId, false) == 0) {
                mayEquip = false;
            }
            /* できるので指輪を着ける */
		if (mayEquip) {
                changed = true;
                if (isLeftHand) {
                    // 0xD000000 is the right-hand mark 0x5000000 plus the left-hand bit 0x8000000,
                    // which takeOffObject uses to clear pcRing[1].
                    pcPack[index] |= 0xD000000;
                    pcRing[1] = pcPack[index];
                    objectId = pcPack[index];
                    strMessage = "左手に" + getObjectName(objectId, false) + "をはめた。";
		    } else {
                    pcPack[index] |= 0x5000000;
                    pcRing[0] = pcPack[index];
                    objectId = pcPack[index];
                    strMessage = "右手に" + getObjectName(objectId, false) + "をはめた。";
                }
            }
        } else {
            /* 同じ指輪がもう一方の手にある */
            if ((oldObjectId & 0x20000000) != 0) {
                mayEquip = false;
            } else if ((ringLeft & 0x20000000) != 0) {
                oldObjectId = ringLeft;
                mayEquip = false;
            } else if ((ringRight & 0x20000000) != 0) {
                oldObjectId = ringRight;
                mayEquip = false;
            }

            if (mayEquip) {
                if (oldObjectId != 0) {
                    /* oldItem を外す */
                    takeOffObject(oldObjectId, false);
                    strMessage = getObjectName(oldObjectId, false) + "をはずして、";
                }

                // Both hands are cleared before re-wearing so the chosen ring is never recorded in
                // both slots.
                if (oldObjectId != ringLeft) {
                    takeOffObject(ringLeft, false);
                }
                if (oldObjectId != ringRight) {
                    takeOffObject(ringRight, false);
                }

                if (isLeftHand) {
                    pcPack[index] |= 0xD000000;
                    pcRing[1] = pcPack[index];
                    objectId = pcPack[index];
                    strMessage += "左手に" + getObjectName(objectId, false) + "をはめた。";
			} else {
                    pcPack[index] |= 0x5000000;
                    pcRing[0] = pcPack[index];
                    objectId = pcPack[index];
                    strMessage += "右手に" + getObjectName(objectId, false) + "をはめた。";
			}
                changed = true;
            } else {
                strMessage = getObjectName(oldObjectId, false) + "は呪われていてはずせない。";
            }
		}


	if (strMessage.length() != 0) {
	    message(strMessage);
	}

        return changed;
    }
	/**
	 * 巻物を読む
	 * @param objectId 巻物のId
	 */
    private void readObject(final int objectId)
    {
	// *********************************************************************
	functionName = "readObject(" + objectId + ")";

	// ********************************************************************/

	int kind = (objectId & 0xFF00) >> 8;
        message(strScroll[kind] + "をよんだ。");

	// The first reading marks the scroll kind as known (0x1000000) and replaces its shown name
	// with the true name for all later items of that kind.
	if ((scrollCatalog[kind] & 0x1000000) == 0) {
            more();
	    scrollCatalog[kind] |= 0x1000000;
	    strScroll[kind] = strScrollTrue[kind];
	    message(strScrollTrue[kind] + "だった！");
	}

	if (kind == 0) {
		int pack;
	    if (pcArmor != 0) {
            more();
            message("よろいが輝く金色の光に守られた。");
            pack = object2index(pcArmor);
            // 0x10000000 is set and the curse bit 0x20000000 cleared; the pack entry is updated
            // too so pcArmor and the pack stay equal for object2index.
            pcArmor |= 0x10000000;
            pcArmor &= 0xDFFFFFFF; // 呪いを解く
            pcPack[pack] = pcArmor;
		}
	} else if (kind == 1) {
            holdMonster();
	} else if (kind == 2) {
		int pack;
	    // The pack index must be looked up with the old id before enchantObject changes it, since
	    // the lookup matches the whole id.
	    pack = pcWeapon;
		if (pack != 0) {
                pack = object2index(pack);
				pcWeapon =
				enchantObject(pcWeapon);
                pcPack[pack] = pcWeapon;
		}
	} else if (kind == 3) {
		int pack;
	    pack = pcArmor;
		if (pack != 0) {
                pack = object2index(pack);
				pcArmor =
				enchantObject(pcArmor);
                pcPack[pack] = pcArmor;
		}
	} else if (kind == 4) {
	    if (pcPackCount > 0) {
                message("識別するアイテムを選んでください。");
		    more();
		    int selection = selectItem();
		    if (pcPackCount > selection) {
		    int pack = pcPack[selection];
			    pcPack[selection] = identifyObject(pack);
			    // Equipped slots hold a copy of the id, so any slot that held the old value is
			    // updated to the identified one.
			    if (pcWeapon == pack) {
				    pcWeapon = pcPack[selection];
			    } else if (pcArmor == pack) {
				    pcArmor = pcPack[selection];
			    } else if (pcSubweapon == pack) {
				    pcSubweapon = pcPack[selection];
			    } else if (pcRing[0] == pack) {
				    pcRing[0] = pcPack[selection];
			    } else if (pcRing[1] == pack){
				    pcRing[1] = pcPack[selection];
			    }
                message("これは" + getObjectName(pack, true) + "だ。");
		    }
	    }
	} else if (kind == 5) {
            pcTeleport();
	} else if (kind == 6) {
            pcFreeze(false);
		more();
            message("知らないうちに眠り込んでしまった。");
		more();
	} else if (kind == 7) {
		more();
            message("遠くから、狂ったような笑い声が聞こえてくる。");
	} else if (kind == 8) {
            more();
            removeCurse();
            message("誰かに見つめられているような気がした。");
	} else if (kind == 9) {
		createMonster(pcCol, pcRow, false);
		viewDraw();
	} else if (kind == 10) {
		more();
            aggravate(false);
            message("どこからか、かん高いうなり声が聞こえてくる。");
	} else if (kind == 11) {
		more();
	    magicMap();
            message("この巻物には地図が書いてある！");
	}
    }
	/**
	 * 薬を飲む
	 * @param objectId 薬のId
	 */
    private void drinkObject(final int objectId)
    {
	// *********************************************************************
	functionName = "drinkObject(" + objectId + ")";

	// ********************************************************************/
	int kind = (objectId & 0xFF00) >> 8;
        message(strPotion[kind] + "をのんだ。");
        // Every potion also restores 180 to 219 energy, with no upper cap applied here.
        pcEnergy = pcEnergy + (randRandom(40) + 180);
	if ((potionCatalog[kind] & 0x1000000) == 0) {
            more();
	    potionCatalog[kind] |= 0x1000000;
	    strPotion[kind] = strPotionTrue[kind];
            message("これは" + strPotionTrue[kind] + "だ！");
    }

		if (kind == 0) {
            pcCurSTR++;
			if (pcCurSTR > pcMaxSTR) {
				pcMaxSTR = pcCurSTR;
			}
			stateDraw();
            message("力がわいてくるぞ！");
		} else if (kind == 1) {
			pcCurSTR = pcMaxSTR;
			stateDraw();
            message("からだがポカポカしてきた。");
		} else if (kind == 2) {
            potionHeal(false);
            message("気分がよくなった！");
		} else if (kind == 3) {
            potionHeal(true);
            message("とても気分がよくなった！");
		} else if (kind == 4) {
			pcKilledBy = 28;
            pcPoison(false);
		} else if (kind == 5) {
			// Setting exp one below the next threshold and adding 1 raises exactly one level;
			// pcLevel must be a valid index into levelExp, for example level 3 gives exp 39 then
			// 40.
			if (pcLevel < levelExp.length) {
				pcExp = levelExp[pcLevel] - 1;
				gainExp(1);
			}
		} else if (kind == 6) {
			// 盲目
			if (pcState[2] <= 0) {
				pcState[2] = (randRandom(30) + 50);
				viewDraw();
                    message("暗闇のとばりがあたりをおおってゆく。");
			} else {
				pcState[2] += (randRandom(15) + 25);
			}
		} else if (kind == 7) {
			// 幻覚
			if (pcState[3] <= 0) {
                pcState[3] = (randRandom(50) + 80);
				viewDraw();
                message("何もかもが虹色にみえるなあ？");
			} else {
                pcState[3] += (randRandom(30) + 50);
			}
		} else if (kind == 8) {
			if (!detectMonsters) {
				detectMonsters = true;
				viewDraw();
                message("不思議な気分だ。");
			}
		} else if (kind == 9) {
				detectObjects();
                message("不思議な気分だ。");

		} else if (kind == 10) {
			pcConfuse();
                message("何だか酔っぱらいみたいな気分だ！");
		} else if (kind == 11) {
                message("体が宙に浮いてしまった！");
			// Levitation clears states 0 and 8 before adding 30 to 60 turns to state 5.
			pcState[0] = 0;
                pcState[8] = 0;
                pcState[5] += (randRandom(31) + 30);
		} else if (kind == 12) {
                message("体が素早く動くようになった！");
                pcState[6] += (randRandom(12) + 11);
		} else if (kind == 13) {
			if (pcState[2] > 0) {
				unblind();
				viewDraw();
			}
            message("こけもものジュースのような味がする。");
            pcState[7] += (randRandom(300) + 400);
		}
    }
}
