import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View extends Canvas implements CommandListener,Runnable{

	private
	static String functionName;
	private static char
		charMapFound[];
	private static String
		strHide[];
	private static boolean
		movedPlayer,
		movedMonster;
	private static int
		dungeon[][];
	private static char
		screenBuf[][];
	private static int
		room[][],roomTemp[],
		monsterCatalog[][],
		monsterList[][],
		itemList[];
	private static boolean
		trapDoor;
	private static String
		pcName="";
	private static int
		pcCol,pcRow,pcRoomNum,
		pcWeapon,pcLevel,
		pcState[],
		pcKilledBy;

	private static boolean mapMovable(int col,int row,boolean alsoTap){
		functionName="mapMovable("+col+", "+row+", "+alsoTap+")";
		// The terrain byte 0xff0000 must exceed 0x20000 to be walkable; values 0x20000 and below
		// are always walls.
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
	
	private void pcMoved(int col,int row,boolean tbug,boolean rbug){
		functionName="pcMoved("+col+", "+row+", "+tbug+", "+rbug+")";
		if(pcCol != col || pcRow != row) movedPlayer=true;
		if(true){
			final boolean ttrap=(dungeon[row][col]&0x1000000)!=0;
			final int taptype=dungeon[row][col]&0xf0000;
			final int num=getRoomNum(col,row,true);
			if(num!=9){
				if(num!=pcRoomNum) roomLightUp(num,true);
				else if((room[num][0]&0x10000)==0)
					roomLightUp(num,false);
			}
			pcRoomNum=num;
			pcCol=col;
			pcRow=row;
			if(tbug&&ttrap){
				pcTrap();
				// After a trap door the floor is rebuilt, so the sight update below must be
				// skipped because it would touch the old map.
				if(trapDoor) {newFloor();
					return;
				}
			}
		}
		if(pcState[2]>0){
			// blind: only the player's own square is seen
			dungeon[pcRow][pcCol]|=0x20000000;
			screenBuf[pcRow][pcCol]=mapFlag2char(dungeon[pcRow][pcCol]);
		}else{
			int chance;
				if(rbug) chance=33;
				else chance=10;
			// Any of these states or rings forces chance to 100, so every hidden neighbour is
			// found on the first pass; otherwise searching gives 33 and plain walking gives 10.
			if(pcState[7]>0||getRingPower(8)!=0||getRingPower(10)!=0) chance=100;
			for(int y=-1;y<=1;++y){
				for(int x=-1;x<=1;++x){
				// The 3x3 loop reads pcRow±1 and pcCol±1 unchecked, so the player must never stand
				// on the outer border of dungeon or the index goes out of bounds.
				dungeon[pcRow+y][pcCol+x]|=0x20000000;
				screenBuf[pcRow+y][pcCol+x]=
					mapFlag2char(dungeon[pcRow+y][pcCol+x]);
				final int ichar=dungeon[pcRow+y][pcCol+x];
				// A hidden feature in the 0xf00000 nibble is revealed only while bit 0x10000000 is
				// clear, so each one is found at most once; the nibble also indexes charMapFound
				// and strHide.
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
			// Fisher-Yates style shuffle of 1..9 in roomTemp; it overwrites that shared buffer, so
			// nothing else may rely on its contents across this call.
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
		// The target is rejected if either orthogonal square is a wall (-1), matching the
		// no-corner-cutting rule for the player; an occupied orthogonal square (0) does not block.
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
		// Returns -1 for a wall, 0 for a square held by another monster (low byte) or by an item
		// whose kind is 0x70700, and 1 when the square is free.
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
			// A diagonal step is allowed only if both orthogonal neighbours are also open, so
			// nothing cuts a corner; i runs 0..8 as a 3x3 grid with i=4 the centre.
			if(mapMovable(col,sy,true)&&mapMovable(sx,row,true)&&mapMovable(sx,sy,true)){
				roomTemp[count]=i;
				++count;
			}
		}
		for(int i=0,tmp=0,ran=0;i<count;++i){
			tmp=roomTemp[ran=randRandom(count)];
			roomTemp[ran]=roomTemp[i];roomTemp[i]=tmp;
		}
		// If no neighbour qualifies, count is 0 and randRandom(0) is called, so callers depend on
		// at least the centre square (i=4) being movable. The result is a keypad direction 1..9,
		// e.g. i=2 gives 3.
		result=roomTemp[randRandom(count)]+1;
		return result;
	}
	
	private void monsterMoveTo(int num,int col,int row,boolean rbug){
		functionName="monsterMoveTo("+num+", "+col+", "+row+", "+rbug+")";
		boolean tbug=(monsterList[num][1]&0x80)!=0;
			if((monsterList[num][1]&2)!=0) tbug=false;
		int
			addx=col-monsterList[num][6],
			addy=row-monsterList[num][5],
			dir=0;
		boolean y__x=true;
				if((addx<0?-addx:addx)
				<(addy<0?-addy:addy)) y__x=false;
				dir=5;
				if(addx>0) ++dir;
				else if(addx<0) --dir;
				if(addy>0) dir+=3;
				else if(addy<0) dir-=3;
				if(dir!=5){monsterMoveDir(num,dir,y__x,false);}
		// A monster with flag 0x80 and without flag 2 takes a second step; rbug is passed false so
		// the recursion stops after one extra move.
		if(rbug&&tbug) monsterMoveTo(num,col,row,false);
	}
	
	private void monsterMoveDir(int num,int dir,boolean y__x,boolean rbug){
		functionName="monsterMoveDir("+num+", "+dir+", "+y__x+", "+rbug+")";
		boolean tbug=(monsterList[num][1]&0x80)!=0;
		if((monsterList[num][1]&2)!=0) tbug=false;
		int
			mx,my,
			addx,addy;
		mx=monsterList[num][6];
		my=monsterList[num][5];
		if(dir==5||dir<1||dir>9) dir=randDir();
		// Directions follow a keypad layout: dir 7 gives addx=(6%3)-1=-1, addy=(6/3)-1=1.
		addx=(dir-1)%3;
		addx-=1;
	  	addy=(dir-1)/3;
	  	addy-=1;
	  	// When the direct step is blocked, a vertical or horizontal move tries the two sidesteps
	  	// and then the pure sideways move; a diagonal move falls back to its dominant axis (y__x)
	  	// first, then the other, then stays put.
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
		    	if(y__x){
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
	  	if(rbug&&tbug) monsterMoveDir(num,dir,y__x,false);
	}
	
	private void monsterMoved(int num,int col,int row){
		functionName="monsterMoved("+num+", "+col+", "+row+")";
		movedMonster=true;
		// Moving onto the player's square is an attack, not a move, so position and map stay
		// unchanged apart from movedMonster.
		if(col==pcCol&&row==pcRow) return;
		int
			moldx,moldy;
		moldx=monsterList[num][6];
		moldy=monsterList[num][5];
		monsterList[num][12]=moldx;
		monsterList[num][11]=moldy;
		// The old square's low byte is cleared before the monster number is ORed into the new one;
		// reversing this order would lose the mark when a monster stays on its own square.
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
		// A monster stepping on a hidden area at 0x700000 or above exposes it, and the glyph is
		// redrawn only if the square was already seen (0x20000000).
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
		// Only trap values 0x100000..0x600000 fire here; higher nibbles are hidden areas, not
		// traps.
		if(tmpMap>=0x700000) return;
		if(tmpMap == 0) return;
		dungeon[pcRow][pcCol]|=0x10000000;
		screenBuf[pcRow][pcCol] = charMapFound[
				(dungeon[pcRow][pcCol]&0xf00000)>>>20];
		// The chance to dodge is pcLevel plus ten per ring power, e.g. level 5 with power 2 gives
		// 25 percent.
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
		// Being hit clears flags 0x1040000 and 0x10 before anything else, so the target is awake
		// whatever the damage does.
		monsterList[num][1]&=0xfefbffff;
		monsterList[num][1]&=~0x10;
		if(magic){
			message("\u9b54\u6cd5\u306e\u77e2\u304c\u547d\u4e2d\u3002");
			monsterList[num][10]=pcCol;
			monsterList[num][9]=pcRow;
			monsterDamage(num,damagePlayersAttack(pcWeapon));
		}else if(randPercent(magic?100:getHitChance(pcWeapon))){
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
						// Flags are zeroed before sleepMonster so that only the sleep state
						// remains, and then they are read back into flags so the final write keeps
						// it.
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
					case 9: changeMonster(num); break;
					case 10: flags&=~0x6ffd10; break;
					case 11: flags&=~0x100; break;
				}
			}else if(type==0x80000){
				switch(kind){
					case 1: monsterList[num][1]=monsterCatalog[monsterList[num][0]][0]; break;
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
						monsterList[num][1]=monsterCatalog[monsterList[num][0]][0];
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
			// Every branch works on the local copy flags; code that writes monsterList[num][1]
			// directly must reload flags afterwards or this store will overwrite it.
			monsterList[num][1]=flags;
		}else{
			// missed: the thrown object lands at the monster's square
			dropObject(monsterList[num][6],monsterList[num][5],obj);
		}
	}

}
