/*
 * Runs a turn-based dungeon game on a MIDP canvas. The game thread in run builds each floor into a
 * 38 by 50 int grid, then polls the command field that keyPressed and commandAction set on the UI
 * thread; it turns each command into a hero action followed by nextTurn, which alternates monster
 * and hero sub-turns. All game state sits in static fields shared by these methods: a dungeon word
 * packs a monster slot, an item slot, a terrain kind, a hidden kind and seen and found bits, and
 * monsterList, itemList and room are indexed from it. Drawing goes to viewImage (status line and
 * map window), viewRedraw copies that onto offImage and adds messages, and paint only copies
 * offImage to the screen. Scores, and a save written each time the hero takes the stairs, go to
 * the "score" and "save" record stores as big-endian word arrays. The constructor must finish
 * before run starts, because run uses the arrays and tables it allocates and the floor that
 * loadScore restored.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

final class View extends Canvas implements CommandListener, Runnable {
	/**
	 * Not assigned in this class; gameover calls its quit after the score screen, so it must be
	 * set before a game can end.
	 */
	public Wander midlet;

	/**
	 * Each method stores its name here on entry, often with its arguments. When run catches an
	 * exception it passes this to showErr, so the error screen names the last method entered,
	 * which need not be the one that threw.
	 */
	private static String functionName;
	/**
	 * Created in the constructor. randRandom is its only reader, and every random choice in the
	 * game goes through that wrapper.
	 */
	private static Random random;

	/**
	 * The one mailbox between threads. keyPressed and commandAction write it on the UI thread; the
	 * game thread polls it every 20 ms in run, selectItem, inventory, inputDir, inputName and
	 * keyWait, and each clears it to 0 once taken. The high byte tells the source: 0x01 is a
	 * number key with the digit in the low byte (the 0 key is 10), 0x02 is star, pound or an arrow
	 * action, and 0x04 is the MAP or MESSAGE command.
	 */
	private static int command;
	private static boolean moreWait;
	/**
	 * When true, more() returns at once with no prompt and no wait.
	 */
	private static boolean moreAuto;
	/**
	 * 0 means no message is on screen, 1 that message lines are shown, and 3 that they are shown
	 * with the ▼ prompt while more() waits. viewRedraw draws the message rows only when it is
	 * nonzero, and message() reads it to choose between paging and scrolling.
	 */
	private static int showMessage;
	/**
	 * Number of message rows in use, 0 to 3. message() writes its next line at this row, and
	 * callers set it and showMessage to 0 to start a fresh message area.
	 */
	private static int messageLine;
	/**
	 * Rows 0 to 2 hold the wrapped lines that viewRedraw shows. Row 3 keeps the whole last message
	 * so that the MESSAGE command can show it again.
	 */
	private static String[] strMessage;

	/**
	 * The finished frame that paint copies. Full-screen pages (inventory, item menu, name entry,
	 * map, epitaph, scores, errors) draw straight onto it, and viewRedraw rebuilds it from
	 * viewImage when play resumes.
	 */
	private static Image offImage;
	private static Graphics offGraphics;
	/**
	 * Holds the status line, the line under it and the map window. stateDraw, roomLine and
	 * viewDraw draw here, so messages and full-screen pages drawn on offImage never erase it.
	 */
	private static Image viewImage;
	private static Graphics viewGraphics;
	/**
	 * Character and color for each cell of the viewRows by viewCols map window. viewDraw fills
	 * both and then draws each row as runs of equal color, so a row needs one drawChars call per
	 * color run.
	 */
	private static char[][] drawBuf;
	private static int[][] drawColor;
	/**
	 * Glyph for each terrain kind, indexed by (word & 0x000F0000) >>> 16. Kinds 1 and 2 are the
	 * horizontal and vertical walls makeRoom lays, 3 is room floor, 4 tunnel, 5 door and 6 stairs;
	 * 0 is rock, shown as a full-width space.
	 */
	private static char[] charMap;
	/**
	 * Glyph for a square whose hidden kind, (word & 0x00F00000) >>> 20, is not yet found. Traps 1
	 * to 6 look like floor, a hidden tunnel (7) looks like rock, and hidden doors 8 and 9 look
	 * like the horizontal and vertical wall they sit in, so an unfound thing matches its
	 * surroundings.
	 */
	private static char[] charMapHide;
	/**
	 * Glyph for the same hidden kinds once the found bit 0x10000000 is set: a separate mark for
	 * each trap kind, ＃ for the tunnel and □ for either hidden door.
	 */
	private static char[] charMapFound;
	/**
	 * Item glyph indexed by the object's group, (word & 0xFF0000) >>> 16. viewDraw uses it for
	 * squares that have been seen and hold an item.
	 */
	private static char[] charItem;
	/**
	 * Names of hidden kinds 0 to 9, indexed like charMapHide, for the message pcMoved shows when
	 * it finds one.
	 */
	private static String[] strHide;
	/**
	 * Monster names by type 0 to 25. getKilledBy reuses them for death causes below 26.
	 */
	private static String[] strMonster;

	/**
	 * Shown names of the 11 ring kinds. ringInit sets a shuffled material name, identifying copies
	 * the entry from strRingTrue, and callObject or loadSave may put a quoted name here. The wand,
	 * potion and scroll pairs below work the same way.
	 */
	private static String[] strRing;
	private static String[] strRingTrue;

	private static String[] strWand;
	private static String[] strWandTrue;

	private static String[] strPotion;
	private static String[] strPotionTrue;

	private static String[] strScroll;
	private static String[] strScrollTrue;

	/**
	 * Message shown when pcState[i] runs out, at the same index i. turnEnd, unblind, unconfuse,
	 * unhallucinate and pcMove read it.
	 */
	private static String[] strStateEnd;
	/**
	 * Stored record fields: games played, games survived, deepest floor survived, deepest floor
	 * reached and most gold. gameover updates them and saveScore writes them as words 0 to 4.
	 */
	private static int[] score;

	/**
	 * Death count for each cause index 0 to 35, the same index getKilledBy names. gameover adds
	 * one for the killer and one more for any lasting state, and drawScore shows the three
	 * largest.
	 */
	private static int[] death;

	private static int fontWidth;
	private static int fontHeight;
	private static int viewCols;
	private static int viewRows;
	/**
	 * Screen state. run acts on commands only while it is 1; 3 and 4 are the two inventory pages
	 * in selectItem, with 3 also used by the other waits, and gameover sets 6.
	 */
	private static int mode;
	/**
	 * Sub-turn counter that nextTurn cycles through 1, 2, 3 and back to 0. Monsters act on 1 and
	 * 3; the hero acts on 0 and, while hasted, on 2.
	 */
	private static int turnCount;
	/**
	 * When true, viewDraw and mapDraw show every monster. The monster-detect potion and a monster
	 * house set it, and newFloor clears it.
	 */
	private static boolean detectMonsters;
	/**
	 * Set when pcMoved changes the hero's square and cleared at the end of playersTurn. It
	 * triggers the pick-up and stair checks there and a redraw in monstersTurn.
	 */
	private static boolean movedPlayer;
	private static boolean movedMonster;

	/**
	 * The floor, indexed [row][col], 38 rows by 50 columns. Bits 0-7 hold the monsterList slot (0
	 * for none), bits 8-15 the itemList slot (0 for none), bits 16-19 the terrain kind that
	 * indexes charMap, and bits 20-23 a hidden kind: traps 1-6 from setTraps, hidden tunnel 7,
	 * hidden doors 8 and 9. 0x01000000 marks a trap, 0x10000000 found and 0x20000000 seen.
	 * pcMoved, randAround and check8dir read neighbours without bounds checks; rooms, tunnels and
	 * crossing points all lie at least one square inside the edge.
	 */
	private static int[][] dungeon;
	/**
	 * Remembered glyph for each square, rewritten only when a square becomes seen or found.
	 * viewDraw and mapDraw draw from it, so unseen parts of the floor stay blank.
	 */
	private static char[][] screenBuf;
	/**
	 * Scratch grid. The *Init methods use row 0 as a permutation of material indices, and makeMaze
	 * uses the top-left 5 by 5 cells as its link grid.
	 */
	private static int[][] mazeTemp;
	/**
	 * Nine sections in a 3 by 3 layout, numbered row by row. Word 0 holds flags: 1 room exists,
	 * 0x100 monster house not yet entered, 0x10000 lit; flag 2 is tested by the sight checks and
	 * putGold. Word 1 packs the walls as sx<<24|sy<<16|ex<<8|ey, or for a roomless section the
	 * tunnel crossing point as x<<8|y. Words 2 to 5 are the top, right, bottom and left exits as
	 * otherRoom<<16|x<<8|y, or -1 for none.
	 */
	private static int[][] room;
	private static int[] roomTemp;
	private static int tempCol;
	private static int tempRow;
	private static int stairsCol;
	private static int stairsRow;
	private static int[][] monsterCatalog;
	private static int[][] monsterList;
	private static int[] ringCatalog;
	private static int[] wandCatalog;
	private static int[] potionCatalog;
	private static int[] scrollCatalog;
	private static int[] itemList;

	private static int curFloor = 0;
	private static int maxFloor;
	private static boolean trapDoor;

	private static String pcName = "";
	private static int pcCol;
	private static int pcRow;
	private static int pcRoomNum;
	private static int[] pcPack;
	private static int pcPackCount;
	private static int pcWeapon;
	private static int pcArmor;
	private static int pcSubweapon;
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

	private static String[] ringMaterial = {
		"ダイヤの", "るりの", "ルビーの", "エメラルドの",
		"サファイアの", "紫水晶の", "水晶の", "虎目石の",
		"オパールの", "めのうの", "トルコ石の", "真珠の", "ざくろ石の"
	};

	private static String[] wandMaterial = {
		"鋼鉄の", "青銅の", "金の", "銀の", "銅の",  "ニッケルの", "コバルトの", "クロムの", "プラチナの", "チタンの",
		"チークの", "樫の", "桜の", "白樺の", "松の", "杉の", "バルサの", "象牙の", "胡桃の", "楓の", "楡の", "やしの", "柿の"
	};

	private static String[] potionMaterial = {
		"青い", "赤い", "緑の", "灰色の", "茶色の", "透明な", "ピンクの",
		"白い", "紫の", "黒い", "黄色い", "水色の", "ぶどう色の", "オレンジ色の"
	};

	private static String[] scrollMaterial = {
		"ぶん", "に", "とす", "ら", "ぽみ", "ぷ", "どん", "せろ", "い", "か", "そろ",
		"む", "ろお", "わ", "おふ", "ろん", "わっと", "ぴお", "ぽんぽ", "どどら",
		"ひゅ", "よふ", "ぽた", "るん", "ばび", "ろろり", "ずず", "ぐり", "こも",
		"きき", "およ", "いむ", "にゃあ", "うー", "ぐふる", "こぴ", "すーる", "ぽろん",
		"みーる", "ぽきし"
	};

	private static String[] epitaph = {
		"      ______________", "     /", "    /     R.I.P", "   /",
		"  |", "  |", "  |", "  |       に倒れる", " *|     *  *  *",
		"_)/\\\\_//(\\/(/\\)/\\//_"
	};

	private static String[] strwin = {
		"  お め で と う ！", "君は太陽の光のもとに", "たどりつき運命の洞窟",
		"から生きて戻った勇者", "の一人となった。", "君は故郷へ帰り、持ち", "帰った宝物を売り大金",
		"を手に入れ、それから", "は平安に遊び暮らした", "ということである…。"
	};
	
	// dice count in the high byte, dice sides in the low byte
	private static int[] diceWepon = {
			(0x01<<8)|4, (0x01<<8)|5, (0x01<<8)|6, (0x02<<8)|3,
			(0x03<<8)|4, (0x04<<8)|5
		};
	
	private static int[] levelExp = {
		0, 8, 18, 40, 80, 160, 320, 640, 1300, 2600, 5200,
		10000, 20000, 40000, 80000, 160000, 320000, 1000000, 3333333, 6666666, 9999999
	};
	
	private static char[][][] kana = {
		{
			{'あ','い','う','え','お'},
			{'か','き','く','け','こ'},
			{'さ','し','す','せ','そ'},
			{'た','ち','つ','て','と'},
			{'な','に','ぬ','ね','の'},
			{'は','ひ','ふ','へ','ほ'},
			{'ま','み','む','め','も'},
			{'や','ゆ','よ','を','ん'},
			{'ら','り','る','れ','ろ'},
			{'わ','゛','゜','ー','　'}
		},
		{
			{'ア','イ','ウ','エ','オ'},
			{'カ','キ','ク','ケ','コ'},
			{'サ','シ','ス','セ','ソ'},
			{'タ','チ','ツ','テ','ト'},
			{'ナ','ニ','ヌ','ネ','ノ'},
			{'ハ','ヒ','フ','ヘ','ホ'},
			{'マ','ミ','ム','メ','モ'},
			{'ヤ','ユ','ヨ','ヲ','ン'},
			{'ラ','リ','ル','レ','ロ'},
			{'ワ','゛','゜','ー','　'}
		},
		{
			{'A','B','C','D','E'},
			{'F','G','H','I','J'},
			{'K','L','M','N','O'},
			{'P','Q','R','S','T'},
			{'U','V','W','X','Y'},
			{'Z',' ',' ',' ',' '},
			{'1','2','3','4','5'},
			{'6','7','8','9','0'},
			{'　','━','┃','・','＃'},
			{'□','％','※','＆','☆'}
		},
		{
			{'a','b','c','d','e'},
			{'f','g','h','i','j'},
			{'k','l','m','n','o'},
			{'p','q','r','s','t'},
			{'u','v','w','x','y'},
			{'z','？','〆','★','＠'},
			{'1','2','3','4','5'},
			{'6','7','8','9','0'},
			{'♂','∴','♪','＊','д'},
			{'）','［','†','＝','！'}
		}
	};

	View() {
		addCommand(new Command("MAP", Command.SCREEN, 1));
		addCommand(new Command("MESSAGE", Command.SCREEN, 2));
		setCommandListener(this);
		
		random = new Random();
		moreWait = false;
		moreAuto = false;
		showMessage = 0;
		strMessage = new String[4];
		strMessage[0] = "";
		strMessage[1] = "";
		strMessage[2] = "";
		strMessage[3] = "";

		offImage = Image.createImage(getWidth(), getHeight());
		offGraphics = offImage.getGraphics();
		viewImage = Image.createImage(getWidth(), getHeight());
		viewGraphics = viewImage.getGraphics();

		final Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		
		offGraphics.setFont(font);
		viewGraphics.setFont(font);

		// Font
		fontWidth = font.charWidth('　');
		fontHeight = font.getHeight();

		viewCols = getWidth() / fontWidth;
		// viewRows is the screen height in font rows minus one, leaving one row below the map
		// grid; a 240x320 canvas with a 16x18 font gives 15 columns and 16 rows.
		viewRows = getHeight() / fontHeight - 1;
		drawBuf = new char[viewRows][viewCols];
		drawColor = new int[viewRows][viewCols];

		charMap = new char[7];
		charMapHide = new char[10];
		charMapFound = new char[10];
		charItem = new char[11];
		strHide = new String[10];
		strStateEnd = new String[9];

		messageInit();

		dungeon = new int[38][50];
		screenBuf = new char[38][50];
		mazeTemp = new int[38][50];
		room = new int[9][6];
		roomTemp = new int[9];
		monsterList = new int[26][15];
		ringCatalog = new int[11];
		wandCatalog = new int[10];
		potionCatalog = new int[14];
		scrollCatalog = new int[12];
		itemList = new int[127];

		strMonster = new String[26];
		strRing = new String[11];
		strRingTrue = new String[11];
		strWand = new String[10];
		strWandTrue = new String[10];
		strPotion = new String[14];
		strPotionTrue = new String[14];
		strScroll = new String[12];
		strScrollTrue = new String[12];
		monsterCatalog = new int[26][10];
		// monsterInit must run after every strX and catalog array above is allocated, and loadScore
		// after score and death, or they write into null arrays.
		monsterInit();
		pcPack = new int[20];
		pcRing = new int[2];
		pcState = new int[9];
		score = new int[5];
		death = new int[36];
		loadScore();
	}

	private static void messageInit() {
		functionName = "messageInit()";
		// map, hidden/found trap and item glyphs
		charMap[0] = '　';
		charMap[1] = '━';
		charMap[2] = '┃';
		charMap[3] = '・';
		charMap[4] = '＃';
		charMap[5] = '□';
		charMap[6] = '％';

		charMapHide[0] = '　';
		charMapHide[1] = '・';
		charMapHide[2] = '・';
		charMapHide[3] = '・';
		charMapHide[4] = '・';
		charMapHide[5] = '・';
		charMapHide[6] = '・';
		charMapHide[8] = '━';
		charMapHide[9] = '┃';
		charMapHide[7] = '　';

		charMapFound[0] = '　';
		charMapFound[1] = '※';
		charMapFound[2] = '＆';
		charMapFound[3] = '☆';
		charMapFound[4] = '♂';
		charMapFound[5] = '∴';
		charMapFound[6] = '♪';
		charMapFound[8] = '□';
		charMapFound[9] = '□';
		charMapFound[7] = '＃';

		charItem[0] = '　';
		charItem[1] = '＊';
		charItem[2] = 'д';
		charItem[3] = '［';
		charItem[4] = '）';
		charItem[5] = '†';
		charItem[7] = '？';
		charItem[8] = '！';
		charItem[9] = '〆';
		charItem[6] = '＝';
		charItem[10] = '★';

		strHide[0] = "奇妙な罠";
		strHide[1] = "落とし穴の罠";
		strHide[2] = "クマの罠";
		strHide[3] = "テレポートの罠";
		strHide[4] = "毒矢の罠";
		strHide[5] = "催眠ガスの罠";
		strHide[6] = "酸の罠";
		strHide[8] = "隠しドア";
		strHide[9] = "隠しドア";
		strHide[7] = "隠し通路";

		strStateEnd[0] = "いましめをふりほどいた。";
		strStateEnd[1] = "ようやく体が自由になった。";
		strStateEnd[2] = "暗闇のとばりが上がってゆく。";
		strStateEnd[3] = "やっと、あたりの景色が元どおりになった。";
		strStateEnd[4] = "ようやく、頭がはっきりしてきた。";
		strStateEnd[5] = "ようやく地面に足がついた。";
		strStateEnd[6] = "素早くなる薬の効き目がなくなった。";
		// Entry 7 is empty: turnEnd shows no message when see-invisible ends.
		strStateEnd[7] = "";
		strStateEnd[8] = "熊のわなからぬけた。";
	}


    //モンスター作成
    private static void monsterInit(){
        functionName="monsterInit()";

        //----------------------------
        //モンスターデータの作成
        //----------------------------
        strMonster[0]="水ごけの怪物";
        monsterCatalog[0][0]=1136;                   //能力
        monsterCatalog[0][1]=0;                      //パック値
        monsterCatalog[0][2]=25;                     //経験点
        monsterCatalog[0][3]=20;                     //お宝
        monsterCatalog[0][4]=9;                      //臭い
        monsterCatalog[0][5]=18;                     //耳
        monsterCatalog[0][6]=100;                    //感知範囲
        monsterCatalog[0][7]=0;
        monsterCatalog[0][8]=0;
        monsterCatalog[0][9]=0xff21;                 //表記

        strMonster[1]="大こうもり";
        monsterCatalog[1][0]=336;                    //能力
        monsterCatalog[1][1]=259;                    //パック値
        monsterCatalog[1][2]=10;                     //経験点
        monsterCatalog[1][3]=2;                      //お宝
        monsterCatalog[1][4]=1;                      //臭い
        monsterCatalog[1][5]=8;                      //耳
        monsterCatalog[1][6]=60;                     //感知範囲
        monsterCatalog[1][7]=0;
        monsterCatalog[1][8]=0;
        monsterCatalog[1][9]=0xff22;                 //表記

        strMonster[2]="ケンタウロス";
        monsterCatalog[2][0]=80;                     //能力
        monsterCatalog[2][1]=50528773;               //パック値
        monsterCatalog[2][2]=32;                     //経験点
        monsterCatalog[2][3]=15;                     //お宝
        monsterCatalog[2][4]=7;                      //臭い
        monsterCatalog[2][5]=16;                     //耳
        monsterCatalog[2][6]=85;                     //感知範囲
        monsterCatalog[2][7]=10;
        monsterCatalog[2][8]=0;
        monsterCatalog[2][9]=0xff23;                 //表記

        strMonster[3]="ドラゴン";
        monsterCatalog[3][0]=2097200;                //能力
        monsterCatalog[3][1]=67503113;               //パック値
        monsterCatalog[3][2]=145;                    //経験点
        monsterCatalog[3][3]=5000;                   //お宝
        monsterCatalog[3][4]=21;                     //臭い
        monsterCatalog[3][5]=126;                    //耳
        monsterCatalog[3][6]=100;                    //感知範囲
        monsterCatalog[3][7]=90;
        monsterCatalog[3][8]=0;
        monsterCatalog[3][9]=0xff24;                 //表記

        strMonster[4]="大うずら";
        monsterCatalog[4][0]=48;                     //能力
        monsterCatalog[4][1]=259;                    //パック値
        monsterCatalog[4][2]=11;                     //経験点
        monsterCatalog[4][3]=2;                      //お宝
        monsterCatalog[4][4]=1;                      //臭い
        monsterCatalog[4][5]=7;                      //耳
        monsterCatalog[4][6]=65;                     //感知範囲
        monsterCatalog[4][7]=0;
        monsterCatalog[4][8]=0;
        monsterCatalog[4][9]=0xff25;                 //表記

        strMonster[5]="はえとりぐさ";
        monsterCatalog[5][0]=4196352;                //能力
        monsterCatalog[5][1]=1285;                   //パック値
        monsterCatalog[5][2]=73;                     //経験点
        monsterCatalog[5][3]=90;                     //お宝
        monsterCatalog[5][4]=12;                     //臭い
        monsterCatalog[5][5]=126;                    //耳
        monsterCatalog[5][6]=80;                     //感知範囲
        monsterCatalog[5][7]=0;
        monsterCatalog[5][8]=0;
        monsterCatalog[5][9]=0xff26;                 //表記

        strMonster[6]="翼ライオン";
        monsterCatalog[6][0]=240;                    //能力
        monsterCatalog[6][1]=84215045;               //パック値
        monsterCatalog[6][2]=115;                    //経験点
        monsterCatalog[6][3]=2000;                   //お宝
        monsterCatalog[6][4]=20;                     //臭い
        monsterCatalog[6][5]=126;                    //耳
        monsterCatalog[6][6]=85;                     //感知範囲
        monsterCatalog[6][7]=10;
        monsterCatalog[6][8]=0;
        monsterCatalog[6][9]=0xff27;                 //表記

        strMonster[7]="小鬼";
        monsterCatalog[7][0]=112;                    //能力
        monsterCatalog[7][1]=16974082;               //パック値
        monsterCatalog[7][2]=15;                     //経験点
        monsterCatalog[7][3]=3;                      //お宝
        monsterCatalog[7][4]=1;                      //臭い
        monsterCatalog[7][5]=10;                     //耳
        monsterCatalog[7][6]=67;                     //感知範囲
        monsterCatalog[7][7]=0;
        monsterCatalog[7][8]=0;
        monsterCatalog[7][9]=0xff28;                 //表記

        strMonster[8]="氷の怪物";
        monsterCatalog[8][0]=4112;                   //能力
        monsterCatalog[8][1]=0;                      //パック値
        monsterCatalog[8][2]=15;                     //経験点
        monsterCatalog[8][3]=5;                      //お宝
        monsterCatalog[8][4]=2;                      //臭い
        monsterCatalog[8][5]=11;                     //耳
        monsterCatalog[8][6]=68;                     //感知範囲
        monsterCatalog[8][7]=0;
        monsterCatalog[8][8]=0;
        monsterCatalog[8][9]=0xff29;                 //表記

        strMonster[9]="巨大トカゲ";
        monsterCatalog[9][0]=80;                     //能力
        monsterCatalog[9][1]=50988037;               //パック値
        monsterCatalog[9][2]=132;                    //経験点
        monsterCatalog[9][3]=3000;                   //お宝
        monsterCatalog[9][4]=21;                     //臭い
        monsterCatalog[9][5]=126;                    //耳
        monsterCatalog[9][6]=100;                    //感知範囲
        monsterCatalog[9][7]=0;
        monsterCatalog[9][8]=0;
        monsterCatalog[9][9]=0xff2a;                 //表記

        strMonster[10]="大はやぶさ";
        monsterCatalog[10][0]=240;                   //能力
        monsterCatalog[10][1]=260;                   //パック値
        monsterCatalog[10][2]=10;                    //経験点
        monsterCatalog[10][3]=2;                     //お宝
        monsterCatalog[10][4]=1;                     //臭い
        monsterCatalog[10][5]=6;                     //耳
        monsterCatalog[10][6]=60;                    //感知範囲
        monsterCatalog[10][7]=0;
        monsterCatalog[10][8]=0;
        monsterCatalog[10][9]=0xff2b;                //表記

        strMonster[11]="金持ち妖精";
        monsterCatalog[11][0]=8208;                  //能力
        monsterCatalog[11][1]=0;                     //パック値
        monsterCatalog[11][2]=25;                    //経験点
        monsterCatalog[11][3]=21;                    //お宝
        monsterCatalog[11][4]=6;                     //臭い
        monsterCatalog[11][5]=16;                    //耳
        monsterCatalog[11][6]=75;                    //感知範囲
        monsterCatalog[11][7]=0;
        monsterCatalog[11][8]=0;
        monsterCatalog[11][9]=0xff2c;                //表記

        strMonster[12]="メデューサ";
        monsterCatalog[12][0]=524400;                //能力
        monsterCatalog[12][1]=67371783;              //パック値
        monsterCatalog[12][2]=97;                    //経験点
        monsterCatalog[12][3]=250;                   //お宝
        monsterCatalog[12][4]=18;                    //臭い
        monsterCatalog[12][5]=126;                   //耳
        monsterCatalog[12][6]=85;                    //感知範囲
        monsterCatalog[12][7]=25;
        monsterCatalog[12][8]=0;
        monsterCatalog[12][9]=0xff2d;                //表記

        strMonster[13]="ニンフ";
        monsterCatalog[13][0]=16400;                 //能力
        monsterCatalog[13][1]=0;                     //パック値
        monsterCatalog[13][2]=25;                    //経験点
        monsterCatalog[13][3]=39;                    //お宝
        monsterCatalog[13][4]=10;                    //臭い
        monsterCatalog[13][5]=19;                    //耳
        monsterCatalog[13][6]=75;                    //感知範囲
        monsterCatalog[13][7]=100;
        monsterCatalog[13][8]=0;
        monsterCatalog[13][9]=0xff2e;                //表記

        strMonster[14]="欲ばり鬼";
        monsterCatalog[14][0]=262256;                //能力
        monsterCatalog[14][1]=262;                   //パック値
        monsterCatalog[14][2]=25;                    //経験点
        monsterCatalog[14][3]=5;                     //お宝
        monsterCatalog[14][4]=4;                     //臭い
        monsterCatalog[14][5]=13;                    //耳
        monsterCatalog[14][6]=70;                    //感知範囲
        monsterCatalog[14][7]=10;
        monsterCatalog[14][8]=0;
        monsterCatalog[14][9]=0xff2f;                //表記

        strMonster[15]="幽霊";
        monsterCatalog[15][0]=344;                   //能力
        monsterCatalog[15][1]=1284;                  //パック値
        monsterCatalog[15][2]=76;                    //経験点
        monsterCatalog[15][3]=120;                   //お宝
        monsterCatalog[15][4]=15;                    //臭い
        monsterCatalog[15][5]=24;                    //耳
        monsterCatalog[15][6]=80;                    //感知範囲
        monsterCatalog[15][7]=50;
        monsterCatalog[15][8]=0;
        monsterCatalog[15][9]=0xff30;                //表記

        strMonster[16]="大つのじか";
        monsterCatalog[16][0]=112;                   //能力
        monsterCatalog[16][1]=773;                   //パック値
        monsterCatalog[16][2]=30;                    //経験点
        monsterCatalog[16][3]=20;                    //お宝
        monsterCatalog[16][4]=8;                     //臭い
        monsterCatalog[16][5]=17;                    //耳
        monsterCatalog[16][6]=78;                    //感知範囲
        monsterCatalog[16][7]=20;
        monsterCatalog[16][8]=0;
        monsterCatalog[16][9]=0xff31;                //表記

        strMonster[17]="がらがらへび";
        monsterCatalog[17][0]=32880;                 //能力
        monsterCatalog[17][1]=517;                   //パック値
        monsterCatalog[17][2]=19;                    //経験点
        monsterCatalog[17][3]=10;                    //お宝
        monsterCatalog[17][4]=3;                     //臭い
        monsterCatalog[17][5]=12;                    //耳
        monsterCatalog[17][6]=70;                    //感知範囲
        monsterCatalog[17][7]=0;
        monsterCatalog[17][8]=0;
        monsterCatalog[17][9]=0xff32;                //表記

        strMonster[18]="へび";
        monsterCatalog[18][0]=112;                   //能力
        monsterCatalog[18][1]=259;                   //パック値
        monsterCatalog[18][2]=8;                     //経験点
        monsterCatalog[18][3]=2;                     //お宝
        monsterCatalog[18][4]=1;                     //臭い
        monsterCatalog[18][5]=9;                     //耳
        monsterCatalog[18][6]=50;                    //感知範囲
        monsterCatalog[18][7]=0;
        monsterCatalog[18][8]=0;
        monsterCatalog[18][9]=0xff33;                //表記

        strMonster[19]="巨人";
        monsterCatalog[19][0]=112;                   //能力
        monsterCatalog[19][1]=67502340;              //パック値
        monsterCatalog[19][2]=75;                    //経験点
        monsterCatalog[19][3]=125;                   //お宝
        monsterCatalog[19][4]=13;                    //臭い
        monsterCatalog[19][5]=22;                    //耳
        monsterCatalog[19][6]=75;                    //感知範囲
        monsterCatalog[19][7]=33;
        monsterCatalog[19][8]=0;
        monsterCatalog[19][9]=0xff34;                //表記

        strMonster[20]="一角獣";
        monsterCatalog[20][0]=112;                   //能力
        monsterCatalog[20][1]=1034;                  //パック値
        monsterCatalog[20][2]=90;                    //経験点
        monsterCatalog[20][3]=200;                   //お宝
        monsterCatalog[20][4]=17;                    //臭い
        monsterCatalog[20][5]=26;                    //耳
        monsterCatalog[20][6]=85;                    //感知範囲
        monsterCatalog[20][7]=33;
        monsterCatalog[20][8]=0;
        monsterCatalog[20][9]=0xff35;                //表記

        strMonster[21]="バンパイア";
        monsterCatalog[21][0]=65648;                 //能力
        monsterCatalog[21][1]=1966340;               //パック値
        monsterCatalog[21][2]=55;                    //経験点
        monsterCatalog[21][3]=350;                   //お宝
        monsterCatalog[21][4]=19;                    //臭い
        monsterCatalog[21][5]=126;                   //耳
        monsterCatalog[21][6]=85;                    //感知範囲
        monsterCatalog[21][7]=18;
        monsterCatalog[21][8]=0;
        monsterCatalog[21][9]=0xff36;                //表記

        strMonster[22]="死霊";
        monsterCatalog[22][0]=131152;                //能力
        monsterCatalog[22][1]=520;                   //パック値
        monsterCatalog[22][2]=45;                    //経験点
        monsterCatalog[22][3]=55;                    //お宝
        monsterCatalog[22][4]=14;                    //臭い
        monsterCatalog[22][5]=23;                    //耳
        monsterCatalog[22][6]=75;                    //感知範囲
        monsterCatalog[22][7]=0;
        monsterCatalog[22][8]=0;
        monsterCatalog[22][9]=0xff37;                //表記

        strMonster[23]="物まねの怪物";
        monsterCatalog[23][0]=1048592;               //能力
        monsterCatalog[23][1]=1030;                  //パック値
        monsterCatalog[23][2]=42;                    //経験点
        monsterCatalog[23][3]=110;                   //お宝
        monsterCatalog[23][4]=16;                    //臭い
        monsterCatalog[23][5]=25;                    //耳
        monsterCatalog[23][6]=75;                    //感知範囲
        monsterCatalog[23][7]=0;
        monsterCatalog[23][8]=0;
        monsterCatalog[23][9]=0xff38;                //表記

        strMonster[24]="雪男";
        monsterCatalog[24][0]=80;                    //能力
        monsterCatalog[24][1]=774;                   //パック値
        monsterCatalog[24][2]=35;                    //経験点
        monsterCatalog[24][3]=50;                    //お宝
        monsterCatalog[24][4]=11;                    //臭い
        monsterCatalog[24][5]=20;                    //耳
        monsterCatalog[24][6]=80;                    //感知範囲
        monsterCatalog[24][7]=20;
        monsterCatalog[24][8]=0;
        monsterCatalog[24][9]=0xff39;                //表記

        strMonster[25]="ゾンビ";
        monsterCatalog[25][0]=112;                   //能力
        monsterCatalog[25][1]=263;                   //パック値
        monsterCatalog[25][2]=21;                    //経験点
        monsterCatalog[25][3]=8;                     //お宝
        monsterCatalog[25][4]=5;                     //臭い
        monsterCatalog[25][5]=14;                    //耳
        monsterCatalog[25][6]=69;                    //感知範囲
        monsterCatalog[25][7]=0;
        monsterCatalog[25][8]=0;
        monsterCatalog[25][9]=0xff3a;                //表記

        return;
    }

    //指輪作成
    private static void ringInit(){
        functionName="ringInit()";

        //mazeTemp作成
        int length;
        length=ringMaterial.length;
        for(int i=0;i<length;i++){
            mazeTemp[0][i]=i;
        }
        //シャッフル
        int temp1;
        int temp2;
        for(int i=0;i<length;i++){
            temp1=mazeTemp[0][i];
            temp2=randRandom(length);
            mazeTemp[0][i]=mazeTemp[0][temp2];
            mazeTemp[0][temp2]=temp1;
        }
        //作成
        for(int i=0;i<11;i++){
            //strRing作成
            strRing[i]=ringMaterial[mazeTemp[0][i]]+"指輪";
            //ringCatalog作成
            ringCatalog[i]=0x60000 | (i<<8);
        }
        //strRingTrue作成
        strRingTrue[0]="忍び足の指輪";
        strRingTrue[1]="テレポートの指輪";
        strRingTrue[2]="再生の指輪";
        strRingTrue[3]="腹もちの指輪";
        strRingTrue[4]="力の指輪";
        strRingTrue[5]="力維持の指輪";
        strRingTrue[6]="器用さの指輪";
        strRingTrue[7]="飾りの指輪";
        strRingTrue[8]="透視の指輪";
        strRingTrue[9]="守りの指輪";
        strRingTrue[10]="探索の指輪";

        return;
    }

    //杖作成
    private static void wandInit(){
        functionName="wandInit()";

        //mazeTemp作成
        int length;
        length=wandMaterial.length;
        for(int i=0;i<length;i++){
            mazeTemp[0][i]=i;
        }
        //シャッフル
        int temp1;
        int temp2;
        for(int i=0;i<length;i++){
            temp1=mazeTemp[0][i];
            temp2=randRandom(length);
            mazeTemp[0][i]=mazeTemp[0][temp2];
            mazeTemp[0][temp2]=temp1;
        }
        //作成
        for(int i=0;i<10;i++){
            //strWand作成
            strWand[i]=wandMaterial[mazeTemp[0][i]]+"杖";
            //wandCatalog作成
            wandCatalog[i]=0x90000 | (i<<8);
        }
        //strWandTrue作成
        strWandTrue[0]="テレポートの杖";
        strWandTrue[1]="鈍足の杖";
        strWandTrue[2]="混乱の杖";
        strWandTrue[3]="透明の杖";
        strWandTrue[4]="変化の杖";
        strWandTrue[5]="加速の杖";
        strWandTrue[6]="眠りの杖";
        strWandTrue[7]="魔法の矢の杖";
        strWandTrue[8]="打ち消しの杖";
        strWandTrue[9]="ただの杖";

        return;
    }

    //水薬作成
    private static void potionInit(){
        functionName="potionInit()";

        //mazeTemp作成
        int length;
        length=potionMaterial.length;
        for(int i=0;i<length;i++){
            mazeTemp[0][i]=i;
        }
        //シャッフル
        int temp1;
        int temp2;
        for(int i=0;i<length;i++){
            temp1=mazeTemp[0][i];
            temp2=randRandom(length);
            mazeTemp[0][i]=mazeTemp[0][temp2];
            mazeTemp[0][temp2]=temp1;
        }
        //作成
        for(int i=0;i<14;i++){
            //strPotion作成
            strPotion[i]=potionMaterial[mazeTemp[0][i]]+"水薬";
            //potionCatalog作成
            potionCatalog[i]=0x80000 | (i<<8);
        }
        //strPotionTrue作成
        strPotionTrue[0]="力の水薬";
        strPotionTrue[1]="力回復の水薬";
        strPotionTrue[2]="回復の水薬";
        strPotionTrue[3]="大回復の水薬";
        strPotionTrue[4]="毒の水薬";
        strPotionTrue[5]="レベルアップの水薬";
        strPotionTrue[6]="盲目の水薬";
        strPotionTrue[7]="幻覚の水薬";
        strPotionTrue[8]="怪物感知の水薬";
        strPotionTrue[9]="物体感知の水薬";
        strPotionTrue[10]="混乱の水薬";
        strPotionTrue[11]="浮遊の水薬";
        strPotionTrue[12]="加速の水薬";
        strPotionTrue[13]="透視の水薬";

        return;
    }

    //巻物作成
    private static void scrollInit(){
        functionName="scrollInit()";

        //mazeTemp作成
        int length;
        length=scrollMaterial.length;
        for(int i=0;i<length;i++){
            mazeTemp[0][i]=i;
        }
        //シャッフル
        int temp1;
        int temp2;
        for(int i=0;i<length;i++){
            temp1=mazeTemp[0][i];
            temp2=randRandom(length);
            mazeTemp[0][i]=mazeTemp[0][temp2];
            mazeTemp[0][temp2]=temp1;
        }
        //作成
        for(int i=0;i<12;i++){
            //strScroll作成
            strScroll[i]="巻物'"+scrollMaterial[mazeTemp[0][(i*2)+0]];
            strScroll[i]=strScroll[i]+scrollMaterial[mazeTemp[0][(i*2)+1]]+"'";
            //scrollCatalog作成
            scrollCatalog[i]=0x70000 | (i<<8);
        }
        //strScrollTrue作成
        strScrollTrue[0]="よろい保護の巻物";
        strScrollTrue[1]="金縛りの巻物";
        strScrollTrue[2]="武器強化の巻物";
        strScrollTrue[3]="よろい強化の巻物";
        strScrollTrue[4]="識別の巻物";
        strScrollTrue[5]="テレポートの巻物";
        strScrollTrue[6]="眠りの巻物";
        strScrollTrue[7]="魔物よけの巻物";
        strScrollTrue[8]="解呪の巻物";
        strScrollTrue[9]="怪物召喚の巻物";
        strScrollTrue[10]="怪物刺激の巻物";
        strScrollTrue[11]="地図の巻物";

        return;
    }

	private static void setStair() {
		functionName = "setStair()";

		randRoomPlace( 0xF0FF00 );
		stairsCol = tempCol;
		stairsRow = tempRow;
		dungeon[ stairsRow ][ stairsCol ] &= ~ 0x00FF0000;
		dungeon[ stairsRow ][ stairsCol ] |=  0x00060000;
	}

	private char mapFlag2char( int flag ) {
		char ch;

		if( (flag & 0x00F00000) != 0 ) {
			if( (flag & 0x10000000) != 0 )
				ch = charMapFound[( flag & 0x00F00000 ) >>> 20];
			else
				ch = charMapHide[( flag & 0x00F00000 ) >>> 20];
		}
		else {
			ch = charMap[( flag & 0x000F0000 ) >>> 16];
		}

		return ch;
	}

	private static void makeRoom( int roomNum, int sx, int sy, int ex, int ey ) {
		functionName = new StringBuffer().append("makeRoom(").append(roomNum).append(", ").append(sx).append(", ").append(sy).append(", ").append(ex).append(", ").append(ey).append(")").toString();

		room[ roomNum ][ 1 ] = sx << 24 | sy << 16 | ex << 8 | ey;

		for( int y = sy; y <= ey; ++y) {
			dungeon[ y ][ sx ] = 	0x00020000;
			for( int x = sx+1; x < ex; ++x)
				dungeon[ y ][ x ] = (y == sy || y == ey)? 0x00010000: 0x00030000;

			dungeon[ y ][ ex ] = 	0x00020000;
		}
	}

	private void makeMonsterParty( int roomNum ) {
		functionName = new StringBuffer().append("makeMonsterParty(").append(roomNum).append(")").toString();

		room[ roomNum ][ 0 ] |= 0x100;

		int objectNum = 11;
		if( randPercent( 99 ) )	objectNum = partyObjects( roomNum );
		if( randPercent( 99 ) )	partyMonsters( roomNum, objectNum );
	}

	private int partyObjects( int roomNum ) {
		int objectNum = 0;

		functionName = new StringBuffer().append("partyObjects(").append(roomNum).append(")").toString();

		int x1 = room[roomNum][1] >>> 24;
		int y1 = (room[roomNum][1] & 0x00FF0000) >>> 16;
		int x2 = (room[roomNum][1] & 0x0000FF00) >>>  8;
		int y2 =  room[roomNum][1] & 0x000000FF;
		int area = (y2 - y1 - 1) * (x2 - x1 - 1);
		int c = randRandom( 6 ) + 5;
		if( c > area )	c = area - 2;
		int x2d = x2 - x1 - 1;
		int y2d = y2 - y1 - 1;
		x1++;
		y1++;

		for( int n = 0; n < c; ++n ) {
			boolean ok = false;
			int x = 1;
			int y = 1;

			for( int i = 0; i < 250; ++i ) {
				x = randRandom( x2d ) + x1;
				y = randRandom( y2d ) + y1;

				int t = dungeon[ y ][ x ] & 0x000FFF00;
				if( t == 0x00030000 || t == 0x00040000 ) {
					ok = true;
					break;
				}
			}

			if( ok ) {
				dropObject( x, y, randObject() );
				++objectNum;
			}
		}

		return objectNum;
	}

	private void partyMonsters( int roomNum, int objectNum ) {
		functionName = new StringBuffer().append("partyMonsters(").append(roomNum).append(")").toString();

		objectNum *= 2;

		int x1 = room[roomNum][1] >>> 24;
		int y1 = (room[roomNum][1] & 0x00FF0000) >>> 16;
		int x2 = ((room[roomNum][1] & 0x0000FF00) >>> 8 ) - x1 - 1;
		int y2 = (room[roomNum][1] & 0x000000FF) - y1 - 1;
		x1++;
		y1++;

		for( int n = 0; n < objectNum; ++n ) {
			boolean ok = false;
			int x = 1;
			int y = 1;

			for( int i = 0; i < 250; ++i ) {
				x = randRandom( x2 ) + x1;
				y = randRandom( y2 ) + y1;

				if( (dungeon[ y ][ x ] & 0x000000FF) == 0)
				{
					ok = true;
					break;
				}
			}

			if( ok )	createMonster( x, y, true );
		}
	}

	private static int randRoom() {
		int roomNum = 0;

		functionName = "randRoom()";

		int c = 0;
		for(	int i = 0; i < 9; ++i)
			if( (room[i][0] & 1) != 0 )
				roomTemp[c++] = i;

		roomNum = roomTemp[ randRandom( c ) ];

		return roomNum;
	}

	private static int getRoomNum( int x, int y, boolean outside ) {
		functionName = new StringBuffer().append("getRoomNum(").append(x).append(", ").append(y).append(", ").append(outside).append(")").toString();

		int i, g = 1;
		if( outside )	g = 0;

		for( i = 0; i < 9; ++i ) {
			if( (room[i][0] & 1) != 0 ) {
				int sx = (room[i][1] >>> 24) + g;
				int sy = ((room[i][1] & 0x00FF0000) >>> 16) + g;
				int ex = ((room[i][1] & 0x0000FF00) >>> 8) - g;
				int ey = (room[i][1] & 0x000000FF) - g;

				if( x >= sx && y >= sy && x <= ex && y <= ey ) {
					return i;
				}
			}
		}

		return i;
	}

	private void roomLightUp( int roomNum, boolean messageOut ) {
		functionName = new StringBuffer().append("roomLightUp(").append(roomNum).append(")").toString();

		int sx =  room[roomNum][1] >>> 24;
		int sy = (room[roomNum][1] & 0x00FF0000) >>> 16;
		int ex = (room[roomNum][1] & 0x0000FF00) >>> 8;
		int ey =  room[roomNum][1] & 0x000000FF;

		if( pcState[ 2 ] <= 0 ) {
			int flag = 0;
			int ring = 0x20000000;

			if( getRingPower( 10 ) != 0 )	ring = 0x30000000;

			room[ roomNum ][ 0 ] |= 0x10000;

			for( int y = sy; y <= ey; ++y ) {
				for( int x = sx; x <= ex; ++x ) {
					int d = dungeon[ y ][ x ];

					dungeon[ y ][ x ] |= ring;
					screenBuf[ y ][ x ] = mapFlag2char( dungeon[ y ][ x ] );
					flag |= d;

					if( messageOut ) {
						int m = d & 255;

						if( m != 0 )	randWakeUpMonster( m );
					}
				}
			}

			roomLine( flag );
		}
		viewDraw();

		if( (room[roomNum][0] & 0x100) != 0 ) {
			room[roomNum][0] &= ~0x100;
			message( "モンスターハウスだ！" );
			aggravate( true );
			detectMonsters = true;
		}
	}

	private static void makeMaze()
	{
		functionName = "makeMaze()";

		for( int y = 0; y < 5; ++y ) {
			for( int x = 0; x < 5; ++x ) {
				mazeTemp[y][x] = 0;
			}
		}

		for( int y = 0; y < 2; ++y ) {
			for( int x = 0; x < 2; ++x ) {
				for( boolean noop = false; !noop; ) {
					int x1 = x * 2 + 1;
					int y1 = y * 2 + 1;
					int r = randRandom( 4 );
					if( r == 0 )		--y1;
					else if( r == 1 )	++y1;
					else if( r == 2 ) 	--x1;
					else if( r == 3 )	++x1;

					if( mazeTemp[ y1 ][ x1 ] == 0 ) {
						mazeTemp[ y1 ][ x1 ] = 1;
						noop = true;
					}
				}
			}
		}

		for( int y = 0; y < 3; ++y ) {
			for( int x = 0; x < 3; ++x ) {
				if( (room[y*3+x][0] & 1) == 0 )
					mazeTemp[y*2][x*2] = 1;
			}
		}

        if( mazeTemp[ 2 ][ 2 ] == 0 && mazeTemp[ 1 ][ 2 ] == 1 && mazeTemp[ 2 ][ 1 ] == 1  && mazeTemp[ 2 ][ 3 ] == 1  && mazeTemp[ 3 ][ 2 ] == 1 )
	    {
			int r = randRandom( 4 );
			int x,y;

			if( r == 0 ) { y = 1; x = 2; }
			else if( r == 1 )	{ y = 2; x = 1; }
			else if( r == 2 )	{ y = 2; x = 3; }
			else				{ y = 3; x = 2; }
            mazeTemp[y][x] = 0;
	    }


		for( int y = 0; y < 3; ++y ) {
			for( int x = 0; x < 2; ++x ) {
				int x1 = x * 2 + 1;
				int y1 = y * 2;

				if( mazeTemp[ y1 ][ x1 ] == 1 &&
					mazeTemp[ y1 ][ x1 - 1 ] == 0 &&
					mazeTemp[ y1 ][ x1 + 1 ] == 0 &&
					randPercent( 66 ) )
					mazeTemp[ y1 ][ x1 ] = 0;
			}
		}

		for( int y = 0; y < 2; ++y ) {
			for( int x = 0; x < 3; ++x ) {
				int x1 = x * 2;
				int y1 = y * 2 + 1;

				if( mazeTemp[ y1 ][ x1 ] == 1 &&
					mazeTemp[ y1 - 1 ][ x1 ] == 0 &&
					mazeTemp[ y1 + 1 ][ x1 ] == 0 &&
					randPercent( 66 ) )
					mazeTemp[ y1 ][ x1 ] = 0;
			}
		}

		for( int y = 0; y < 3; ++y ) {
			for( int x = 0; x < 3; ++x ) {
				int x1 = x * 2;
				int y1 = y * 2;

				if( mazeTemp[ y1 ][ x1 ] != 0 ) {
					int dnum = 0;
					int dokay = 0;

					// 上
					if( y >= 1 ) {
						dnum++;
						if( mazeTemp[ y1 - 1 ][ x1 ] == 1 ) dokay++;
					}
					// 下
					if( y <= 1 ) {
						dnum++;
						if( mazeTemp[ y1 + 1 ][ x1 ] == 1 ) dokay++;
					}
					// 左
					if( x >= 1 ) {
						dnum++;
						if( mazeTemp[ y1 ][ x1 - 1 ] == 1 ) dokay++;
					}
					// 右
					if( x <= 1 ) {
						dnum++;
						if( mazeTemp[ y1 ][ x1 + 1 ] == 1 ) dokay++;
					}

					if( dnum - 1 == dokay && randPercent( 90 ) ) {
						if( y >= 1 ) mazeTemp[ y1 - 1 ][ x1 ] = 1;
						if( y <= 1 ) mazeTemp[ y1 + 1 ][ x1 ] = 1;
						if( x >= 1 ) mazeTemp[ y1 ][ x1 - 1 ] = 1;
						if( x <= 1 ) mazeTemp[ y1 ][ x1 + 1 ] = 1;
					}
				}
			}
		}

 		// 横に通路
		for( int y = 0; y < 3; ++y ) {
			for( int x = 0; x < 2; ++x ) {
				if( mazeTemp[y*2][x*2+1] == 0 ) {
					int roomNum = y * 3 + x;
					roomConnect( roomNum, roomNum + 1 );
				}
			}
		}

		// 縦に通路
		for( int y = 0; y < 2; ++y ) {
			for( int x = 0; x < 3; ++x ) {
				if( mazeTemp[y*2+1][x*2] == 0 ) {
					int roomNum = y * 3 + x;
					roomConnect( roomNum, roomNum + 3 );
				}
			}
		}
	}

	private static void roomConnect( int roomNum1, int roomNum2 ) {
		functionName = new StringBuffer().append("roomConnect(").append(roomNum1).append(", ").append(roomNum2).append(")").toString();

		int x1, y1, x2, y2;

		if( (roomNum2 - roomNum1) <= 2 ) {
			if( (room[ roomNum1 ][ 0 ] & 1) != 0 ) {
				x1 = (room[roomNum1][1] & 0x0000FF00) >>> 8;
				int sy = (room[roomNum1][1] & 0x00FF0000) >>> 16;
				y1 = sy + (randRandom( (room[roomNum1][1] & 0x000000FF) - sy - 1 ) + 1);
				room[ roomNum1 ][ 3 ] = roomNum2 << 16 | x1 << 8 | y1;

				if( curFloor > 2 && randPermil( 60 ) )	dungeon[ y1 ][ x1 ] = 0x900000;
				else									dungeon[ y1 ][ x1 ] = 0x050000;

				x1 += 1;
			}
			else {
				setCrossPoint( roomNum1 );

				x1 = (room[ roomNum1 ][ 1 ] & 0x0000FF00) >>> 8;
				y1 =  room[ roomNum1 ][ 1 ] & 0x000000FF;
			}

			if( (room[ roomNum2 ][ 0 ] & 1) != 0 ) {
				x2 = room[roomNum2][1] >>> 24;
				int sy = (room[roomNum2][1] & 0x00FF0000) >>> 16;
				y2 = sy + (randRandom( (room[roomNum2][1] & 0x000000FF) - sy - 1 ) + 1);
				room[ roomNum2 ][ 5 ] = roomNum1 << 16 | x2 << 8 | y2;

				if( curFloor > 2 && randPermil( 60 ) )	dungeon[ y2 ][ x2 ] = 0x900000;
				else									dungeon[ y2 ][ x2 ] = 0x050000;

				x2 -= 1;
			}
			else {
				setCrossPoint( roomNum2 );
				x2 = (room[ roomNum2 ][ 1 ] & 0x0000FF00) >>> 8;
				y2 =  room[ roomNum2 ][ 1 ] & 0x000000FF;
			}
		}
		else {
			if( (room[ roomNum1 ][ 0 ] & 1) != 0 ) {
				y1 = room[ roomNum1 ][ 1 ] & 0x000000FF;
				int sx = room[ roomNum1 ][ 1 ] >>> 24;
				x1 = sx + (randRandom(((room[roomNum1][1] & 0x0000FF00) >>> 8) - sx - 1) + 1);
				room[ roomNum1 ][ 4 ] = roomNum2 << 16 | x1 << 8 | y1;

				if( curFloor > 2 && randPermil( 60 ) )	dungeon[ y1 ][ x1 ] = 0x800000;
				else									dungeon[ y1 ][ x1 ] = 0x050000;

				y1 += 1;
			}
			else {
				setCrossPoint( roomNum1 );
				x1 = (room[roomNum1][1] & 0x0000FF00) >>> 8;
				y1 =  room[ roomNum1 ][ 1 ] & 0x000000FF;
			}

			if( (room[ roomNum2 ][ 0 ] & 1) != 0 ) {
				y2 = (room[roomNum2][1] & 0x00FF0000) >>> 16;
				int sx = room[roomNum2][1] >>> 24;
				x2 = sx + (randRandom(((room[roomNum2][1] & 0x0000FF00) >>> 8) - sx - 1) + 1);
				room[ roomNum2 ][ 2 ] = roomNum1 << 16 | x2 << 8 | y2;

				if( curFloor > 2 && randPermil( 60 ) )	dungeon[ y2 ][ x2 ] = 0x800000;
				else									dungeon[ y2 ][ x2 ] = 0x050000;

				y2 -= 1;
			}
			else {
				setCrossPoint( roomNum2 );
				x2 = (room[ roomNum2 ][ 1 ] & 0x0000FF00) >>> 8;
				y2 =  room[ roomNum2 ][ 1 ] & 0x000000FF;
			}
		}

		roomTemp[ 0 ] = x1;
		roomTemp[ 1 ] = y1;
		roomTemp[ 2 ] = x2;
		roomTemp[ 3 ] = y2;
		for( boolean noop = false; !noop; ) {
			if( (x2 - x1 < 0 ? -(x2 - x1) : x2 - x1) >= (y2 - y1 < 0 ? -(y2 - y1) : y2 - y1) ) {
				digTunnelH();
				digTunnelV();
			}
			else {
				digTunnelV();
				digTunnelH();
			}
			x1 = roomTemp[ 0 ];
			y1 = roomTemp[ 1 ];
			if( x2 == x1 && y2 == y1 )	noop = true;
		}
	}

	// roomTemp[0,1] から roomTemp[2,3] へ水平方向に掘り進む
	private static void digTunnelH() {
		functionName = "digTunnelH()";

		int x1 = roomTemp[0];	// ここを掘る
		int y1 = roomTemp[1];
		int x2 = roomTemp[2];	// 移動先
		int y2 = roomTemp[3];
		int g = (x2 - x1 < 0)? -(x2-x1): x2-x1;	// 移動距離
		if( g != 0 && y1 != y2 )	g = randRandom( g ) + 1;
		int ex = 0;
		if( x2 >= x1 ){	roomTemp[0] = x1 + g;	ex = x1 + g;	}
		else {			roomTemp[0] = x1 - g;	ex = x1;	x1 = x1 - g;	}
		for( int x = x1; x <= ex; ++x ) {
			if( curFloor > 2 && randPercent( 1 ) )
				dungeon[ y1 ][ x ] = 0x700000;
			else
				dungeon[ y1 ][ x ] = 0x040000;
		}
	}

	// roomTemp[0,1] から roomTemp[2,3] へ垂直方向に掘り進む
	private static void digTunnelV() {
		functionName = "digTunnelV()";

		int x1 = roomTemp[0];	// ここを掘る
		int y1 = roomTemp[1];
		int x2 = roomTemp[2];	// 移動先
		int y2 = roomTemp[3];
		int g = (y2 - y1 < 0)? -(y2-y1):y2-y1;	// 移動距離
		if( g != 0 && x1 != x2 )	g = randRandom( g ) + 1;
		int ey = 0;
		if( y2 >= y1 ) { roomTemp[1] = y1 + g;	ey = y1 + g;	}
		else {			roomTemp[1] = y1 - g;	ey = y1;	y1 = y1 - g;	}
		for( int y = y1; y <= ey; ++y ) {
			if( curFloor > 2 && randPercent( 1 ) )
				dungeon[ y ][ x1 ] = 0x700000;
			else
				dungeon[ y ][ x1 ] = 0x040000;
		}
	}

	// 部屋のない区画のクロス位置を決める
	private static void setCrossPoint( int roomNum ) {
		functionName = new StringBuffer().append("setCrossPoint(").append(roomNum).append(")").toString();

		if(room[ roomNum ][ 1 ] == 0) {
			final int ws = 80 / 5, ds = 24 / 2;
			int x1 = roomNum % 3;
			int y1 = roomNum / 3;
			int x = randRandom( ws - 1 ) + 1 + ws * x1;
			int y = randRandom( ds - 1 ) + 1 + ds * y1;
			room[ roomNum ][ 1 ] = x << 8 | y;
		}
	}

	// ランダムに部屋を選んで flag と重ならない座標を取得する
	private static int randRoomPlace( int flag ) {
		final int roomMax = 9;
		int roomNum = roomMax;

		functionName = new StringBuffer().append("randRoomPlace(0x").append(Integer.toHexString( flag )).append(")").toString();

		int x;
		int y;
		do {
			roomNum = randRoom();
			int sx =  room[roomNum][1] >>> 24;
			int sy = ((room[roomNum][1] & 0x00FF0000) >>> 16);
			int dx = ((room[roomNum][1] & 0x0000FF00) >>> 8) - sx - 1;
			int dy = (room[roomNum][1] & 0x000000FF) - sy - 1;
			sx++;
			sy++;
			x = randRandom( dx ) + sx;
			y = randRandom( dy ) + sy;
		} while( (dungeon[ y ][ x ] & flag) != 0 );

		tempCol = x;
		tempRow = y;

		return roomNum;
	}

	// 指定部屋内のランダムな位置を取得する
	private static void randPlace( int flag, int roomNum ) {
		functionName = new StringBuffer().append("randPlace(").append(flag).append(", ").append( roomNum ).append(")").toString();

		int x;
		int y;
		do {
			int sx = room[roomNum][1] >>> 24;
			int sy = ((room[roomNum][1] & 0x00FF0000) >>> 16);
			int dx = ((room[roomNum][1] & 0x0000FF00) >>> 8) - sx - 1;
			int dy = (room[roomNum][1] & 0x000000FF) - sy - 1;
			sx++;
			sy++;
			x = randRandom( dx ) + sx;
			y = randRandom( dy ) + sy;
		} while( (dungeon[ y ][ x ] & flag) != 0 );

		tempCol = x;
		tempRow = y;
	}

	// ワナを設置する
	private static void setTraps() {
		int maxTraps;
		functionName = "setTraps()";

		if( curFloor <= 2 )			maxTraps = 0;
		else if( curFloor <= 7 )	maxTraps = randRandom( 3 );
		else if( curFloor <= 11 )	maxTraps = randRandom( 3 ) + 1;
		else if( curFloor <= 16 )	maxTraps = randRandom( 2 ) + 2;
		else if( curFloor <= 21 )	maxTraps = randRandom( 3 ) + 2;
		else if( curFloor <= 29 )	maxTraps = randRandom( 3 ) + 3;
		else 						maxTraps = randRandom( 6 ) + 5;

		for( int i = 0; i < maxTraps; ++i ) {
			int n = (randRandom( 6 ) + 1) << 20;
			randRoomPlace( 0x0100FF00 );
			int sx = tempCol;
			int sy = tempRow;
			dungeon[ sy ][ sx ] |= 0x01000000 | n;
		}
	}

	// 部屋内の見えているマスの下位 16 ビットをまとめて返す
	private static int getRoomExistFlag( int roomNum ) {
		int flag = 0;

		functionName = new StringBuffer().append("getRoomExistFlag(").append(roomNum).append(")").toString();

		int sx =  room[roomNum][1] >>> 24;
		int sy = (room[roomNum][1] & 0x00FF0000) >>> 16;
		int ex = (room[roomNum][1] & 0x0000FF00) >>> 8;
		int ey =  room[roomNum][1] & 0x000000FF;

		for( int y = sy; y <= ey; ++y ) {
			for( int x = sx; x <= ex; ++x ) {
				int d = dungeon[ y ][ x ];
				if( (d & 0x20000000) != 0 )		flag |= d & 0x0000FFFF;
			}
		}

		return flag;
	}

	// プレイヤーとモンスターを配置する
	private void setPlayerAndMonsters() {
		functionName = "setPlayerAndMonsters()";

		int c = randRandom( 3 ) + 4;
		pcRoomNum = randRoomPlace( 0x0100FFFF );
		pcCol = tempCol;
		pcRow = tempRow;
		for( int i = 0; i < c; ++i )	putMonster( 9 );
	}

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
			monsterList[no][0] = 26;
			return;
		}

		// アイテム持ち処理
		if ((monsterList[no][1] & 0x100000) != 0) {
			// 落とし物が満杯でなく、その場所が空いていれば落とし物にする
			if ((itemList[0] < 126) && ((dungeon[row][col] & 0x100ff00) == 0) && !randPercent(30)) {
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
					|| ((d & 0xff0000) <= 0x20000)) {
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
	private void createMonster(int col, int row, boolean sleep) {
		functionName = "createMonster("+col+", "+row+", "+sleep+")";

		// 空き名簿
		int no = makeMonster();
		if (no <= 0)
			return;

		// 着地点
		int i = randAround(0xffff, col, row);

		if (i == 0) {// 見つからない
			monsterList[no][0] = 26;
			putMonster(9);
			return;
		}
		i--;
		col += i % 3 - 1;
		row += i / 3 - 1;

		// モンスター配置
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

		if (sleep) {
			// 寝ている
			monsterList[no][1] |= 0x10;
			monsterList[no][1] &= ~0x20;
		} else {
			// 寝ていない
			monsterList[no][1] &= ~0x10;
			if (monsterCanSeePC(col, row)) {
				monsterList[no][10] = pcCol;
				monsterList[no][9] = pcRow;
			}
		}
	} // createMonster()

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
		int dir = monsterList[no][13];
		int nSkipTurns = 0;


		// 同じ場所に何度も留まっているなら、別の移動を行う
		if ((prevCol == col) && (prevRow == row)) {
			nSkipTurns=monsterList[no][14];
			nSkipTurns++;
			if (nSkipTurns >= 5) {
				goCol=50;
				goRow=38;				// 目的地なし
				nSkipTurns=0;
				dir=10 - dir;			// 移動方向を反転させる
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
			dir = 5 - ((pcCol - col) + 3 * (pcRow - row));
		}

		monsterList[no][10] = goCol;
		monsterList[no][9] = goRow;	// モンスターが目指す場所はそこ

		// 確定した行動
		if (goCol != 50) {// 移動先の目的地が設定されているか？
			monsterMoveTo(no, goCol, goRow, true);
		} else {// 目的地がない場合は方向に移動
			monsterMoveDir(no, dir, false, true);
		}
		// 履歴を残す
		monsterList[no][12] = col;
		monsterList[no][11] = row;
		monsterList[no][14] = nSkipTurns;
	} // moveMonster()

	private static boolean pcIsAround(int col, int row) {
		boolean result = false;
		functionName = "pcIsAround("+col+", "+row+")";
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

		if (randPercent(33)) {
			return result;
		}

		// その場に留まる
		if (randPercent(10)) {
			return true;
		}

		// ランダムな方向へ移動
		int dir = randMovableDir(monsterList[no][6], monsterList[no][5]);
		tryMoveMonster(no, dir);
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
			if ((dx == 0) || (dy == 0) || (dx == dy)) {// 直線かななめに吹く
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

		int leftCol = (room[roomNum][1] >>> 24) + 1;
		int rightCol = ((room[roomNum][1] & 0xff00) >>> 8) - 1;
		int upRow = ((room[roomNum][1] & 0xff0000) >>> 16) + 1;
		int downRow = (room[roomNum][1] & 0xff) - 1;
		
		// ゴールド探索のための定数
		final int visibleGold = 0x010000;
		final int gridRightCol = 50;
		final int gridDownRow = 38;
		int goldCol = gridRightCol;
		int goldRow = gridDownRow;
		int bestDistance = gridRightCol + gridDownRow;

		for (int row = upRow; row <= downRow; row++) {
			for (int col = leftCol; col <= rightCol; col++) {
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
						if (trueDistanceSum == bestDistance) {
							// 同じ距離なら、縦横の大きい方で比べる
							if ((rightTrueDistance > downTrueDistance ? rightTrueDistance
									: downTrueDistance) > Math.max(Math.abs(goldCol - startCol), Math.abs(goldRow - startRow))) {
								continue;
							}
						}
						goldCol = col;
						goldRow = row;
						bestDistance = trueDistanceSum;
					}
				}
			}
		}

		// 見つからなかったらここで終わり
		if (goldCol == gridRightCol) {
			return result;
		}
		result = true;
		if ((goldCol == startCol) && (goldRow == startRow)) {// ゴールドの上に居る場合
			int flg = monsterList[no][1];
			flg |= 0x10;
			// 眠らせ、財宝探しをやめる
			flg &= ~0x40020;
			monsterList[no][1] = flg;
			return result;
		}

		// 移動する
		monsterMoveTo(no, goldCol, goldRow, true);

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

		n = (n & 0xff) - 3;
		if (n >= 0) {
			str = str + "+";
		}
		return str + Integer.toString(n);
	} // getEnchantString()

	private static String getObjectName(int obj, boolean isLong) {
		String ret = "";
		functionName = "getObjectName(0x" + Integer.toHexString(obj) + ")";
		if ((obj & 0x20000000) != 0 && (obj & 0x03000000) != 0)
			ret += "呪";
		if ((obj & 0x10000000) != 0)
			ret += "☆";
		int op = obj & 0x00ff0000;
		int subtypeBits = obj & 0xff00;
		int flg = subtypeBits >> 8;
		if (op == 0x00010000) { //金
			ret += Integer.toString(obj & 0xffff);
			ret += "ゴールド";
		} else if (op == 0x00020000) { //食料はenchantなし
			if (subtypeBits == 0x0100)
				ret += "食糧";
			else if (subtypeBits == 0x0200)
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
		if (itemList[0] >= 126) {
			message(getObjectName(obj, true) + "はどこかに消えた。");
			return;
		}
		if ((dungeon[y][x] & 0x0000ff00) != 0) {
			int i = -1;
			int j = -1;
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
		obj &= 0xf3ffffff;
		itemList[0]++;
		itemList[cs] = obj;
		dungeon[y][x] |= cs << 8;
		if (obj == 0x00070701) { //この巻物が落ちたら
			int lptr = dungeon[y][x] & 0x000000ff;
			if (lptr != 0) { //モンスターがそのマスにいたら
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
		ret = 0x00060000 | (type << 8) | 0x04;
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
		int toCol = pcCol + (dir - 1) % 3 - 1;
		int toRow = pcRow + (dir - 1) / 3 - 1; //目標座標
		boolean firstStep = false;
		if (mapMovable(pcCol, toRow, false))
			if (mapMovable(toCol, pcRow, false))
				if (mapMovable(toCol, toRow, false))
					firstStep = true; //移動可
		if (!firstStep && pcState[2] <= 0) //移動できない
			return false;
		int monptr = dungeon[toRow][toCol] & 0x000000ff;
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
				dungeon[toRow][toCol] |= 0x20000000; //壁を見たビットを立てる
				screenBuf[toRow][toCol] = mapFlag2char(dungeon[toRow][toCol]); //キャラクタ変更
				message("そちらには壁があるようだ。");
			} else {
				showMessage = 0;
				messageLine = 0;
				pcMoved(toCol, toRow, true, false);
			}
		}
		if (!trapDoor)
			nextTurn(); //MonsterTurnに
		return true;
	}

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
			if (bitCount(empty & 0x000000aa) != 1) //bit& 10101010
				return;
			if (dir == 2 || dir == 8) //縦向き
			{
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

	private static boolean mapMovable(int col,int row,boolean alsoTap){
		functionName="mapMovable("+col+", "+row+", "+alsoTap+")";
		if((dungeon[row][col]&0xff0000) <= 0x20000) return false;
		final int tmp=dungeon[row][col];
		// hidden areas at or above 0x700000 block movement until found
		if((tmp&0xf00000)!=0&&
			!alsoTap&&
			(tmp&0x10000000) == 0&&
			(tmp&0xf00000)>=
			0x700000) return false;
		return true;
	}
	
	private void pcMoved(int col,int row,boolean checkTrap,boolean searching){
		functionName="pcMoved("+col+", "+row+", "+checkTrap+", "+searching+")";
		if(pcCol != col || pcRow != row) movedPlayer=true;
		final boolean ttrap=(dungeon[row][col]&0x1000000)!=0;
		final int num=getRoomNum(col,row,true);
		if(num!=9){
			if(num!=pcRoomNum) roomLightUp(num,true);
			else if((room[num][0]&0x10000)==0)
				roomLightUp(num,false);
		}
		pcRoomNum=num;
		pcCol=col;
		pcRow=row;
		if(checkTrap&&ttrap){
			pcTrap();
			if(trapDoor) {newFloor();
				return;
			}
		}
		if(pcState[2]>0){
			// blind: only the player's own square is seen
			dungeon[pcRow][pcCol]|=0x20000000;
			screenBuf[pcRow][pcCol]=mapFlag2char(dungeon[pcRow][pcCol]);
		}else{
			int chance;
				if(searching) chance=33;
				else chance=10;
			if(pcState[7]>0||getRingPower(8)!=0||getRingPower(10)!=0) chance=100;
			for(int y=-1;y<=1;++y){
				for(int x=-1;x<=1;++x){
				dungeon[pcRow+y][pcCol+x]|=0x20000000;
				screenBuf[pcRow+y][pcCol+x]=
					mapFlag2char(dungeon[pcRow+y][pcCol+x]);
				final int ichar=dungeon[pcRow+y][pcCol+x];
				if((ichar&0xf00000)!=0&&
					(ichar&0x10000000)==0&&
					randPercent(chance)){
					dungeon[pcRow+y][pcCol+x]|=0x10000000;
					screenBuf[pcRow+y][pcCol+x] = View.charMapFound[
						(dungeon[pcRow+y][pcCol+x]&0xf00000)>>>20];
					viewDraw();
					message(strHide[(ichar&0xf00000)>>>20]+"\u3092\u767a\u898b\u3057\u305f\u3002");
				}
			}}
		}
	}
	private void search(){
		functionName="search()";
		pcMoved(pcCol,pcRow,false,true);nextTurn();
	}
	
	private static int randDir(){
		functionName="randDir()";
		for(int i=0;i<9;++i) roomTemp[i]=i+1;
		for(int i=0,ran,tmp;i<9;++i){
			tmp=roomTemp[ran=randRandom(9)];
      		roomTemp[ran]=roomTemp[i];roomTemp[i]=tmp;
    	}
    	return roomTemp[randRandom(9)];
	}
	
	private static boolean monsterCanGo(int num,int col,int row){
		boolean result=false;
		functionName="monsterCanGo("+num+", "+col+", "+row+")";
		final int
			nowCol=monsterList[num][6],
			nowRow=monsterList[num][5];
		if(monsterCanGoSub(num,nowCol,row)!=-1&&
			monsterCanGoSub(num,col,nowRow)!=-1){
			if(monsterCanGoSub(num,col,row)==1) result=true;// else result=false
		}// else result=false
		return result;
	}

	
	private static int monsterCanGoSub(int num,int col,int row){
		int result=1;
		functionName="monsterCanGoSub("+num+", "+col+", "+row+")";
		int
			tmp=dungeon[row][col];
		if((tmp&0xff0000)<=0x20000) result=-1;
		else if((tmp&0xff)!=0){
			if((tmp&0xff)!=num) result=0;
		}else if((tmp&0xff00)!=0&&
			(itemList[(tmp&0xff00)>>8]&0xffff00)==0x70700) result=0;
		return result;
	}

	
	private static int randMovableDir(int col,int row){
		int result=0;
		functionName="randMovableDir()";
		int count=0;
		for(int i=0;i<9;++i){
			int sx=col+i%3-1,
				sy=row+i/3-1;
			if(mapMovable(col,sy,true)&&mapMovable(sx,row,true)&&mapMovable(sx,sy,true)){
				roomTemp[count]=i;
				++count;
			}
		}
		for(int i=0,tmp=0,ran=0;i<count;++i){
			tmp=roomTemp[ran=randRandom(count)];
			roomTemp[ran]=roomTemp[i];roomTemp[i]=tmp;
		}
		result=roomTemp[randRandom(count)]+1;
		return result;
	}
	
	private void monsterMoveTo(int num,int col,int row,boolean repeat){
		functionName="monsterMoveTo("+num+", "+col+", "+row+", "+repeat+")";
		boolean fast=(monsterList[num][1]&0x80)!=0;
			if((monsterList[num][1]&2)!=0) fast=false;
		int
			addx=col-monsterList[num][6],
			addy=row-monsterList[num][5],
			dir=0;
		boolean xDominant=true;
				if((addx<0?-addx:addx)
				<(addy<0?-addy:addy)) xDominant=false;
				dir=5;
				if(addx>0) ++dir;
				else if(addx<0) --dir;
				if(addy>0) dir+=3;
				else if(addy<0) dir-=3;
				if(dir!=5){monsterMoveDir(num,dir,xDominant,false);}
		// A monster with flag 0x80 and without flag 2 takes a second step; repeat is passed false so
		// the recursion stops after one extra move.
		if(repeat&&fast) monsterMoveTo(num,col,row,false);
	}
	
	private void monsterMoveDir(int num,int dir,boolean xDominant,boolean repeat){
		functionName="monsterMoveDir("+num+", "+dir+", "+xDominant+", "+repeat+")";
		boolean fast=(monsterList[num][1]&0x80)!=0;
		if((monsterList[num][1]&2)!=0) fast=false;
		int
			mx,my,
			addx,addy;
		mx=monsterList[num][6];
		my=monsterList[num][5];
		if(dir==5||dir<1||dir>9) dir=randDir();
		addx=(dir-1)%3;
		addx-=1;
	  	addy=(dir-1)/3;
	  	addy-=1;
	  	// When the direct step is blocked, a vertical or horizontal move tries the two sidesteps
	  	// and then the pure sideways move; a diagonal move drops its x step first when xDominant
	  	// is set and its y step first otherwise, then the other, then stays put.
	  	if(!monsterCanGo(num,mx+addx,my+addy)){
	   		if(addx==0){
			    if(!monsterCanGo(num,mx,my+addy)){
			    	if(monsterCanGo(num,mx-1,my+addy)) addx=-1;
			    	else if(monsterCanGo(num,mx+1,my+addy)) addx=1;
			    	else{
				     	addy=0;
					    if(monsterCanGo(num,mx-1,my)) addx=-1;
					    else if(monsterCanGo(num,mx+1,my)) addx=1;
			    	}
			    }
	   		}else if(addy==0){
			    if(!monsterCanGo(num,mx+addx,my)){
			      	if(monsterCanGo(num,mx+addx,my-1)) addy=-1;
			      	else if(monsterCanGo(num,mx+addx,my+1)) addy=1;
			     	else{
			     		addx=0;
				     	if(monsterCanGo(num,mx,my-1)) addy=-1;
				     	else if(monsterCanGo(num,mx,my+1)) addy=1;
				    }
			    } 
	   		}else if(!monsterCanGo(num,mx+addx,my+addy)){
		    	if(xDominant){
				     if(monsterCanGo(num,mx,my+addy)) addx=0;
				    else if(monsterCanGo(num,mx+addx,my)) addy=0;
				    	else{
				    		addx=0;
				    		addy=0;
				    	}
			    }else{
			     	if(monsterCanGo(num,mx+addx,my)) addy=0;
				    else if(monsterCanGo(num,mx,my+addy)) addx=0;
				    else{
				    		addx=0;
				    		addy=0;
				    }
			    }
	   		} 
	  	}
	  	if(addx!=0||addy!=0) monsterMoved(num,mx+addx,my+addy);
	  	if(repeat&&fast) monsterMoveDir(num,dir,xDominant,false);
	}
	
	private void monsterMoved(int num,int col,int row){
		functionName="monsterMoved("+num+", "+col+", "+row+")";
		movedMonster=true;
		if(col==pcCol&&row==pcRow) return;
		int
			moldx,moldy;
		moldx=monsterList[num][6];
		moldy=monsterList[num][5];
		monsterList[num][12]=moldx;
		monsterList[num][11]=moldy;
		dungeon[moldy][moldx]&= ~0xff;
		int dir,diffx,diffy;
			diffx=col-moldx;
			diffy=row-moldy;
			dir=5;
			if(diffx>0) ++dir;
			else if(diffx<0) --dir;
			if(diffy>0) dir+=3;
			else if(diffy<0) dir-=3;
		monsterList[num][13]=dir;
		monsterList[num][6]=col;
		monsterList[num][5]=row;
		dungeon[row][col]|=num;
		if((dungeon[row][col]&0xf00000)>=0x700000){
			dungeon[row][col]|=0x10000000;
			if((dungeon[row][col]&0x20000000)!=0)
				screenBuf[row][col]=charMapFound[
				(dungeon[row][col]&0xf00000)>>>20];
		}
		if(monsterCanSeePC(col,row)&&(monsterList[num][1]&0x2000000)==0){
			monsterList[num][10]=pcCol;
			monsterList[num][9]=pcRow;
		}
	}
	
	private void pcTrap(){
		functionName="pcTrap()";
		if(pcState[5]>0) return;
		int tmpMap=dungeon[pcRow][pcCol]&0xf00000;
		if(tmpMap>=0x700000) return;
		if(tmpMap == 0) return;
		dungeon[pcRow][pcCol]|=0x10000000;
		screenBuf[pcRow][pcCol] = charMapFound[
				(dungeon[pcRow][pcCol]&0xf00000)>>>20];
		if(randPercent(pcLevel+getRingPower(6)*10)){
			message("\u5371\u3046\u304f\u3001\u308f\u306a\u306b\u306f\u307e\u308b\u3068\u3053\u308d\u3060\u3063\u305f\u3002");
			return;
		}
		switch(tmpMap){
			case	0x200000:{
				pcState[8]=randRandom(4)+4;
				message("\u718a\u306e\u308f\u306a\u306b\u3064\u304b\u307e\u3063\u305f\uff01");
			}break;
			case	0x300000:{
				pcTeleport();
			}break;
			case	0x400000:{
				message("\u77e2\u304c\u98db\u3093\u3067\u304d\u3066\u3001\u80a9\u306b\u3055\u3055\u3063\u305f\uff01");
				pcKilledBy=28;
				pcPoison(true);
			}break;
			case	0x500000:{
				pcFreeze(false);
				message("\u4e0d\u601d\u8b70\u306a\u3082\u3084\u306b\u3064\u3064\u307e\u308c\u3001\u307e\u3072\u3057\u3066\u307e\u3063\u305f\uff01");
			}break;
			case	0x600000:{
				message("\u982d\u306e\u4e0a\u304b\u3089\u5927\u91cf\u306e\u6c34\u304c\u964d\u3063\u3066\u304d\u305f\uff01");
				pcRust();
			}break;
			case	0x100000:{
				message("\u6025\u306b\u5e8a\u304c\u304f\u305a\u308c\u305f\uff01");
				more();
				pcKilledBy=27;
				pcDamage(randRandom(6)+1);
				trapDoor=true;
			}break;
		}
	}
	
	private void playersAttack(int num,boolean magic){
		functionName="playersAttack("+num+", "+magic+")";
		monsterList[num][1]&=0xfefbffff;
		monsterList[num][1]&=~0x10;
		if(magic){
			message("\u9b54\u6cd5\u306e\u77e2\u304c\u547d\u4e2d\u3002");
			monsterList[num][10]=pcCol;
			monsterList[num][9]=pcRow;
			monsterDamage(num,damagePlayersAttack(pcWeapon));
		}else if(randPercent(getHitChance(pcWeapon))){
			message(pcName+"\u306e\u653b\u6483\u3002");
			monsterDamage(num,damagePlayersAttack(pcWeapon));
		}else{
			message(pcName+"\u306e\u653b\u6483\u306f\u305d\u308c\u305f\u3002");
		}
	}
	
	private void fireAttack(int num,int obj){
		functionName="fireAttack("+num+", "+obj+")";
		monsterList[num][1]&=0xfefbffff;
		monsterList[num][1]&=~0x10;
		monsterList[num][10]=pcCol;
		monsterList[num][9]=pcRow;
		int flags=monsterList[num][1];
		if(randPercent(getHitChance(obj))){
			message(getObjectName(obj,false)+"\u306f\u547d\u4e2d\u3057\u305f\u3002");
			final int
				type=obj&0xff0000,
				kind=(obj&0xff00)>>8;
			if(type==0x60000){
				switch(kind){
					case 0: flags|=8; break;
					case 1: teleportAway(num); break;
					case 2: monsterList[num][2]=monsterCatalog[monsterList[num][0]][2]; break;
					case 3: flags|=2; break;
					case 4: flags|=1; break;
					case 5: flags|=0x400000; break;
					case 6: flags|=0x80; break;
					case 7: flags&=~0x46008; break;
					case 8: flags=flags&~8|0x200; break;
					case 9: flags&=~0x400; break;
					case 10: flags&=~0x108; break;
				}
			}else if(type==0x70000){
				switch(kind){
					case 0: flags&=~0x400; break;
					case 1:{
						monsterList[num][1]=0;
						sleepMonster(num);
						flags=monsterList[num][1];
					}break;
					case 2: flags|=1; break;
					case 3: flags&=~0x400; break;
					case 4: break;
					case 5: teleportAway(num); break;
					case 6:{
						sleepMonster(num);
						flags=monsterList[num][1];
					}break;
					case 7: flags=(flags|0x300)&~0x400000; break;
					case 8: flags=0; break;
					case 9:{
						changeMonster(num);
						flags=monsterList[num][1];
					}break;
					case 10: flags&=~0x6ffd10; break;
					case 11: flags&=~0x100; break;
				}
			}else if(type==0x80000){
				switch(kind){
					case 1: flags=monsterCatalog[monsterList[num][0]][0]; break;
					case 2:{
						final int maxHp=monsterCatalog[monsterList[num][0]][2];
						monsterList[num][2]+=maxHp*33/100;
						if(monsterList[num][2]>maxHp) monsterList[num][2]=maxHp;
					}break;
					case 3: monsterList[num][2]=monsterCatalog[monsterList[num][0]][2]; break;
					case 4:{
						flags|=2;
						monsterList[num][2]-=5;
					}break;
					case 5:{
						flags=monsterCatalog[monsterList[num][0]][0];
						monsterList[num][2]+=10;
					}break;
					case 6: flags=flags&~0x280008|0x300; break;
					case 7: flags=flags&~0x280008|0x300; break;
					case 10: flags=flags&~0x280008|0x300; break;
					case 11: flags=flags&~0x400000|0x80; break;
					case 12: flags|=1; break;
				}
			}else if(type==0x90000){
				zappedMonster(num,kind);
				flags=monsterList[num][1];
			}else{
				monsterDamage(num,damagePlayersAttack(obj));
			}
			monsterList[num][1]=flags;
		}else{
			// missed: the thrown object lands at the monster's square
			dropObject(monsterList[num][6],monsterList[num][5],obj);
		}
	}

	// Monster
	private void monstersAttack(int monsterNo, boolean flame) {
		functionName = "monstersAttack(" + monsterNo + ", " + flame + ")";
		int monsterNum = monsterList[monsterNo][0];
		int mobParam = monsterList[monsterNo][1];

		if ((mobParam & 0x20 << 20) != 0) {
			teleportAway(monsterNo);
			message("どろぼうはかき消えた！");
			return;
		}

		int hcm;
		if (curFloor >= 54) {
			hcm = 100;
		} else {
			hcm = monsterCatalog[monsterNum][6]
					- 2 * (pcLevel + getRingPower(6) * 2);
		}
		String monsterName = strMonster[monsterNum];

		if (randPercent(hcm)) {
			int cm;

			if ((mobParam & 0x4 << 20) != 0) {
				pcKilledBy = monsterNum;
				cm = randRandom(pcCurHP / 4) + 1;
			} else {
				int mobDamage = monsterCatalog[monsterNum][1];
				int damage = randDice(mobDamage & 0xFFFF)
						+ randDice(mobDamage >>> 16);
				if (flame) {
					damage -= getPlayerAC();
					// The flame always does at least 1.
					if (damage <= 0)
						damage = 1;
					message("ドラゴンの炎を受けた。");
				} else {
					// A blind hero knows the attacker only while monsters are detected.
					if (!detectMonsters && pcState[2] != 0 || pcState[3] != 0) {
						message("何者かの攻撃。");
					} else {
						message(monsterName + "の攻撃。");
					}
					pcKilledBy = monsterNum;
				}
				int armorReflect;
				if (curFloor >= 54) {
					armorReflect = 54 - curFloor;
				} else {
					armorReflect = getPlayerAC() * 3 * damage / 100;
				}
				cm = damage - armorReflect; // realDamage
            }
            if( cm > 0 )
                pcDamage(cm);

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

                    monsterList[monsterNo][0] = 26;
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
        if( (mobParam & 0x200) != 0 && randPercent(66) )
            return;
        int mobId = monsterList[monsterNo][0];
        if ((mobParam & 0x000400) != 0)
            pcRust();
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
        if( pcCurHP <= 0 )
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
            ddn = ((d & 0xFF00) >> 8) + wb ;
            ddr = (d & 0xFF) + wb;
            if( ddn < 1 )
                ddn = 1;
            if( ddr < 1 )
                ddr = 1;
        }
        else if( wt == 3 << 16 )
            ddr= (wc & 0xFF) / 2 + 1;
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
        boolean levelup = getRingPower(4) != 0;
        pcExp += level;
        if( levelup )
            pcExp += level;
        int nextLevel = exp2level( pcExp );
        if( nextLevel > pcLevel )
        {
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
            if( objectId == (7<<16 | 0x0701) )
            {
                message( "床にElberethの文字が焼きついている。" );
                return res;
            }
            if( packIn( objectId ) )
            {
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
        if( (obj & (0x1 << 26)) != 0 )
            obj = takeOffObject(obj, quiet);
        else if( ( obj & 0xFF0000 ) == 7 << 16 && quiet == false )
            obj |= 1;
        if( obj != 0 )
        {
            int i = num;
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
            itemTypeMin = pcPack[j] & 0xFF0000;
            for (k = i + 1; k < pcPackCount; k++) {
                if ((pcPack[k] & 0xFFFF00) < itemTypeMin) {
                    j = k;
                    itemTypeMin = pcPack[j] & 0xFF0000;
                }
            }
			// swap
            int tmp = pcPack[i];
            pcPack[i] = pcPack[j];
            pcPack[j] = tmp;
        }
        /* 同じ種類のアイテムのみ種別でソートする */
        for (i = 0; i < pcPackCount - 1; i++) {
            for (itemType = pcPack[i] & 0xFF0000, itemTypeMin = pcPack[i] & 0xFF00, j = i + 2; j < pcPackCount && (pcPack[j] & 0xFF0000) == itemType; j++) {
                if ((pcPack[j] & 0xFF00) == itemTypeMin) {
                    /*
                     * 同じ種別のアイテムを pcPack[i] の隣に移す
                     */					
				int tmp = pcPack[i + 1];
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
            int command = View.command;
	    if (command != 0) {
             
		if (command == 0x0200000C) {
                // ページ切り替え
                if (mode == 3) {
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
        if (pcPackCount > selectedIndex) {
				drawItemMenu(pcPack[selectedIndex]);
		mode = 3;
		View.command = 0; // pop pending commands

		int command;
		do {
			Sleep();
			command = View.command;
		} while (command == 0);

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
            if ((getRingPower(3) != 0) || randPercent(60)) {
                message("ああ、おいしい。");
                // randRandom(801) + 3600 gives 3600 to 4400; the sum is capped at 6000 below.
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
            pcArmor |= 0x10000000;
            pcArmor &= 0xDFFFFFFF; // 呪いを解く
            pcPack[pack] = pcArmor;
		}
	} else if (kind == 1) {
            holdMonster();
	} else if (kind == 2) {
		int pack;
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
                message("これは" + getObjectName(pcPack[selection], true) + "だ。");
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

		if ((wand & 0x7f) == 0) {
			wand |= 0x80;
			more();
			message("しかし、何も起こらなかった。");
		} else {
			wand--;
			int monster = getZappedMonster(pcCol, pcRow, dir, 38);
			if (monster != 0) {
				zappedMonster(monster,itemType);
			}
		}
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
			if ((monsterCatalog[monsterList[monster][0]][0] & 8) != 0) {
				monsterList[monster][1] &= 0xfffffff7;
			} else {
				monsterList[monster][1] |= 8;
			}
		} else if (zappedType == 4) {
			changeMonster(monster);
		} else if (zappedType == 5) {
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
		int itemClass = (object & 0xff0000);	// 指輪、巻物、水薬、杖か？
		int itemType = (object & 0xff00) >> 8;	// 該当するアイテムの種類

		if (itemClass == 0x60000) {
			strRing[itemType] = "指輪\"" + newName + "\"";
			ringCatalog[itemType] |= 0x80000000;
		} else if (itemClass == 0x70000) {
			strScroll[itemType] = "巻物\"" + newName + "\"";
			scrollCatalog[itemType] |= 0x80000000;
		} else if (itemClass == 0x80000) {
			strPotion[itemType] = "水薬\"" + newName + "\"";
			potionCatalog[itemType] |= 0x80000000;
		} else if (itemClass == 0x90000) {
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
	 * @param object : 投げるオブジェクト
	 * @param col : 投げた人のcol
	 * @param row : 投げた人のrow
	 * @param dir : 方向
	 */
	private void fireObject(int object,int col,int row,int dir){
		functionName = "fireObject("+object+", "+col+", "+row+", "+dir+")";
		int monsterNo;

		showMessage = 0;
		messageLine = 0;
		message(getObjectName(object,false)+"を投げた。");

		monsterNo = getZappedMonster(col, row, dir, 10);
		if(monsterNo == 0){
			dropObject(tempCol,tempRow,object);
			viewDraw();
			return;
		}
		fireAttack(monsterNo,object);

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
			if ((object & 0xff0000) != 0x50000) {
				packOut(slot, false);
			} else {
				if ((object & 0xff) == 1) {
					packOut(slot, false); // 残り1個
				} else {
					// 1個だけ減らす
					object--;
					pcPack[slot] = object;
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
				result = false;
				throwObject(slot);
			} else if (flag == 256) {		// 落とす
				int dropped = packOut(slot, false);
				if (dropped != 0) {
					dropObject(pcCol, pcRow, dropped);
					message(getObjectName(dropped, true) + "を落とした。");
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
		
		int monster=0;
		// 方向を求める
		int dCol = ((dir - 1) % 3) - 1;
		int dRow = ((dir - 1) / 3) - 1;
		
		int col = startCol;
		int row = startRow;
		for(int i=0; i < range; i++){
			col += dCol;
			row += dRow;
			int cell = dungeon[row][col];
			if((cell & 0xff) != 0){ //モンスターの場合
				monster = cell & 0xff;
				break;
			}
			if( ((cell & 0x10000000) == 0 && (cell & 0xf00000) >= 0x700000)
				||   (cell & 0xf0000) <= 0x20000){	// 通り抜けられない場所
				break;
			}
		}
		if(monster == 0){
			col -= dCol;
			row -= dRow;
		}
		tempCol = col;
		tempRow = row;// 止まった座標はフィールドで返す

		return monster;
	}

	private static void drawKana(int type)
	{
		functionName = "drawKana("+type+")";
		offGraphics.setColor(0x00000000);
		offGraphics.fillRect(0, fontHeight * 2, offImage.getWidth(), fontHeight * 5);
		offGraphics.setColor(0x00ffffff);
		for (int row = 0; row < 5; ++row)
			for (int col = 0; col < 10; ++col) {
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
		int lineMaxLength = viewCols - 1;
		int strLength = str.length();
		int begin,end;
		begin = end = 0;
		
		int row = messageLine;
		int scrollCount = 0;	// スクロール回数を表す
		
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
					if(scrollCount >= 3){
						more();
					}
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
		while(true){
			Sleep();
		}
	}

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
        for (; ; ) {
            turnCount++;
            if (turnCount >= 4) {
                turnEnd();
                turnCount = 0;
            }
            if ((turnCount & 1) != 0) {
                monstersTurn();
                continue;
            }
            if (playersTurn()) {
                viewRedraw();
                repaint();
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
        if (turnCount == 0) {
            active = true;
        } else if (pcState[6] > 0) {
            active = true;
        }
        if (active == false) {
            return false;
        }
        checkHungry();
        turnHeal();
        if (getRingPower(1) != 0 && randPercent(8)) {
            pcTeleport();
        }
        if (pcState[1] > 0) {
            active = false;
        }
        if (active && movedPlayer) {
            int itemIndex = (dungeon[pcRow][pcCol] & 0xff00) >> 8;
            if (itemIndex != 0) {
                if (pcState[5] <= 0) {
                    // 今いるところにアイテムがあります。
                    pick(pcCol, pcRow);
                } else {
                    itemIndex = itemList[itemIndex];
                    String itemName = getObjectName(itemIndex, true);
                    message(itemName + "がある。");
                }
            } else {
                int terrain = dungeon[pcRow][pcCol] & 0xff0000;
                if (terrain == 0x60000) {
                    message("階段がある。");
                } else if ((terrain & 0xFFFF0) == 0x50000 || (terrain & 0x800000) != 0) {
                    moveStop = true;
                }
            }
        }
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
        pcPreEnergy = pcEnergy;
        int base = 4;
        int ringBonus = 0;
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
        if (pcLevel < 11) {
            n = (11 - pcLevel) * 2;
        } else {
            n = 2;
        }
        healInterval++;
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
        if (pcCurHP > pcMaxHP) {
            pcCurHP = pcMaxHP;
        }
        stateDraw();
    }

    private void turnEnd() {
        functionName = "turnEnd()";
        // Counts down all nine pcState timers; the end message is shown only on the transition to
        // 0, and timers already at 0 are left untouched. See-invisible (7) has no end message.
        for (int idx = 0; idx < 9; idx++) {
            int state = pcState[idx];
            if (state > 0) {
                state--;
                if (state <= 0 && idx != 7) {
                    message(strStateEnd[idx]);
                }
                pcState[idx] = state;
            }
        }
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
        if (turnCount == 1) {
            n = 1;
        }
        movedMonster = false;
        int m = 1;
        while (m < 26) {
            if (monsterList[m][0] < 26) {
                int flags = monsterList[m][1];
                if (n == 0 || (flags & 1) != 0) {
                    if ((flags & 2) != 0) {
                        if ((flags & 4) == 0) {
                            monsterList[m][1] |= 4;
                        } else {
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
        pcState[4] = randRandom(11) + 12;
    }

    /********************************************************/
    /*			ランダムテレポート---PCだけ					*/
    /********************************************************/
    private void pcTeleport() {
        functionName = "pcTeleport()";
        pcRoomNum = randRoomPlace(255);
        pcMoved(tempCol, tempRow, false, false);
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
        randRoomPlace(255);
        int oldCol = monsterList[monster][6];
        int oldRow = monsterList[monster][5];
        dungeon[oldRow][oldCol] &= 0xffffff00;
        monsterList[monster][6] = tempCol;
        monsterList[monster][5] = tempRow;
        monsterList[monster][10] = tempCol;
        monsterList[monster][9] = tempRow;
        monsterList[monster][12] = tempCol;
        monsterList[monster][11] = tempRow;
        monsterList[monster][13] = 5;
        monsterList[monster][14] = 0;
        dungeon[tempRow][tempCol] |= monster;
        // PCが見えればPCを目標にする
        if (monsterCanSeePC(tempCol, tempRow) && (monsterList[monster][1] & 0x2000000) == 0) {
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
            pcDamage(randRandom(6) + 1);
            pcCurSTR--;
        } else {
            pcCurSTR -= randRandom(3) + 1;
        }
        more();
        message("ちからが下がってしまった！");
        if (pcCurSTR < 1) {
            pcCurSTR = 1;
        }
        unhallucinate();
    }

    /********************************************************/
    /*					氷									*/
    /********************************************************/
    private void pcFreeze(boolean b) {
        int turns = 0;
        functionName = new StringBuffer().append("pcFreeze(").append(b).append(")").toString();
        // Any pcState[1] below 0 falls through both branches, so turns stays 0 and nothing is
        // added.
        if (b) {
            if (pcState[1] == 0) {
                turns = randRandom(3) + 1;
                if (turns == 1) {
                    turns = 0;
                }
                pcDamage(6 - turns);
            } else if (pcState[1] > 0) {
                if (randBool()) {
                    turns = 1;
                }
                pcDamage(randRandom(4) + 1 - turns);
            }
        } else {
            turns = randRandom(6) + 3;
        }
        pcState[1] += turns;
    }

    /********************************************************/
    /*					錆び								*/
    /********************************************************/
    private void pcRust() {
        functionName = "pcRust()";
        if (getRingPower(9) != 0) {
            return;
        } else if (pcArmor != 0 && (pcArmor & 0x10000000) == 0 && ((pcArmor & 0xFF00) >> 8) != 0) {
            int packIndex = object2index(pcArmor);
            if ((pcArmor & 255) != 0) {
                more();
                String armorName = getObjectName(pcArmor, false);
                message(armorName + "はさびてしまった！");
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
                dungeon[row][col] |= 0x30000000;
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
                if ((dungeon[row][col] & 0xFF00) != 0) {
                    dungeon[row][col] |= 0x20000000;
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
        itemId |= 0x3000000;
        int group = itemId & 0xFF0000;
        int index = (itemId & 0xFF00) >> 8;
        if (group == 0x60000) {
            ringCatalog[index] |= 0x1000000;
            strRing[index] = strRingTrue[index];
        } else if (group == 0x70000) {
            scrollCatalog[index] |= 0x1000000;
            strScroll[index] = strScrollTrue[index];
        } else if (group == 0x80000) {
            potionCatalog[index] |= 0x1000000;
            strPotion[index] = strPotionTrue[index];
        } else if (group == 0x90000) {
            wandCatalog[index] |= 0x1000000;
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
            // The low byte stores the enchantment offset by 3. Removing the curse reflects a
            // negative value: raw 1 (-2) becomes 5 (+2), and raw 4 stays 4.
            int cursed = (n & 255) - 3;
            if (cursed < 0) {
                cursed = -cursed;
            }
            int plus = cursed + 3;
            int packIndex = object2index(n);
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
        if (roomNum != 9) {
            int minCol = room[roomNum][1] >>> 24;
            int minRow = (room[roomNum][1] & 0xFF0000) >>> 16;
            int maxCol = (room[roomNum][1] & 0xFF00) >>> 8;
            int maxRow = room[roomNum][1] & 255;
            for (int row = minRow; row <= maxRow; row++) {
                for (int col = minCol; col <= maxCol; col++) {
                    int monster = dungeon[row][col] & 255;
                    if (monster != 0) {
                        monsterList[monster][1] = (monsterList[monster][1] | 0x10) & ~0x20;
                        monsters++;
                    }
                }
            }
        }
        for (int dRow = -1; dRow <= 1; dRow++) {
            for (int dCol = -1; dCol <= 1; dCol++) {
                int monster = dungeon[pcRow + dRow][pcCol + dCol] & 255;
                if (monster != 0) {
                    monsterList[monster][1] = (monsterList[monster][1] | 0x10) & ~0x20;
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
        int percent = pcCurHP * 100 / pcMaxHP;
        if (percent >= 100) {
            pcMaxHP += amount;
            pcCurHP = pcMaxHP;
        } else if (percent >= 90) {
            pcMaxHP += amount - 1;
            pcCurHP = pcMaxHP;
        } else if (increase && percent <= 10) {
            pcMaxHP += amount * 2;
            pcCurHP = pcMaxHP;
        } else {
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
        monsterList[monster][1] |= 0x800010;
        monsterList[monster][8] += randRandom(8) + 6;
    }

    /********************************************************/
    /*			生命力奪取								*/
    /********************************************************/
    private void drainLife() {
        functionName = "drainLife()";
        if (randPercent(60) || pcMaxHP <= 30 || pcCurHP < 10) {
            return;
        } else {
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
        if (randPercent(80) || pcLevel <= 5) {
            return;
        } else if (getRingPower(5) != 0) {
            if (randBool()) {
                return;
            }
        }
        pcExp = levelExp[pcLevel - 1] - 1;
        pcLevel--;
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
            int theft = (randRandom(21) + 10) * curFloor;
            pcGold -= theft;
            if (pcGold < 0) {
                pcGold = 0;
            }
            monsterList[m][1] &= 0xffffdfff;
            monsterList[m][1] |= 0x2000000;
            monsterList[m][4] = 0x10000 | theft;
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
            if ((heldItem & 0x4000000) != 0) {
                wasEquipped = true;
            }
            // With getRingPower(9) the theft is blocked unless the item is an equipped ring of
            // group 0x60000 with index 9.
            if (getRingPower(9) != 0 && ((heldItem & 0x4000000) == 0 || (heldItem & 0xFF0000) != 0x60000 || (heldItem & 0xFF00) != 0x900)) {
                return;
            }
            packOut(slot, true);
            int stolen = (heldItem & 0xF3FFFFFF);
            monsterList[monster][1] &= 0xffffbfff;
            monsterList[monster][1] |= 0x2000000;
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

    /*--------------------------------------------------------------------------------
      【 ユーティリティ 】
    --------------------------------------------------------------------------------*/
    /*
      スコアテーブルを読み込む(RMSから読み込むルーチン)
    */
    private static void loadScore() {
        functionName = "loadScore()";
        int hiscoreTemp[] = loadScoreData(); // 「スコア」ファイルから読み込み
        if(hiscoreTemp[41]!=264448) { // 目印が一致しない
            deleteRS(); // 初期化する
			for(int i=0;i<5;i++) score[i]=0;
			for(int i=0;i<36;i++) death[i]=0;
			pcName="";
	    } else {
			for(int i=0;i<5;i++) score[i]=hiscoreTemp[i];
			for(int i=0;i<36;i++) death[i]=hiscoreTemp[i+5];
			curFloor=hiscoreTemp[42];
			char tempPlayerName[]=new char[6];
			int i;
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
        int saveTemp[] = loadSaveData(); // 「セーブ」ファイルから読み込み
        char tempString[]=new char[6];
        for(int i=0;i<11;i++){ // 指輪
            ringCatalog[i]=saveTemp[0+i]; // 指輪鑑定テーブル
            if((ringCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                int j;
                for(j=0;j<6;j++){ // 名前に'\0'が現れるか6文字なら終わり
                    char tempC=(char)saveTemp[47+i*6+j];
                    if(tempC=='\0')break;
                    tempString[j]=tempC;
                }
                strRing[i]=new String(tempString,0,j);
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
                    strScroll[i]="巻物'"+strScroll[i]+"'";
                }
            } else { // ダミーデータなら
                strScroll[i]=strScrollTrue[i];
            }
        }
        maxFloor=saveTemp[329];
        int i;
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
        pcName.getChars(0,pcName.length(),tempPlayerName,0);
        tempPlayerName[pcName.length()]='\0';
        for(i=0;i<6;i++){
            char tempC=tempPlayerName[i];
            scoreCache[(43+i)*4+3]=(byte)(tempC&0x00ff);
            scoreCache[(43+i)*4+2]=(byte)((tempC>>>8)&0x00ff);
            scoreCache[(43+i)*4+1]=0;
            scoreCache[(43+i)*4+0]=0;
        }
        try{
            RecordStore rsScore=RecordStore.openRecordStore("score",true);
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
            if((ringCatalog[i]&0x01000000)==0){ // ダミーデータじゃなければ
                String tempString;
                int ringMei="指輪".length();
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
                int wandMei="杖".length();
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
                int potionMei="水薬".length();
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
                int scrollMei="巻物".length();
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
        if(pcPackCount<20){ // 所持品の終端に00000000を置く
        	pcPack[pcPackCount]=0x00000000;
        }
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
    
    private static int[] loadScoreData() { // "score" レコードストアから読み込んで返す
        int tempScore[]=new int[49];
        functionName = "loadScoreData()";
        RecordStore rsScore=null;
        try {
            rsScore=RecordStore.openRecordStore("score",false);
            byte scoreCache[] = rsScore.getRecord(1);
            rsScore.closeRecordStore();
            for(int i=0;i<49;i++){ // ビッグエンディアンの4バイトを1つのintにまとめる
                tempScore[i]=((((((scoreCache[i*4+0]&0x000000ff) << 8)
                    +(scoreCache[i*4+1]&0x000000ff)) << 8)
                    +(scoreCache[i*4+2]&0x000000ff)) << 8)
                    +(scoreCache[i*4+3]&0x000000ff);
            }
            return tempScore;
        } catch(Exception e) {
            // A missing record must not leave the store open, or deleteRS cannot delete it.
            try{
                if(rsScore!=null) rsScore.closeRecordStore();
            } catch(Exception e2) {
            }
        }
        return tempScore;
    }
    
    private static int[] loadSaveData() { // "save" レコードストアから読み込んで返す
        int tempSave[]=new int[363];
        functionName = "loadSaveData()";
        try {
            RecordStore rsSave=RecordStore.openRecordStore("save",false);
            byte saveCache[] = rsSave.getRecord(1);
            rsSave.closeRecordStore();
            for(int i=0;i<363;i++){ // ビッグエンディアンの4バイトを1つのintにまとめる
                tempSave[i]=((((((saveCache[i*4+0]&0x000000ff) << 8)
                    +(saveCache[i*4+1]&0x000000ff)) << 8)
                    +(saveCache[i*4+2]&0x000000ff)) << 8)
                    +(saveCache[i*4+3]&0x000000ff);
            }
            return tempSave;
        } catch(Exception e) {
        }
        return tempSave;
    }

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
     if (pcState[2] > 0) {
      if (ch == '\u30fb')
       ch = '\u3000';
     } else {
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
   boolean f = ((pcState[7] != 0) || (getRingPower(8) != 0));
   int ax00, ax0, ay00, ay0;
   if (pcRoomNum != 9) {
    ax00 = (room[pcRoomNum][1] >>> 24) - tx1;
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
      if (drawColor[i][j] == 0x808080)
       drawColor[i][j] = 0xffffff;
     }
    }
   }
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
   int runStart, runColor;
   int j = 0;
   while (j < viewCols) {
    runStart = j;
    runColor = drawColor[i][j];
    do {
     j++;
     if ((j >= viewCols) || (drawColor[i][j] != runColor))
      break;
    } while (true);
    viewGraphics.setColor(runColor);
    viewGraphics.drawChars(drawBuf[i], runStart, j - runStart, fontWidth*runStart, fontHeight*(i+2), Graphics.BASELINE | Graphics.LEFT);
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
   offGraphics.fillRect(0, (viewRows + 1 - messageLine) * fontHeight, offImage
     .getWidth(), fontHeight * messageLine);
   offGraphics.setColor(0xffffff);
   int cnt = 0;
   for (int i = viewRows - messageLine; i < viewRows; i++) {
    offGraphics.drawString(strMessage[cnt++], 0,
      fontHeight * (i + 2), Graphics.BASELINE | Graphics.LEFT);
   }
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
    for (i = ay00; i <= ay0; i++) {
     for (j = ax00; j <= ax0; j++) {
      cv = dungeon[i][j];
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

	/**
	 * The game thread started by Wander: sets up a new or saved hero, builds the floor and then
	 * acts on each command that keyPressed or commandAction recorded.
	 */
	public void run() {
		try {
			functionName = "run()";
			ringInit();
			wandInit();
			potionInit();
			scrollInit();
			if (curFloor == 0) {
				pcName = inputName("なまえは？", pcName);
				pcLevel = exp2level(0);
				pcMaxHP = pcCurHP = 12;
				pcMaxSTR = pcCurSTR = 16;
				pcEnergy = 6000;
				pcGold = 0;
				pcExp = 0;
				pcPackCount = 0;
			} else {
				loadSave();
				// The save keeps only the pack, so the worn items are taken back from its marks.
				for (int i = 0; i < pcPackCount; i++) {
					final int obj = pcPack[i];
					if ((obj & 0x4000000) == 0)
						continue;
					if ((obj & 0xFF0000) == 0x30000)
						pcArmor = obj;
					else if ((obj & 0xFF0000) == 0x40000)
						pcWeapon = obj;
					else if ((obj & 0xFF0000) == 0x50000)
						pcSubweapon = obj;
					else if ((obj & 0xFF0000) == 0x60000)
						pcRing[(obj & 0x8000000) != 0 ? 1 : 0] = obj;
				}
			}
			newFloor();
			mode = 1;
			while (true) {
				Sleep();
				final int cmd = command;
				if (mode != 1 || cmd == 0)
					continue;
				command = 0;
				trapDoor = false;
				if (cmd == 0x0100000A) {
					inventory();
				} else if (cmd == 0x01000005) {
					search();
				} else if ((cmd & 0x01000000) != 0) {
					pcMove(cmd & 0xFF);
				} else if (cmd == 0x0200000B) {
					fire();
				} else if (cmd == 0x0200000C) {
					pickUp();
				} else if ((cmd & 0x02000000) != 0) {
					pcMoveShift(cmd & 0xFF);
				} else if (cmd == 0x04000001) {
					mapDraw();
					repaint();
					keyWait();
					viewRedraw();
					repaint();
				} else if (cmd == 0x04000002) {
					showMessage = 0;
					messageLine = 0;
					message(strMessage[3]);
				}
			}
		} catch (Exception e) {
			showErr(functionName, e.toString());
		}
	}

	/**
	 * Runs on the UI thread and only records the key for the game thread.
	 */
	protected void keyPressed(int keyCode) {
		if (keyCode >= KEY_NUM1 && keyCode <= KEY_NUM9) {
			command = 0x01000000 | (keyCode - KEY_NUM0);
		} else if (keyCode == KEY_NUM0) {
			command = 0x0100000A;
		} else if (keyCode == KEY_STAR) {
			command = 0x0200000B;
		} else if (keyCode == KEY_POUND) {
			command = 0x0200000C;
		} else {
			final int action = getGameAction(keyCode);
			if (action == UP)
				command = 0x02000002;
			else if (action == LEFT)
				command = 0x02000004;
			else if (action == RIGHT)
				command = 0x02000006;
			else if (action == DOWN)
				command = 0x02000008;
		}
	}

	/**
	 * Records MAP or MESSAGE for the game thread.
	 */
	public void commandAction(Command c, Displayable d) {
		command = c.getLabel().equals("MAP") ? 0x04000001 : 0x04000002;
	}

	/**
	 * Goes one floor down, or up while the amulet is carried and no trap door opened, and builds
	 * the new floor around the hero. Coming up out of floor 1 wins the game.
	 */
	private void newFloor() {
		functionName = "newFloor()";
		if (hasObjectType(10 << 16) && !trapDoor) {
			curFloor--;
			if (curFloor == 0) {
				gameover(false);
				return;
			}
		} else {
			curFloor++;
		}
		if (curFloor > maxFloor)
			maxFloor = curFloor;

		for (int y = 0; y < 38; y++) {
			for (int x = 0; x < 50; x++) {
				dungeon[y][x] = 0;
				screenBuf[y][x] = charMap[0];
			}
		}
		// Words 2-5 of a room hold its exits; moveMonster reads -1 as none.
		for (int i = 0; i < 9; i++)
			for (int j = 0; j < 6; j++)
				room[i][j] = j < 2 ? 0 : -1;
		for (int i = 0; i < 26; i++)
			monsterList[i][0] = 26;
		monsterList[0][0] = 0;
		for (int i = 0; i < 127; i++)
			itemList[i] = 0;
		detectMonsters = false;

		// A section of 16 columns by 12 rows gets a room of 6..13 by 4..9 squares, walls included,
		// one square clear of the section's edge; at least three rooms leave enough free squares
		// for randRoomPlace.
		int rooms = 0;
		do {
			for (int n = 0; n < 9; n++) {
				if (room[n][0] != 0 || !randPercent(70))
					continue;
				final int w = randRandom(8) + 6;
				final int h = randRandom(6) + 4;
				final int sx = 16 * (n % 3) + 1 + randRandom(14 - w);
				final int sy = 12 * (n / 3) + 1 + randRandom(10 - h);
				room[n][0] = 1;
				makeRoom(n, sx, sy, sx + w, sy + h);
				rooms++;
			}
		} while (rooms < 3);

		makeMaze();
		// The traps come first: setStair rerolls onto a square without one.
		setTraps();
		setStair();
		setObjects(false);
		if (curFloor >= 26 && !hasObjectType(10 << 16))
			putObject(0xA0000);
		setPlayerAndMonsters();
		pcMoved(pcCol, pcRow, false, false);
		viewDraw();
		stateDraw();
		viewRedraw();
		repaint();
	}

	// Pauses the game thread between polls of command.
	private static void Sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	// Waits for the next key and takes it.
	private static void keyWait() {
		command = 0;
		while (command == 0)
			Sleep();
		command = 0;
	}

	// 0..n-1, and 0 for an empty range
	private static int randRandom(int n) {
		if (n == 0)
			return 0;
		return random.nextInt(n);
	}

	private static boolean randPercent(int p) {
		return randRandom(100) < p;
	}

	private static boolean randPermil(int p) {
		return randRandom(1000) < p;
	}

	private static boolean randBool() {
		return randRandom(2) == 0;
	}

	// (d >> 8) dice of (d & 0xFF) sides
	private static int randDice(int d) {
		int sum = 0;
		for (int i = 0; i < (d >> 8); i++)
			sum += randRandom(d & 0xFF) + 1;
		return sum;
	}

	// a random monster letter, shown while hallucinating
	private static char randChar() {
		return (char) (0xFF21 + randRandom(26));
	}

	private static int bitCount(int n) {
		int count = 0;
		for (; n != 0; n &= n - 1)
			count++;
		return count;
	}
}
