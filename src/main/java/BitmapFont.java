/**
 * Renders text from one horizontal strip image in which the glyphs for chars sit side by side,
 * each advances[i] pixels wide. The constructor turns those widths into offsets, the start column
 * of each glyph in the strip. Drawing a glyph clips to a cell at the pen position and draws the
 * whole strip shifted left by that offset, so only that glyph shows. measure sums advances,
 * drawAligned uses it to move the start point for centered or right alignment, and wrap splits
 * text into lines that fit a pixel width. Characters not in chars are skipped.
 */
public class BitmapFont {

    private byte[] advances;
    private short[] offsets;
    private byte lineHeight;
    private char[] chars;
    private short imageX;
    private int letterSpacing;

    public BitmapFont(short imageX, byte[] advances, byte lineHeight, char[] chars) {
        this.imageX = imageX;
        this.advances = advances;
        this.lineHeight = lineHeight;
        this.chars = chars;

        offsets = new short[advances.length];
        // Running sum of the widths before each glyph: advances {3, 4, 5} give offsets {0, 3, 7},
        // and offsets[0] stays 0 from array creation.
        for (int i = 1; i < advances.length; i++) {
            offsets[i] += offsets[i - 1] + advances[i - 1];
        }
    }

    public void draw(ImageRenderer renderer, int x, int y, String s) {
        draw(renderer, x, y, s.toCharArray(), 0, s.length());
    }

    public void draw(ImageRenderer renderer, int x, int y, char[] s, int off, int len) {
        int offX = 0;
        for (int i = off; i < len; i++) {
            int index = indexOf(s[i]);
            if (index != -1) {
                renderer.setClip(x + offX, y, advances[index], lineHeight);
                // Shifting by offsets[index] puts that glyph's columns under the clip: a glyph at
                // offset 7 drawn at pen x 20 places the strip at x 13.
                renderer.drawImage(imageX, x + offX - offsets[index], y);
                offX += advances[index] - letterSpacing;
            }
            
        }       
        // Restores the clip to the full 176 by 208 area so later drawing is not limited to the
        // last glyph cell.
        renderer.setClip(0, 0, 176, 208);
    }
    
    public void drawAligned(ImageRenderer renderer, int x, int y, String s, byte alignment) {
        drawAligned(renderer, x, y, s.toCharArray(), 0, s.length(), alignment);
    }
    
    public void drawAligned(ImageRenderer renderer, int x, int y, char[] s, int off, int len, byte alignment) {
        // Alignment 1 centers on x and 2 right-aligns at x, while any other value keeps x as the
        // left edge. A 40 pixel string centered at 88 starts at 68.
        switch(alignment) {
            case 1:
                x -= measure(s, off, len) / 2;
            break;
            case 2:
                x -= measure(s, off, len);
            break;
        }
        draw(renderer, x, y, s, off, len);
    }

    private int indexOf(char c) {
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == c) {
                return i;
            }
        }
        return -1;
    }

    public int getAdvance(char c) {
        int index = indexOf(c);
        if (index != -1) {
            return advances[index];
        }
        return -1;
    }

    public int measure(char[] s) {
        return measure(s, 0, s.length);
    }

    public int measure(char[] s, int off, int len) {
        int width = 0;
        for (int i = off; i < len; i++) {
            int advance = getAdvance(s[i]);
            if (advance != -1) {
                width += advance;
            }
        }
        if (s.length > 0) {
            width -= (s.length - 1) * letterSpacing;
        }
        return width;
    }
    
    public int measure(String s) {
        return measure(s.toCharArray());
    }

    public int getLineHeight() {
        return lineHeight;
    }

    public String[] wrap(char[] txt, int width) {
        int[] sText = new int[txt.length];
        int nCount = 0;
        int i = 0;
        for (; i < txt.length;) {
            int textWidth = 0;
            int charIndex;
            int wrapPos = 0;
            for (charIndex = i; charIndex < txt.length; charIndex++) {
                if (txt[charIndex] == '\n') {
                    // The newline is overwritten with a space in the caller's array and ends the
                    // line, staying on as its last character.
                    txt[charIndex] = ' ';
                    sText[nCount++] = charIndex + 1;
                    i = charIndex + 1;
                    break;
                } else {
                    textWidth += getAdvance(txt[charIndex]) - letterSpacing;
                    if (textWidth > width) {
                        // Breaks after the last space seen on this line and keeps the space at the
                        // end of that line. With 4 pixel glyphs and letterSpacing 0, "ab cd" at
                        // width 14 overflows at c and splits into "ab " and "cd".
                        if (wrapPos > i) {
                            sText[nCount++] = wrapPos + 1;
                            i = wrapPos + 1;
                        } else {
                            // A first character wider than the line still takes a line of its own.
                            i = charIndex > i ? charIndex : charIndex + 1;
                            sText[nCount++] = i;
                        }
                        break;
                    }
                    if (txt[charIndex] == ' ') {
                        wrapPos = charIndex;
                    }
                }
            }
            if (charIndex == txt.length) {
                break;
            }
        }
        // Text after the last break becomes the final line.
        if (i != txt.length) {
            sText[nCount++] = txt.length;
        }
        String[] s = new String[nCount];
        int start = 0;
        for (int line = 0; line < nCount; line++) {
            int len = sText[line];
            s[line] = new String(txt, start, len - start);
            start = len;
        }
        return s;
    }
}
