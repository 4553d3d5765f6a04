/*
 * Drives the game screen through key presses and reads the result back from painted pixels. One
 * control is started for the whole class. Tests that need a fresh board build their own MineCanvas
 * on it, which lays out the same board as FIRST, while the last test works on the started game
 * itself. Each cell is sampled at two points, one on the cursor frame and one on the images, and
 * the pixel is compared with fixed colours.
 */
package games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the game screen, on control as MicroEmulator starts it. Cells are read from what
 * paint draws: the placeholder images rect.png, zuan.png and bomb.png each have a colour of their own.
 */
public class MineTest {
    private static final int COVER = 0x808080;
    private static final int MARK = 0xFF0000;
    private static final int BOMB = 0x000000;
    private static final int BACKGROUND = 0xBBBBBB;
    private static final int CURSOR = 0x0000FF;
    private static final int WHITE = 0xFFFFFF;
    /** The first two layouts of Random(64), as a new MineCanvas and then 新游戏 lay them out. */
    private static final MineBoard FIRST = new MineBoard();
    /**
     * SECOND is laid out twice so that it matches the game's board after one 新游戏, which is the
     * second layout from the same sequence.
     */
    private static final MineBoard SECOND = new MineBoard();
    private static control midlet;
    private static Displayable splash;
    /**
     * Filled once by startHost: splashMillis is how long the splash stayed before the game screen
     * appeared.
     */
    private static long splashMillis;
    private static MineCanvas game;

    @BeforeClass
    public static void startHost() throws Exception {
        FIRST.layoutBoard();
        SECOND.layoutBoard();
        SECOND.layoutBoard();
        midlet = Phone.start();
        splash = Phone.current(midlet);
        // The clock starts after the splash is read, so splashMillis covers the wait until
        // awaitGame sees a MineCanvas, which is at most about ten seconds.
        long started = System.currentTimeMillis();
        game = Phone.awaitGame(midlet);
        splashMillis = System.currentTimeMillis() - started;
    }

    /** Paints the canvas into an image as the phone would and returns its pixels. */
    private static int[] screen(MineCanvas canvas) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        // getRGB fills the array row by row with a scan length equal to the width, so pixel (x, y)
        // sits at y times the width plus x.
        int[] rgb = new int[canvas.getWidth() * canvas.getHeight()];
        image.getRGB(rgb, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        return rgb;
    }

    /** One pixel of each cell, dx from its left edge: 1 is on the cursor frame, 5 on the images. */
    private static int[] cells(MineCanvas canvas, int dx) {
        int[] rgb = screen(canvas);
        int[] cells = new int[64];
        for (int a = 0; a < 64; a++) {
            // The 128-pixel board is centred and cells are 16 pixels apart, offset 2 from the
            // board's edge, with y in the middle of the cell; cell 9 is sampled at left + 2 + 16 +
            // dx and top + 24.
            int x = (canvas.getWidth() - 128) / 2 + 2 + a % 8 * 16 + dx;
            int y = (canvas.getHeight() - 128) / 2 + a / 8 * 16 + 8;
            // The mask drops the alpha byte so the pixel compares equal to the colour constants.
            cells[a] = rgb[y * canvas.getWidth() + x] & 0xFFFFFF;
        }
        return cells;
    }

    private static void press(MineCanvas canvas, int gameAction, int times) {
        for (int n = 0; n < times; n++) {
            // getKeyCode turns the game action into this device's key code, as a real key press
            // would deliver it.
            canvas.keyPressed(canvas.getKeyCode(gameAction));
        }
    }

    private static void assertCursorAt(MineCanvas canvas, int address) {
        int[] cells = cells(canvas, 1);
        for (int a = 0; a < 64; a++) {
            // Both directions are checked: the cursor colour must be at the address and nowhere
            // else.
            assertEquals("cell " + a, a == address, cells[a] == CURSOR);
        }
    }

    private static void assertOpen(MineCanvas canvas, int... open) {
        int[] cells = cells(canvas, 5);
        for (int a = 0; a < 64; a++) {
            boolean expected = false;
            for (int address : open) {
                expected |= address == a;
            }
            assertEquals("cell " + a, expected, cells[a] == BACKGROUND);
        }
    }

    /** The lost game's screen: the bomb image on every mine of the layout and nothing else. */
    private static void assertBombs(MineCanvas canvas, MineBoard layout) {
        int[] cells = cells(canvas, 5);
        for (int a = 0; a < 64; a++) {
            assertEquals("cell " + a, layout.cellAt(a) == 20 ? BOMB : WHITE, cells[a]);
        }
    }

    /** From the cursor at 0, steps right over every address and presses FIRE on each safe cell. */
    private static void openAllSafe(MineCanvas canvas) {
        // RIGHT moves to the next address and wraps rows, so 64 steps visit every cell once; FIRE
        // is pressed only on cells that are not mines in FIRST.
        for (int a = 0; a < 64; a++) {
            if (FIRST.cellAt(a) != 20) {
                press(canvas, Canvas.FIRE, 1);
            }
            press(canvas, Canvas.RIGHT, 1);
        }
    }

    @Test
    public void startShowsSplashThenGameAndResumeKeepsIt() {
        assertTrue(splash instanceof Alert);
        assertTrue(splashMillis > 3500);
        midlet.pauseApp();
        midlet.startApp();
        assertSame(game, Phone.current(midlet));
    }

    @Test
    public void directionKeysMoveTheCursorWithinTheBoard() {
        MineCanvas canvas = new MineCanvas(midlet);
        // Moves to -1 and, at the end, to 64 are refused.
        press(canvas, Canvas.LEFT, 1);
        press(canvas, Canvas.RIGHT, 1);
        press(canvas, Canvas.DOWN, 1);
        // LEFT at 0 is refused, so RIGHT reaches 1 and DOWN adds 8, landing on 9.
        assertCursorAt(canvas, 9);
        press(canvas, Canvas.LEFT, 1);
        press(canvas, Canvas.UP, 1);
        assertCursorAt(canvas, 0);
        // DOWN 7 from 0 reaches 56; RIGHT 8 walks to 63, and the eighth press is refused.
        press(canvas, Canvas.DOWN, 7);
        press(canvas, Canvas.RIGHT, 8);
        assertCursorAt(canvas, 63);
    }

    @Test
    public void fireOpensANumberAloneAndAZeroWithItsRegion() {
        MineCanvas canvas = new MineCanvas(midlet);
        press(canvas, Canvas.FIRE, 1);
        // Cell 0 is a number in FIRST, so only it opens.
        assertOpen(canvas, 0);
        // Cell 5, marked, is in the region of the zero at 4: it opens and loses its mark.
        press(canvas, Canvas.RIGHT, 5);
        canvas.keyPressed(Canvas.KEY_NUM1);
        press(canvas, Canvas.LEFT, 1);
        press(canvas, Canvas.FIRE, 1);
        assertOpen(canvas, 0, 3, 4, 5, 11, 12, 13, 14, 19, 20, 21, 22, 27, 28, 29, 30);
    }

    @Test
    public void otherKeyTogglesAMarkThatGuardsItsCoveredCell() {
        MineCanvas canvas = new MineCanvas(midlet);
        canvas.keyPressed(Canvas.KEY_NUM1);
        press(canvas, Canvas.FIRE, 1);
        // FIRE on a marked cell leaves it covered, so the mark still shows.
        assertEquals(MARK, cells(canvas, 5)[0]);
        canvas.keyPressed(Canvas.KEY_NUM1);
        assertEquals(COVER, cells(canvas, 5)[0]);
        press(canvas, Canvas.FIRE, 1);
        canvas.keyPressed(Canvas.KEY_NUM1);
        // The mark key on an open cell changes nothing, and the cell still shows background.
        assertEquals(BACKGROUND, cells(canvas, 5)[0]);
    }

    @Test
    public void fireOnANumberOpensItsUnmarkedNeighboursOnceItsMarksMatch() {
        MineCanvas canvas = new MineCanvas(midlet);
        // The second FIRE lands on the open cell 0 with no marks around it, so nothing else opens.
        press(canvas, Canvas.FIRE, 2);
        assertOpen(canvas, 0);
        press(canvas, Canvas.DOWN, 1);
        press(canvas, Canvas.RIGHT, 1);
        canvas.keyPressed(Canvas.KEY_NUM1);
        press(canvas, Canvas.UP, 1);
        press(canvas, Canvas.LEFT, 1);
        // With 9 marked, the marks around 0 match its number, so its other covered neighbours 1
        // and 8 open while 9 stays marked.
        press(canvas, Canvas.FIRE, 1);
        assertOpen(canvas, 0, 1, 8);
        assertEquals(MARK, cells(canvas, 5)[9]);
    }

    @Test
    public void fireOnAMineShowsTheMinesAndEndsTheGame() {
        MineCanvas canvas = new MineCanvas(midlet);
        // Cell 6 is a mine in FIRST.
        press(canvas, Canvas.RIGHT, 6);
        press(canvas, Canvas.FIRE, 1);
        assertBombs(canvas, FIRST);
        // Were keys still taken, these would open every safe cell and win.
        press(canvas, Canvas.LEFT, 6);
        openAllSafe(canvas);
        assertBombs(canvas, FIRST);
    }

    @Test
    public void openingEverySafeCellShowsTheWinMessage() {
        MineCanvas canvas = new MineCanvas(midlet);
        openAllSafe(canvas);
        // White with red text: every pixel is full red, and some are not white.
        int text = 0;
        for (int colour : screen(canvas)) {
            // Red sits in bits 16 to 23 of each pixel.
            assertEquals(0xFF, colour >> 16 & 0xFF);
            text += (colour & 0xFFFFFF) == WHITE ? 0 : 1;
        }
        assertTrue(text > 0);
    }

    @Test
    public void newGameCommandLaysOutTheNextBoard() {
        // The mark on 0 and the loss at 6 give 新游戏 something to reset: the cursor, the marks and
        // the lost state.
        game.keyPressed(Canvas.KEY_NUM1);
        press(game, Canvas.RIGHT, 6);
        press(game, Canvas.FIRE, 1);
        Phone.softKey("新游戏");
        assertCursorAt(game, 0);
        assertEquals(COVER, cells(game, 5)[0]);
        press(game, Canvas.RIGHT, 1);
        // Cell 1 is a mine in SECOND, so one FIRE ends the new game and shows its bombs.
        press(game, Canvas.FIRE, 1);
        assertBombs(game, SECOND);
    }
}
