/*
 * Shows score submission progress and runs the upload from tick. OK or Try Again sets pending to
 * 1, each tick call then increases it, and when it reaches 10 submit calls the photo form's
 * upload. Success clears the form and returns to the main screen with state 2; failure swaps OK
 * for Try Again and shows an error.
 */
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ScoreSubmitForm2 extends Form
	implements CommandListener
{
	private Command cancelCommand;
	private Command okCommand;
	private Command retryCommand;
	/**
	 * Only the first OK or retry press after a reset starts a submission; cancel and a failed
	 * upload set it back to 0.
	 */
	private int submitCount;
	public int pending;
	
	FormulaFirestorm game;
	public HttpConnection connection;
	
	ScoreSubmitForm2(FormulaFirestorm game)
	{
		super("Submit Points");
		this.game = game;
		okCommand = new Command("OK", Command.SCREEN, 1);
		retryCommand = new Command("Try Again", Command.SCREEN, 1);
		cancelCommand = new Command("Cancel", Command.CANCEL, 1);
		append("");
		addCommand(cancelCommand);
		addCommand(okCommand);
		setCommandListener(this);
	}
	
	final void tick()
	{
		// After OK sets pending to 1, nine ticks bring it to 10 and submit runs on that ninth
		// call; pending keeps rising afterwards, so one start gives one submit.
		if(pending>0)
		{
			pending++;
		}
		if(pending == 10)
		{
			submit();
		}
	}
	
	private void submit()
	{
		try
		{
			// Any exception from upload, including the IOException for a non-200 status, goes to
			// the catch below.
			game.photoForm.upload(connection, game.photoForm.snapshot);
			while(size()>0)
			{
				delete(size()-1);
			}
			removeCommand(okCommand);
			removeCommand(retryCommand);
			game.mainScreen.state = 2;
			game.ticker.phase = 0;
			game.display.setCurrent(game.mainScreen);
			return;
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			removeCommand(okCommand);
			addCommand(retryCommand);
			while(size()>=1)
			{
				delete(size()-1);
			}
			submitCount = 0;
			this.append("Connection Failed\n");
		}
	}
	
	public final void commandAction(Command command, Displayable display)
	{
		if(command == cancelCommand)
		{
			while(size()>0)
			{
				delete(size()-1);
			}
			removeCommand(okCommand);
			removeCommand(retryCommand);
			submitCount = 0;
			game.mainScreen.state = 2;
			game.ticker.phase = 0;
			game.display.setCurrent(game.mainScreen);
		}
		else if(command == okCommand)
		{
			submitCount++;
			if(submitCount==1)
			{
				pending = 1;
				append("Submiting your score please wait...");
			}
		}
		else if(command == retryCommand)
		{
			submitCount++;
			if(submitCount==1)
			{
				pending = 1;
				// Keeps item 0, the "Connection Failed" text left by a failed submit, and replaces
				// anything after it with the wait message.
				while(size()>1)
				{
					delete(size()-1);
				}
				append("Submiting your score please wait...");
			}
		}
	}
}
