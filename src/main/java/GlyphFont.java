import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Bitmap font. The resource holds one byte of cell height, then 4-byte metric entries, then a PNG
 * holding the glyph sheet.
 */
public final class GlyphFont extends ClipUtil
{
	/*** References to the various font Images.*/
	private Image[] glyphs;

	/** How tall the glyphs are.*/
	private final int cellHeight;

	/***
	* The metrics of the various glyphs, indexed by character.
	*<P>
	* The first number is how many pixels from the left edge of the
	* image the glyph starts at.
	*<P>
	* The second number is how much space each glyph uses.
	*<P>
	* The third number is the row of the image the glyph is in.
	***/
	private final int[][] glyphMetrics;

	/*** The currently selected font image.*/
	private int frameIndex;

	/***
	* Constructs a GlyphFont from a resource holding the metrics
	* followed by the PNG image.
	***/
	private GlyphFont(final String fileName, final int[][] palettes)
		throws IOException
	{
		final int length;
		final byte[] data;
		// A missing resource is reported as an IOException rather than a null stream.
		final InputStream is = getClass().getResourceAsStream(fileName);
		if(is == null)
		{
			throw new IOException();
		}

		// read to the end of the stream: available() and one read may give less than the file holds
		final ByteArrayOutputStream read = new ByteArrayOutputStream();
		try
		{
			final byte[] chunk = new byte[256];
			for(int n;(n = is.read(chunk)) != -1;)
			{
				read.write(chunk, 0, n);
			}
		}
		finally
		{
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch(IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		data = read.toByteArray();
		length = data.length;

		// The first byte is the cell height in pixels, read as a signed byte.
		cellHeight = data[0];
		int offset;

		// One slot for each byte-valued character. Characters without an entry stay null.
		glyphMetrics = new int[256][];

		// read metrics until the PNG signature is reached
		for(offset = 1;(data[offset]&0xff) != 0x89 ||
			(data[offset+1]&0xff) != 0x50 ||
			(data[offset+2]&0xff) != 0x4e ||
			(data[offset+3]&0xff) != 0x47; offset+=4)
		{
			//one metric consists of 4 bytes...
			//the character index
			//the x offset in the image
			//glyph width
			//the row of the image

			// set up the metrics arrays for ease of use later
			glyphMetrics[data[offset] & 0xff] = new int[3];
			// A later entry for the same character replaces the earlier one. An entry whose 4
			// bytes match the start of the PNG signature would end the table early.
			glyphMetrics[data[offset] & 0xff][0] = data[offset+1] & 0xff;
			glyphMetrics[data[offset] & 0xff][1] = data[offset+2] & 0xff;
			glyphMetrics[data[offset] & 0xff][2] = data[offset+3] & 0xff;
		}

		// offset now points at the PNG signature. With 2 metric entries, offset is 1 + 8 = 9, so
		// the image is data[9] onward.
		final byte[] temp = new byte[length-offset];
		System.arraycopy(data, offset, temp, 0, length-offset);

		// make one image per palette, or the image as is if there are none
		if(palettes != null)
		{
			// Every palette is applied to the same temp bytes in turn. A palette whose size does
			// not match leaves the bytes with the previous frame's palette.
			glyphs= new Image[palettes.length];
			for(int frameIdx = 0;frameIdx < glyphs.length;frameIdx++)
			{
				glyphs[frameIdx] = loadFrame(temp, palettes[frameIdx]);
			}
		}
		else
		{
			glyphs = new Image[1];
			glyphs[0] = Image.createImage(temp, 0, temp.length);
		}
	}

	/***
	* Creates a font from the given resource file and the palettes
	* for its images (may be null).
	*/
	public static GlyphFont create(final String fileName, final int[][] palettes)
		throws IOException
	{
		return new GlyphFont(fileName, palettes);
	}


	/***
	* Applies the given palette to the PNG data and creates an image from it.
	***/
	private static Image loadFrame(byte[] data, final int[] palette)
	{
		try
		{
			PngChecksum.replacePalette(data, palette);
		}
		catch(IndexOutOfBoundsException ex)
		{
			// palette does not fit, so use the data as is
		}
		return Image.createImage(data, 0, data.length);
	}


	/**
	* This sets the font to the appropriate one you need.
	*This should be called before any drawing is done.
	*/
	public final void setFrame(final int fontValue)
	{
		// Valid frames are 0 up to the number of palettes minus one, or only 0 when no palettes
		// were given.
		if(fontValue >= glyphs.length || fontValue < 0)
		{
			throw new IndexOutOfBoundsException();
		}
		frameIndex = fontValue;
	}

	/**
	* Draws a String at the given position, placed by the anchor,
	* with the given extra spacing between the characters.
	*/
	public final void drawText(final Graphics g,
		final String text, final int x, final int y,
		final int anchor, final int spaceAdj)
	{
		checkAnchor(anchor);
		// move the position by the anchor, using the text width and cell height
		drawGlyphs(g, text,	x + anchorX(textWidth(text, spaceAdj), anchor),
			y + anchorY(cellHeight, anchor),
			spaceAdj);
	}

	/**
	* Draws each character of the String from its top left corner,
	* clipping each glyph to its cell.
	*/
	private void drawGlyphs(final Graphics g, final String text,
		final int x, final int y, final int hSpace)
		throws NullPointerException
	{
		// these are used for clip setting within our loop
		// so, we save the current state once
		final int[] currentClip = new int[4];
		currentClip[0] = g.getClipX();
		currentClip[1] = g.getClipY();
		currentClip[2] = g.getClipWidth();
		currentClip[3] = g.getClipHeight();

		int xOffset = 0;


		for(int i = 0;i < text.length();i++)
		{
			try
			{
				// Clips to the intersection of the saved clip and this glyph's cell, so that
				// neighbouring glyphs in the sheet do not show.
				setClipRect(g, intersectRect(
					currentClip[0], currentClip[1],
					currentClip[2], currentClip[3],
					x + xOffset, y,
					glyphMetrics[text.charAt(i)&0x7fffffff][1], cellHeight));
				// The sheet is shifted left by the glyph's x and up by its row times the cell
				// height. With x 20, row 2 and height 10, the sheet is drawn 20 left and 20 up.
				g.drawImage(glyphs[frameIndex] ,
					x + xOffset - glyphMetrics[text.charAt(i)&0x7fffffff][0],
					y - (glyphMetrics[text.charAt(i)&0x7fffffff][2]*cellHeight),
					Graphics.TOP | Graphics.LEFT);
				xOffset += glyphMetrics[text.charAt(i)&0x7fffffff][1]+hSpace;
			}
			catch(NullPointerException | ArrayIndexOutOfBoundsException ex)
			{
				// Characters above 255 or without metrics fail before the clip is set. They are
				// skipped and take no width.
				System.out.println("'" + text.charAt(i) + "'" + "(" + i + ")" + " cannot be found in the font.");
			}
		}

		// restore the state
		g.setClip(currentClip[0], currentClip[1], currentClip[2], currentClip[3]);
	}

	/**
	* Returns the width of the String in pixels, with the given
	* extra spacing between the characters.
	*/
	private int textWidth(final String text, final int spaceAdj)
	{
		int xOffset = 0;
		for(int i = 0;i < text.length();i++)
		{
			try
			{
				xOffset += glyphMetrics[text.charAt(i)&0x7fffffff][1]+spaceAdj;
			}
			catch(NullPointerException | ArrayIndexOutOfBoundsException ex)
			{
				System.out.println("'" + text.charAt(i) + "' cannot be found in the font.");
			}
		}
		// Spacing falls only between characters. Two glyphs 5 wide with spacing 1 give 5+1+5+1-1 =
		// 11. An empty string gives -spaceAdj.
		return xOffset-spaceAdj;
	}
}
