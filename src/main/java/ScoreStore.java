/*
 * Keeps a five-entry name and score table plus a set of game counters as one UTF string in record
 * 1 of a record store named by game.gameName. The constructor loads that string and parses it back
 * into the fields; save packs the current fields and writes them back. Each value is followed by
 * its own separator character, and parse expects exactly the order and separators that save
 * writes, so the two must change together.
 */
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
	
	/**
	 * Defaults kept when nothing is saved; since parse assigns in order, a failure partway keeps
	 * the values parsed so far and the defaults after them.
	 */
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
			
			// The true flag creates the store on first run; any exception in load is swallowed,
			// leaving saved null and the defaults in place.
			store = RecordStore.openRecordStore(game.gameName, true);
			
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
			}
			store.closeRecordStore();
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
					// each separator is looked for after the one before it: a name or the meta may hold any other
					int at = saved.indexOf('@');
					// substring gets at + 1 before the assignment moves at to the next separator:
					// for "Ann@120/Bob*..." at is 3 and names[0] is "Ann", then indexOf('/', 4) is
					// 7, so scores[0] is "120" and at becomes 7.
					names[0] = saved.substring(0, at);
					scores[0] = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('/', at+1) ));
					names[1] = saved.substring(at+1, at = saved.indexOf('*', at+1) );
					scores[1] = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('~', at+1) ));
					names[2] = saved.substring(at+1, at = saved.indexOf('^', at+1) );
					scores[2] = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('(', at+1) ));
					names[3] = saved.substring(at+1, at = saved.indexOf(')', at+1) );
					scores[3] = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('!', at+1) ));
					names[4] = saved.substring(at+1, at = saved.indexOf('#', at+1) );
					scores[4] = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('%', at+1) ));
					
					meta = saved.substring(at+1, at = saved.indexOf('<', at+1) );
					level = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('>', at+1) ));
					lives = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('{', at+1) ));
					coins = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('}', at+1) ));
					// timeLeft comes between coins and stage in the string, matching save rather
					// than the order the fields are declared in.
					timeLeft = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('[', at+1) ));
					stage = Integer.parseInt( saved.substring(at+1, at = saved.indexOf(']', at+1) ));
					bonus = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('$', at+1) ));
					combo = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('|', at+1) ));
					rank = Integer.parseInt( saved.substring(at+1, at = saved.indexOf(';', at+1) ));
					streak = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('+', at+1) ));
					bestStreak = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('-', at+1) ));
					highScore = Integer.parseInt( saved.substring(at+1, at = saved.indexOf('&', at+1) ));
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
			
			store = RecordStore.openRecordStore(game.gameName, true);
			try
			{
				// Writes the fields in the same order, each followed by the separator parse
				// searches for, ending with '&' after highScore.
				String str = "" +names[0]+"@"+scores[0]+"/"+names[1]+"*"+scores[1]+"~"+
					names[2]+"^"+scores[2]+"("+names[3]+")"+scores[3]+"!"+
					names[4]+"#"+scores[4]+"%"+meta+
					"<"+level+">"+lives+"{"+coins+"}"+timeLeft+"["+stage+"]"+bonus+"$"+combo+"|"+rank+";"+streak+"+"+bestStreak+"-"+highScore+"&";
				bi = new ByteArrayOutputStream();
				ds = new DataOutputStream(bi);
				ds.writeUTF(str);
				byte[] data = bi.toByteArray();
				
				// The first save adds the record, which becomes record 1; later saves overwrite
				// record 1, the one load reads.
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
			}
			catch(IOException ex)
			{
				// An IOException is rethrown as a RecordStoreException so the outer catch swallows
				// both kinds; finally still closes the store first.
				throw new RecordStoreException();
			}
			finally
			{
				store.closeRecordStore();
			}
		}
		catch(RecordStoreException ex)
		{
		}
	}
}
