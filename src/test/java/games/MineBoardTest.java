/*
 * Checks MineBoard on its own, without the emulator: its layouts, how opening a cell spreads, and
 * when the game counts as won. Cells are addresses 0 to 63, row times 8 plus column. The helper
 * neighbours rebuilds the addresses around a cell, so each test can compare a board value with the
 * values around it.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MineBoardTest {
    /**
     * Lists the up to eight addresses around one, with rows and columns clamped to 0..7 and the
     * address itself left out; address 0 gives 1, 8 and 9, and address 9 gives 0, 1, 2, 8, 10, 16,
     * 17 and 18.
     */
    private static List<Integer> neighbours(int address) {
        List<Integer> list = new ArrayList<Integer>();
        for (int j = Math.max(address / 8 - 1, 0); j <= Math.min(address / 8 + 1, 7); j++) {
            for (int i = Math.max(address % 8 - 1, 0); i <= Math.min(address % 8 + 1, 7); i++) {
                if (j * 8 + i != address) {
                    list.add(j * 8 + i);
                }
            }
        }
        return list;
    }

    @Test
    public void everyLayoutHasTenMinesAndCountsTheirNeighbours() {
        MineBoard board = new MineBoard();
        // One board is laid out 20 times, so each layoutBoard call must fully replace the last
        // layout rather than add mines to it.
        for (int n = 0; n < 20; n++) {
            board.layoutBoard();
            int mines = 0;
            for (int a = 0; a < 64; a++) {
                int count = 0;
                for (int neighbour : neighbours(a)) {
                    count += board.cellAt(neighbour) == 20 ? 1 : 0;
                }
                if (board.cellAt(a) == 20) {
                    mines++;
                } else {
                    assertEquals("cell " + a, count, board.cellAt(a));
                }
            }
            assertEquals(10, mines);
        }
    }

    @Test
    public void openingAZeroOpensItsConnectedZerosAndTheirBorderOnly() {
        MineBoard board = new MineBoard();
        board.layoutBoard();
        board.layoutBoard();
        // On the second layout the zeros around cell 3 reach across the board.
        board.openCell(3);
        for (int a = 0; a < 64; a++) {
            if (board.isRevealed(a)) {
                boolean besideZero = false;
                for (int neighbour : neighbours(a)) {
                    // A revealed cell holding 10 must have every neighbour revealed, and every
                    // revealed cell must touch a neighbour holding 10, so the spread stops at the
                    // border.
                    assertTrue("cell " + neighbour, board.cellAt(a) != 10 || board.isRevealed(neighbour));
                    besideZero |= board.cellAt(neighbour) == 10;
                }
                assertTrue("cell " + a, besideZero);
            }
        }
    }

    @Test
    public void wonOnlyOnceEverySafeCellIsOpen() {
        MineBoard board = new MineBoard();
        board.layoutBoard();
        // Cell 7 holds 1 and touches no zero, so only opening it directly opens it.
        for (int a = 0; a < 64; a++) {
            // isCovered skips cells already opened by an earlier spread, so each safe cell but 7
            // is opened at most once.
            if (a != 7 && board.cellAt(a) != 20 && board.isCovered(a)) {
                board.openCell(a);
            }
        }
        assertFalse(board.isWon());
        board.openCell(7);
        assertTrue(board.isWon());
    }
}
