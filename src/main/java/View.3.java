import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;

final class View extends Canvas implements CommandListener, Runnable {

	private static String				functionName;
	private static char[]				charMap;
	private static char[]				charMapHide;
	private static char[]				charMapFound;
	private static boolean				detectMonsters;
	private static int[][]				dungeon;
	private static char[][]				screenBuf;
	private static int[][]				mazeTemp;
	private static int[][]				room  ;
	private static int[]				roomTemp;
	private static int					tempCol;
	private static int					tempRow;
	private static int					stairsCol;
	private static int					stairsRow;
	private static int					curFloor = 0;
	private static int					pcCol;
	private static int					pcRow;
	private static int					pcRoomNum;
	private static int[]				pcState;

	private static void setStair() {
		functionName = "setStair()";

		// Reroll until the cell has none of the bits 0xF0FF00 set: no trap kind (bits 20-23) and
		// none of bits 8-15 or 16-19.
		randRoomPlace( 0xF0FF00 );
		stairsCol = tempCol;
		stairsRow = tempRow;
		// Clear the terrain nibble and the trap/door nibble before setting the terrain code to 6,
		// so only the tile kind changes; other bits stay.
		dungeon[ stairsRow ][ stairsCol ] &= ~ 0x00FF0000;
		dungeon[ stairsRow ][ stairsCol ] |=  0x00060000;
	}

	/**
	 * Bits 20-23 (special kinds) take priority over bits 16-19 (terrain). Bit 28 chooses the found
	 * table over the hidden one.
	 */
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

		// Packs the bounds one byte each, e.g. (3,2,10,8) becomes 0x0302_0A08. Each coordinate
		// must stay within 0-255.
		room[ roomNum ][ 1 ] = sx << 24 | sy << 16 | ex << 8 | ey;

		// Columns sx and ex get code 2 and rows sy and ey get code 1 between them, so the four
		// corners take code 2. The inside gets code 3, and every cell is overwritten whole.
		for( int y = sy; y <= ey; ++y) {
			dungeon[ y ][ sx ] = 	0x00020000;
			for( int x = sx+1; x < ex; ++x)
				dungeon[ y ][ x ] = (y == sy || y == ey)? 0x00010000: 0x00030000;

			dungeon[ y ][ ex ] = 	0x00020000;
		}
	}

	private void makeMonsterParty( int roomNum ) {
		functionName = new StringBuffer().append("makeMonsterParty(").append(roomNum).append(")").toString();

		// Bit 8 of word 0 marks the room as a monster house; roomLightUp clears it on first entry.
		room[ roomNum ][ 0 ] |= 0x100;

		// If no objects are placed, 11 is used, which gives 22 monsters in partyMonsters.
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
		// Interior area, e.g. bounds 3..10 by 2..8 gives 6*7=42 cells. c is 5..10, and it is cut
		// to area-2 only when it exceeds the area.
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

			// Each object gets up to 250 tries at a floor (3) or passage (4) cell; when the tries
			// run out, that object is skipped and not counted.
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

		// Two monsters for each object placed.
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

				// The low byte holds a monster id; zero means the cell is empty.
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
		// Only rooms with bit 0 set (real rooms) are candidates. If none exist, c is 0 and
		// randRandom(0) decides the result.
		for(	int i = 0; i < 9; ++i)
			if( (room[i][0] & 1) != 0 )
				roomTemp[c++] = i;

		roomNum = roomTemp[ randRandom( c ) ];

		return roomNum;
	}

	private static int getRoomNum( int x, int y, boolean outside ) {
		functionName = new StringBuffer().append("getRoomNum(").append(x).append(", ").append(y).append(", ").append(outside).append(")").toString();

		int i, g = 1;
		// With outside true the walls count as part of the room; otherwise only the interior
		// matches.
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

		// When no room contains the point, 9 is returned, one past the last room index.
		return i;
	}

	private void roomLightUp( int roomNum, boolean messageOut ) {
		functionName = new StringBuffer().append("roomLightUp(").append(roomNum).append(")").toString();

		int sx =  room[roomNum][1] >>> 24;
		int sy = (room[roomNum][1] & 0x00FF0000) >>> 16;
		int ex = (room[roomNum][1] & 0x0000FF00) >>> 8;
		int ey =  room[roomNum][1] & 0x000000FF;

		// The room lights up only while pcState[2] is not positive. The monster-house check below
		// still runs either way.
		if( pcState[ 2 ] <= 0 ) {
			int flag = 0;
			int ring = 0x20000000;

			// Bit 28 is added when ring 10 has power, so hidden traps show as found.
			if( getRingPower( 10 ) != 0 )	ring = 0x30000000;

			room[ roomNum ][ 0 ] |= 0x10000;

			for( int y = sy; y <= ey; ++y ) {
				for( int x = sx; x <= ex; ++x ) {
					int d = dungeon[ y ][ x ];

					dungeon[ y ][ x ] |= ring;
					// The character is taken from d, the value before the visibility bits were
					// ORed in.
					screenBuf[ y ][ x ] = mapFlag2char( d );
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

		// mazeTemp is a 5x5 grid: even/even cells are the 3x3 sections and odd cells are the walls
		// between them. 0 means open and 1 means blocked.
		for( int y = 0; y < 5; ++y ) {
			for( int x = 0; x < 5; ++x ) {
				mazeTemp[y][x] = 0;
			}
		}

		for( int y = 0; y < 2; ++y ) {
			for( int x = 0; x < 2; ++x ) {
				// Block one random wall next to each of the four interior pillars, retrying until
				// an unblocked one is hit.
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
				// Sections with no room are blocked at their own cell.
				if( (room[y*3+x][0] & 1) == 0 )
					mazeTemp[y*2][x*2] = 1;
			}
		}

        // The centre section must not be walled in on all four sides, so one side is opened at
        // random.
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

				// A horizontal wall between two open sections is reopened with 66% chance; the
				// next loop does the same for vertical walls.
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

					// A section with all but one side closed gets every side closed (90%), so dead
					// ends become isolated.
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

		// A difference of at most 2 means horizontal neighbours (1); 3 means vertical neighbours.
		if( (roomNum2 - roomNum1) <= 2 ) {
			if( (room[ roomNum1 ][ 0 ] & 1) != 0 ) {
				x1 = (room[roomNum1][1] & 0x0000FF00) >>> 8;
				int sy = (room[roomNum1][1] & 0x00FF0000) >>> 16;
				y1 = sy + (randRandom( (room[roomNum1][1] & 0x000000FF) - sy - 1 ) + 1);
				// Words 2-5 of a room record doors (top, right, bottom, left) as partner<<16 |
				// x<<8 | y.
				room[ roomNum1 ][ 3 ] = roomNum2 << 16 | x1 << 8 | y1;

				if( curFloor > 2 && randPermil( 60 ) )	dungeon[ y1 ][ x1 ] = 0x900000;
				else									dungeon[ y1 ][ x1 ] = 0x050000;

				// The tunnel starts one cell outside the door.
				x1 += 1;
			}
			else {
				// An empty section uses its cross point, stored as x<<8|y in the low bytes.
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
		// Dig alternately along the longer axis first until the cursor in roomTemp[0,1] reaches
		// the target.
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
		// When both axes differ, only a random part 1..g is dug, which bends the path.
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
			// Each section is 16 wide by 12 tall. The cross point lies in columns 1..15 and rows
			// 1..11 of its section, e.g. section 4 gives x 17..31 and y 13..23.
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
			// Trap kind 1..6 goes into bits 20-23; bit 24 marks a trap, so cells that already have
			// one are excluded by the flag.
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
				// Only cells with bit 29 (seen) contribute.
				if( (d & 0x20000000) != 0 )		flag |= d & 0x0000FFFF;
			}
		}

		return flag;
	}

	// プレイヤーとモンスターを配置する
	private void setPlayerAndMonsters() {
		functionName = "setPlayerAndMonsters()";

		int c = randRandom( 3 ) + 4;
		// The player cell must have no trap, no terrain-special bits and no monster.
		pcRoomNum = randRoomPlace( 0x0100FFFF );
		pcCol = tempCol;
		pcRow = tempRow;
		for( int i = 0; i < c; ++i )	putMonster( 9 );
	}
}
