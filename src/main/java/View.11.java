import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.rms.RecordStore;

final class View extends Canvas implements CommandListener, Runnable {

    /* 処理中の関数の名前 */
    private static String functionName;

    /* アイテム名称テーブル */
    private static String strRing[];
    private static String strRingTrue[];
    private static String strWand[];
    private static String strWandTrue[];
    private static String strPotion[];
    private static String strPotionTrue[];
    private static String strScroll[];
    private static String strScrollTrue[];

    /* ハイスコアテーブル・階層・プレイヤキャラクタ名 */
    private static int score[];
    private static int death[];
    private static int curFloor = 0;
    private static int maxFloor;
    private static String pcName = "";

    /* アイテム鑑定テーブル */
    private static int ringCatalog[];
    private static int wandCatalog[];
    private static int potionCatalog[];
    private static int scrollCatalog[];

    /* プレイヤキャラクタのパラメータ */
    private static int pcPack[];
    private static int pcPackCount;
    private static int pcMaxHP;
    private static int pcCurHP;
    private static int pcMaxSTR;
    private static int pcCurSTR;
    private static int pcGold;
    private static int pcLevel;
    private static int pcExp;
    private static int pcState[];
    private static int pcEnergy;

    /*--------------------------------------------------------------------------------
      【 ユーティリティ 】
    --------------------------------------------------------------------------------*/
    /*
      スコアテーブルを読み込む(RMSから読み込むルーチン)
    */
    private static void loadScore() {
        functionName = "loadScore()";
        int hiscoreTemp[] = loadScoreData(); // 「スコア」ファイルから読み込み
        // Int 41 of the 49-int score record holds a fixed marker written by saveScore. A missing
        // or unreadable store comes back from loadScoreData as all zeros, fails this check, and
        // resets both stores, so the save is wiped whenever the score table is.
        if(hiscoreTemp[41]!=264448) { // 目印が一致しない
            deleteRS(); // 初期化する
			for(int i=0;i<5;i++) score[i]=0;
			for(int i=0;i<36;i++) death[i]=0;
			pcName="";
	    } else {
			// Score record layout in ints: 0-4 high scores, 5-40 death counts, 41 marker, 42
			// current floor, 43-48 player name with one char per int.
			for(int i=0;i<5;i++) score[i]=hiscoreTemp[i];
			for(int i=0;i<36;i++) death[i]=hiscoreTemp[i+5];
			curFloor=hiscoreTemp[42];
			char tempPlayerName[]=new char[6];
			int i;
			// The name is at most 6 chars and ends early at the first '\0'. With all 6 slots
			// filled there is no terminator, and i ends at 6.
			for(i=0;i<6;i++){ // '\0' が現れたら終わり
				char tempC=(char)hiscoreTemp[i+43];
				if(tempC=='\0')break;
				tempPlayerName[i]=tempC;
			}
			pcName=new String(tempPlayerName,0,i);
	    }
    }
    
    /*
      セーブゲームを読み込む(RMSから読み込むルーチン)
    */
    private static void loadSave() {
        functionName = "loadSave()";
        // Save record layout in ints: 0-10 ring, 11-20 wand, 21-34 potion and 35-46 scroll catalog
        // words. Names follow at 6 ints per item: rings from 47, wands from 113 (47+11*6), potions
        // from 173, scrolls from 257. Then 329 holds maxFloor, 330-349 the pack, and 350-362 the
        // player stats.
        int saveTemp[] = loadSaveData(); // 「セーブ」ファイルから読み込み
        // One buffer serves every name. new String copies only the first j chars, so leftovers
        // from a longer earlier name do no harm.
        char tempString[]=new char[6];
        for(int i=0;i<11;i++){ // 指輪
            ringCatalog[i]=saveTemp[0+i]; // 指輪鑑定テーブル
            // Bit 0x01000000 marks an entry with no stored name. saveGame writes no name for it,
            // and the name comes from the matching *True table instead.
            if((ringCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                int j;
                for(j=0;j<6;j++){ // 名前に'\0'が現れるか6文字なら終わり
                    char tempC=(char)saveTemp[47+i*6+j];
                    if(tempC=='\0')break;
                    tempString[j]=tempC;
                }
                strRing[i]=new String(tempString,0,j);
                // The sign bit 0x80000000 means identified. The display form chosen here must
                // match what saveGame strips: the kind inside the quotes when identified, a
                // trailing kind suffix when not.
                if((ringCatalog[i]&0x80000000)!=0){ // 鑑定済
                    strRing[i]="指輪\""+strRing[i]+"\"";
                } else { // 未鑑定
                    strRing[i]=strRing[i]+"指輪";
                }
            } else { // ダミーデータなら
                strRing[i]=strRingTrue[i];
            }
        }
        for(int i=0;i<10;i++){ // 杖
            wandCatalog[i]=saveTemp[11+i]; // 杖鑑定テーブル
            if((wandCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                int j;
                for(j=0;j<6;j++){ // 名前に'\0'が現れるか6文字なら終わり
                    char tempC=(char)saveTemp[113+i*6+j];
                    if(tempC=='\0')break;
                    tempString[j]=tempC;
                }
                strWand[i]=new String(tempString,0,j);
                if((wandCatalog[i]&0x80000000)!=0){ // 鑑定済
                    strWand[i]="杖\""+strWand[i]+"\"";
                } else { // 未鑑定
                    strWand[i]=strWand[i]+"杖";
                }
            } else { // ダミーデータなら
                strWand[i]=strWandTrue[i];
            }
        }
        for(int i=0;i<14;i++){ // 水薬
            potionCatalog[i]=saveTemp[21+i]; // 水薬鑑定テーブル
            if((potionCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                int j;
                for(j=0;j<6;j++){ // 名前に'\0'が現れるか6文字なら終わり
                    char tempC=(char)saveTemp[173+i*6+j];
                    if(tempC=='\0')break;
                    tempString[j]=tempC;
                }
                strPotion[i]=new String(tempString,0,j);
                if((potionCatalog[i]&0x80000000)!=0){ // 鑑定済
                    strPotion[i]="水薬\""+strPotion[i]+"\"";
                } else { // 未鑑定
                    strPotion[i]=strPotion[i]+"水薬";
                }
            } else { // ダミーデータなら
                strPotion[i]=strPotionTrue[i];
            }
        }
        for(int i=0;i<12;i++){ // 巻き物
            scrollCatalog[i]=saveTemp[35+i]; // 巻物鑑定テーブル
            if((scrollCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                int j;
                for(j=0;j<6;j++){ // 名前に'\0'が現れるか6文字なら終わり
                    char tempC=(char)saveTemp[257+i*6+j];
                    if(tempC=='\0')break;
                    tempString[j]=tempC;
                }
                strScroll[i]=new String(tempString,0,j);
                if((scrollCatalog[i]&0x80000000)!=0){ // 鑑定済
                    strScroll[i]="巻物\""+strScroll[i]+"\"";
                } else { // 未鑑定
                    // Unlike the other kinds, an unidentified scroll also keeps quotes, because
                    // saveGame strips "巻物" plus the quotes for both states.
                    strScroll[i]="巻物'"+strScroll[i]+"'";
                }
            } else { // ダミーデータなら
                strScroll[i]=strScrollTrue[i];
            }
        }
        maxFloor=saveTemp[329];
        int i;
        // The pack holds at most 20 entries and ends at the first zero word. A zero item code
        // therefore cannot be stored. pcPackCount counts entries before the terminator, 20 when
        // there is none.
        for(i=0;i<20;i++){ // 最後のアイテム(00000000)までループ
            pcPack[i]=saveTemp[330+i];
            if(pcPack[i]==0)break; // 00000000になれば終わり
        }
        pcPackCount=i;
        pcMaxHP=saveTemp[350];
        pcCurHP=saveTemp[351];
        pcMaxSTR=saveTemp[352];
        pcCurSTR=saveTemp[353];
        pcGold=saveTemp[354];
        pcLevel=saveTemp[355];
        pcExp=saveTemp[356];
        // Only state slots 2, 3, 4, 6 and 7 are persisted. The others keep whatever value they had
        // before loading.
        pcState[2]=saveTemp[357];
        pcState[3]=saveTemp[358];
        pcState[4]=saveTemp[359];
        pcState[6]=saveTemp[360];
        pcState[7]=saveTemp[361];
        pcEnergy=saveTemp[362];
    }
    
    /*
      RMSを消去する
    */
    private static void deleteRS(){
        // Each delete is guarded on its own so that a missing "score" store does not stop "save"
        // from being deleted.
        try{
            RecordStore.deleteRecordStore("score");
        } catch(Exception e) {
        } 
        try{
            RecordStore.deleteRecordStore("save");
        } catch(Exception e) {
        } 
    }
    
    /*
      スコアテーブルを "score" レコードストアに保存する
    */
    private static void saveScore() {
        functionName = "saveScore()";
        // 49 ints of 4 bytes each, the same size loadScoreData reads back.
        byte scoreCache[] = new byte[4*49];
        int tempS; // 4バイトずつビッグエンディアンで書き込む
        for(int i=0;i<5;i++){
            tempS=score[i];
            scoreCache[i*4+3]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            scoreCache[i*4+2]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            scoreCache[i*4+1]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            scoreCache[i*4+0]=(byte)(tempS&0x000000ff);
        }
        for(int i=0;i<36;i++){
            tempS=death[i];
            scoreCache[(5+i)*4+3]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            scoreCache[(5+i)*4+2]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            scoreCache[(5+i)*4+1]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            scoreCache[(5+i)*4+0]=(byte)(tempS&0x000000ff);
        }
        // The marker must equal the value loadScore checks at int 41 (bytes 164-167), or the next
        // load resets everything.
        tempS=264448; // 目印
        scoreCache[167]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        scoreCache[166]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        scoreCache[165]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        scoreCache[164]=(byte)(tempS&0x000000ff);
        tempS=curFloor; // 階層
        scoreCache[171]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        scoreCache[170]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        scoreCache[169]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        scoreCache[168]=(byte)(tempS&0x000000ff);
        int i;
        /* プレイヤ名を'\0'終端で1文字ずつ書き込む */
        char tempPlayerName[]=new char[7];
        // A 7th slot lets a 6-char name still take its '\0'. Only the first 6 slots are written,
        // so a full-length name is stored without a terminator, which loadScore accepts.
        pcName.getChars(0,pcName.length(),tempPlayerName,0);
        tempPlayerName[pcName.length()]='\0';
        for(i=0;i<6;i++){
            char tempC=tempPlayerName[i];
            // Each char is stored in the low 16 bits of its int, and the high two bytes are always
            // zero.
            scoreCache[(43+i)*4+3]=(byte)(tempC&0x00ff);
            scoreCache[(43+i)*4+2]=(byte)((tempC>>>8)&0x00ff);
            scoreCache[(43+i)*4+1]=0;
            scoreCache[(43+i)*4+0]=0;
        }
        try{
            RecordStore rsScore=RecordStore.openRecordStore("score",true);
            // The store keeps a single record, id 1. The first save adds it, and later saves
            // overwrite it.
            if(rsScore.getNumRecords()==0){ // 新規作成
                rsScore.addRecord(scoreCache,0,scoreCache.length);
            } else { // 既存のレコードを変更
                rsScore.setRecord(1,scoreCache,0,scoreCache.length);
            }
            rsScore.closeRecordStore();
        } catch(Exception e) {
        }
    }

    /*
      セーブGAMEを "save" レコードストアに保存する
    */
    private static void saveGame() {
        functionName = "saveGame()";
        // 363 ints of 4 bytes each, the layout loadSave expects.
        byte saveCache[] = new byte[4*363];
        char tempName[]=new char[7]; // 名前の書き込みに使い回す
        int tempS; // 4バイトずつビッグエンディアンで書き込む
        for(int i=0;i<11;i++){ // 指輪
            tempS=ringCatalog[i]; // 指輪鑑定テーブル
            saveCache[(0+i)*4+3]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            saveCache[(0+i)*4+2]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            saveCache[(0+i)*4+1]=(byte)(tempS&0x000000ff);
            tempS=tempS>>>8;
            saveCache[(0+i)*4+0]=(byte)(tempS&0x000000ff);
            // Dummy entries skip their name slots, which stay zero from the new array. loadSave
            // never reads those slots for them.
            if((ringCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                String tempString;
                // The kind length is in chars. Identified names look like 指輪"x", so the name
                // starts after the kind plus one quote and drops the closing quote. Unidentified
                // names look like x指輪, so the kind suffix is cut off. For example, 指輪"abc" gives
                // substring(3, 6) = abc.
                int ringMei=new String("指輪").length();
                if((ringCatalog[i]&0x80000000)!=0){ // 鑑定済
                    tempString=strRing[i].substring(ringMei+1,strRing[i].length()-1);
                } else { // 未鑑定
                    tempString=strRing[i].substring(0,strRing[i].length()-ringMei);
                }
                tempString.getChars(0,tempString.length(),tempName,0);
                tempName[tempString.length()]='\0';
                for(int j=0;j<6;j++){
                    char tempC=tempName[j];
                    saveCache[(47+i*6+j)*4+3]=(byte)(tempC&0x000000ff);
                    saveCache[(47+i*6+j)*4+2]=(byte)((tempC>>>8)&0x000000ff);
                    saveCache[(47+i*6+j)*4+1]=0;
                    saveCache[(47+i*6+j)*4+0]=0;
                }
            }
        }
        for(int i=0;i<10;i++){ // 杖
        	tempS=wandCatalog[i]; // 杖鑑定テーブル
			saveCache[(11+i)*4+3]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(11+i)*4+2]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(11+i)*4+1]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(11+i)*4+0]=(byte)(tempS&0x000000ff);
            if((wandCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                String tempString;
                int wandMei=new String("杖").length();
                if((wandCatalog[i]&0x80000000)!=0){ // 鑑定済
                    tempString=strWand[i].substring(wandMei+1,strWand[i].length()-1);
                } else { // 未鑑定
                    tempString=strWand[i].substring(0,strWand[i].length()-wandMei);
                }
                tempString.getChars(0,tempString.length(),tempName,0);
                tempName[tempString.length()]='\0';
                for(int j=0;j<6;j++){
                    char tempC=tempName[j];
                    saveCache[(113+i*6+j)*4+3]=(byte)(tempC&0x000000ff);
                    saveCache[(113+i*6+j)*4+2]=(byte)((tempC>>>8)&0x000000ff);
                    saveCache[(113+i*6+j)*4+1]=0;
                    saveCache[(113+i*6+j)*4+0]=0;
                }
            }
        }
        for(int i=0;i<14;i++){ // 水薬
        	tempS=potionCatalog[i]; // 水薬鑑定テーブル
			saveCache[(21+i)*4+3]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(21+i)*4+2]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(21+i)*4+1]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(21+i)*4+0]=(byte)(tempS&0x000000ff);
            if((potionCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                String tempString;
                int potionMei=new String("水薬").length();
                if((potionCatalog[i]&0x80000000)!=0){ // 鑑定済
                    tempString=strPotion[i].substring(potionMei+1,strPotion[i].length()-1);
                } else { // 未鑑定
                    tempString=strPotion[i].substring(0,strPotion[i].length()-potionMei);
                }
                tempString.getChars(0,tempString.length(),tempName,0);
                tempName[tempString.length()]='\0';
                for(int j=0;j<6;j++){
                    char tempC=tempName[j];
                    saveCache[(173+i*6+j)*4+3]=(byte)(tempC&0x000000ff);
                    saveCache[(173+i*6+j)*4+2]=(byte)((tempC>>>8)&0x000000ff);
                    saveCache[(173+i*6+j)*4+1]=0;
                    saveCache[(173+i*6+j)*4+0]=0;
                }
            }
        }
        for(int i=0;i<12;i++){ // 巻き物
        	tempS=scrollCatalog[i]; // 巻物鑑定テーブル
			saveCache[(35+i)*4+3]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(35+i)*4+2]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(35+i)*4+1]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(35+i)*4+0]=(byte)(tempS&0x000000ff);
            if((scrollCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                String tempString;
                int scrollMei=new String("巻物").length();
                // Scroll names are quoted in both states, for example 巻物'ab', so the same cut
                // works without checking the identified bit.
                tempString=strScroll[i].substring(scrollMei+1,strScroll[i].length()-1); // 鑑定済・未鑑定とも名前は引用符で囲まれている
                tempString.getChars(0,tempString.length(),tempName,0);
                tempName[tempString.length()]='\0';
                for(int j=0;j<6;j++){
                    char tempC=tempName[j];
                    saveCache[(257+i*6+j)*4+3]=(byte)(tempC&0x000000ff);
                    saveCache[(257+i*6+j)*4+2]=(byte)((tempC>>>8)&0x000000ff);
                    saveCache[(257+i*6+j)*4+1]=0;
                    saveCache[(257+i*6+j)*4+0]=0;
                }
            }
        }
        tempS=maxFloor;
        saveCache[1319]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1318]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1317]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1316]=(byte)(tempS&0x000000ff);
        // The terminator is stored in pcPack itself. At 20 items the pack is full and none is
        // written.
        if(pcPackCount<20){ // 所持品の終端に00000000を置く
        	pcPack[pcPackCount]=0x00000000;
        }
        // The loop stops after writing the zero terminator. Later pack slots keep the zero bytes
        // of the new array, which also act as terminators.
        for(int i=0;i<20;i++){ // 最後のアイテム(00000000)までループ
			tempS=pcPack[i];
			saveCache[(330+i)*4+3]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(330+i)*4+2]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(330+i)*4+1]=(byte)(tempS&0x000000ff);
			tempS=tempS>>>8;
			saveCache[(330+i)*4+0]=(byte)(tempS&0x000000ff);
			if(pcPack[i]==0)break;
        }
        // Stats from pcMaxHP to pcEnergy occupy ints 350-362, bytes 1400-1451, in the same order
        // loadSave reads them.
        tempS=pcMaxHP;
        saveCache[1403]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1402]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1401]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1400]=(byte)(tempS&0x000000ff);
        tempS=pcCurHP;
        saveCache[1407]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1406]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1405]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1404]=(byte)(tempS&0x000000ff);
        tempS=pcMaxSTR;
        saveCache[1411]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1410]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1409]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1408]=(byte)(tempS&0x000000ff);
        tempS=pcCurSTR;
        saveCache[1415]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1414]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1413]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1412]=(byte)(tempS&0x000000ff);
        tempS=pcGold;
        saveCache[1419]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1418]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1417]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1416]=(byte)(tempS&0x000000ff);
        tempS=pcLevel;
        saveCache[1423]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1422]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1421]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1420]=(byte)(tempS&0x000000ff);
        tempS=pcExp;
        saveCache[1427]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1426]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1425]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1424]=(byte)(tempS&0x000000ff);
        tempS=pcState[2];
        saveCache[1431]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1430]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1429]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1428]=(byte)(tempS&0x000000ff);
        tempS=pcState[3];
        saveCache[1435]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1434]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1433]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1432]=(byte)(tempS&0x000000ff);
        tempS=pcState[4];
        saveCache[1439]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1438]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1437]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1436]=(byte)(tempS&0x000000ff);
        tempS=pcState[6];
        saveCache[1443]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1442]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1441]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1440]=(byte)(tempS&0x000000ff);
        tempS=pcState[7];
        saveCache[1447]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1446]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1445]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1444]=(byte)(tempS&0x000000ff);
        tempS=pcEnergy;
        saveCache[1451]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1450]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1449]=(byte)(tempS&0x000000ff);
        tempS=tempS>>>8;
        saveCache[1448]=(byte)(tempS&0x000000ff);
        try{
            RecordStore rsSave=RecordStore.openRecordStore("save",true);
            if(rsSave.getNumRecords()==0){ // 新規作成
                rsSave.addRecord(saveCache,0,saveCache.length);
            } else { // 既存のレコードを変更
                rsSave.setRecord(1,saveCache,0,saveCache.length);
            }
            rsSave.closeRecordStore();
        } catch(Exception e) {
        }
    }
    
    /**
     * On any failure, such as a missing store or record, this returns all zeros, which loadScore
     * treats as a marker mismatch.
     */
    private static int[] loadScoreData() { // "score" レコードストアから読み込んで返す
        int tempScore[]=new int[49];
        functionName = "loadScoreData()";
        try {
            RecordStore rsScore=RecordStore.openRecordStore("score",false);
            byte scoreCache[] = rsScore.getRecord(1);
            rsScore.closeRecordStore();
            for(int i=0;i<49;i++){ // ビッグエンディアンの4バイトを1つのintにまとめる
                // Each byte is masked with 0xff before shifting so its sign does not spread. For
                // example, bytes 00 04 09 00 give 264448.
                tempScore[i]=(((((((int)(scoreCache[i*4+0])&0x000000ff) << 8)
                    +((int)(scoreCache[i*4+1])&0x000000ff)) << 8)
                    +((int)(scoreCache[i*4+2])&0x000000ff)) << 8)
                    +((int)(scoreCache[i*4+3])&0x000000ff);
            }
            return tempScore;
        } catch(Exception e) {
        }
        return tempScore;
    }
    
    /**
     * On failure this returns all zeros: every catalog word has both flags clear and names are
     * empty, the pack is empty, and all stats are zero.
     */
    private static int[] loadSaveData() { // "save" レコードストアから読み込んで返す
        int tempSave[]=new int[363];
        functionName = "loadSaveData()";
        try {
            RecordStore rsSave=RecordStore.openRecordStore("save",false);
            byte saveCache[] = rsSave.getRecord(1);
            rsSave.closeRecordStore();
            for(int i=0;i<363;i++){ // ビッグエンディアンの4バイトを1つのintにまとめる
                tempSave[i]=(((((((int)(saveCache[i*4+0])&0x000000ff) << 8)
                    +((int)(saveCache[i*4+1])&0x000000ff)) << 8)
                    +((int)(saveCache[i*4+2])&0x000000ff)) << 8)
                    +((int)(saveCache[i*4+3])&0x000000ff);
            }
            return tempSave;
        } catch(Exception e) {
        }
        return tempSave;
    }
}
