/*
 * Breaks the text into lines on demand: lines() runs again for every itemCount and drawPage call,
 * so a new font, size or text applies at once with no cache to clear. drawPage draws every line,
 * shifted up by the top of the page in view, and lets a clip hide all but that page.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text box of pages: the text is broken at each "/n" and wherever the next character would
 * pass the box width, and a page holds as many lines as fit the box height. The lines are
 * measured with the font in force when they are counted or drawn.
 */
public class TextRenderer {

    private int width;
    private int height;
    private String text = "";
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public void setPosition(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    Vector lines() {
        Vector lines = new Vector();
        int start = 0;
        while (true) {
            // Paragraphs end at the two characters slash and n, not at a newline; start skips both
            // of them.
            int end = text.indexOf("/n", start);
            String paragraph = end < 0 ? text.substring(start) : text.substring(start, end);
            int from = 0;
            // Greedy wrap that breaks before the character that would overflow; since i starts at
            // 1 and a single character is never measured alone, every line keeps at least one
            // character, even one wider than the box.
            for (int i = 1; i < paragraph.length(); i++) {
                if (font.substringWidth(paragraph, from, i + 1 - from) > width) {
                    lines.addElement(paragraph.substring(from, i));
                    from = i;
                }
            }
            // The rest is always added, so an empty paragraph between two adjacent "/n" gives an
            // empty line.
            lines.addElement(paragraph.substring(from));
            if (end < 0) {
                return lines;
            }
            start = end + 2;
        }
    }

    private int linesPerPage() {
        // At least one line per page, even when the box is lower than one line.
        return Math.max(1, height / font.getHeight());
    }

    public int itemCount() {
        // Ceiling division: 5 lines at 2 per page give (5 + 1) / 2 = 3 pages.
        return (lines().size() + linesPerPage() - 1) / linesPerPage();
    }

    /**
     * Draws page selectedIndex in the box at x, y; while a scroll is under way the view stands
     * scrollProgress / scrollSteps of a page past it, toward the next page for scrollDir 0 and the
     * previous one for scrollDir 2.
     */
    public void drawPage(Graphics g, int x, int y, int color, int unused, int selectedIndex,
                              int targetIndex, int scrollProgress, int scrollSteps, int scrollDir,
                              boolean flagA, boolean flagB) {
        Vector lines = lines();
        // Pages step by whole lines, so pageHeight can be smaller than the box height.
        int pageHeight = linesPerPage() * font.getHeight();
        int top = selectedIndex * pageHeight;
        if (scrollSteps > 0) {
            // With pageHeight 60 at step 2 of 5, the view is 2 * 60 / 5 = 24 pixels past the page.
            int shift = scrollProgress * pageHeight / scrollSteps;
            top += scrollDir == 2 ? -shift : shift;
        }
        // The caller's clip is saved and put back, because clipRect only narrows it.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, width, pageHeight);
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < lines.size(); i++) {
            // Every line is drawn; the clip leaves only the lines of the page in view.
            g.drawString((String) lines.elementAt(i), x, y + i * font.getHeight() - top, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }
}
