import javax.microedition.lcdui.Graphics;

/**
 * Utility methods for clip rectangles and anchor points.
 */
public abstract class ClipUtil {

    /**
     * Intersects two rectangles specified by their X, Y, width, and height
     * values, returning the result as an array [x, y, width, height].
     *
     * <P>Empty rectangles are not treated specially, so the resulting
     * width or height may be zero or negative when the rectangles do not overlap.</P>
     *
     * @param x1     an <code>int</code> value
     * @param y1     an <code>int</code> value
     * @param width1 an <code>int</code> value
     * @param height1 an <code>int</code> value
     * @param x2     an <code>int</code> value
     * @param y2     an <code>int</code> value
     * @param width2 an <code>int</code> value
     * @param height2 an <code>int</code> value
     * @return an array holding the x, y, width, and height of the resulting rectangle
     */
    public static int[] intersectRect( int x1, int y1, int width1, int height1,
                                       int x2, int y2, int width2, int height2 ) {
        // For (0,0,10,10) and (5,5,10,10) the result is [5,5,5,5]. For (0,0,5,5) and (10,0,5,5) x
        // is 10 and width is 5-10=-5.
        int[] rect = new int[4];

        rect[0] = (x1 > x2) ? x1 : x2;
        rect[1] = (y1 > y2) ? y1 : y2;
        int x12 = x1 + width1;
        int x22 = x2 + width2;
        rect[2] = ((x12 < x22) ? x12 : x22) - rect[0];
        x12 = y1 + height1;
        x22 = y2 + height2;
        rect[3] = ((x12 < x22) ? x12 : x22) - rect[1];

        return rect;
    }

    /**
     * Sets the clip rectangle of the <code>Graphics</code> object
     * from an array with the clip coordinates: x, y, width, and height (where x and y
     * represent the X and Y coordinates of the upper left corner of the clip rectangle).
     */
    public static void setClipRect(Graphics g, int[] rect) {
        // rect needs at least four entries, in the order x, y, width, height.
        g.setClip(rect[0], rect[1], rect[2], rect[3]);
    }

    /**
     * Checks whether the supplied anchor point is valid or not. If not valid, an
     * <code>IllegalArgumentException</code> is thrown.
     *
     * <P>The anchor must combine exactly one of the horizontal properties
     * <code>HCENTER, LEFT,</code> and <code>RIGHT</code> of the
     * javax.microedition.lcdui.Graphics class with exactly one of the
     * vertical properties <code>VCENTER, TOP</code> and <code>BOTTOM</code>.</P>
     *
     * @param anchor the anchor point whose syntax is checked
     * @exception IllegalArgumentException if the value of the anchor parameter is invalid
     */
    public static void checkAnchor( int anchor ) {
        // Only the horizontal bits are kept. Zero or a mix such as LEFT|RIGHT matches no case and
        // is rejected.
        int h = anchor & ( Graphics.HCENTER | Graphics.LEFT | Graphics.RIGHT );

        switch ( h ) {
        case Graphics.HCENTER:
        case Graphics.LEFT:
        case Graphics.RIGHT:
            // BASELINE is not in this mask, so a baseline anchor leaves v without a match and is
            // rejected.
            int v = anchor & ( Graphics.VCENTER | Graphics.TOP | Graphics.BOTTOM );

            switch ( v ) {
            case Graphics.VCENTER:
            case Graphics.TOP:
            case Graphics.BOTTOM:
                return;

            default:
                throw new IllegalArgumentException();
            }

        default:
            throw new IllegalArgumentException();
        }
    }

    /**
     * Calculates the offset from the anchor point to the upper-left
     * corner of a rectangle with a given width.
     *
     * @param w the rectangle width
     * @param anchor the anchor point
     */
    public static int anchorX( int w, int anchor ) {
        int x = 0;

        // Calculate the horizontal offset applied
        // by the anchor to the given width:
        if ( ( anchor & Graphics.RIGHT ) != 0 ) {
            // RIGHT is tested first and wins if HCENTER is also set. With w=10 the result is -10
            // for RIGHT and -5 for HCENTER. Odd widths round down in size, so w=7 centred gives
            // -3.
            x = -w;
        } else if ( ( anchor & Graphics.HCENTER ) != 0 ) {
            x = -( w >> 1 );
        }

        return x;
    }

    /**
     * Calculates the offset from the anchor point to the upper-left
     * corner of a rectangle with a given height.
     *
     * @param h the rectangle height
     * @param anchor the anchor point
     */
    public static int anchorY( int h, int anchor ) {
        int y = 0;

        // Calculate the vertical offset applied
        // by the anchor to the given height:
        if ( ( anchor & Graphics.BOTTOM ) != 0 ) {
            // BOTTOM wins over VCENTER, and any other anchor, including BASELINE, gives 0.
            y = -h;
        } else if ( ( anchor & Graphics.VCENTER ) != 0 ) {
            y = -( h >> 1 );
        }

        return y;
    }
}
