/*
 * Draws with both fonts of the game to check that they load and render without an exception: the
 * bitmap font with punctuation, and GlyphFont from a resource stream that reports nothing
 * available and yields at most 16 bytes a read.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class FontTest
{
	private final FormulaFirestorm game = Phone.start();
	/**
	 * An off-screen 176 by 208 image stands in as the screen that each test draws on.
	 */
	private final Graphics g = Image.createImage(176, 208).getGraphics();

	@Test
	public void bitmapFontDrawsItsPunctuation()
	{
		BitmapFont.drawText(g, "Lap 2. +1 -1 ? 100%!", 4, 4, Graphics.TOP | Graphics.LEFT, 0, BitmapFont.greenCapsImage);
	}

	/**
	 * The game's font file as a phone's resource stream may hand it over: nothing available
	 * ahead and a few bytes a read; with a metric for character 200 added, the palettes given.
	 */
	@Test
	public void glyphFontReadsAStreamThatTricklesAndCharactersPast127() throws Exception
	{
		// Builds the font file: its first byte, then the four bytes of the extra metric for
		// character 200, then the rest as it stands.
		InputStream in = FontTest.class.getResourceAsStream("/a_font.fnt");
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.write(in.read());
		file.write(new byte[] {(byte) 200, 0, 6, 0});
		for (int b; (b = in.read()) != -1;)
		{
			file.write(b);
		}
		// One palette of three colours.
		Object font = glyphFont(file.toByteArray(), new int[][] {{0, 0xFFFFFF, 0}});
		font.getClass().getMethod("setFrame", int.class).invoke(font, 0);
		Method drawText = font.getClass().getMethod("drawText", Graphics.class, String.class, int.class, int.class, int.class, int.class);
		drawText.invoke(font, g, "\u00c8A9", 4, 4, Graphics.TOP | Graphics.LEFT, 1);
	}

	@Test
	public void glyphFontWithoutPalettesSelectsItsOneImage() throws Exception
	{
		// Null palettes must still give a font whose frame 0 can be chosen.
		GlyphFont.create("/a_font.fnt", null).setFrame(0);
	}

	/** GlyphFont, loaded anew by a class loader whose resource stream trickles the given file. */
	private static Object glyphFont(final byte[] file, int[][] palettes) throws Exception
	{
		// GlyphFont is defined by this loader itself, so the resource stream it asks for comes
		// from the trickling override below.
		ClassLoader phone = new ClassLoader(FontTest.class.getClassLoader())
		{
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException
			{
				if (!name.equals("GlyphFont"))
				{
					return super.loadClass(name, resolve);
				}
				try
				{
					// The class bytes are read through the parent, since this loader's own
					// getResourceAsStream would hand back the font file.
					InputStream in = getParent().getResourceAsStream("GlyphFont.class");
					byte[] code = new byte[in.available()];
					new java.io.DataInputStream(in).readFully(code);
					return defineClass(name, code, 0, code.length);
				}
				catch (java.io.IOException e)
				{
					throw new ClassNotFoundException(name, e);
				}
			}

			public InputStream getResourceAsStream(String name)
			{
				return new ByteArrayInputStream(file)
				{
					// Reporting nothing available and capping each read at 16 bytes makes the
					// reader loop until the file is read.
					public synchronized int available()
					{
						return 0;
					}

					public synchronized int read(byte[] b, int off, int len)
					{
						return super.read(b, off, Math.min(len, 16));
					}
				};
			}
		};
		return phone.loadClass("GlyphFont").getMethod("create", String.class, int[][].class).invoke(null, "/a_font.fnt", palettes);
	}
}
