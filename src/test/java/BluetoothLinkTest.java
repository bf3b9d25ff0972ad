/*
 * Exercises BtChannel over a stub L2CAP connection and BluetoothServer with nothing to connect to.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.bluetooth.L2CAPConnection;

import org.junit.Test;

/** The link's own error paths, on a phone with no peer in reach. */
public class BluetoothLinkTest
{
	@Test
	public void sendsMadeOneAfterAnotherEachGoOut() throws Exception
	{
		final List<String> sent = Collections.synchronizedList(new ArrayList<String>());
		// The stub records each packet sent and blocks every receive until close, then throws, so
		// the channel's reading side only ends when the test closes it.
		BtChannel channel = new BtChannel(new L2CAPConnection()
		{
			private boolean closed;

			public int getTransmitMTU()
			{
				return 672;
			}

			public int getReceiveMTU()
			{
				return 672;
			}

			public void send(byte[] data)
			{
				sent.add(new String(data));
			}

			public synchronized int receive(byte[] buffer) throws IOException
			{
				while (!closed)
				{
					try
					{
						wait();
					}
					catch (InterruptedException e)
					{
						throw new IOException(e);
					}
				}
				throw new IOException("closed");
			}

			public boolean ready()
			{
				return false;
			}

			public synchronized void close()
			{
				closed = true;
				notifyAll();
			}
		});
		List<String> expected = new ArrayList<String>();
		// One message besides the 40 below is expected from the channel itself, so the wait loop
		// counts 41.
		expected.add("2cl");
		for (int i = 0; i < 40; i++)
		{
			expected.add(i + "a" + i + "b0c0d0e0f1g");
			// Index i + 1, because index 0 holds the channel's own message.
			channel.send(expected.get(i + 1).getBytes());
		}
		// Waits at most 250 × 20 ms, five seconds, for all 41 packets.
		for (int i = 0; i < 250 && sent.size() < expected.size(); i++)
		{
			Phone.pause(20);
		}
		channel.close();
		// Both lists are sorted, so only that every message went out is checked, not their order.
		Collections.sort(expected);
		List<String> got = new ArrayList<String>(sent);
		Collections.sort(got);
		assertEquals(expected, got);
	}

	@Test
	public void aServerThatCannotOpenReportsTheLinkLost() throws Exception
	{
		BluetoothServer server = new BluetoothServer();
		// Up to five seconds for the server, with no peer in reach, to mark itself disconnected.
		for (int i = 0; i < 250 && !server.disconnected; i++)
		{
			Phone.pause(20);
		}
		assertTrue(server.disconnected);
	}
}
