import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.LocalDevice;
import javax.microedition.lcdui.Canvas;

/**
 * The game on this JVM's phone and a Peer on the same emulated air, for the two-player
 * tests; each test class has a JVM, and so an air, of its own.
 */
class TwoPhones
{
	/**
	 * Fields initialise in order, so the air is held before the game is built.
	 */
	final int air = Peer.holdTheAir();
	final FormulaFirestorm game = Phone.toMainMenu();
	final RaceCanvas race = game.raceScreen;
	Peer peer;

	TwoPhones() throws Exception
	{
	}

	void end() throws Exception
	{
		// Null when a test fails before any peer has joined.
		if (peer != null)
		{
			peer.kill();
		}
	}

	/** Start Game, Multi Player, then create game (0) or join game (1). */
	void multiPlayer(int choice)
	{
		Phone.press(game, Canvas.FIRE);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.FIRE);
		// State 32 is the create-or-join choice. DOWN moves to join.
		assertEquals(32, game.mainScreen.state);
		if (choice == 1)
		{
			Phone.press(game, Canvas.DOWN);
		}
		Phone.press(game, Canvas.FIRE);
	}

	void tickUntil(int state)
	{
		// Waits up to 300 ticks with 10 ms pauses.
		for (int i = 0; i < 300 && game.mainScreen.state != state; i++)
		{
			Phone.tick(game, 1);
			Phone.pause(10);
		}
		assertEquals(state, game.mainScreen.state);
	}

	void hostARaceWithAJoiner() throws Exception
	{
		multiPlayer(0);
		assertEquals(40, game.mainScreen.state);
		// The peer is started only once the host is generally discoverable, up to about five
		// seconds.
		for (int i = 0; i < 250 && LocalDevice.getLocalDevice().getDiscoverable() != DiscoveryAgent.GIAC; i++)
		{
			Phone.pause(20);
		}
		peer = new Peer(air, "join", LocalDevice.getLocalDevice().getFriendlyName());
		String joiner = peer.ask(null, "name");
		peer.ask(null, "joined");
		tickUntil(62);
		Phone.tick(game, 1);
		assertSame(race, game.display.getCurrent());
		assertEquals(joiner, game.bluetoothServer.getRemoteName());
	}

	/** Ticks until the other side's count has released the countdown. */
	void releaseTheCountdown()
	{
		Phone.tick(game, 47);
		peer.tell("send 0a0b5c0d0e0f300g");
		for (int i = 0; i < 100 && !race.countdownDone; i++)
		{
			Phone.tick(game, 1);
			Phone.pause(10);
		}
	}
}
