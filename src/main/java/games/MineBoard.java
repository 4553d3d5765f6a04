/*
 * Holds one 8x8 minesweeper game as a grid of ints whose value encodes both content and state: 0
 * to 8 is a covered neighbour count, 20 a mine, 10 to 18 an opened count. layoutBoard must run
 * first; openCell then rewrites values in place, flooding out from zero cells, while isWon and
 * explode set the shared finished flag that clearFinished resets. Cells are addressed as row * 8 +
 * column.
 */
package games;

import java.util.Random;

public final class MineBoard {
    private int[][] grid = new int[10][10];
    /**
     * The seed is fixed, so the sequence of layouts repeats on every launch; games within one run
     * still differ because this generator keeps advancing.
     */
    private Random random = new Random(64);
    private int mineCount = 0;
    private boolean finished;
    /**
     * Clearing must come first because the last game left opened values behind, and counts must
     * follow mine placement since computeCounts looks for the 20s.
     */
    public final void layoutBoard() {
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                grid[j][i] = 0;
            }
        }
        placeBombs();
        computeCounts();
        mineCount = countBombs();
    }
    ////统计地雷个数，地雷的值为20
    private int countBombs() {
        int count = 0;
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                if (grid[j][i] == 20) {
                    count++;
                }
            }
        }
        return count;
    }
    /**
     * When a draw hits a cell that already holds a mine, decrementing n repeats that iteration, so
     * exactly ten distinct mines are placed.
     */
    private void placeBombs() {for(int n=0;n<10;n++){
        // Example: address 37 gives row 37 / 8 = 4 and column 37 % 8 = 5.
        int bombAddress = Math.abs(random.nextInt()) % 64;
        int bombRow = bombAddress / 8;  
        int bombColumn = bombAddress % 8;
        if (grid[bombRow][bombColumn] ==20) {
            --n;//locate new place for bomb
        } else {
            grid[bombRow][bombColumn] = 20;

        }
        }
    }
    //计算每个格子上的数字
    private void computeCounts() {
        // Each non-mine cell tests only the neighbours its bounds guards allow, so a corner checks
        // three; a corner touching two mines gets 2, and mines keep 20.
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                int count = 0;
                if (grid[j][i] != 20) {
                    if (j - 1 >= 0 && i - 1 >= 0) {
                        if (grid[j - 1][i - 1] == 20) {
                            count++;
                        }
                    }
                    if (j - 1 >= 0) {
                        if (grid[j - 1][i] == 20) {
                            count++;
                        }
                    }
                    if (j - 1 >= 0 && i + 1 <= 7) {
                        if (grid[j - 1][i + 1] == 20) {
                            count++;
                        }
                    }
                    if (i - 1 >= 0) {
                        if (grid[j][i - 1] == 20) {
                            count++;
                        }
                    }
                    if (j >= 0 && i + 1 <= 7) {
                        if (grid[j][i + 1] == 20) {
                            count++;
                        }
                    }

                    if (i - 1 >= 0 && j + 1 <= 7) {
                        if (grid[j + 1][i - 1] == 20) {
                            count++;
                        }
                    }
                    if (j + 1 <= 7) {
                        if (grid[j + 1][i] == 20) {
                            count++;
                        }
                    }
                    if (i + 1 <= 7 && j + 1 <= 7) {
                        if (grid[j + 1][i + 1] == 20) {
                            count++;
                        }
                    }
                    grid[j][i] = count;
                }
            }
        }
    }
    
    /**
     * Only opened counts fall in 10 to 19; covered cells and mines are skipped.
     */
    private int countOpened() {
        int count = 0;
        for (int j = 0; j < 8; j++) {
            for (int i = 0; i < 8; i++) {
                if (grid[j][i] < 20&&grid[j][i] >9) {
               
                    count++;
                }
            }
        }
        return count;
    }
    
    public final boolean isWon() {
        // With ten mines, the game is won once all 54 other cells are open, making 10 + 54 = 64;
        // paint relies on the finished flag set here.
        if(mineCount+countOpened() == 64) {
            finished = true;
            return true;
        }
        return false;
    }

    /**
     * Dispatch uses the raw value, so callers pass only covered cells, as MineCanvas does by
     * checking isCovered first: 0 floods, 20 ends the game, and 1 to 8 opens that one cell.
     */
    public final void openCell(int address) {
        switch (cellAt(address)) {
            case 0:

                expandZeros(address);
                break;
            case 20:

                explode();
                break;
            default:
                revealNumber(address);
                break;
        }
    }
    
    /**
     * Opens its own cell first, turning 0 into 10, so a neighbour's recursive call never re-enters
     * it and the recursion ends. A covered zero neighbour is recursed into before the below-9
     * test; by then it holds 10, so it gets no second 10. Mines fail that test and stay covered.
     */
    private void expandZeros(int address) {
        int j = address / 8;
        int i = address % 8;
        if (grid[j][i] < 9 ) {
            grid[j][i] += 10;
        }
        if (j - 1 >= 0 && i - 1 >= 0) {
            if (grid[j - 1][i - 1] == 0) {
                expandZeros((j - 1) * 8 + (i - 1));
            }
            if (grid[j - 1][i - 1] < 9) {
                grid[j - 1][i - 1] += 10;
            }
        }
        if (j - 1 >= 0) {
            if (grid[j - 1][i] == 0) {
                expandZeros((j - 1) * 8 + i);
            }
            if (grid[j - 1][i] < 9) {
                grid[j - 1][i] += 10;
            }
        }
        if (j - 1 >= 0 && i + 1 <= 7) {
            if (grid[j - 1][i + 1] == 0) {
                expandZeros((j - 1) * 8 + (i + 1));
            }
            if (grid[j - 1][i + 1] < 9) {
                grid[j - 1][i + 1] += 10;
            }
        }
        if (i - 1 >= 0) {
            if (grid[j][i - 1] == 0) {
                expandZeros((j) * 8 + (i - 1));
            }
            if (grid[j][i - 1] < 9) {
                grid[j][i - 1] += 10;
            }
        }
        if (j >= 0 && i + 1 <= 7) {
            if (grid[j][i + 1] == 0) {
                expandZeros((j) * 8 + (i + 1));
            }
            if (grid[j][i + 1] < 9) {
                grid[j][i + 1] += 10;
            }
        }
        if (i - 1 >= 0 && j + 1 <= 7) {
            if (grid[j + 1][i - 1] == 0) {
                expandZeros((j + 1) * 8 + (i - 1));
            }
            if (grid[j + 1][i - 1] < 9) {
                grid[j + 1][i - 1] += 10;
            }
        }
        if (j + 1 <= 7) {
            if (grid[j + 1][i] == 0) {
                expandZeros((j + 1) * 8 + i);
            }
            if (grid[j + 1][i] < 9) {
                grid[j + 1][i] += 10;
            }
        }
        if (i + 1 <= 7 && j + 1 <= 7) {
            if (grid[j + 1][i + 1] == 0) {
                expandZeros((j + 1) * 8 + (i + 1));
            }
            if (grid[j + 1][i + 1] < 9) {
                grid[j + 1][i + 1] += 10;
            }
        }
    }/////////数字加10后意义为已经打开的格子中的数字
    /**
     * Adds 10 unchecked, turning a covered 1 to 8 into 11 to 18.
     */
    private void revealNumber(int address) {
        int j = address / 8;
        int i = address % 8;
        grid[j][i] += 10;
    }

    public final int cellAt(int address) {
    
        int j = address / 8;
        int i = address % 8;
        return grid[j][i];
    }
    
    public final boolean isFinished() {
        return finished;
    }

    /**
     * The grid is left untouched so the canvas can still find every 20 and draw the mines.
     */
    private void explode() {
        finished = true;
    }
    
    public final void clearFinished() {
        finished = false;
    }
    ////未打开的格子和地雷返回true
    public final boolean isCovered(int address) {
        // Mines count as covered because they are never opened, so a chord in MineCanvas can open
        // one.
        int j = address / 8;
        int i = address % 8;
        if (grid[j][i] < 10 || grid[j][i] == 20) {
            return true;
        }
        return false;
    }
    
    public final boolean isRevealed(int address) {
        int j = address / 8;
        int i = address % 8;
        if (grid[j][i] >= 10 && grid[j][i] != 20) {
            return true;
        }
        return false;
    }
}
