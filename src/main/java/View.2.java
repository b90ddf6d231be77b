import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View extends Canvas implements CommandListener,Runnable{
    private static String functionName;
    private static String[] strMonster;     //モンスター名
    private static String[] strRing;        //指輪名
    private static String[] strWand;        //杖名
    private static String[] strPotion;      //水薬名
    private static String[] strScroll;      //巻物名

    private static int[][]mazeTemp;         //生成時の土地状態
    private static int[][]monsterCatalog;   //モンスター情報
    private static int[]  ringCatalog;      //指輪情報
    private static int[]  wandCatalog;      //杖情報
    private static int[]  potionCatalog;    //水薬情報
    private static int[]  scrollCatalog;    //巻物情報

    //モンスター作成
    private static void monserInit(){
        // functionName records which init routine is running. Each init method sets it on entry.
        functionName="monserInit()";

        //----------------------------
        //モンスターデータの作成
        //----------------------------
        strMonster[0]="水ごけの怪物";
        // Columns 0 and 1 hold packed values. Enter them as written rather than changing them by
        // their decimal look.
        monsterCatalog[0][0]=1136;                   //能力
        monsterCatalog[0][1]=0;                      //パック値
        monsterCatalog[0][2]=25;                     //経験点
        monsterCatalog[0][3]=20;                     //お宝
        monsterCatalog[0][4]=9;                      //臭い
        monsterCatalog[0][5]=18;                     //耳
        monsterCatalog[0][6]=100;                    //感知範囲
        // Column 7 varies between monsters, for example 100 for the nymph and 90 for the dragon.
        // Column 8 is 0 for every monster.
        monsterCatalog[0][7]=0;
        monsterCatalog[0][8]=0;
        // The symbols run in Unicode order, from fullwidth 'Ａ' (0xff21) for monster 0 to fullwidth
        // 'Ｚ' (0xff3a) for monster 25. A new monster placed between them would break this
        // one-letter-per-index order.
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
        // The ring names come from a shuffled index list in row 0 of mazeTemp, so row 0 must hold
        // at least ringMaterial.length entries, and ringMaterial needs at least 11 entries for the
        // loop below.
        length=ringMaterial.length;
        for(int i=0;i<length;i++){
            mazeTemp[0][i]=i;
        }
        //シャッフル
        int temp1;
        int temp2;
        // Each step swaps slot i with a slot chosen by randRandom(length), which must stay in
        // 0..length-1. Because every step is a swap, row 0 stays a permutation, so no two rings
        // get the same material.
        for(int i=0;i<length;i++){
            // Slot i is saved before it is overwritten. Without this, the swap would copy one
            // index twice and drop the other, which would give two items the same name.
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

        return;
    }

    //杖作成
    private static void wandInit(){
        functionName="wandInit()";

        //mazeTemp作成
        int length;
        // This uses the same shuffle as the rings and reuses row 0 of mazeTemp, so it overwrites
        // the ring order. It is safe because strRing was already built. wandMaterial needs at
        // least 10 entries.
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

        return;
    }

    //水薬作成
    private static void potionInit(){
        functionName="potionInit()";

        //mazeTemp作成
        int length;
        // potionMaterial needs at least 14 entries, and row 0 of mazeTemp must be at least that
        // long.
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

        return;
    }

    //巻物作成
    private static void scrollInit(){
        functionName="scrollInit()";

        //mazeTemp作成
        int length;
        // Each scroll takes two materials, so the 12 scrolls use shuffled slots 0..23.
        // scrollMaterial therefore needs at least 24 entries.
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
            // This appends the second material and the closing quote. The result looks like
            // 巻物'XY', where X and Y are the two materials.
            strScroll[i]=strScroll[i]+scrollMaterial[mazeTemp[0][(i*2)+1]]+"'";
            //scrollCatalog作成
            scrollCatalog[i]=0x70000 | (i<<8);
        }

        return;
    }

}
