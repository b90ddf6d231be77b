import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * All game state is static, so a second View shares and overwrites the first one's dungeon, player
 * and score.
 */
final class View extends Canvas implements CommandListener, Runnable {
	public Wander midlet;

	private static String functionName;
	private static Random random;

	private static int command;
	private static boolean moreWait;
	private static boolean moreAuto;
	private static int showMessage;
	private static int messageLine;
	private static String[] strMessage;

	private static Image offImage;
	private static Graphics offGraphics;
	private static Image viewImage;
	private static Graphics viewGraphics;
	private static char[][] drawBuf;
	private static int[][] drawColor;
	private static char[] charMap;
	private static char[] charMapHide;
	private static char[] charMapFound;
	private static char[] charItem;
	private static String[] strHide;
	private static String[] strMonster;

	private static String[] strRing;
	private static String[] strRingTrue;

	private static String[] strWand;
	private static String[] strWandTrue;

	private static String[] strPotion;
	private static String[] strPotionTrue;

	private static String[] strScroll;
	private static String[] strScrollTrue;

	private static String[] strStateEnd;
	private static int[] score;

	private static int[] death;

	private static int fontWidth;
	private static int fontHeight;
	private static int viewCols;
	private static int viewRows;
	private static int mode;
	private static int turnCount;
	private static boolean detectMonsters;
	private static boolean movedPlayer;
	private static boolean movedMonster;

	private static int[][] dungeon;
	private static char[][] screenBuf;
	private static int[][] mazeTemp;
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
	/**
	 * Starts at 6000 and, unlike pcEnergy, is not reset by the constructor.
	 */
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

	/**
	 * Backslashes are doubled for Java, so the last line prints two backslashes where it shows
	 * four.
	 */
	private static String[] epitaph = {
		"      ______________", "     /", "    /     R.I.P", "   /",
		"  |", "  |", "  |", "  |       に倒れる", " *|     *  *  *",
		"_)/\\\\_//(\\/(/\\)/\\//_"
	};

	/**
	 * Each line is at most ten full-width characters, so the win text fits a narrow grid.
	 */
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
	
	/**
	 * levelExp[n] is the experience needed to reach level n + 1, so level 3 needs 18; it has 21
	 * entries, so levels beyond 21 read past the end.
	 */
	private static int[] levelExp = {
		0, 8, 18, 40, 80, 160, 320, 640, 1300, 2600, 5200,
		10000, 20000, 40000, 80000, 160000, 320000, 1000000, 3333333, 6666666, 9999999
	};
	
	/**
	 * kana is indexed [page][row][column], 4 pages of 10 by 5, used as a name-entry grid; pages 0
	 * and 1 end with the voicing marks, long dash and a full-width space.
	 */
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

		// Both off-screen images match the canvas size at construction; a later size change does
		// not resize them or recompute viewCols and viewRows.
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

		int i = 0;
		viewCols = getWidth() / fontWidth;
		// The loop variable i is 0, so viewRows is the screen height in font rows minus one,
		// leaving one row below the map grid; a 240x320 canvas with a 16x18 font gives 15 columns
		// and 16 rows.
		viewRows = (getHeight() - i) / fontHeight - 1;
		drawBuf = new char[viewRows][viewCols];
		drawColor = new int[viewRows][viewCols];

		charMap = new char[7];
		charMapHide = new char[10];
		charMapFound = new char[10];
		charItem = new char[11];
		strHide = new String[10];
		strStateEnd = new String[9];

		messageInit();

		// Dungeon, screen and maze buffers share the 38 by 50 row-by-column shape, so a cell index
		// valid in one is valid in all three.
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
		// monserInit must run after every strX and catalog array above is allocated, and loadScore
		// after score and death, or they write into null arrays.
		monserInit();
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

		// A hidden trap shows as floor and a hidden door as wall, so charMapHide[1..6] must equal
		// charMap[3] and entries 8 and 9 must equal charMap[1] and charMap[2].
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

		// charItem[0] is blank so index 0 means no item; any new item kind needs charItem enlarged
		// past 11.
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
		// Entry 7 is empty; code printing state-end messages should skip it rather than show a
		// blank line.
		strStateEnd[7] = "";
		strStateEnd[8] = "熊のわなからぬけた。";
	}

}
