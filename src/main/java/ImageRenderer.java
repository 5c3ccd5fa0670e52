/*
 * Draws a game's images and shapes onto one MIDP Graphics object, and loads each image the first
 * time it is needed. Images are held in a fixed array of slots indexed by number. Each slot is
 * filled from a standalone "/N.png" resource or, if that fails, from a packed "/image.dat"
 * archive. setGraphics must be called before any drawing method. The clip set by drawClippedImage
 * and drawGradient stays in force afterwards, so callers reset it when they need the full area
 * again.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageRenderer {
    private Image[] images;
    private Graphics graphics = null;

    /**
     * The count fixes the number of image slots, so any index from 0 to count-1 is valid and any
     * other index throws ArrayIndexOutOfBoundsException.
     */
    protected ImageRenderer(short count) {
        this.images = new Image[count];
    }

    public void loadImage(int index) {
        try {
            images[index] = Image.createImage("/" + index + ".png");
        } catch (Exception ex) {
            // Fall back to the packed archive: a count, an offset table, then the image data
            try {
                DataInputStream dis = Features.openStream("/image.dat");
                // The archive header is an int count N followed by N+1 offsets, so image k spans
                // offsets[k] to offsets[k+1].
                int[] offsets = new int[dis.readInt() + 1];
                // An index at or past the archive count leaves the slot null, and every exception
                // is swallowed, so a failed load shows up only as a null image.
                if (index < offsets.length - 1) {
                    for (int i = 0; i < offsets.length; i++) {
                        offsets[i] = dis.readInt();
                    }
                    byte[] buf = new byte[offsets[index + 1] - offsets[index]];
                    // The skip starts after the header, so offsets are relative to the end of the
                    // offset table; with offsets 0, 120, 300, image 1 is 180 bytes starting 120
                    // bytes past the table.
                    dis.skipBytes(offsets[index]);
                    dis.readFully(buf);
                    images[index] = Image.createImage(buf, 0, buf.length);
                }
            } catch (Exception e) { }
        }
    }

    /**
     * A null slot triggers a load, so each image is read once until clearImages empties the cache.
     */
    private Image getImage(int index) {
        if (images[index] == null) {
            loadImage(index);
        }
        return images[index];
    }

    public int getImageWidth(int index) {
        return getImage(index).getWidth();
    }

    public int getImageHeight(int index) {
        return getImage(index).getHeight();
    }

    /**
     * Cleared slots are reloaded lazily on their next use.
     */
    public void clearImages() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }

    /**
     * Every drawing method dereferences this Graphics, so it must be set before the first draw
     * call.
     */
    protected void setGraphics(Graphics g) {
        graphics = g;
    }

    public void drawImage(int index, int x, int y) {
        // Anchor 0 is treated by MIDP as TOP|LEFT, so (x, y) is the image's top-left corner.
        graphics.drawImage(getImage(index), x, y, 0);
    }

    /**
     * The image is placed at (clipX+dx, clipY+dy), so a negative dx or dy shifts the wanted
     * sub-region of the image into the clip window; the clip is not restored.
     */
    public void drawClippedImage(int index, int clipX, int clipY, int clipWidth, int clipHeight, int dx, int dy) {
        setClip(clipX, clipY, clipWidth, clipHeight);
        drawImage(index, clipX + dx, clipY + dy);
    }

    public void drawRect(int x, int y, int width, int height) {
        graphics.drawRect(x, y, width, height);
    }

    public void fillRect(int x, int y, int width, int height) {
        graphics.fillRect(x, y, width, height);
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        graphics.fillArc(x, y, width, height, startAngle, arcAngle);
    }

    public void setClip(int x, int y, int width, int height) {
        graphics.setClip(x, y, width, height);
    }

    public void setRgbColor(int r, int g, int b) {
        graphics.setColor(r, g, b);
    }

    public void setColor(int color) {
        graphics.setColor(color);
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    public void translate(int x, int y) {
        graphics.translate(x, y);
    }

    // Sorts the vertices by x, then fills the triangle with vertical lines
    public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        // Three compare-and-swaps leave x1 <= x2 <= x3, each x carrying its y with it.
        int tmp;
        if (x1 > x2) {
            tmp = x1; x1 = x2; x2 = tmp;
            tmp = y1; y1 = y2; y2 = tmp;
        }
        if (x2 > x3) {
            tmp = x2; x2 = x3; x3 = tmp;
            tmp = y2; y2 = y3; y3 = tmp;
        }
        if (x1 > x2) {
            tmp = x1; x1 = x2; x2 = tmp;
            tmp = y1; y1 = y2; y2 = tmp;
        }

        // Each edge's y at column offset i is (2*dy+1)*i/dx/2. For (0,0), (4,8), (8,0) the column
        // i=2 runs from y=17*2/4/2=4 down to y=1*2/8/2=0.
        int p1 = (y2 - y1) * 2 + 1;
        int p2 = x2 - x1;
        int p3 = (y3 - y1) * 2 + 1;
        int p4 = x3 - x1;
        int p5 = (y3 - y2) * 2 + 1;
        int p6 = x3 - x2;

        // The first loop covers x1 up to but not including x2 and the second covers x2 through x3,
        // so each column is drawn once; it is skipped when x1==x2, and nothing is drawn when all
        // three x are equal.
        if (p2 != 0 && p4 != 0) {
            for (int i = 0; i < p2; i++) {
                graphics.drawLine(i + x1, p1 * i / p2 / 2 + y1, i + x1, p3 * i / p4 / 2 + y1);
            }
        }
        if (p6 != 0 && p4 != 0) {
            for (int i = 0; i <= p6; i++) {
                graphics.drawLine(i + x2, p5 * i / p6 / 2 + y2, i + x2, p3 * (i + p2) / p4 / 2 + y1);
            }
        }
    }

    /**
     * Each 1-pixel strip i shows image row (or column) height-1-w2-i (or width-1-w1-i), so the
     * region is drawn mirrored; reverse==1 flips it vertically and any other value horizontally.
     */
    public void drawGradient(int imgIndex, int x, int y, int width, int height, int w1, int w2, int reverse) {
        int i;
        if (reverse == 1) {
            for (i = 0; i < height; i++) {
                drawClippedImage(imgIndex, x, y + i, width, 1, w1, i - height + 1 + w2);
            }
        } else {
            for (i = 0; i < width; i++) {
                drawClippedImage(imgIndex, x + i, y, 1, height, i - width + 1 + w1, w2);
            }
        }
        // The clip is left covering the whole drawn area.
        setClip(x, y, width, height);
    }
}
