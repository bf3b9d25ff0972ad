import java.io.File;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the real FormulaFirestorm MIDlet in MicroEmulator's headless phone, and plays the
 * phone's part: the game's timer is stopped after start so that each test drives the
 * ticks itself, and waits for the phone to paint the current canvas after each.
 */
final class Phone
{
	/**
	 * Only the first start in this JVM wipes the emulator's stored files. Later starts keep them,
	 * which the restart tests rely on.
	 */
	private static boolean started;

	static FormulaFirestorm start()
	{
		if (!started)
		{
			// the first phone of this test JVM keeps no record store that another test class saved
			forget(new File(System.getProperty("user.home"), ".microemulator"));
			started = true;
		}
		Object before = MIDletBridge.getCurrentMIDlet();
		// "--rms file" keeps record stores as files, so they outlive this MIDlet.
		Headless.main(new String[] {"--rms", "file", "--usesystemclassloader", "FormulaFirestorm"});
		// startApp may still be on its way: wait for the new MIDlet's first screen
		for (int i = 0; i < 250; i++)
		{
			Object midlet = MIDletBridge.getCurrentMIDlet();
			// Comparing with the MIDlet from before the call keeps a previous test's game from
			// being taken for the new one.
			if (midlet != before && midlet instanceof FormulaFirestorm
				&& ((FormulaFirestorm) midlet).display.getCurrent() != null)
			{
				FormulaFirestorm game = (FormulaFirestorm) midlet;
				// Tests run game.ticker themselves, so the game's own timer must not tick in
				// between.
				game.timer.cancel();
				return game;
			}
			pause(20);
		}
		throw new IllegalStateException("the MIDlet did not start");
	}

	private static void forget(File file)
	{
		File[] inside = file.listFiles();
		for (int i = 0; inside != null && i < inside.length; i++)
		{
			forget(inside[i]);
		}
		file.delete();
	}

	static void pause(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Runs of the game's timer task, each followed by the paint that it asked for. */
	static void tick(FormulaFirestorm game, int count)
	{
		for (int i = 0; i < count; i++)
		{
			game.ticker.run();
			settle(game);
		}
	}

	/** Asks for a paint and waits for the phone to do it. */
	static void paint(FormulaFirestorm game)
	{
		Displayable current = game.display.getCurrent();
		// Repaints only while this game is the current MIDlet; a game left over from an earlier
		// start is not touched.
		if (current instanceof Canvas && MIDletBridge.getCurrentMIDlet() == game)
		{
			((Canvas) current).repaint();
		}
		settle(game);
	}

	/** Waits for the paints asked for, and for the screen changes that they asked for. */
	static void settle(FormulaFirestorm game)
	{
		Displayable current = game.display.getCurrent();
		if (current instanceof Canvas && MIDletBridge.getCurrentMIDlet() == game)
		{
			((Canvas) current).serviceRepaints();
		}
		final Object done = new Object();
		// done is locked before the runnable is posted, so its notify cannot come before the wait.
		// It waits 2 s at most.
		synchronized (done)
		{
			// callSerially runs after the repaints already queued, so its notify marks the display
			// as caught up.
			game.display.callSerially(new Runnable()
			{
				public void run()
				{
					synchronized (done)
					{
						done.notifyAll();
					}
				}
			});
			try
			{
				done.wait(2000);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
		}
	}

	/** Presses and releases the key of a game action (Canvas.FIRE, UP, ...) or a key code. */
	static void press(FormulaFirestorm game, int actionOrKey)
	{
		// Game actions 1..GAME_D become this phone's key code for them. Larger values, such as
		// KEY_POUND, pass through as key codes.
		int key = actionOrKey > 0 && actionOrKey <= Canvas.GAME_D ? game.mainScreen.getKeyCode(actionOrKey) : actionOrKey;
		if (game.display.getCurrent() == game.raceScreen)
		{
			// The race screen tracks held keys, so it gets the release too; the main screen gets
			// only the press.
			game.raceScreen.keyPressed(key);
			game.raceScreen.keyReleased(key);
		}
		else
		{
			game.mainScreen.keyPressed(key);
		}
		paint(game);
	}

	/** Brings the game from the loading bar and the intro to the main menu. */
	static FormulaFirestorm toMainMenu()
	{
		FormulaFirestorm game = start();
		// At most 40 ticks while the state is 0. FIRE then passes the intro.
		for (int i = 0; i < 40 && game.mainScreen.state == 0; i++)
		{
			tick(game, 1);
		}
		press(game, Canvas.FIRE);
		return game;
	}

	/** Holds a key down on the race screen, as a thumb on the d-pad does, until release. */
	static void hold(FormulaFirestorm game, int action)
	{
		game.raceScreen.keyPressed(game.raceScreen.getKeyCode(action));
	}

	static void release(FormulaFirestorm game, int action)
	{
		game.raceScreen.keyReleased(game.raceScreen.getKeyCode(action));
	}

	/** Chooses the command with the given label on a form that listens to its own commands. */
	static void command(CommandListener form, String label) throws Exception
	{
		for (Field field : form.getClass().getDeclaredFields())
		{
			// The form's command fields may be private.
			field.setAccessible(true);
			Object value = field.get(form);
			if (value instanceof Command && ((Command) value).getLabel().equals(label))
			{
				form.commandAction((Command) value, (javax.microedition.lcdui.Displayable) form);
				return;
			}
		}
		throw new IllegalArgumentException("no command " + label);
	}

	/** Waits, a while at most, for the display to show the given screen. */
	static void waitFor(FormulaFirestorm game, Object screen)
	{
		for (int i = 0; i < 250 && game.display.getCurrent() != screen; i++)
		{
			pause(20);
		}
	}
}
