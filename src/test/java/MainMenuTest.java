/*
 * Drives the main menu of a freshly started game: wrapping selection, the instructions and about
 * screens, the sound toggle, the top scores kept across a restart, and exit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest
{
	/**
	 * Each test gets a new MIDlet already at the main menu.
	 */
	private FormulaFirestorm game = Phone.toMainMenu();

	private void choose(int item)
	{
		// At most 7 DOWN presses, which is enough to reach any of items 0 to 6 when the selection
		// wraps.
		for (int i = 0; i < 7 && game.mainScreen.menuIndex != item; i++)
		{
			Phone.press(game, Canvas.DOWN);
		}
		Phone.press(game, Canvas.FIRE);
		Phone.paint(game);
	}

	@Test
	public void upAndDownMoveTheSelectionRoundTheMenu()
	{
		// From item 0, DOWN gives 1, two UPs give 0 then 6, and DOWN from 6 wraps back to 0.
		assertEquals(2, game.mainScreen.state);
		Phone.press(game, Canvas.DOWN);
		assertEquals(1, game.mainScreen.menuIndex);
		Phone.press(game, Canvas.UP);
		Phone.press(game, Canvas.UP);
		assertEquals(6, game.mainScreen.menuIndex);
		Phone.press(game, Canvas.DOWN);
		assertEquals(0, game.mainScreen.menuIndex);
	}

	@Test
	public void instructionsAndAboutGoBackWithFireOrPound()
	{
		choose(1);
		assertEquals(11, game.mainScreen.state);
		Phone.press(game, Canvas.FIRE);
		assertEquals(2, game.mainScreen.state);
		choose(5);
		assertEquals(15, game.mainScreen.state);
		Phone.press(game, Canvas.KEY_POUND);
		assertEquals(2, game.mainScreen.state);
	}

	@Test
	public void soundItemFlipsItsLabelAndTheIntroMusic()
	{
		Phone.tick(game, 1);
		// The intro music starts on the first tick on the menu.
		assertEquals(Player.STARTED, game.mainScreen.introMusic.getState());
		choose(2);
		assertEquals("Sound OFF", game.mainScreen.mainMenuItems[2]);
		assertEquals(2, game.mainScreen.state);
		// Sound off stops the music back to PREFETCHED, and a further tick does not start it
		// again.
		assertEquals(Player.PREFETCHED, game.mainScreen.introMusic.getState());
		Phone.tick(game, 1);
		assertEquals(Player.PREFETCHED, game.mainScreen.introMusic.getState());
		choose(2);
		assertEquals("Sound ON", game.mainScreen.mainMenuItems[2]);
		assertEquals(Player.STARTED, game.mainScreen.introMusic.getState());
	}

	@Test
	public void topScoreShowsTheRowsSavedInRecordStoreAfterARestart()
	{
		// Rows saved here must survive the restart below, as the phone keeps its record store in
		// files.
		game.scoreStore.names = new String[] {"Ann", "Bob", "Cy", "Di", "Ed"};
		game.scoreStore.scores = new int[] {900, 700, 500, 300, 100};
		game.scoreStore.save();

		game = Phone.toMainMenu();
		assertEquals(900, game.scoreStore.scores[0]);
		assertEquals(100, game.scoreStore.scores[4]);
		assertEquals("Cy", game.scoreStore.names[2]);
		choose(3);
		assertEquals(13, game.mainScreen.state);
		Phone.press(game, Canvas.KEY_POUND);
		assertEquals(2, game.mainScreen.state);
	}

	@Test
	public void exitEndsTheMidlet()
	{
		choose(6);
		// After Exit the emulator no longer runs this game as its current MIDlet.
		assertNotSame(game, MIDletBridge.getCurrentMIDlet());
	}
}
