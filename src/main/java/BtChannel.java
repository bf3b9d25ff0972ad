/*
 * Wraps an open L2CAP connection. The constructor sends a "2cl" greeting and starts a thread that
 * keeps receiving packets into the shared inBuffer, while send hands each outgoing packet to its
 * own short-lived thread. Both threads set closed and close the connection on an I/O error.
 */
import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

public final class BtChannel
{
    /**
     * Overwritten by each received packet; the received length is not kept.
     */
    public byte[] inBuffer;
    boolean closed;
    private final ReceiverThread receiver;
    
    private L2CAPConnection connection;
    
    public BtChannel(L2CAPConnection connection)
    {
        this.connection = connection;
        
        try {
			// The greeting goes out before the receiver starts, and a send failure here is only
			// printed.
			connection.send("2cl".getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}
			
        closed = false;     
        receiver = new ReceiverThread();
        receiver.start();
        
    }
       
    public final void close()
    {
        	receiver.close();
    }
    
    
    public final void send(final byte[] data)
    {
        // A new thread for each call keeps the caller from blocking while the connection sends.
        Thread sendTask = new Thread()
        {
            public final void run()
            {
                try
                {
                	connection.send(data);
                }
                catch (IOException e)
                {
                    closed = true;
                    try {
						connection.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
                }
            }
        };
        sendTask.start();
    }

    private final class ReceiverThread extends Thread
    {
        {
            // Runs when ReceiverThread is constructed, so inBuffer exists before the thread
            // starts.
            inBuffer = new byte[512];
            System.out.println("client receive open");
        }

        public void run()
        {
            //data received from the server that connected
            try
            {
                while (true)
                {                    	
                    if(connection != null) {
                    connection.receive(inBuffer);
                    }
                }
            }
            catch (IOException e)
            {
                closed = true;
                System.out.println("server disconnect");
                try {
					if(connection != null)connection.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
            }                
        }
        
        public final void close()
        {
            try {
				if(connection != null)connection.close();
				System.out.println("close client");
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
    }

}
