/***
* This class contains utility methods for
* replacing the palette of an indexed PNG held
* in memory and computing the new CRC of its
* PLTE chunk.
***/
public final class PngChecksum
{
	/* This is the cyclic redundancy check table, and it needs to be initialized before it is used. */
	public static int [] crcTable;
	
	/**
	* Computes the PNG CRC32 checksum over the chunk type (the 4 bytes
	* before offset) and the chunk data, and writes it right after the data.
	***/
	private static byte[] writeCrc(byte[] data, int offset, int length)
	{
		// The CRC covers the chunk type and data but not the length. With data at 41 and length 9,
		// it covers bytes 37..49 and is written big-endian at 50..53.
		final int crc = computeCrc(data, offset -4, length +4);
		data[offset+length] = (byte)((crc >> 24) & 0xff);
		data[offset+length+1] = (byte)((crc >> 16) & 0xff);
		data[offset+length+2] = (byte)((crc >> 8) & 0xff);
		data[offset+length+3] = (byte)(crc & 0xff);
		return data;
	}
	
	/**
	* Returns the final CRC32 checksum for the given range of data.
	***/
	private static int computeCrc(final byte [] data, final int offset, final int length)
	{
		// CRC-32 ends by inverting all bits.
		return updateCrc(data, offset, length)^0xffffffff;
	}
	
	/**
	* Runs the CRC32 table over the given range, starting from all ones.
	***/
	private static int updateCrc(final byte [] data, final int offset, final int length)
	{
		int crc = 0xffffffff;
		if(crcTable == null)
		{
			buildCrcTable();
		}
		for(int i=offset;i<length+offset;i++)
		{
			// data[i] is sign-extended, but the &255 after the XOR still selects the correct table
			// entry.
			crc = crcTable[(crc^data[i])&255]^(crc>>>8);
		}
		return crc;
	}
	
	/**
	* Constructs the CRC table used by the checksum.
	***/
	private static void buildCrcTable()
	{
		/* Table is built on the first run */
		crcTable = new int[256];
		for(int n=0;n<256;n++)
		{
			int c = n;
			for(int k=0;k < 8;k++)
			{
				if((c&1)==1)
				{
					// 0xedb88320 is the bit-reversed CRC-32 polynomial that PNG uses.
					c = 0xedb88320 ^ (c>>>1);
				}
				else
				{
					c = c >>>1;
				}
			}
			crcTable[n] = c;
		}
	}
	
	
	/***
	* Compares the palette actually read from the
	* file to an expected palette, and
	* overwrites the palette in the PNG data with
	* the expected one if they differ.
	* <p>
	* Returns the input, or null if no change
	* was made.
	**/
	public static byte[] replacePalette(final byte[] data, final int[] expectedPalette) throws IndexOutOfBoundsException
	{
		/* Create all the variables we will need */
		int palSize = 0, dataIndex = 0, size = 0;
		final int[] readPal;

		/* We will keep track if we changed any bytes */
		boolean sameData = true;

		byte[] ret = null;

		/* Find the palette chunk; its data starts right after the chunk type */
		for(int i=0;i<data.length;i++)
		{
			// Only the first "PLTE" byte run counts. If there is none, dataIndex stays 0 and the
			// length read below throws IndexOutOfBoundsException.
			if(data[i] == 'P' && data[i+1] == 'L' && data[i+2] == 'T' && data[i+3] == 'E')
			{
				dataIndex = i + 4;
				break;
			}
		}

		// read the chunk length stored before the chunk type
		for(int i=3;i>=0;i--)
		{
			// The chunk length is big-endian at dataIndex-8..dataIndex-5. The byte at dataIndex-8
			// is shifted left by 24.
			size |= ((data[dataIndex-5-i])&0xff)<<(i<<3);
		}
		// Each palette entry is 3 bytes, so a length of 48 gives 16 colours.
		palSize = size/3;

		/* Make sure we can handle the palette that we encountered. Otherwise, bail. */
		if(palSize != expectedPalette.length)
		{
			throw new IndexOutOfBoundsException();
		}

		readPal = new int[expectedPalette.length];

		/* Read the file and extract palette information */
		for(int i=0;i<expectedPalette.length;i++)
		{
			// Packs each entry as 0xRRGGBB, the same form as expectedPalette.
			readPal[i] = ((data[dataIndex+i*3 + 0]&0xff) << 16) | ((data[dataIndex+i*3 + 1]&0xff) << 8) | (data[dataIndex+i*3 + 2]&0xff);
		}

		/* Compare file palette information with the expected palette.
		* If they are all the same (palette entries are correct), we do not
		* need to change anything.
		*/
		for(int i=0;i<expectedPalette.length;i++)
		{
			sameData &= readPal[i] == expectedPalette[i];
		}

		// The bytes and the CRC are rewritten only when some entry differs. Otherwise the data is
		// untouched and null is returned.
		if(!sameData)
		{
			/* Write the red, green, and blue values of the expected palette */
			for(int i=0;i<expectedPalette.length;i++)
			{
				data[dataIndex+(i*3) + 0] = (byte)((expectedPalette[i]>>16) & 0xff);
				data[dataIndex+(i*3) + 1] = (byte)((expectedPalette[i]>>8)& 0xff);
				data[dataIndex+(i*3) + 2] = (byte)(expectedPalette[i]&0xff);
			}

			/* Write a new CRC checksum for the palette chunk */
			ret = writeCrc(data, dataIndex, size);
		}

		/* If data was correct, this is still null. Otherwise, it is the
		* input array with the replaced palette.
		*/
		return ret;
	}
}
