import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.bluetooth.BluetoothStateException;
import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;

/**
 * Lists nearby devices by friendly name, searches one of them for the game's L2CAP service, and
 * opens a BtChannel to it. All discovery results arrive through the DiscoveryListener callbacks.
 */
public final class DeviceScanner implements DiscoveryListener {
    /**
     * Indicates that the remote device is connected or not.
     * connected = true if connected to remote device else false. By default it is false.
     */
    boolean connected;
    /**
     * Holds the first L2CAP record found; once it is set, later search results are ignored.
     */
    private ServiceRecord serviceRecord;
    /**
     * Used to store the discovered devices by device name.
     */
    private Hashtable devicesByName;
    
     
    /**
     * Used to communicate with the other device in the discovered <code>ServiceRecord</code>
     */
    BtChannel channel;
    
    /**
     * Constructor
     *
     * adds the cached devices to the device list,
     * and starts scanning for other devices
     */
    public  DeviceScanner() {
    	
        discoverDevices();
    }
    
    /**
     * Collects the cached devices by name and starts a general inquiry.
     */
    private void discoverDevices() {
        // Both are reset, so a new scan starts with an empty list and no chosen service.
        serviceRecord = null;
        devicesByName = new Hashtable();
        try {
            LocalDevice localDevice = LocalDevice.getLocalDevice();
            DiscoveryAgent discAgent = localDevice.getDiscoveryAgent();
            RemoteDevice[] available = discAgent.retrieveDevices(DiscoveryAgent.CACHED);
            if (available != null) {
                for(int i = 0;i < available.length;i++){
                    try {
                        String name = available[i].getFriendlyName(false);
                        // Devices are keyed by friendly name, so a second device with the same
                        // name replaces the first.
                        devicesByName.put(name,available[i]);
                    } catch (IOException e) {
                        e.printStackTrace(); // out of reach: the inquiry may still find it
                    }
                }
            }
            // The returned array is not used.
            discAgent.retrieveDevices(DiscoveryAgent.PREKNOWN);
            // The inquiry is asynchronous; devices come back through deviceDiscovered and the end
            // through inquiryCompleted.
            discAgent.startInquiry(DiscoveryAgent.GIAC, this);
        } catch(BluetoothStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
        	e.printStackTrace();
        }
    }
    
    //called once the connection to the service is open
    public void onChannelOpened(L2CAPConnection conn)
    {
        channel = new BtChannel(conn);
    }
    /**
     * Searches for a specific service
     * @param deviceName The name of the device to look up
     * and then the service to connect to on that device.
     */
    public final void findService(String deviceName) {
    	
        if (deviceName != null) {
            System.out.println("findService11");
            // deviceName must already be a key from the scan or the cache; otherwise serviceDevice
            // is null.
            RemoteDevice serviceDevice = (RemoteDevice) devicesByName.get(deviceName);
            System.out.println("findService12");
            UUID[] uuids = new UUID[2];
            uuids[0] = new UUID(256L); // L2CAP protocol uuid
            // A record matches only if it carries both UUIDs.
            uuids[1] = GameUuids.gameUuid;
            try {
                System.out.println("findService1");
                LocalDevice localDevice = LocalDevice.getLocalDevice();
                System.out.println("findService2");
                DiscoveryAgent discAgent = localDevice.getDiscoveryAgent();
                // Returns at once; results come through servicesDiscovered and
                // serviceSearchCompleted.
                discAgent.searchServices(null, uuids, serviceDevice, this);
                System.out.println("findService3");
            } catch (BluetoothStateException e) {
            	e.printStackTrace();
            }
        }
    }
    //opens the connection on a separate thread and hands it to onChannelOpened
    private void connectToService(final ServiceRecord record) {
    	// Connector.open blocks, so it runs off the listener callback thread.
    	new Thread() {
    		private ServiceRecord service = record; 
    	    L2CAPConnection conn;
    	public void run() {
    	try {
    	    		conn = (L2CAPConnection)Connector.open(service.getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
    	    		if (conn != null) {
    	    			// Any exception is swallowed, leaving channel unset. connected is set as
    	    			// soon as open returns, before the channel exists.
    	    			connected = true;
    	    		}
    	    		conn.getReceiveMTU();
    	    onChannelOpened(conn);	/* sends out 2cl */
    		} catch (Exception e) {
    		}
    	}
    		}.start();
    	        
    }
    
    
    /**
     * adds the device to the device list
     * @param device The device to add
     * @param deviceClass Class of the device
     */
    public final void deviceDiscovered(RemoteDevice device, DeviceClass deviceClass) {
        try {
            String name = device.getFriendlyName(false);
            devicesByName.put(name, device);
            System.out.println("find device:"+name);
        } catch (Exception e) {
        	
        }
    }
    
    /**
     * Called when the scan has finished
     */
    public final void inquiryCompleted(int discType) {
        // A terminated or failed inquiry returns here, keeping whatever devices were collected.
        if (discType != DiscoveryListener.INQUIRY_COMPLETED) {
            return;
        }
        if (devicesByName.size() == 0) {
            return;
        }
        else {
            Enumeration keys = devicesByName.keys();
            while (keys.hasMoreElements()) {
                try {
                    keys.nextElement();
                } catch (Exception ex) {
                	
                }
            }

            
        }
    }
    
    /**
     * Called when specified service(s) have been discovered.
     * @param transID - The transaction ID of the service search that is posting the result.
     * @param records - The list of <code>ServiceRecord</code>s found during the service search.
     */
    public final void servicesDiscovered(int transID, ServiceRecord[] records) {
        if (serviceRecord != null) {
            return;
        }
        // Takes the first record whose URL scheme is btl2cap.
        for (int i = 0; i < records.length; i++) {
            try {
                records[i].getAttributeIDs();
                String protocolURL = records[i].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT,false);
                // A URL without ':' makes substring throw; the catch then skips that record.
                int prot = protocolURL.indexOf(':');
                String protocol = protocolURL.substring(0, prot);
                if (protocol.equals("btl2cap")) {
                    serviceRecord = records[i];
                    break;
                }
            } catch (Exception e) {
            	
            }
        }
    }
    
    /**
     * called after a service search was successful
     */
    public final void serviceSearchCompleted(int tranID,int responseCode) {
        if (responseCode == DiscoveryListener.SERVICE_SEARCH_COMPLETED) {
            if (serviceRecord == null) {
                return;
            }
            // Connects only after a normal completion that found a record.
            connectToService(serviceRecord);
        }
    }   
    
    /**
     * 
     * @return device names
     */
    public final String[] getDeviceNames() {
        // Returns null, not an empty array, when no device is known, so callers must check for
        // null.
        if(devicesByName.size() == 0) {
            return null;
        }
        Enumeration keys = devicesByName.keys();
        Vector vec = new Vector();
        while(keys.hasMoreElements()) {
            vec.addElement((String) keys.nextElement());
        }
        String devices[] = new String[vec.size()];
        for(int i = 0;i < devices.length;i++) {
            devices[i] = (String)vec.elementAt(i);
        }
        return devices;
    }

}
