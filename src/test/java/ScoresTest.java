/*
 * Drives the game's score features from the main menu: saving a result locally, submitting it with
 * a camera snapshot, retrying a failed upload and fetching the global table. Each test gets its
 * own ScoreServer on a free loopback port. The JVM's http.proxyHost and http.proxyPort are pointed
 * at that server, so the game's HTTP requests land there, and the submissions it records are what
 * the tests check.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import standin.ScoreServer;

public class ScoresTest
{
	/**
	 * Port 0 lets the system pick a free port; JUnit builds a new instance for each test, so each
	 * test has its own server, stopped after it.
	 */
	private final ScoreServer server = new ScoreServer(0);
	private final FormulaFirestorm game = Phone.toMainMenu();

	public ScoresTest() throws Exception
	{
		// Field initializers run before this body, so the server is already listening when its
		// port is read here.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.port());
		// These are MMAPI's property names for announcing camera support and its snapshot
		// encodings.
		System.setProperty("supports.video.capture", "true");
		System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
		// Five names with scores from 3000 down to 1000 fill the top five, so a new score's rank
		// follows from where it falls among them.
		game.scoreStore.names = new String[] {"Ann", "Bob", "Cy", "Di", "Ed"};
		game.scoreStore.scores = new int[] {3000, 2500, 2000, 1500, 1000};
	}

	@After
	public void stopServer()
	{
		server.stop();
	}

	/** The submit page, as the score screen's Submit Score leads to it after a race. */
	private void submitPage(int score)
	{
		game.raceScreen.score = score;
		// State 25 with the first menu entry selected is where FIRE opens the submit page, state
		// 29.
		game.mainScreen.state = 25;
		game.mainScreen.menuIndex = 0;
		Phone.press(game, Canvas.FIRE);
		assertEquals(29, game.mainScreen.state);
	}

	@Test
	public void poundSavesABeatingScoreInItsPlaceInTheTopFive()
	{
		// 2200 falls between 2500 and 2000, so it takes index 2, moves 2000 and 1500 down one
		// place and drops 1000; Cy's name moves with its score to index 3.
		submitPage(2200);
		Phone.press(game, Canvas.KEY_POUND);
		assertEquals(2, game.mainScreen.state);
		// The check reads a freshly built ScoreStore rather than game.scoreStore.
		ScoreStore saved = new ScoreStore(game);
		assertArrayEquals(new int[] {3000, 2500, 2200, 2000, 1500}, saved.scores);
		assertEquals("Cy", saved.names[3]);

		// 900 is below the lowest kept score, 1500, so pound leaves the table as it was.
		submitPage(900);
		Phone.press(game, Canvas.KEY_POUND);
		assertArrayEquals(new int[] {3000, 2500, 2200, 2000, 1500}, new ScoreStore(game).scores);
	}

	@Test
	public void starSubmitsTheScoreWithTheSnapshotToTheServer() throws Exception
	{
		submitPage(2750);
		Phone.press(game, Canvas.KEY_STAR);
		assertSame(game.scoreForm, game.display.getCurrent());
		// With the name field still empty, OK must leave the form on screen.
		Phone.command(game.scoreForm, "OK");
		Phone.settle(game);
		assertSame("an empty name is refused", game.scoreForm, game.display.getCurrent());

		((TextField) game.scoreForm.get(0)).setString("Zed Racer");
		((TextField) game.scoreForm.get(1)).setString("zed@example.org");
		Phone.command(game.scoreForm, "OK");
		Phone.waitFor(game, game.mainScreen);
		assertEquals(60, game.mainScreen.state);
		Phone.press(game, Canvas.RIGHT);
		Phone.press(game, Canvas.DOWN);
		Phone.press(game, Canvas.FIRE);
		// RIGHT, DOWN and FIRE on state 60 pick the country, which is then stored with the name
		// and email, joined by "::".
		assertEquals("Zed Racer::zed@example.org::Bangladesh::", new ScoreStore(game).meta);
		// 2750 lands between 3000 and 2500, at index 1.
		assertEquals(2750, new ScoreStore(game).scores[1]);

		Phone.waitFor(game, game.photoForm);
		Phone.command(game.photoForm, "Capture");
		Phone.waitFor(game, game.uploadForm);
		// After Capture the camera player must be closed, and the ticker sits in phase 2 while the
		// upload form waits for OK.
		assertEquals("the camera is let go", Player.CLOSED, game.photoForm.player.getState());
		assertEquals(2, game.ticker.phase);
		Phone.command(game.uploadForm, "OK");
		assertEquals("Submiting your score please wait...", ((StringItem) game.uploadForm.get(game.uploadForm.size() - 1)).getText());
		// Nine ticks are enough for the upload to finish, after which the ticker is back at phase
		// 0 and the main screen at state 2.
		Phone.tick(game, 9);
		assertEquals(0, game.ticker.phase);
		assertEquals(2, game.mainScreen.state);

		assertEquals(1, server.submissions().size());
		ScoreServer.Submission sent = server.submissions().get(0);
		// The name arrives with its space turned into an underscore, and the picture must be the
		// same bytes the photo form captured.
		assertEquals("Zed_Racer", sent.name);
		assertEquals("zed@example.org", sent.email);
		assertEquals(2750, sent.score);
		assertEquals("Bangladesh", sent.country);
		assertArrayEquals(game.photoForm.snapshot, sent.picture);
		assertTrue(sent.picture.length > 0);
	}

	@Test
	public void exitOnTheCameraLetsItGo() throws Exception
	{
		// Building the form alone is enough to start the camera player.
		game.photoForm = new CapturePhotoForm(game);
		assertEquals(Player.STARTED, game.photoForm.player.getState());
		Phone.command(game.photoForm, "Exit");
		assertEquals(Player.CLOSED, game.photoForm.player.getState());
	}

	@Test
	public void aFailedUploadOffersTryAgainWhichSendsAgain() throws Exception
	{
		// Sets up directly what the submit and capture steps would leave: a name, a score, a
		// three-byte snapshot and ticker phase 2. The server is stopped so that the first upload
		// fails.
		game.scoreForm.submittedName = "Ann";
		game.scoreForm.score = 1200;
		game.photoForm = new CapturePhotoForm(game);
		game.photoForm.snapshot = new byte[] {1, 2, 3};
		server.stop();
		game.ticker.phase = 2;
		Phone.command(game.uploadForm, "OK");
		Phone.tick(game, 9);
		assertEquals("Connection Failed\n", ((StringItem) game.uploadForm.get(0)).getText());

		// A new server gets a new port, so the proxy port property is updated before Try Again
		// sends again.
		ScoreServer again = new ScoreServer(0);
		try
		{
			System.setProperty("http.proxyPort", "" + again.port());
			Phone.command(game.uploadForm, "Try Again");
			Phone.tick(game, 9);
			assertEquals(1, again.submissions().size());
			assertEquals(2, game.mainScreen.state);
		}
		finally
		{
			again.stop();
		}

		game.ticker.phase = 2;
		Phone.command(game.uploadForm, "Cancel");
		assertEquals(0, game.ticker.phase);
		assertSame(game.mainScreen, game.display.getCurrent());
	}

	@Test
	public void globalScoreFetchesTheTableBestFirstAndScrolls() throws Exception
	{
		// Posts twelve submissions straight to the server through the same proxy, with scores from
		// 100 to 1200 and a one-byte picture each.
		for (int i = 1; i <= 12; i++)
		{
			URL url = new URL("http://www.scores.example/backend/scoresubmission_Picture.asp?game=Rudolph&name=P" + i
				+ "&email=p@example.org&score=" + i * 100 + "&country=Chile&encoding=png");
			HttpURLConnection post = (HttpURLConnection) url.openConnection(
				new Proxy(Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", server.port())));
			post.setDoOutput(true);
			OutputStream out = post.getOutputStream();
			out.write(new byte[] {9});
			out.close();
			assertEquals(200, post.getResponseCode());
		}
		toGlobalScore();
		Phone.press(game, Canvas.KEY_STAR);
		tableShown();
		// Only ten rows come back, best first: P12 with 1200 heads the list and P3 with 300 ends
		// it, so P1 and P2 are left out.
		assertEquals("P12 1200", game.mainScreen.scores[0]);
		assertEquals("P3 300", game.mainScreen.scores[9]);
		// Seven DOWN presses stop at offset 5, and one UP then gives 4.
		for (int i = 0; i < 7; i++)
		{
			Phone.press(game, Canvas.DOWN);
		}
		assertEquals(5, game.mainScreen.scrollOffset);
		Phone.press(game, Canvas.UP);
		assertEquals(4, game.mainScreen.scrollOffset);
		Phone.press(game, Canvas.KEY_POUND);
		assertEquals(2, game.mainScreen.state);
	}

	@Test
	public void theTableIsFetchedOffTheKeysThreadAndMayBeShort() throws Exception
	{
		// A bare socket accepts the connection but answers only when the test writes, so the fetch
		// hangs until then.
		ServerSocket slow = new ServerSocket(0);
		System.setProperty("http.proxyPort", "" + slow.getLocalPort());
		toGlobalScore();
		Thread key = new Thread()
		{
			public void run()
			{
				Phone.press(game, Canvas.KEY_STAR);
			}
		};
		key.setDaemon(true);
		key.start();
		// Had the key handler waited for the reply, its thread would still be alive after three
		// seconds; the daemon flag keeps such a thread from holding the JVM open.
		key.join(3000);
		assertFalse("the key waits for no server", key.isAlive());

		Socket asked = slow.accept();
		BufferedReader request = new BufferedReader(new InputStreamReader(asked.getInputStream()));
		// Reads the request up to the blank line that ends its headers, then answers.
		while (!request.readLine().isEmpty())
		{
		}
		// The reply holds three rows and a row count of 3, fewer than the server's usual ten.
		asked.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nAnn 3000~~Bob 2000~~Cy 1000~~{3".getBytes());
		asked.close();
		slow.close();
		tableShown();
		assertEquals("Cy 1000", game.mainScreen.scores[2]);
		game.mainScreen.paint(Image.createImage(176, 208).getGraphics());
		// With three rows there is nothing to scroll, so DOWN leaves the offset at 0.
		Phone.press(game, Canvas.DOWN);
		assertEquals(0, game.mainScreen.scrollOffset);
	}

	private void toGlobalScore()
	{
		// Four DOWN presses and FIRE from the main menu reach state 14, where STAR fetches the
		// table.
		for (int i = 0; i < 4; i++)
		{
			Phone.press(game, Canvas.DOWN);
		}
		Phone.press(game, Canvas.FIRE);
		assertEquals(14, game.mainScreen.state);
	}

	private void tableShown()
	{
		// Polls up to 250 times at 20 ms, about five seconds, for state 28, in which the fetched
		// table is shown.
		for (int i = 0; i < 250 && game.mainScreen.state != 28; i++)
		{
			Phone.pause(20);
		}
		assertEquals(28, game.mainScreen.state);
	}
}
