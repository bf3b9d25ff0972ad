import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScoreStoreTest
{
	@Test
	public void saveAndParseKeepEveryFieldThroughTheRecordStore()
	{
		FormulaFirestorm game = Phone.start();
		ScoreStore store = game.gameCanvas;
		store.names = new String[] {"Ann", "Bo b", "Cy", "Di", "Ed"};
		store.scores = new int[] {4100, 3900, 2000, 15, 0};
		store.meta = "Ann::ann@example.org::France::";
		store.level = 3;
		store.highScore = 4100;
		store.save();
		store.save();

		ScoreStore loaded = new ScoreStore(game);
		assertArrayEquals(store.names, loaded.names);
		assertArrayEquals(store.scores, loaded.scores);
		assertEquals(store.meta, loaded.meta);
		assertEquals(3, loaded.level);
		assertEquals(4100, loaded.highScore);
	}

	@Test
	public void namesAndMetaMayHoldTheSeparatorsOfOtherFields()
	{
		FormulaFirestorm game = Phone.start();
		ScoreStore store = game.gameCanvas;
		store.names = new String[] {"Jean-Luc", "Ann+Bo", "Cy (UK)", "Di/Ed", "Ed"};
		store.scores = new int[] {4100, 3900, 2000, 15, 0};
		store.meta = "Jean-Luc::jl-p+ff@example.org::France::";
		store.highScore = 4100;
		store.save();

		ScoreStore loaded = new ScoreStore(game);
		assertArrayEquals(store.names, loaded.names);
		assertArrayEquals(store.scores, loaded.scores);
		assertEquals(store.meta, loaded.meta);
		assertEquals(4100, loaded.highScore);
	}
}
