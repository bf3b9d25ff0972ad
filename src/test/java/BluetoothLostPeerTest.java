/*
 * Checks that when the joined peer closes its end mid-race, the race screen turns to connecting
 * and, after enough ticks, the game returns to the main menu in state 2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BluetoothLostPeerTest
{
	private final TwoPhones phones = new TwoPhones();

	public BluetoothLostPeerTest() throws Exception
	{
	}

	@After
	public void end() throws Exception
	{
		phones.end();
	}

	@Test
	public void aLostPeerLeadsBackToTheMainMenu() throws Exception
	{
		phones.hostARaceWithAJoiner();
		phones.releaseTheCountdown();
		phones.peer.tell("close");
		// Up to 100 ticks, 10 ms apart, for the close to reach the race.
		for (int i = 0; i < 100 && !phones.race.connecting; i++)
		{
			Phone.tick(phones.game, 1);
			Phone.pause(10);
		}
		assertTrue(phones.race.connecting);
		// Many ticks, enough for the race to give up on the link.
		Phone.tick(phones.game, 500);
		assertSame(phones.game.mainScreen, phones.game.display.getCurrent());
		assertEquals(2, phones.game.mainScreen.state);
	}
}
