/*
 * Shows a live camera viewfinder on a form when the device reports video capture support. The
 * Capture command takes a snapshot on a separate thread, shows it as the only item on the form and
 * switches to the game's upload form. The snapshot bytes stay in the snapshot field, which upload
 * later POSTs over HTTP, with the player's submitted name, email, score and country sent as query
 * parameters. Exit closes the player and returns to the main screen.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.GUIControl;
import javax.microedition.media.control.VideoControl;

public final class CapturePhotoForm extends Form
	implements CommandListener, Runnable
{
	/**
	 * Raw image bytes from the camera, set by run and read by upload; null until a capture returns
	 * data.
	 */
	byte[] snapshot;
	Player player;
	VideoControl videoControl;
	Command exitCommand;
	Command captureCommand;
	
	FormulaFirestorm game;
	
	public CapturePhotoForm(FormulaFirestorm game)
	{
		super("Capture Photo");
		this.game = game;
		
		String supportCapture = System.getProperty("supports.video.capture");
		System.out.println("value:::::::::::::::>"+supportCapture);
		
		// Commands, listener and player are created only when the property is exactly "true";
		// otherwise the form has no commands and player and videoControl stay null.
		if ("true".equals(supportCapture))
		{
			exitCommand = new Command("Exit",Command.EXIT,0);
			captureCommand = new Command("Capture",Command.ITEM,1);
			addCommand(exitCommand);
			addCommand(captureCommand);
			setCommandListener(this);
			// Any failure while creating, realizing or starting the player is swallowed, so the
			// form can be left without a viewfinder item.
			try
			{
				player = Manager.createPlayer("capture://video"); 
				player.realize();
				videoControl = (VideoControl)player.getControl("VideoControl");            
				if(videoControl != null)
				{
					append((Item)videoControl.initDisplayMode(GUIControl.USE_GUI_PRIMITIVE, null));
				}
				
				append("Take your snap to post on \"Champions Wall of Fame\".(Make sure your phone camera is switched on to use this feature)");
				player.start();
			}
			catch(Exception ex)
			{
			}
		}
		else
		{
			System.out.println("not support");
		}
	}
	
	public final void commandAction(Command cc, Displayable d)
	{
		if(cc == captureCommand)
		{
			try
			{
				// The snapshot is taken on its own thread so that commandAction returns at once
				// instead of waiting for the camera.
				Thread newThread = new Thread(this);
				newThread.start();
			}
			catch(Exception ex)
			{
			}
		}
		else if(cc == exitCommand)
		{
			if(player != null)
			{
				player.close();
			}
			// Exit resets the ticker phase to 0, while a finished capture in run sets it to 2.
			game.ticker.phase = 0;
			game.display.setCurrent(game.mainScreen);
		}
		return;
	}
	
	final void upload(final HttpConnection c, final byte[] snapshot)
		throws IOException
	{
		OutputStream out = null;
		String encoding = null;
		// The encoding is the first of PNG, JPEG, JPG and GIF found in the uppercased property, so
		// a device listing both jpeg and png gets png; with no match encoding stays null and is
		// appended as the text null.
		if(System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("PNG") != -1)
		{
			encoding = "png";
		}
		else if(System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("JPEG") != -1)
		{
			encoding = "jpg";
		}
		else if(System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("JPG") != -1)
		{
			encoding = "jpg";
		}
		else if(System.getProperty("video.snapshot.encodings").toUpperCase().indexOf("GIF") != -1)
		{
			encoding = "gif";
		}
		
		//Post to a specific URL
		String msgPost = "http://www.scores.example/backend/scoresubmission_Picture.asp?game=Rudolph";
		msgPost += "&name=";
		// Spaces become underscores before encoding, so "Ann Lee" is sent as "Ann_Lee" rather than
		// "Ann%20Lee".
		msgPost += encodeParam(game.scoreForm.submittedName.replace(' ', '_'));
		msgPost += "&email=";
		msgPost += encodeParam(String.valueOf(game.scoreForm.email));
		msgPost += "&score=";
		msgPost += encodeParam(String.valueOf(game.scoreForm.score));
		msgPost += "&country=";
		msgPost += encodeParam(String.valueOf(game.scoreForm.country));
		
		String url;
		url = msgPost + "&encoding=" + encoding;
		HttpConnection c1 = (HttpConnection) Connector.open(url);
		try
		{
			//post with the device profiles as user agent
			c1.setRequestProperty("User-Agent", System.getProperty("microedition.profiles"));
			c1.setRequestProperty("Content-Type","application/octet-stream");
			c1.setRequestMethod(HttpConnection.POST);
			
			out = c1.openOutputStream();
			// The body is written only when the field snapshot is set; otherwise the POST goes out
			// with an empty body.
			if(this.snapshot != null)
			{
				out.write(snapshot,0 ,snapshot.length);
				System.out.println("msg length is" + snapshot.length);
			}
			else
			{
				System.out.println("msg is null");
			}
			
			out.flush();
			int responseCode = c1.getResponseCode();
			// Any status other than 200 becomes an IOException, which ScoreSubmitForm2.submit
			// turns into its retry state.
			if (responseCode != HttpConnection.HTTP_OK) 
			{
				throw new IOException("HTTP response code: " + responseCode);
			}
			else
			{
				System.out.println("success!");
			}
		}
		catch (ClassCastException ex1)
		{
			throw new IllegalArgumentException("Not an HTTP URL");
		}
		finally
		{
			// The stream and connection are closed whether the request succeeded or threw.
			if (out != null)
			{
				out.close();
			}
			c1.close();
		}
	}
	
	/**
	 * Percent-encodes a query value byte by byte: letters, digits and - _ . * pass through, every
	 * other byte becomes %XX in uppercase hex, so a space gives %20 and "é" (UTF-8 bytes C3 A9)
	 * gives %C3%A9.
	 */
	private static String encodeParam(final String value)
	{
		byte[] bytes;
		try
		{
			bytes = value.getBytes("UTF-8");
		}
		catch(UnsupportedEncodingException ex)
		{
			bytes = value.getBytes();
		}
		final String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytes.length; i++)
		{
			// Masking with 0xff makes bytes above 127 positive, so c >> 4 and c & 0x0f both index
			// 0 to 15 in hex.
			int c = bytes[i] & 0xff;
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
				|| c == '-' || c == '_' || c == '.' || c == '*')
			{
				sb.append((char)c);
			}
			else
			{
				sb.append('%');
				sb.append(hex.charAt(c >> 4));
				sb.append(hex.charAt(c & 0x0f));
			}
		}
		return sb.toString();
	}
	
	public final void run()
	{
		Image image = null;
		try
		{
			// If the snapshot or image creation fails the exception is swallowed and image stays
			// null, yet the form still switches to the upload form.
			snapshot = videoControl.getSnapshot(null);
			image=Image.createImage(snapshot,0,snapshot.length);
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}
		catch(Exception ex)
		{
		}
		if(player != null)
		{
			player.close(); // the camera is done with once the snap is taken
		}
		
		// Removes the viewfinder item so the captured still is the only item shown.
		this.deleteAll();
		append(new ImageItem("Captrued",image,ImageItem.LAYOUT_CENTER,null));
		game.ticker.phase = 2;
		game.display.setCurrent(game.uploadForm);
	}
}
