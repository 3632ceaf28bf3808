/*
 * Checks paging of the help text on the canvas, then the line breaking and page count of
 * TextRenderer on its own.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Font;

import org.junit.Test;

public class HelpTest {

    @Test
    public void helpScrollsPageByPageToTheEndAndBackAndAboutOpens() throws Exception {
        TangramCanvas canvas = Emulator.toMenu();
        Emulator.menu(5);
        Emulator.waitFor(4);
        Emulator.frames(8);
        int pages = canvas.textRenderer.itemCount();
        // Five DOWN presses per page are expected to reach the last page with no scroll left under
        // way.
        for (int i = 0; i < 5 * (pages - 1); i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(pages - 1, canvas.selectedIndex);
        assertEquals(0, canvas.scrollProgress);
        // One more DOWN on the last page leaves the index where it is.
        Emulator.press(Emulator.DOWN);
        assertEquals(pages - 1, canvas.selectedIndex);
        for (int i = 0; i < 5 * (pages - 1); i++) {
            Emulator.press(Emulator.UP);
        }
        assertEquals(0, canvas.selectedIndex);
        // SOFT_RIGHT leaves help for the main menu; the about screen, mode 3, closes the same way.
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(-4);
        Emulator.menu(6);
        Emulator.waitFor(3);
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitFor(-4);
    }

    @Test
    public void textWrapsAtTheWidthAndAtSlashNAndFillsPagesOfTheHeight() throws Exception {
        Emulator.toMenu();
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        TextRenderer text = new TextRenderer();
        // The box is three characters wide and two lines high, so seven characters make lines of
        // 3, 3 and 1, the empty paragraph adds an empty line, and five lines need three pages.
        text.setPosition(font.stringWidth("一二三"), 2 * font.getHeight());
        text.setText("一二三四五六七/n/n八");
        text.setFont(font);
        assertEquals("[一二三, 四五六, 七, , 八]", text.lines().toString());
        assertEquals(3, text.itemCount());
        // A larger font fits fewer characters and lines in the same box, so the same text needs
        // more pages.
        text.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE));
        assertEquals(true, text.itemCount() > 3);
    }
}
