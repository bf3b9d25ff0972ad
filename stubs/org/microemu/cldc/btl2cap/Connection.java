/*
 * Stand-in for MicroEmulator's JSR-82 module (not served), which its Connector looks for
 * first for btl2cap: URLs. It hands the URL on to BlueCove, with JSR-82's default
 * TransmitMTU where a server URL names none: without it BlueCove's emulated stack fails
 * every send on the accepted connection (NegativeArraySizeException: -1).
 */
package org.microemu.cldc.btl2cap;

import java.io.IOException;

import org.microemu.microedition.io.ConnectionImplementation;

import com.intel.bluetooth.MicroeditionConnector;

public class Connection implements ConnectionImplementation {

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts)
            throws IOException {
        if (name.startsWith("btl2cap://localhost:") && name.indexOf("TransmitMTU=") == -1) {
            name += ";TransmitMTU=672";
        }
        return MicroeditionConnector.open(name, mode, timeouts);
    }
}
