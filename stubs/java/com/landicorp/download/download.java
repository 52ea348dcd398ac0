// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.download;

import com.landicorp.emv.comm.api.CommunicationListener;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

/** Firmware download over a link opened in USB HID mode; it hands the file to the link's own download. */
public class download {

    public void downLoad(CommunicationManagerBase manager, String filePath, CommunicationListener listener,
                         boolean reboot) {
        manager.downLoad(filePath, listener);
    }
}
