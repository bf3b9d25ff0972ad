/*
 * Checks PngChecksum.replacePalette on the PNG held inside the game's font file: new colours in
 * the PLTE chunk, a correct CRC, and a palette of the wrong size refused.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.Test;

public class PngChecksumTest
{
	/**
	 * Finds the embedded PNG by its signature, which starts with 0x89 then 'P', checking offsets
	 * 1, 5, 9 and so on, and copies from there to the end.
	 */
	private static byte[] fontPng() throws Exception
	{
		InputStream in = PngChecksumTest.class.getResourceAsStream("/a_font.fnt");
		byte[] data = new byte[in.available()];
		new DataInputStream(in).readFully(data);
		for (int i = 1; ; i += 4)
		{
			if ((data[i] & 0xff) == 0x89 && data[i + 1] == 'P')
			{
				byte[] png = new byte[data.length - i];
				System.arraycopy(data, i, png, 0, png.length);
				return png;
			}
		}
	}

	/**
	 * Returns the offset of the first place where the four-character chunk type appears.
	 */
	private static int indexOf(byte[] data, String type)
	{
		for (int i = 0; ; i++)
		{
			if (new String(data, i, 4).equals(type))
			{
				return i;
			}
		}
	}

	@Test
	public void replacesThePaletteAndWritesItsCrc() throws Exception
	{
		byte[] png = fontPng();
		int[] palette = {0x000000, 0xFFE2AB, 0x102030};
		// The palette is written into the given array, which is returned.
		assertSame(png, PngChecksum.replacePalette(png, palette));

		int plte = indexOf(png, "PLTE");
		// Chunk data starts after the four type bytes: three colours of three bytes each, nine
		// bytes.
		assertArrayEquals(new byte[] {0, 0, 0, (byte) 0xFF, (byte) 0xE2, (byte) 0xAB, 0x10, 0x20, 0x30},
			java.util.Arrays.copyOfRange(png, plte + 4, plte + 13));
		CRC32 crc = new CRC32();
		// The PNG CRC covers the chunk type and its data, 4 + 9 = 13 bytes, and is stored
		// big-endian just after them.
		crc.update(png, plte, 13);
		assertEquals(crc.getValue(), new DataInputStream(new ByteArrayInputStream(png, plte + 13, 4)).readInt() & 0xffffffffL);
		// a PNG reader that checks CRCs accepts it and sees the new colour
		assertEquals(0xFFE2AB, ImageIO.read(new ByteArrayInputStream(png)).getRGB(0, 0) & 0xffffff);

		// A second call with the same palette on the already patched bytes returns null.
		assertNull(PngChecksum.replacePalette(png, palette));
	}

	@Test(expected = IndexOutOfBoundsException.class)
	public void refusesAPaletteOfAnotherSize() throws Exception
	{
		// Two colours where the PNG's palette holds three.
		PngChecksum.replacePalette(fontPng(), new int[] {0, 0});
	}
}
