/*
 * Plays single-player races on a game started at the main menu: choosing a team, the countdown,
 * laps through the checkpoints, being put back after a skipped line, collisions, pausing, the
 * phone's own pause and the end of a five-lap race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class RaceTest
{
	private final FormulaFirestorm game = Phone.toMainMenu();
	private final RaceCanvas race = game.raceScreen;

	@Test
	public void teamCarouselDrivesTheCarOffAndBringsTheNextTeam()
	{
		// FIRE opens Start Game; DOWN then UP leave the selection where it was, and FIRE picks
		// Single Player for the team carousel in state 31.
		Phone.press(game, Canvas.FIRE);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.UP);
		Phone.press(game, Canvas.FIRE);
		assertEquals(31, game.mainScreen.state);
		// FIRE is ignored while the car still moves; 12 ticks let it stop.
		Phone.press(game, Canvas.FIRE);
		assertEquals("the car has not stopped yet", 31, game.mainScreen.state);
		Phone.tick(game, 12);
		// After RIGHT, 26 ticks bring team 1 in; after LEFT, 38 ticks bring team 0 back.
		Phone.press(game, Canvas.RIGHT);
		Phone.tick(game, 26);
		assertEquals(1, game.mainScreen.teamIndex);
		Phone.tick(game, 12);
		Phone.press(game, Canvas.LEFT);
		Phone.tick(game, 38);
		assertEquals(0, game.mainScreen.teamIndex);
		Phone.press(game, Canvas.FIRE);
		assertSame(race, game.display.getCurrent());
		// Choosing a team shows the race and sets the ticker's phase to 1.
		assertEquals(1, game.ticker.phase);
	}

	@Test
	public void countdownThenALapThroughTheTwentyCheckpoints()
	{
		Driver driver = Driver.startSinglePlayerRace(game);
		// After startSinglePlayerRace the countdown takes 46 ticks: after 45 it is not done and
		// the car stands, after one more it is.
		Phone.tick(game, 45);
		assertFalse(race.countdownDone);
		assertEquals(0, race.speed);
		Phone.tick(game, 1);
		assertTrue(race.countdownDone);
		int opponentX = race.opponentA.posX;
		// 48 ticks reach full speed 12 with no collision on the way.
		for (int t = 0; t < 48; t++)
		{
			driver.driveTowards(race.checkpoint);
		}
		assertEquals("up to full speed past the car in the next lane, no hit", 12, race.speed);

		driver.driveUntilLap(1);
		assertEquals(1, race.lap);
		// Finishing the lap wraps the checkpoint back to 0.
		assertEquals(0, race.checkpoint);
		assertEquals(12, race.speed);
		assertTrue("the opponents drive their paths", race.opponentA.posX != opponentX && race.opponentA.stage > 0);
	}

	@Test
	public void aCarThatSkipsACheckpointIsPutBack()
	{
		Driver driver = Driver.startSinglePlayerRace(game);
		Phone.tick(game, 46);
		while (race.checkpoint < 3)
		{
			driver.driveTowards(race.checkpoint);
		}
		race.checkpoint = 1; // as if line 1 had been missed
		for (int t = 0; t < 30 && race.carX != 580; t++)
		{
			driver.driveTowards(3);
		}
		assertEquals(1, race.checkpoint);
		assertEquals(520, race.carY);
		assertEquals(3, race.steerFrame);
	}

	@Test
	public void hittingAnOpponentSlowsTheCar()
	{
		Driver driver = Driver.startSinglePlayerRace(game);
		Phone.tick(game, 46);
		// Up to 200 ticks, until the car is at full speed and no earlier hit is still cooling
		// down.
		for (int t = 0; t < 200 && (race.speed < 12 || race.hitCooldown); t++)
		{
			driver.driveTowards(race.checkpoint);
		}
		assertEquals(12, race.speed);
		// The opponent is placed on the car itself so the next tick registers a hit, taking speed
		// from 12 to 8.
		race.opponentA.posX = race.carX;
		race.opponentA.posY = race.carY;
		Phone.paint(game);
		Phone.tick(game, 1);
		assertEquals(8, race.speed);
	}

	@Test
	public void poundPausesAndStarOpensThePauseMenu()
	{
		Driver driver = Driver.startSinglePlayerRace(game);
		Phone.tick(game, 60);
		// Pound freezes the clock and the car for the 10 ticks below; a second pound lets the
		// clock run again.
		Phone.press(game, Canvas.KEY_POUND);
		int hundredths = race.hundredths, carX = race.carX;
		Phone.tick(game, 10);
		assertEquals(hundredths, race.hundredths);
		assertEquals(carX, race.carX);
		Phone.press(game, Canvas.KEY_POUND);
		Phone.tick(game, 1);
		assertTrue(race.hundredths != hundredths);

		driver.driveUntilLap(1);
		// Star opens the pause menu, state 3, whose first item is Continue Game.
		Phone.press(game, Canvas.KEY_STAR);
		assertEquals(3, game.mainScreen.state);
		assertEquals("Continue Game", game.mainScreen.mainMenuItems[0]);
		Phone.press(game, Canvas.FIRE); // Continue
		Phone.tick(game, 2);
		assertSame(race, game.display.getCurrent());
		assertEquals(1, race.lap);

		// Two DOWNs reach Main menu; from there Continue Game must return to the same race with
		// its lap kept.
		Phone.press(game, Canvas.KEY_STAR);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.FIRE); // Main menu
		Phone.tick(game, 1);
		assertEquals(2, game.mainScreen.state);
		Phone.press(game, Canvas.FIRE); // Continue Game
		Phone.tick(game, 2);
		assertSame(race, game.display.getCurrent());
		assertEquals(1, race.lap);

		// One DOWN reaches New Game, which leads to state 30.
		Phone.press(game, Canvas.KEY_STAR);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.FIRE); // New Game
		Phone.tick(game, 2);
		assertEquals(30, game.mainScreen.state);
	}

	@Test
	public void aPauseOfThePhoneResumesOnTheRace() throws Exception
	{
		Driver.startSinglePlayerRace(game);
		Phone.tick(game, 50);
		// The phone pausing and restarting the MIDlet must leave the race on screen in phase 1.
		MIDletBridge.getMIDletAccess(game).pauseApp();
		MIDletBridge.getMIDletAccess(game).startApp();
		Phone.settle(game);
		assertSame(race, game.display.getCurrent());
		assertEquals(1, game.ticker.phase);
	}

	@Test
	public void fiveLapsEndOnTheRankingThenTheScore()
	{
		Driver driver = Driver.startSinglePlayerRace(game);
		Phone.tick(game, 46);
		driver.driveUntilLap(5);
		Phone.tick(game, 1);
		assertSame(game.mainScreen, game.display.getCurrent());
		assertEquals(26, game.mainScreen.state);
		assertEquals("Start Game", game.mainScreen.mainMenuItems[0]);
		// For example 1 minute, 2 seconds and 30 hundredths give 4500 − 600 − 20 − 30 = 3850.
		assertEquals(4500 - 600 * race.minutes - 10 * race.seconds - race.hundredths, race.score);
		assertTrue(race.score > 0 && race.score < 4500);

		Phone.press(game, Canvas.FIRE);
		// FIRE leads on to state 25; DOWN then FIRE choose to play again, back to state 30.
		assertEquals(25, game.mainScreen.state);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.FIRE);
		assertEquals("Play again", 30, game.mainScreen.state);
	}
}
