import javax.microedition.lcdui.Canvas;

/**
 * A player's thumb for the single-player race: steers the car with LEFT and RIGHT held
 * down towards the middle of the next checkpoint line, as RaceCanvas numbers them.
 */
final class Driver
{
	/** The middle of each checkpoint line, in RaceCanvas units (carX + 15, carY + 15). */
	static final int[][] LINES = {
		{624, 530}, {709, 478}, {754, 373}, {770, 245}, {768, 122}, {709, 76}, {646, 120}, {638, 200},
		{580, 260}, {476, 256}, {368, 296}, {326, 352}, {274, 423}, {202, 329}, {149, 243}, {74, 311},
		{101, 424}, {181, 507}, {288, 543}, {500, 533}};

	private final FormulaFirestorm game;
	private int held;

	Driver(FormulaFirestorm game)
	{
		this.game = game;
	}

	/** From the main menu: Start Game, Single Player, the first team, then the countdown. */
	static Driver startSinglePlayerRace(FormulaFirestorm game)
	{
		Phone.press(game, Canvas.FIRE);
		Phone.press(game, Canvas.FIRE);
		Phone.tick(game, 12);
		Phone.press(game, Canvas.FIRE);
		return new Driver(game);
	}

	/** One tick of the race, steering towards the given checkpoint line. */
	void driveTowards(int line)
	{
		RaceCanvas race = game.raceScreen;
		// The +15 is the same offset LINES uses: the car's middle relative to carX and carY.
		int dx = LINES[line][0] - (race.carX + 15);
		int dy = LINES[line][1] - (race.carY + 15);
		// This is the heading to the line in sixteenths of a turn, 0 pointing up (−y) and counting
		// clockwise. +16 then %16 keeps it in 0..15; e.g. dx 10, dy 0 gives 4.
		int want = ((int) Math.round(Math.atan2(dx, -dy) / (Math.PI / 8)) + 16) % 16;
		// steerFrame % 100 is the car's current sixteenth. A turn of 1..8 goes right and 9..15
		// left, so the shorter way is taken, right on a half turn.
		int turn = (want - race.steerFrame % 100 + 16) % 16;
		int need = turn == 0 ? 0 : turn <= 8 ? Canvas.RIGHT : Canvas.LEFT;
		// Keys change only when the direction does, so a key stays held across ticks.
		if (need != held)
		{
			if (held != 0)
			{
				Phone.release(game, held);
			}
			if (need != 0)
			{
				Phone.hold(game, need);
			}
			held = need;
		}
		Phone.tick(game, 1);
	}

	/** Drives round the track until the lap counter reads the given lap, or the race ends. */
	void driveUntilLap(int lap)
	{
		RaceCanvas race = game.raceScreen;
		// 400 ticks per lap cap a car that gets stuck; leaving the race screen also ends the
		// drive.
		for (int t = 0; t < 400 * lap && race.lap < lap && game.display.getCurrent() == race; t++)
		{
			driveTowards(race.checkpoint);
		}
	}
}
