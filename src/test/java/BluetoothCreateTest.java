/*
 * Checks that hosting a race that a peer joins leaves the main screen marked as the host;
 * TwoPhones runs both phones and is ended after each test.
 */
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BluetoothCreateTest
{
	private final TwoPhones phones = new TwoPhones();

	public BluetoothCreateTest() throws Exception
	{
	}

	@After
	public void end() throws Exception
	{
		phones.end();
	}

	@Test
	public void createGameWaitsForAJoinerThenStartsTheRace() throws Exception
	{
		phones.hostARaceWithAJoiner();
		assertTrue(phones.game.mainScreen.isHost);
	}
}
