/*
 * Checks the car messages two phones exchange in a race: each sends its own car, the countdown
 * ends only once the other's car arrives, and a received message updates the opponent car field by
 * field.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class BluetoothRaceTest
{
	private final TwoPhones phones = new TwoPhones();

	public BluetoothRaceTest() throws Exception
	{
	}

	@After
	public void end() throws Exception
	{
		phones.end();
	}

	@Test
	public void eachSendsItsCarAndDrawsTheOthers() throws Exception
	{
		phones.hostARaceWithAJoiner();
		for (int i = 0; i < 60 && !phones.race.connecting; i++)
		{
			Phone.tick(phones.game, 1);
		}
		assertTrue("after the countdown each waits for the other", phones.race.connecting);
		Phone.tick(phones.game, 5);
		assertFalse(phones.race.countdownDone);
		// With no car from the peer yet, the countdown stays unfinished, yet our car has gone out;
		// the peer reports what its buffer holds after "got".
		assertTrue(phones.peer.ask("read", "got").startsWith("0a0b5c0d0e0f"));
		// The peer's car message releases the countdown on this phone.
		phones.peer.tell("send 0a0b5c0d0e0f300g");
		for (int i = 0; i < 100 && !phones.race.countdownDone; i++)
		{
			Phone.tick(phones.game, 1);
			Phone.pause(10);
		}
		assertTrue(phones.race.countdownDone);
		Driver driver = new Driver(phones.game);
		// 48 ticks of driving bring the car to full speed 12, as in the single-player race.
		for (int t = 0; t < 48; t++)
		{
			driver.driveTowards(phones.race.checkpoint);
		}
		assertEquals("up to full speed beside the joiner's car, no hit", 12, phones.race.speed);

		// Traced by the asserts below: 820 before a is posX, 540 before b posY, 4 before c
		// heading, 2 before d loopCount, 9 before e speed, 7 before f stage.
		phones.peer.tell("send 820a540b4c2d9e7f1000g");
		for (int i = 0; i < 100 && phones.race.opponentCar.posX != 820; i++)
		{
			Phone.tick(phones.game, 1);
			Phone.pause(10);
		}
		assertEquals(540, phones.race.opponentCar.posY);
		assertEquals(4, phones.race.opponentCar.heading);
		assertEquals(2, phones.race.opponentCar.loopCount);
		assertEquals(9, phones.race.opponentCar.speed);
		assertEquals(7, phones.race.opponentCar.stage);
		Phone.tick(phones.game, 1);
		Phone.pause(100);
		// the peer's buffer may still hold the tail of a longer message after the first g
		String got = phones.peer.ask("read", "got");
		got = got.substring(0, got.indexOf('g') + 1);
		// Our next message must begin with our own carX then carY and end with the same tail as
		// the peer's.
		assertTrue(got, got.startsWith(phones.race.carX + "a" + phones.race.carY + "b") && got.endsWith("f1000g"));
	}
}
