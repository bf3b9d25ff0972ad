import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/***
* This class is used to store,load, and manage player scores using RecordStores.
***/
public final class ScoreStore
{
	RecordStore store = null;
	
	String saved;
	
	String [] names = {"A", "B", "C", "D", "E"};
	int [] scores = {0, 0, 0, 0, 0};
	
	String meta;
	int level;
	int lives;
	int coins;
	int stage;
	int bonus;
	int combo;
	int timeLeft;
	int rank;
	int streak;
	int bestStreak;
	int highScore;
	
	FormulaFirestorm game;
	
	ScoreStore(FormulaFirestorm game)
	{
		meta = "::::::";
		this.game = game;
		load();
		parse();
	}
	
	/* Loads the saved string from the record store.*/
	private void load()
	{
		try
		{
			DataInputStream ds;
			ByteArrayInputStream bi;
			byte[] data;
			
			store = RecordStore.openRecordStore(game.playerName, true);
			
			if(store != null && store.getNumRecords() != 0)
			{
				// read the first record
				for (int i = 1;i <= 1; i++) 
				{
					data = store.getRecord(i);
					bi = new ByteArrayInputStream(data);
					ds = new DataInputStream(bi);
					saved = ds.readUTF();
					ds.close();
					bi.close();
				}
				store.closeRecordStore();
			}
		}
		catch(Exception ex)
		{
		}
	}
	
	private void parse()
	{
		if(saved!=null)
		{
			if(!saved.equals(""))
			{
				try
				{
					names[0] = saved.substring(0, saved.indexOf('@') );
					scores[0] = Integer.parseInt( saved.substring(saved.indexOf('@')+1, saved.indexOf('/') ));
					names[1] = saved.substring(saved.indexOf('/')+1, saved.indexOf('*') );
					scores[1] = Integer.parseInt( saved.substring(saved.indexOf('*')+1, saved.indexOf('~') ));
					names[2] = saved.substring(saved.indexOf('~')+1, saved.indexOf('^') );
					scores[2] = Integer.parseInt( saved.substring(saved.indexOf('^')+1, saved.indexOf('(') ));
					names[3] = saved.substring(saved.indexOf('(')+1, saved.indexOf(')') );
					scores[3] = Integer.parseInt( saved.substring(saved.indexOf(')')+1, saved.indexOf('!') ));
					names[4] = saved.substring(saved.indexOf('!')+1, saved.indexOf('#') );
					scores[4] = Integer.parseInt( saved.substring(saved.indexOf('#')+1, saved.indexOf('%') ));
					
					meta = saved.substring(saved.indexOf('%')+1, saved.indexOf('<') );
					level = Integer.parseInt( saved.substring(saved.indexOf('<')+1, saved.indexOf('>') ));
					lives = Integer.parseInt( saved.substring(saved.indexOf('>')+1, saved.indexOf('{') ));
					coins = Integer.parseInt( saved.substring(saved.indexOf('{')+1, saved.indexOf('}') ));
					timeLeft = Integer.parseInt( saved.substring(saved.indexOf('}')+1, saved.indexOf('[') ));
					stage = Integer.parseInt( saved.substring(saved.indexOf('[')+1, saved.indexOf(']') ));
					bonus = Integer.parseInt( saved.substring(saved.indexOf(']')+1, saved.indexOf('$') ));
					combo = Integer.parseInt( saved.substring(saved.indexOf('$')+1, saved.indexOf('|') ));
					rank = Integer.parseInt( saved.substring(saved.indexOf('|')+1, saved.indexOf(';') ));
					streak = Integer.parseInt( saved.substring(saved.indexOf(';')+1, saved.indexOf('+') ));
					bestStreak = Integer.parseInt( saved.substring(saved.indexOf('+')+1, saved.indexOf('-') ));
					highScore = Integer.parseInt( saved.substring(saved.indexOf('-')+1, saved.indexOf('&') ));
				}
				catch(Exception ex)
				{
				}
			}
		}
	}
	
	public final void save()
	{
		try
		{
			DataOutputStream ds;
			ByteArrayOutputStream bi;
			
			store = RecordStore.openRecordStore(game.playerName, true);
			try
			{
				String str = "" +names[0]+"@"+scores[0]+"/"+names[1]+"*"+scores[1]+"~"+
					names[2]+"^"+scores[2]+"("+names[3]+")"+scores[3]+"!"+
					names[4]+"#"+scores[4]+"%"+meta+
					"<"+level+">"+lives+"{"+coins+"}"+timeLeft+"["+stage+"]"+bonus+"$"+combo+"|"+rank+";"+streak+"+"+bestStreak+"-"+highScore+"&";
				bi = new ByteArrayOutputStream();
				ds = new DataOutputStream(bi);
				ds.writeUTF(str);
				byte[] data = bi.toByteArray();
				
				if(store == null || store.getNumRecords() == 0)
				{
					store.addRecord(data, 0, data.length);
				}
				else
				{
					store.setRecord(1, data, 0, data.length);
				}
				
				ds.close();
				bi.close();
				store.closeRecordStore();
			}
			catch(IOException ex)
			{
				throw new RecordStoreException();
			}
		}
		catch(RecordStoreException ex)
		{
		}
	}
}
