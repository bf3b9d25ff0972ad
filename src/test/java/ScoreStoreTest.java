/*
 * Checks that ScoreStore keeps names, scores, meta, level and high score through a save and a
 * fresh load, including names and meta that hold spaces, hyphens, plus signs, brackets and
 * slashes.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreStoreTest
{
	@Test
	public void saveAndParseKeepEveryFieldThroughTheRecordStore()
	{
		keptThroughTheRecordStore(new String[] {"Ann", "Bo b", "Cy", "Di", "Ed"}, "Ann::ann@example.org::France::");
	}

	@Test
	public void namesAndMetaMayHoldTheSeparatorsOfOtherFields()
	{
		keptThroughTheRecordStore(new String[] {"Jean-Luc", "Ann+Bo", "Cy (UK)", "Di/Ed", "Ed"},
			"Jean-Luc::jl-p+ff@example.org::France::");
	}

	/** Saves the names and meta with the other fields, twice, and reads them back as a restart does. */
	private static void keptThroughTheRecordStore(String[] names, String meta)
	{
		FormulaFirestorm game = Phone.start();
		ScoreStore store = game.scoreStore;
		store.names = names;
		store.scores = new int[] {4100, 3900, 2000, 15, 0};
		store.meta = meta;
		store.level = 3;
		store.highScore = 4100;
		store.save();
		// Saved twice, so the load reads what a repeat save leaves in the record store.
		store.save();

		// A new ScoreStore on the same game reads the stored record back, as the game does at
		// start.
		ScoreStore loaded = new ScoreStore(game);
		assertArrayEquals(names, loaded.names);
		assertArrayEquals(store.scores, loaded.scores);
		assertEquals(meta, loaded.meta);
		assertEquals(3, loaded.level);
		assertEquals(4100, loaded.highScore);
	}
}
