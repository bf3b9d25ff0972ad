/*
 * Checks joining: a peer JVM hosts, this phone lists the devices it finds, moves the selection to
 * the host's name and connects, reaches the race, and then leaves with pound so that the host sees
 * its channel closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class BluetoothJoinTest
{
	private final TwoPhones phones = new TwoPhones();

	public BluetoothJoinTest() throws Exception
	{
	}

	@After
	public void end() throws Exception
	{
		phones.end();
	}

	@Test
	public void joinGameListsTheHostAndConnectsToItsService() throws Exception
	{
		phones.peer = new Peer(phones.air, "host");
		// The peer prints its friendly name first, on a line that starts with "name".
		String host = phones.peer.ask(null, "name");
		phones.multiPlayer(1);
		assertEquals(41, phones.game.mainScreen.state);
		// Up to 2000 ticks, 10 ms apart, since names can appear as discovery goes on; DOWN is
		// pressed only while a list is shown and the selected name is not the host's.
		for (int i = 0; i < 2000 && (phones.game.mainScreen.peerNames == null
			|| !host.equals(phones.game.mainScreen.peerNames[phones.game.mainScreen.selectedPeer])); i++)
		{
			Phone.tick(phones.game, 1);
			Phone.pause(10);
			if (phones.game.mainScreen.peerNames != null && !host.equals(phones.game.mainScreen.peerNames[phones.game.mainScreen.selectedPeer]))
			{
				Phone.press(phones.game, Canvas.DOWN);
			}
		}
		Phone.press(phones.game, Canvas.FIRE);
		// The hosting peer prints "joined" with its server's remote name, which must be this
		// phone's own device name.
		assertEquals(LocalDevice.getLocalDevice().getFriendlyName(), phones.peer.ask(null, "joined"));
		phones.tickUntil(62);
		Phone.tick(phones.game, 1);
		assertSame(phones.race, phones.game.display.getCurrent());

		Phone.press(phones.game, Canvas.KEY_STAR);
		// Puts the main screen straight into state 41 before pound, so the pound press is handled
		// there.
		phones.game.mainScreen.state = 41;
		Phone.press(phones.game, Canvas.KEY_POUND);
		assertEquals(2, phones.game.mainScreen.state);
		// Gives the peer time to notice the closed link before its status is asked.
		Phone.pause(300);
		assertEquals("the host sees the channel closed", "true", phones.peer.ask("status", "closed"));
	}
}
