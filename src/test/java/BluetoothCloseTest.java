/*
 * Checks that pressing pound while the hosting phone still waits for a joiner brings the main
 * screen back to state 2, the main menu, and closes the game's Bluetooth server; the TwoPhones
 * pair is ended after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

public class BluetoothCloseTest
{
	private final TwoPhones phones = new TwoPhones();

	public BluetoothCloseTest() throws Exception
	{
	}

	@After
	public void end() throws Exception
	{
		phones.end();
	}

	@Test
	public void poundClosesTheWaitingServer() throws Exception
	{
		phones.multiPlayer(0);
		Phone.tick(phones.game, 5);
		Phone.pause(1000);
		Phone.press(phones.game, Canvas.KEY_POUND);
		assertEquals(2, phones.game.mainScreen.state);
		assertTrue(phones.game.bluetoothServer.closed);
	}
}
