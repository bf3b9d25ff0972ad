import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.bluetooth.LocalDevice;

/**
 * The other phone of a two-player race: a JVM of its own on BlueCove's emulated air,
 * which hosts with the game's BluetoothServer or joins with its DeviceScanner and BtChannel,
 * and sends, reads and closes as the test tells it on its standard input.
 */
final class Peer
{
	private final Process process;
	private final BufferedReader out;
	private final PrintWriter in;

	/** Makes this JVM the one that holds the air's registry, on a free loopback port. */
	static int holdTheAir() throws IOException
	{
		// Port 0 lets the system pick a free port. The socket is closed again at once so that
		// BlueCove's registry can bind that port.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		// These must be set before the first LocalDevice call. That call starts the emulated stack
		// with this JVM holding the registry.
		System.setProperty("bluecove.stack", "emulator");
		System.setProperty("bluecove.emu.rmiRegistry", "true");
		System.setProperty("bluecove.emu.rmiRegistryPort", "" + port);
		LocalDevice.getLocalDevice();
		return port;
	}

	Peer(int airPort, String... command) throws IOException
	{
		// The child runs on the same class path, with Peer's main as its entry, as a client of
		// this JVM's registry.
		String[] args = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			"-Dbluecove.stack=emulator", "-Dbluecove.emu.rmiRegistryHost=localhost",
			"-Dbluecove.emu.rmiRegistryPort=" + airPort, "Peer"};
		String[] all = Arrays.copyOf(args, args.length + command.length);
		System.arraycopy(command, 0, all, args.length, command.length);
		// Error output joins standard output, so ask sees the peer's exceptions and neither pipe
		// fills unread.
		process = new ProcessBuilder(all).redirectErrorStream(true).start();
		out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		in = new PrintWriter(new OutputStreamWriter(process.getOutputStream()), true);
	}

	/** Sends a command and returns the first line of the peer that starts with the answer's word. */
	String ask(String command, String answer) throws IOException
	{
		if (command != null)
		{
			in.println(command);
		}
		StringBuilder seen = new StringBuilder();
		// 30 seconds at most. Lines that do not match are kept for the failure message.
		long deadline = System.currentTimeMillis() + 30000;
		for (String line; (line = readLine(deadline)) != null; seen.append(line).append('\n'))
		{
			if (line.startsWith(answer + " "))
			{
				// Returns the rest after the word and a space; e.g. "got 0a0b" asked for "got"
				// gives "0a0b".
				return line.substring(answer.length() + 1);
			}
		}
		throw new IOException("the peer did not answer " + answer + ":\n" + seen);
	}

	private String readLine(long deadline) throws IOException
	{
		// Polling ready() keeps the deadline, where a plain readLine could block on a silent peer.
		while (!out.ready() && System.currentTimeMillis() < deadline)
		{
			Phone.pause(10);
		}
		return out.ready() ? out.readLine() : null;
	}

	void tell(String command)
	{
		in.println(command);
	}

	void kill() throws InterruptedException
	{
		process.destroyForcibly().waitFor();
	}

	/** host | join NAME */
	public static void main(String[] args) throws Exception
	{
		BluetoothServer server = null;
		DeviceScanner scanner = null;
		// The name goes out first, before hosting or joining, so that the test can look for it on
		// the other phone.
		System.out.println("name " + LocalDevice.getLocalDevice().getFriendlyName());
		if (args[0].equals("host"))
		{
			server = new BluetoothServer();
			// The host answers "joined" only after a joiner's name is known.
			while (server.getRemoteName() == null)
			{
				Thread.sleep(20);
			}
		}
		else
		{
			scanner = new DeviceScanner();
			// The joiner waits until the named device has been found.
			while (scanner.getDeviceNames() == null || !Arrays.asList(scanner.getDeviceNames()).contains(args[1]))
			{
				Thread.sleep(20);
			}
			// a service search that overlaps the inquiry may never end on the emulated air
			LocalDevice.getLocalDevice().getDiscoveryAgent().cancelInquiry(scanner);
			scanner.findService(args[1]);
			while (scanner.channel == null)
			{
				Thread.sleep(20);
			}
		}
		System.out.println("joined " + (server != null ? server.getRemoteName() : args[1]));
		BufferedReader commands = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = commands.readLine()) != null;)
		{
			if (line.startsWith("send "))
			{
				byte[] data = line.substring(5).getBytes();
				if (server != null)
				{
					server.send(data);
				}
				else
				{
					scanner.channel.send(data);
				}
			}
			else if (line.equals("read"))
			{
				byte[] data = server != null ? server.buffer : scanner.channel.inBuffer;
				// trim drops the unused zero bytes that fill the rest of the buffer.
				System.out.println("got " + new String(data).trim());
			}
			else if (line.equals("close"))
			{
				if (server != null)
				{
					server.close();
				}
				else
				{
					scanner.channel.close();
				}
			}
			else if (line.equals("status"))
			{
				System.out.println("closed " + (server != null ? server.disconnected : scanner.channel.closed));
			}
		}
	}
}
