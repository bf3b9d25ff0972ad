import java.io.IOException;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.microedition.io.Connector;

/**
 * L2CAP server that accepts a single
 * connection on a background thread
 * and receives data from it.
 */
public final class BluetoothServer
	implements GameUuids
{
	/*Indicate whether the server is closed or not.*/
	boolean closed;
	
	/*store the data it receives */
	public byte[] buffer;
	
	/*The L2CAP connection to the peer*/
	private L2CAPConnection connection;
	
	/**
	 * Friendly name of the connected peer, read without querying the device again. It stays null
	 * until a peer has connected.
	 */
	private String remoteName;
	
	/**
	* Construct a server
	*/
	public BluetoothServer()
	{
		/*Construct the ServerThread object*/
		serverThread  = new ServerThread();	
		/*Start the thread to run*/
		serverThread.start();	
		
		disconnected = false;
	}
	
	/**
	 * Stops the server by closing the notifier and any open connection. The receive loop ends once
	 * it sees closed, or when a blocked receive fails because the connection was closed.
	 */
	public final void close()
	{
		serverThread.shutdown();
	}
	/** Private class to accept
	 * connections on the server.
	 */
	private class ServerThread extends Thread
	{
		private ServerThread()
		{
			
		}
			
		private LocalDevice localDevice;
		private L2CAPConnectionNotifier notifier;
		private int receivedLength;

		
		public final void shutdown()
		{	
			
			// -1 marks that no length is known any more.
			receivedLength = -1;
			
			try
			{
  		   /*Set Boolean parameter closed to be true to close the server*/	
		        closed = true;
		    	/*Close the channel to other players*/		
		    	notifier.close ();
		    	/*If the connection to the peer has been set up*/
		    	if (connection!= null)
		    	{
				/*Close the connection to the peer*/
				connection.close ();				
			}
			System.out.println("server close");
				
			}
			catch (Exception ex)
			{
				ex.printStackTrace ();
			}
			
		}
		
		/**
		 * Main server thread used to accept
		 * remote connections.
		 */
		public void run	()
		{
			try
			{
				/*Get the localDevice*/
				localDevice = LocalDevice.getLocalDevice ();
				/*make the drivece discoverable*/
				localDevice.setDiscoverable (DiscoveryAgent.GIAC);							
			
			
				/*Construct the L2CAP connection channel.*/
		   
				 
			notifier =
						(L2CAPConnectionNotifier)  Connector
							.open ("btl2cap://localhost:" +
 								gameUuid.toString ());									
			System.out.println ("server is open");
				
			/*wait for a connection from the client*/	
			connection = notifier.acceptAndOpen ();
				
				
			/*Get the maximum packet size this end can receive*/	
			receivedLength = connection.getReceiveMTU ();
               
        	RemoteDevice remote = RemoteDevice.getRemoteDevice (connection);
				
        	remoteName = remote.getFriendlyName (false);
				/*Construct a byte array whose length is receivedLength*/	
			buffer = new byte[receivedLength];
			System.out.println("data[0]="+buffer[0]);
				
			// Sends a fixed greeting to the peer as soon as the link is up, before any data is
			// received.
			connection.send("2se".getBytes());
					
			}
			
			catch (Exception ex)
			{
				/*Setup failed: close what was opened and report the link lost*/
				disconnected = true;
				// If setup failed before the notifier was opened, shutdown's own catch absorbs the
				// resulting exception.
				shutdown();
				return;
			}
			
			while(!closed)
			{
				
				try
				{
					/*Receive packet*/	
					if (connection != null)
					{
						// The same buffer is reused for each packet, so every receive overwrites
						// the data from the one before.
						receivedLength = connection.receive (buffer);
					}
					
				    System.out.println("server receive data length is:"+receivedLength);

					System.out.println("data is:"+buffer[0]);
				}
				catch (IOException ex)
				{
					System.out.println("server disconnect");
					disconnected = true;
					try
					{
			/*Exception occurs, close the L2CAP channel of the server*/						
						connection.close ();
						notifier.close ();
						localDevice = null;
					}
					
					catch (IOException ex1)
					{			    			
						ex1.printStackTrace ();	
					}
					
					return;
				}
				
			}											
		}	
	}
	
	public final String getRemoteName()
	{
		return remoteName;
	}
	private ServerThread serverThread;
	
	/**
	 * Sends nothing when data is null or no peer has connected yet. On failure it marks the link
	 * disconnected and closes the connection, but leaves the notifier open.
	 */
	public final void send(byte[] data)
	{
		
		try
		{
			
			if (data != null)
			{
				if (connection != null)
				{
					connection.send (data);
					
				}
				
			}			
		}
		catch (IOException ex)
		{
			System.out.println("server disconnect");
				disconnected = true;
				try
				{
					
					connection.close ();
				}
				
				catch (IOException ex1)
				{			    			
					ex1.printStackTrace ();		
				}
				
				return;
		}
	}
	
	/**
	 * Set when setup, receiving or sending fails. Only the constructor clears it.
	 */
	boolean disconnected;
}
