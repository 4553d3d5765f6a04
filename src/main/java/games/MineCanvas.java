/*
 * Draws a MineBoard on a MIDP Canvas and turns keys into cursor moves, cell openings and flags,
 * with Exit and New Game handled in commandAction. Flags live only here as address strings in
 * marks: FIRE ignores a flagged cell, chording skips flagged neighbours, and flags on newly opened
 * cells are dropped. Every change ends in repaint, and paint asks the board whether the game is
 * won or finished before choosing the board view or the end screen.
 */
package games;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Key-driven 8x8 board: a cell address is row * 8 + column, 0..63, used both here and in
 * MineBoard.
 */
public final class MineCanvas extends Canvas implements CommandListener {
    private final control midlet;
    private final MineBoard board;
    private final Command exitCommand;
    private final Command newGameCommand;
    private int width;
    private int height;
    private int cellSize;
    private int offsetY;
    private int offsetX;
    /**
     * Kept so paintCursor can redraw the previous outline in the background colour.
     */
    private int prevCursor;
    private int cursor;
    /**
     * Addresses are stored as decimal strings, so indexOf and removeElement match by
     * String.equals; the key handler toggles, so no address appears twice.
     */
    private Vector marks = new Vector();
    private boolean initialized;

    /**
     * updateLayout must precede resetGame so the offsets exist for the first repaint; the screen
     * size is read only here.
     */
    public MineCanvas(control midlet) {
       this.midlet = midlet;
       board = new MineBoard();
       updateLayout();
       exitCommand = new Command("退出", Command.EXIT, 1);
       newGameCommand = new Command("新游戏", Command.SCREEN, 2);
       addCommand(exitCommand);
       addCommand(newGameCommand);
       setCommandListener(this);
       resetGame();
    }
    private void addMark(int address) {
        marks.addElement(Integer.toString(address));
    }
    private void removeMark(int address) {
        marks.removeElement(Integer.toString(address));
    }
    private boolean isUnmarked(int address) {
    	if(marks.indexOf(Integer.toString(address))==-1)
    		return true;
        return false;
    }
    private void updateLayout() {
        width = getWidth();
        height = getHeight();
        cellSize = 16;
        // Centres a 128-pixel board: on a 176-pixel-wide screen offsetX is (176 - 128) / 2 = 24.
        offsetX = (width - 8 * cellSize) / 2;
        offsetY = (height - 8 * cellSize) / 2;
    }
    /**
     * clearFinished must run so keyPressed accepts input again, and marks are emptied because
     * their addresses belong to the old layout.
     */
    private void resetGame() {
        cursor = 0;
        prevCursor = 0;
        board.clearFinished();
        board.layoutBoard();
        initialized = true;
        marks.removeAllElements();
        repaint();
    }
    public final void paint(Graphics g) {
    	 // 检查是否获胜，获胜时会设置结束状态
    	 board.isWon();
        if (board.isFinished() == false) {
            paintBoard(g);
        } else {
            paintGame(g);
        }
    }
    private void paintBoard(Graphics g) {
        // The constructor's resetGame sets initialized, so each paint redraws the whole board; the
        // cursor goes last so it stays on top.
        if (initialized == true) {
            g.setColor(12303291);
            g.fillRect(0, 0, width, height);
            paintGrid(g);
            paintNumbers(g);
            paintMarks(g);
        }
        paintCursor(g);
    }
    private void paintGame(Graphics g) {
        if (board.isFinished()) {
            // A loss shows only the bomb image on each mine cell; nothing else is painted in this
            // branch.
            if(board.isWon()) {
                paintWin(g);
                return;
            }
            for (int j = 0; j < 8; j++) {
                for (int i = 0; i < 8; i++) {
                    if (board.cellAt((j * 8) + i) == 20) {
                        paintBomb(g, j * 8 + i);
                    }
                }
            }
        }
    }
	private void paintWin(Graphics g){
		String win="你赢了,恭喜!";
		Font font=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,16);
		int fontHeight = font.getHeight();
		int messageLength=font.stringWidth(win);
		// Clamped to 0 when the text is wider than the screen; the vertical position reserves two
		// font heights and the text is drawn one font height lower.
		int messageX = (width - messageLength) / 2;
		if (messageX < 0)
			messageX = 0;
		int messageY = (height - 2 * fontHeight) / 2;
		if (messageY < 0)
			messageY = 0;
		g.setColor(255,255,255);
		g.fillRect(0, 0, width, height);
		g.setColor(255,0,0);
		g.drawString(win,5+messageX, 1+messageY+fontHeight, 
		Graphics.TOP | Graphics.LEFT);
	}
    public final void commandAction(Command command, Displayable screen) {
        if (command == exitCommand) {
            midlet.quitGame();
        } else if (command == newGameCommand) {
            resetGame();
        }
    }
    
    private void paintBomb(Graphics g, int index) {
        int row = index / 8;
        int col = index % 8;
        Image bomb = null;
        try {
            bomb = Image.createImage("/bomb.png");
        } catch (IOException e) {
            System.err.println("none image");
        }
        g.drawImage(bomb, 4 + col * cellSize + offsetX,
                         2 + row * cellSize + offsetY,
                         Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * A covered cell is opened directly; an opened count is chorded instead. Example: a cell
     * holding 12 shows 2, and with exactly two flags around it every unflagged covered neighbour
     * opens; if a flag is misplaced, an unflagged mine is among them and the game ends.
     */
    private void openCursorCell() {
        if (board.isCovered(cursor)) {
            board.openCell(cursor);
        } else {
             int num = board.cellAt(cursor) - 10;
             int marknum=countAdjacentMarks(cursor);
             if (marknum == num) {
             
                 revealNeighbors(cursor);
             }
        }
        // The flood fill may open marked cells; their marks go with them.
        for (int k = 0; k < 64; k++) {
            if (board.isRevealed(k)) {
                removeMark(k);
            }
        }
        repaint();
    }
    /**
     * Each neighbour is checked just before it is opened, because an earlier openCell in this call
     * may flood and open later neighbours.
     */
    private void revealNeighbors(int address) {/////////打开周围未标记的覆盖格子
        int i = address % 8;
        int j = address / 8;
        if (i + 1 <= 7) {
            if (board.isCovered(address + 1)&&isUnmarked(address+1)) {
                board.openCell(address + 1);
            }
        }
        if (i - 1 >= 0) {
            if (board.isCovered(address - 1)&&isUnmarked(address-1)) {
                board.openCell(address - 1);
            }
        }
        if (j - 1 >= 0) {
            if ( i - 1 >= 0) {
                if (board.isCovered(address - 8 - 1)&&isUnmarked(address - 8 - 1)) {
                    board.openCell(address - 8 - 1);
                }
            } 
            if (board.isCovered(address - 8)&&isUnmarked(address - 8)) {
                board.openCell(address - 8);
            }
            if (i + 1 <= 7) {
                if (board.isCovered(address - 8 + 1)&&isUnmarked(address - 8 + 1)) {
                    board.openCell(address - 8 + 1);
                }
            }
        }
        if (j + 1 <= 7) {
            if (i - 1 >= 0) {
                if (board.isCovered(address + 8 - 1)&&isUnmarked(address + 8 - 1)) {
                    board.openCell(address + 8 - 1);
                }
            }
            if (board.isCovered(address + 8)&&isUnmarked(address + 8)) {
                board.openCell(address + 8);
            }
            if (i + 1 <= 7) {
                if (board.isCovered(address + 8 + 1)&&isUnmarked(address + 8 + 1)) {
                    board.openCell(address + 8 + 1);
                }
            }
        }
    }
    ////统计周围标记的个数
    private int countAdjacentMarks(int address) {
        // Uses the same row and column guards as revealNeighbors, so up to eight neighbours are
        // counted and the cell itself is not.
        int num = 0;
        int i = address % 8;
        int j = address / 8;
        if (i + 1 <= 7) {
            if (!isUnmarked(address + 1)) 
                 num++;
               
            
        }
        if (i - 1 >= 0) {
           if (!isUnmarked(address - 1)) 
                 num++;
        }
	if (j - 1 >= 0) {
            if ( !isUnmarked(address - 8)) {
                 num++;
            } 
            if (i + 1 <= 7) {
                if (!isUnmarked(address - 8 + 1)) {
                    num++;
                }
            }
	    if (i - 1 >= 0) {
		    if (!isUnmarked(address - 8 - 1)) {
		        num++;
		    }
	    } 
	}
	if (j + 1 <= 7) {
            
	    if (i - 1 >= 0) {
	        if (  !isUnmarked(address + 8 - 1)) {
	            num++;
	        }	     
	    }
	    if ( !isUnmarked(address + 8)) {
	            num++;
	    }
	    if (i + 1 <= 7) {
	   	 if ( !isUnmarked(address + 8 + 1)) {
	             num++;
	        }
	    }
	
        }
        return num;
    }

    private void paintNumbers(Graphics g) {
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                // Covered cells and mines show the cover image from paintGrid instead of a number.
                if (board.cellAt((j * 8) + i) >= 10&&board.cellAt((j * 8) + i) < 20){
                    paintNumber(g, j * 8 + i);
                }
            }
        }
    }

    private void paintNumber(Graphics g, int address) {
        int num = board.cellAt(address);
        int j = address / 8;
        int i = address % 8;
        	if (isUnmarked(address)&&num!=20) {
	            g.setColor(255);
	            // Subtracting 10 turns the stored opened value back into the count, so an opened
	            // zero shows 0.
	            g.drawString(String.valueOf(num - 10),
	                     offsetX + i * cellSize + 8,
	                     offsetY + j * cellSize,
	                     Graphics.TOP | Graphics.LEFT);
	        }
    }

    protected final void keyPressed(int keyCode) {
        // Keys do nothing after a win or a mine until New Game clears finished.
        if (board.isFinished()) {
            return;
        }
        
        // Keys with any other game action, or none, toggle a flag on the cursor cell.
        switch (getGameAction(keyCode)) {
        
            case Canvas.LEFT:
                moveCursor(-1, 0);
                break;
            case Canvas.RIGHT:
                moveCursor(1, 0);
                break;
            case Canvas.UP:
                moveCursor(0, -1);
                break;
            case Canvas.DOWN:
                moveCursor(0, 1);
                break;
            case Canvas.FIRE:
                // A flag thus protects its cell from FIRE.
                if (isUnmarked(cursor)) {
                    openCursorCell();
                }
                
                return;
            default:
            if(!isRevealed(cursor))
            	{
            		if(isUnmarked(cursor)) 
	            		addMark(cursor);
            		else
            			removeMark(cursor);
            	}
            	repaint();
            	return;
        }
    }
    private boolean isRevealed(int address) {
        if (board.isRevealed(address)) {
            return true;
        }
        return false;
    }
    private void paintMarks(Graphics g) {
        for (int i = 0; i < marks.size(); i++) {
              int address = Integer.parseInt((String)marks.elementAt(i));////表示标记的位置
            int j = address / 8;
            int k = address % 8;
            Image mark = null;
            try {
                mark = Image.createImage("/zuan.png");/////加载钻石图象
            } catch (IOException e) {
                System.err.println("none image");
            }
            g.setColor(255, 0, 0);
            g.drawImage(mark, 
                          offsetX + k * cellSize + 6,
                          offsetY + j * cellSize + 3,
                         Graphics.TOP | Graphics.LEFT);
        }
    }
    private void moveCursor(int dx, int dy) {
        // Only the 0 to 63 range is checked, so LEFT at column 0 wraps to column 7 of the row
        // above: from 8 it moves to 7, while from 0 it gives -1 and is ignored.
        int x = cursor + dx + 8 * dy;
        if ( x >= 0 && x < 64) {
            prevCursor = cursor;
            cursor = x;
            repaint();
        }
    }
    private void paintCursor(Graphics g) {
        g.setColor(12303291);
        g.drawRect((prevCursor % 8) * cellSize + 3 + offsetX,
                    (prevCursor / 8) * cellSize + 1 + offsetY,
                     cellSize - 2, cellSize - 2);
        g.setColor(255);
        g.drawRect((cursor % 8) * cellSize + 3 + offsetX,
                    (cursor / 8) * cellSize + 1 + offsetY,
                     cellSize - 2, cellSize - 2);
    }

    private void paintGrid(Graphics g) {
        g.setColor(12303291);
        g.fillRect(0, 0, width, height);
        g.setColor(0);

        // Nine lines each way bound eight cells; one index serves rows and columns, shifted 2
        // pixels right to line up with the cell images.
        for (int j = 0; j < 9; j++) {
            g.fillRect(2 + offsetX, j * cellSize + offsetY,
                     8 * cellSize + 1, 1);
            g.fillRect(j * cellSize + offsetX + 2, offsetY,
                     1, 8 * cellSize);
        }
        Image rect = null;
        try {
            rect = Image.createImage("/rect.png");
        } catch (IOException e) {
            System.err.println("none image");
        }
        for (int j = 0; j < 64; j++) {
              int i = j % 8;
              int k = j / 8;
              int num = board.cellAt(j);////////cellAt(j)是得到格子的值
              // Mines get the same cover image as other covered cells, so they stay hidden until a
              // loss.
              if (num < 10 || num == 20) {
                  g.drawImage(rect, offsetX + i * cellSize + 2,
                                       offsetY + k * cellSize,
                              Graphics.TOP | Graphics.LEFT);
                      
              }
        }

    }
}
