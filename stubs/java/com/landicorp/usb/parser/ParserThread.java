// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.usb.parser;

/** Parses the USB byte stream in the chosen framing. */
public class ParserThread {

    public enum UsbMode { MODE_HID, MODE_TLV }
}
