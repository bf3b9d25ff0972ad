/*
 * Stand-in for MIDP 2.0's Sprite, ahead of MicroEmulator 2.0.4's on the classpath: that one
 * throws "Specified area exceeds bounds of image" from collidesWith(..., true) for every frame
 * but the first. Only the members RaceCanvas uses, written from its calls. The position is the
 * upper-left corner of the current frame as transformed; MicroEmulator's Graphics draws it.
 */
package javax.microedition.lcdui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite {

    public static final int TRANS_NONE = 0;
    public static final int TRANS_ROT90 = 5;
    public static final int TRANS_ROT180 = 3;
    public static final int TRANS_ROT270 = 6;

    private final Image image;
    private final int[] pixels;
    private final int frameWidth, frameHeight, columns;
    private int frame, transform, x, y;

    public Sprite(Image image, int frameWidth, int frameHeight) {
        this.image = image;
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        columns = image.getWidth() / frameWidth;
        pixels = new int[image.getWidth() * image.getHeight()];
        image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    }

    public void setFrame(int index) {
        frame = index;
    }

    public void setTransform(int transform) {
        this.transform = transform;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /** The box of the current frame as transformed: x, y, width, height, frame, transform. */
    private int[] box() {
        int f = frame, t = transform;
        boolean turned = t == TRANS_ROT90 || t == TRANS_ROT270;
        return new int[] {x, y, turned ? frameHeight : frameWidth, turned ? frameWidth : frameHeight, f, t};
    }

    public void paint(Graphics g) {
        g.drawRegion(image, (frame % columns) * frameWidth, (frame / columns) * frameHeight,
                frameWidth, frameHeight, transform, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Whether the frame of the box, as transformed, is opaque at (u, v) of the box. */
    private boolean opaqueAt(int[] box, int u, int v) {
        int sx, sy;
        switch (box[5]) {
            case TRANS_ROT90:
                sx = v;
                sy = frameHeight - 1 - u;
                break;
            case TRANS_ROT180:
                sx = frameWidth - 1 - u;
                sy = frameHeight - 1 - v;
                break;
            case TRANS_ROT270:
                sx = frameWidth - 1 - v;
                sy = u;
                break;
            default:
                sx = u;
                sy = v;
        }
        int px = (box[4] % columns) * frameWidth + sx;
        int py = (box[4] / columns) * frameHeight + sy;
        return (pixels[py * image.getWidth() + px] >>> 24) != 0;
    }

    // the game's timer moves sprites while the phone paints them: each check works on one box
    public final boolean collidesWith(Sprite other, boolean pixelLevel) {
        return collides(box(), other.box(), pixelLevel, other, null);
    }

    public final boolean collidesWith(Image other, int otherX, int otherY, boolean pixelLevel) {
        return collides(box(), new int[] {otherX, otherY, other.getWidth(), other.getHeight()}, pixelLevel, null, other);
    }

    /** Whether box a overlaps box b, of the other sprite or image, where both are opaque. */
    private boolean collides(int[] a, int[] b, boolean pixelLevel, Sprite sprite, Image image) {
        int left = Math.max(a[0], b[0]), top = Math.max(a[1], b[1]);
        int right = Math.min(a[0] + a[2], b[0] + b[2]), bottom = Math.min(a[1] + a[3], b[1] + b[3]);
        if (left >= right || top >= bottom) {
            return false;
        }
        int[] area = null;
        if (image != null) {
            area = new int[(right - left) * (bottom - top)];
            image.getRGB(area, 0, right - left, left - b[0], top - b[1], right - left, bottom - top);
        }
        for (int py = top; py < bottom; py++) {
            for (int px = left; px < right; px++) {
                if (!pixelLevel || opaqueAt(a, px - a[0], py - a[1]) && (image == null
                        ? sprite.opaqueAt(b, px - b[0], py - b[1])
                        : (area[(py - top) * (right - left) + px - left] >>> 24) != 0)) {
                    return true;
                }
            }
        }
        return false;
    }
}
