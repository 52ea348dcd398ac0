/*
 * Runs a remote key-injection job that relays data between a device, reached through a
 * CommunicationManagerBase via DataTransfer.SentRecvMSG, and a server reached over a TCP socket.
 * InjectionJob drives a fixed order: a device handshake yields the server host and port, the
 * socket opens, then three request/reply rounds run (PEDI once, PEDK repeated while the server's
 * KN count is nonzero, PEDV once), and the socket closes. In each round a run...Exchange method
 * gathers device data into sendBuffer as a message of tag-value fields framed by the bytes 0x5b
 * and 0x5d, and sendToRkms writes it. A RecvThread collects the reply into recvData and opens
 * recvDone, and a handle...2 method parses the reply with getTagValue and feeds its hex fields
 * back to the device. The fields sendBuffer, recvData, recvDone, deviceRd and remainLen carry
 * state from step to step, so the steps must run in this order on one instance.
 */
package com.landicorp.rkmssrc;

import android.annotation.SuppressLint;
import android.os.ConditionVariable;
import android.os.StrictMode;
import android.util.Log;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * All job state lives in instance fields, so two InjectionJob calls running at once on the same
 * instance would overwrite each other's buffers and reply text.
 */
public class RKMSInjection {
	/**
	 * Opened by RecvThread when a reply is complete or reading fails. InjectionJob blocks on it
	 * for up to 120 seconds and then closes it, so the next round's block waits again instead of
	 * returning at once.
	 */
	private ConditionVariable recvDone = new ConditionVariable();
	/**
	 * Read in RecvThread's loop and set by closeSocket from the job thread; volatile makes that
	 * write visible to the reader thread.
	 */
	public volatile boolean mStop = false;
	private Socket socket = null;
	private InputStream inputStream = null;
	private OutputStream outputStream = null;
	/**
	 * Outgoing message for the current round; sendLength is both its length and the next write
	 * index, reset to 0 at the start of each run...Exchange method.
	 */
	private byte sendBuffer[] = new byte[10240];
	private int sendLength = 0;
	/**
	 * Reply text for the current round, appended to by RecvThread and read by getTagValue;
	 * InjectionJob clears it before starting each reader thread.
	 */
	private String recvData = "";
    /**
     * Device random fetched in the PEDK and PEDV requests, kept so the matching reply handler can
     * copy it into the data it hashes; deviceRdLen is how many bytes of it are valid.
     */
    private byte [] deviceRd = new byte[10];
    private int deviceRdLen =0;
    /**
     * Carries every device command; each wrapper reads index 1 of the returned list as the
     * device's status byte and index 2 onward as payload.
     */
    private DataTransfer dataTransfer = new DataTransfer();
    /**
     * Polls the socket stream and appends what arrives to recvData until the reply's last
     * character is 0x5d, then opens recvDone; one thread is started per round.
     */
    class RecvThread extends Thread {
        @Override
        public void run() {
            // Clears a stop flag left true by an earlier closeSocket, so the loop runs for this
            // round.
            mStop = false;
            // The local copy keeps this stream even after closeSocket sets the field to null.
            InputStream in = inputStream;
            while (mStop == false) {
                try {
                    // Reads only when available() reports waiting bytes; otherwise the loop checks
                    // mStop and polls again.
                    if (in.available() != 0) {
                        int len;
                        byte t[] = new byte[3072];

                        len = in.read(t, 0, t.length);
                        Log.d("RKMS_Injection&Switch","1.0.5.0105--ReadfromRKMS:read from stream success1:"+Integer.toString(len));

                        if (len > 0) {
                            StringBuilder readBuffer = new StringBuilder();
                            for (int i = 0; i < len; i++){
                                // Each byte becomes one char of recvData as is, with no charset
                                // decoding, which keeps the server's tag and hex text as sent.
                                readBuffer.append((char)t[i]);
                            }
                            recvData += readBuffer.toString();

                            Log.d("RKMS_Injection&Switch","1.0.5.0105--ReadfromRKMS:read from stream success2:"+readBuffer.toString());
                            // A reply may come in several reads, so the end test runs on the
                            // accumulated text: for example "[AOPEDI;" then "ANY;]" only completes
                            // after the second read, whose last char is 0x5d.
                            if (recvData.charAt(recvData.length() - 1) == 0x5d)
                            {
                                recvDone.open();
                                break;
                            }
                        }
                    }
                } catch (IOException e) {
                	Log.d("RKMS_Injection&Switch", "1.0.5.0105--ReadfromRKMS:" + e.getMessage());
                	e.printStackTrace();
                    // Clearing recvData before opening recvDone wakes the waiting job with empty
                    // text, so the next handler finds no AO tag and returns 0x47.
                    recvData = "";
                    recvDone.open();
                    break;
                }
            }
        }
    };
	/**
	 * Caller-supplied text sent unchanged as the DG field of the PEDI request.
	 */
	private String deviceInfo = "";
    /**
     * Server host and port parsed by shakeHand and used by openSocket; they stay "" and 0 until a
     * handshake reply is parsed.
     */
    private String ip = "";
    private int port = 0;
    /**
     * Number taken from the KN field of each PEDK reply; InjectionJob repeats the PEDK round while
     * it is nonzero.
     */
    private int remainLen = 0;

	public static String getLibVersion(){
		return "1.0.5.0105";
	}
    /**
     * Sends a two-byte command to the device and parses the reply text after the status byte as
     * "host;port". For example, payload "host;1234" sets ip to "host" and port to 1234. Returns 1
     * if the send fails or the device status is nonzero, 0 otherwise.
     */
    private byte shakeHand() {
        int i;
        int j;
        String s = "";
        byte shakeHand[] = new byte[2];

        List<Byte> buffer = new ArrayList<Byte>();

        shakeHand[0] = (byte) 0x99;
        shakeHand[1] = (byte) 0x30;
        Log.d("RKMS_Injection&Switch","1.0.5.0105--shake hand begin--");
        j = dataTransfer.SentRecvMSG(shakeHand, 2, 10000, buffer);
        if (j != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_ShakeHandhand:shake cmd sent fail");
        	return 1;
        }
        // Index 1 of the reply is the device's status; anything but 0 ends the handshake.
        if (buffer.get(1) != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_ShakeHandhand:hand shake fail!");
        	return 1;
        }
        // Each payload byte is taken as one char, building the "host;port" text.
        for (i = 2; i < buffer.size(); i++) {
            s += (char) buffer.get(i).byteValue();
        }
        j = s.indexOf(";");
        ip = s.substring(0, j);
        // Everything after the first ';' must be a decimal number, or Integer.parseInt throws
        // NumberFormatException out to the caller.
        port = Integer.parseInt(s.substring(j + 1, s.length()));
        Log.d("RKMS_Injection&Switch","1.0.5.0105IP=" + ip + "  Port=" + s.substring(j + 1, s.length()));
        return 0;
    }

    /**
     * Reports a result code to the device as the third byte of a three-byte command. Returns 1 if
     * the send fails, else the device's status byte, where 0 means the device took the code.
     */
    private byte sendRetCode(byte retCode) {
        byte sendData[] = new byte[3];
        List<Byte> buffer = new ArrayList<Byte>();
        int nRet;

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRetCode begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x0a;
        sendData[2] = (byte) retCode;
        nRet = dataTransfer.SentRecvMSG(sendData, 3, 10000, buffer);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRetCode:sent return code fail");
        	return 1;
        }
        if (buffer.get(1) == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRetCode:done");
        }
        return (byte) buffer.get(1);

    }

    /**
     * Frame layout: two command bytes, flag, index, then rkmsCertLen certificate bytes, so 4 +
     * rkmsCertLen bytes are sent; the array has spare room beyond that. Returns 1 on transport
     * failure, otherwise the device status.
     */
    private byte sendRkmsCert(byte flag, byte index, byte[] rkmsCert,
        int rkmsCertLen) {
        byte sendData[] = new byte[256 + rkmsCertLen];
        int nRet;

        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRKMSCert begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x04;
        sendData[2] = (byte) flag;
        sendData[3] = (byte) index;

        System.arraycopy(rkmsCert, 0, sendData, 4, rkmsCertLen);

        nRet = dataTransfer.SentRecvMSG(sendData, 4 + rkmsCertLen, 10000, buffer);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRKMSCert: sent RKMS cert fail!");
        	return  1;
        }
        return (byte) buffer.get(1);
    }
    
    /**
     * Asks the device for the certificate chosen by flag. The payload is copied into cert only
     * when the status is 0, but certLen[0] is set to size minus 2 in every case after a successful
     * send, so callers must check the returned status before trusting cert or certLen.
     */
    private byte getDeviceCert(byte flag, byte[] cert, int[] certLen) {
        byte sendData[] = new byte[3];
        int nRet;
        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetDeviceCert begin--");

        sendData[0] = 0x42;
        sendData[1] = 0x03;
        sendData[2] = flag;

        nRet = dataTransfer.SentRecvMSG(sendData, 3, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetDeviceCert:devicecert fail");
            return 1;

        }
        nRet = (byte) buffer.get(1);
        if (nRet == 0) {
            for (int i = 2; i < buffer.size(); i++)
                cert[i - 2] = buffer.get(i).byteValue();
        }
        certLen[0] = buffer.size() - 2;
        return (byte) nRet;
    }

    /**
     * Sends the signature bytes after two command bytes. Unlike most wrappers it reduces any
     * nonzero device status to 1, so the exact device code is not passed up.
     */
    private byte startVerifySign(byte[] signData, int signDataLength) {
        byte sendData[] = new byte[256 + signDataLength];
        int nRet;

        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIStartVerifySign begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x00;
        System.arraycopy(signData, 0, sendData, 2, signDataLength);
        nRet = dataTransfer.SentRecvMSG(sendData, 2 + signDataLength, 10000,
                buffer);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIStartVerifySign:sent command fail");
            return 1;
        }
        nRet = (byte) buffer.get(1);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIStartVerifySign:verifysign fail!" );
            return 1;
        }
        return 0;
    }

    /**
     * Fetches the device's algorithm information as a run of tag-length-value entries (parsed in
     * runPedisExchange). The payload goes through the 512-byte temp array into algInfo only on
     * status 0; algInfoLen[0] is set either way.
     */
    private byte getAlgorithmInfo(byte[] algInfo, int[] algInfoLen) {
        byte sendData[] = new byte[2];
        int nRet;

        List<Byte> buffer = new ArrayList<Byte>();
        byte temp[] = new byte[512];
        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetAlgrithminfo begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x0c;

        nRet = dataTransfer.SentRecvMSG(sendData, 2, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetAlgrithminfo:sent command fail");
            return 1;
        }
        nRet = (byte) buffer.get(1);
        if (nRet == 0) {
            for (int i = 2; i < buffer.size(); i++)
                temp[i - 2] = buffer.get(i).byteValue();
            System.arraycopy(temp, 0, algInfo, 0, buffer.size() - 2);
        }
        algInfoLen[0] = buffer.size() - 2;

        return (byte) nRet;
    }

    /**
     * Returns the text of a field from recvData, which has the form the requests here also use: a
     * 0x5b byte, then fields of two tag letters, value and ';'. With recvData "[AOPEDI;ANY;]",
     * "AO" is found at 1 and yields "PEDI", and ";AN" is found at 7, so the value starts at 10 and
     * yields "Y". Only the first match counts; a missing tag, or a value with no ';' after it,
     * gives "".
     */
    private String getTagValue(String search) {
        int i;
        int start;
        int tag;

        // AO is the first field after the opening byte and has no ';' before it; every other tag
        // is searched with its leading ';' so tag letters inside another field's value don't
        // match.
        if (search.compareTo("AO") == 0) {
            i = recvData.indexOf(search);
        } else {
            i = recvData.indexOf(";" + search);
        }
        if (i<0) return ("");
        if (search.compareTo("AO") == 0) {
            start = i + 2;
        } else {
            // Skips the ';' and the two tag letters, one more character than for AO.
            start = i + 3;
        }
        tag = recvData.length();
        for (i = start; i < recvData.length(); i++) {
            if (recvData.charAt(i) == ';') {
                tag = i;
                break;
            }
        }
        // The loop ends with i equal to the length only when no ';' followed the value.
        if (i == recvData.length())
            return ("");
        else
        	return (recvData.substring(start, tag));
    }

    /**
     * Writes the two tag letters, each value char as one byte, and a ';'; appendTlv("VS", "2")
     * adds the four bytes "VS2;" at sendLength. No room check is made against the 10240-byte
     * sendBuffer.
     */
    private void appendTlv(String tag, String value) {
        sendBuffer[sendLength] = (byte) tag.charAt(0);
        sendLength += 1;
        sendBuffer[sendLength] = (byte) tag.charAt(1);
        sendLength += 1;
        for (int i = 0; i < value.length(); i++) {
            sendBuffer[sendLength] = (byte) value.charAt(i);
            sendLength += 1;
        }
        sendBuffer[sendLength] = ';';
        sendLength += 1;
    }
    /**
     * Turns pairs of hex digits into bytes, first digit as the high nibble: "3F" gives 0x3F. The
     * switches match only digits and uppercase A to F. For an odd length the last digit is written
     * as the high nibble of one more byte that is not counted, so "ABC" writes 0xAB and 0xC0 but
     * sets byteDataLen[0] to 1.
     */
    private void hexToBytes(String hexData, byte[] byteData, int[] byteDataLen) {
        int i;
        int i1;

        i = 0;
        i1 = 0;
        while (i < hexData.length()) {
            switch (hexData.charAt(i)) {
                case '0':
                    byteData[i1] = (byte) 0x00;
                    break;
                case '1':
                    byteData[i1] = (byte) 0x10;
                    break;
                case '2':
                    byteData[i1] = (byte) 0x20;
                    break;
                case '3':
                    byteData[i1] = (byte) 0x30;
                    break;
                case '4':
                    byteData[i1] = (byte) 0x40;
                    break;
                case '5':
                    byteData[i1] = (byte) 0x50;
                    break;
                case '6':
                    byteData[i1] = (byte) 0x60;
                    break;
                case '7':
                    byteData[i1] = (byte) 0x70;
                    break;
                case '8':
                    byteData[i1] = (byte) 0x80;
                    break;
                case '9':
                    byteData[i1] = (byte) 0x90;
                    break;
                case 'A':
                    byteData[i1] = (byte) 0xa0;
                    break;
                case 'B':
                    byteData[i1] = (byte) 0xb0;
                    break;
                case 'C':
                    byteData[i1] = (byte) 0xc0;
                    break;
                case 'D':
                    byteData[i1] = (byte) 0xd0;
                    break;
                case 'E':
                    byteData[i1] = (byte) 0xe0;
                    break;
                case 'F':
                    byteData[i1] = (byte) 0xf0;
                    break;
            }
            i++;
            // Reached only for an odd-length string, after the final digit has filled a high
            // nibble.
            if (i == hexData.length()) {
                break;
            }
            switch (hexData.charAt(i)) {
                case '0':
                    // A low digit of 0 keeps just the high nibble set in the first switch; the
                    // other cases add their value onto that nibble.
                    byteData[i1] &= (byte) 0xf0;
                    break;
                case '1':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x01);
                    break;
                case '2':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x02);
                    break;
                case '3':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x03);
                    break;
                case '4':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x04);
                    break;
                case '5':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x05);
                    break;
                case '6':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x06);
                    break;
                case '7':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x07);
                    break;
                case '8':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x08);
                    break;
                case '9':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x09);

                    break;
                case 'A':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x0a);
                    break;
                case 'B':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x0b);
                    break;
                case 'C':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x0c);
                    break;
                case 'D':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x0d);
                    break;
                case 'E':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x0e);
                    break;
                case 'F':
                    byteData[i1] = (byte) ((byte) (byteData[i1] & 0xf0) + (byte) 0x0f);
                    break;
            }
            i1++;
            i++;
        }
        byteDataLen[0] = i1;
    }

    /**
     * Rounds up, so "ABC" gives 2; this covers the uncounted extra byte hexToBytes writes for odd
     * lengths, and callers compare it with the target buffer size before decoding.
     */
    private int hexByteCount(String hexData) {
        return (hexData.length() + 1) / 2;
    }
    
    /**
     * Last device command of a job, sent after the PEDV signature is verified; returns 1 on
     * transport failure, else the device status.
     */
    private byte completeInject() {
        byte sendData[] = new byte[3];
        sendData[0] = 0x42;
        sendData[1] = 0x0f;
        sendData[2] = 0x00;

        List<Byte> buffer = new ArrayList<Byte>();
        int nRet = dataTransfer.SentRecvMSG(sendData, 3, 10000, buffer);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKICompleteInject:send CompleteInject command fail");
            return 1;
        }
        return (byte) buffer.get(1);
    }
    
    /**
     * Frame layout: two command bytes, flag, subFlag, then inputDataLength data bytes; the PEDK
     * and PEDV reply handlers call it with subFlag 0x03 and 0x05 over the buffers they assemble.
     */
    private byte hashData(byte flag, byte subFlag, byte[] inputData,
            int inputDataLength) {
    	byte sendData[] = new byte[256 + inputDataLength];
        int nRet;

        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIHashData begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x01;
        sendData[2] = (byte) flag;
        sendData[3] = (byte) subFlag;

        System.arraycopy(inputData, 0, sendData, 4, inputDataLength);

        nRet = dataTransfer.SentRecvMSG(sendData, 4 + inputDataLength, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIHashData: sent hash fail!");
            return 1;
        }
        return (byte) buffer.get(1);
    }

    /**
     * Requests a device random of the given encryptType; as with the other getters, the bytes are
     * copied only on status 0 while the length is always set after a successful send.
     */
    private byte getDeviceRandom(byte encryptType, byte[] outDeviceRandom,
            int[] outDeviceRandomLen) {
        byte sendData[] = new byte[3];
        int nRet;
        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetDeviceRandom begin--");

        sendData[0] = 0x42;
        sendData[1] = 0x06;
        sendData[2] = encryptType;

        nRet = dataTransfer.SentRecvMSG(sendData, 3, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetDeviceRandom:get device random fail!");
            return 1;
        }
        nRet = (byte) buffer.get(1);
        if (nRet == 0) {
            for (int i = 2; i < buffer.size(); i++)
                outDeviceRandom[i - 2] = buffer.get(i).byteValue();
        }
        outDeviceRandomLen[0] = buffer.size() - 2;
        return (byte) nRet;
    }
    
    /**
     * Only the code id "ERRO" is turned into a specific result, by mapping the reply's AM field
     * through codeToByte; any other unexpected code id gives 1. For example AO "ERRO" with AM "02"
     * returns 0x51.
     */
    private byte handleErrorCode(String errorCode) {
        if (errorCode.compareTo("ERRO") == 0) {
            String error = getTagValue("AM");
            return codeToByte(error);
        }
        return 1;
    }

    /**
     * Sends the decoded AP field of a PEDK reply to the device after two command bytes.
     */
    private byte sendEncTk(byte[] encTk, int encTkLength) {
        byte sendData[] = new byte[256 + encTkLength];
        int nRet;

        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendEncTK begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x08;
        System.arraycopy(encTk, 0, sendData, 2, encTkLength);
        nRet = dataTransfer.SentRecvMSG(sendData, 2 + encTkLength, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendEncTK:sent command fail!");
            return 1;
        }

        return (byte) buffer.get(1);
    }

    /**
     * Reads the device value placed in the KV field of the PEDV request; bytes are copied only on
     * status 0.
     */
    private byte getKv(byte[] kv, int[] kvLen) {
        byte sendData[] = new byte[2];
        int nRet;
        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetKV begin--");

        sendData[0] = 0x42;
        sendData[1] = 0x0d;

        nRet = dataTransfer.SentRecvMSG(sendData, 2, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetKV:get kv fail");
            return 1;
        }
        nRet = (byte) buffer.get(1);
        if (nRet == 0) {
            for (int i = 2; i < buffer.size(); i++)
                kv[i - 2] = buffer.get(i).byteValue();
        }
        kvLen[0] = buffer.size() - 2;
        return (byte) nRet;
    }
    
    /**
     * Builds the PEDI request in sendBuffer from device data: AO and VS fields, DG from
     * deviceInfo, RG and RF derived from the algorithm information, CC and CD as hex certificates,
     * and CE. Returns 0 when the message is complete, a device status or 1 if a device call fails,
     * 0x81 for an unknown tag or zero length, and 0x82 if no tag 0x03 was seen.
     */
    private byte runPedisExchange() {
    	byte nRet = 0;
        byte temp[] = new byte[512];
        byte data[] = new byte[2048];
        int dataLength[] = new int[1];
        int i;
        boolean rkmscert = false;
        // Restarting at 0 discards any earlier message, so the opening byte lands at index 0.
        sendLength = 0;

        sendBuffer[sendLength] = 0x5b;
        sendLength += 1;

        appendTlv("AO", "PEDI");
        appendTlv("VS", "2");

        nRet = getAlgorithmInfo(data, dataLength);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS:get Algrithm info fail!");
            return nRet;
        }

        appendTlv("DG", deviceInfo);

        i = 0;
        // Walks tag, length, value entries. For example, data {0x02, 0x01, '1', 0x03, 0x01, '0'}
        // gives "RG1;" with i moving to 3, then "RF0;" with i moving to 6, where the loop stops
        // and rkmscert is true.
        while ((i + 1) < dataLength[0]) {
            byte tag = data[i];
            i += 1;
            byte length = data[i];

            // The length byte is signed, and a value larger than the whole payload stops parsing
            // before the copy.
            if (length > dataLength[0]) {
                Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS:TLV length error!");
                return 1;
            }
            System.arraycopy(data, i + 1, temp, 0, length);
            i += 1 + length;

            switch (tag) {
            case (byte) 0x01:
                break;
            case (byte) 0x02:
                // get the return method of rg field
                Log.d("", "");
                if (temp[0] == '1')
                    appendTlv("RG", "1");
                else
                    appendTlv("RG", "0");
                break;
            case (byte) 0x03:
                if (temp[0] == '1')
                    appendTlv("RF", "1");
                else
                    appendTlv("RF", "0");
                // Tag 0x03 is the only one that satisfies the check after the loop, so a payload
                // without it fails with 0x82.
                rkmscert = true;
                break;
            default:
                length = 0;
                break;
            }
            // an unknown tag or a zero length ends parsing with an error
            if (length == 0) {
                Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS:TLV Tag error");
                return (byte) 0x81;
            }
        }
        if (rkmscert == false) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS:do not have RKMS cert return method");
            return (byte) 0x82;
        }

        // The same data and dataLength arrays are reused for each certificate, so the first one
        // must be hex-encoded into sendBuffer before the second request overwrites it.
        nRet = getDeviceCert((byte) 0x31, data, dataLength);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS:EA_RKIGetDeviceCert encrypt cert error!");
            return nRet;
        }

        appendTlv("CC", bytesToHex(data, dataLength[0]));

        nRet = getDeviceCert((byte) 0x30, data, dataLength);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS:EA_RKIGetDeviceCert sign cert error!");
            return nRet;
        }

        appendTlv("CD", bytesToHex(data, dataLength[0]));
        appendTlv("CE", "1");

        // Closing byte; sendLength now equals the number of bytes sendToRkms will write.
        sendBuffer[sendLength] = 0x5d;
        sendLength += 1;

        return nRet;
    }

    /**
     * Requests sign data of the given type: 0x02 for the PEDK request, 0x04 for PEDV. Bytes are
     * copied only on status 0, and the length is set after any successful send.
     */
    private byte getSignData(byte signDataType, byte[] signData,
            int[] signDataLength) {
        byte sendData[] = new byte[3];
        int nRet = 0;

        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetSignData begin--");

        sendData[0] = 0x42;
        sendData[1] = 0x07;
        sendData[2] = signDataType;

        nRet = dataTransfer.SentRecvMSG(sendData, 3, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetSignData:get sign data fail");
            return 1;
        }
        nRet = (byte) buffer.get(1);
        if (nRet == 0) {
            for (int i = 2; i < buffer.size(); i++)
                signData[i - 2] = buffer.get(i).byteValue();
        }
        signDataLength[0] = buffer.size() - 2;
        return (byte) nRet;
    }

    /**
     * Maps each listed two-digit code to the next byte of a run starting at 0x50, in the order
     * listed: "01" gives 0x50, "13" gives 0x57 and "82" gives 0x74. Any unlisted code, including
     * "", gives 1.
     */
    private byte codeToByte(String code) {
        if (code.compareTo("01") == 0) {
            return 0x50;
        } else if (code.compareTo("02") == 0) {
            return 0x51;
        } else if (code.compareTo("03") == 0) {
            return 0x52;
        } else if (code.compareTo("04") == 0) {
            return 0x53;
        } else if (code.compareTo("06") == 0) {
            return 0x54;
        } else if (code.compareTo("08") == 0) {
            return 0x55;
        } else if (code.compareTo("09") == 0) {
            return 0x56;
        } else if (code.compareTo("13") == 0) {
            return 0x57;
        } else if (code.compareTo("14") == 0) {
            return 0x58;
        } else if (code.compareTo("19") == 0) {
            return 0x59;
        } else if (code.compareTo("34") == 0) {
            return 0x5a;
        } else if (code.compareTo("48") == 0) {
            return 0x5b;
        } else if (code.compareTo("52") == 0) {
            return 0x5c;
        } else if (code.compareTo("57") == 0) {
            return 0x5d;
        } else if (code.compareTo("58") == 0) {
            return 0x5e;
        } else if (code.compareTo("59") == 0) {
            return 0x5f;
        } else if (code.compareTo("60") == 0) {
            return 0x60;
        } else if (code.compareTo("61") == 0) {
            return 0x61;
        } else if (code.compareTo("62") == 0) {
            return 0x62;
        } else if (code.compareTo("63") == 0) {
            return 0x63;
        } else if (code.compareTo("65") == 0) {
            return 0x64;
        } else if (code.compareTo("66") == 0) {
            return 0x65;
        } else if (code.compareTo("67") == 0) {
            return 0x66;
        } else if (code.compareTo("68") == 0) {
            return 0x67;
        } else if (code.compareTo("70") == 0) {
            return 0x68;
        } else if (code.compareTo("71") == 0) {
            return 0x69;
        } else if (code.compareTo("72") == 0) {
            return 0x6a;
        } else if (code.compareTo("73") == 0) {
            return 0x6b;
        } else if (code.compareTo("74") == 0) {
            return 0x6c;
        } else if (code.compareTo("75") == 0) {
            return 0x6d;
        } else if (code.compareTo("76") == 0) {
            return 0x6e;
        } else if (code.compareTo("77") == 0) {
            return 0x6f;
        } else if (code.compareTo("78") == 0) {
            return 0x70;
        } else if (code.compareTo("79") == 0) {
            return 0x71;
        } else if (code.compareTo("80") == 0) {
            return 0x72;
        } else if (code.compareTo("81") == 0) {
            return 0x73;
        } else if (code.compareTo("82") == 0) {
            return 0x74;
        } else {
            return 1;
        }
    }

    /**
     * Sends the decoded KB field of a PEDK reply to the device after two command bytes.
     */
    private byte sendEncKey(byte[] encKey, int encKeyLength) {
        byte sendData[] = new byte[256 + encKeyLength];
        int nRet;

        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendEnckey begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x09;
        System.arraycopy(encKey, 0, sendData, 2, encKeyLength);
        nRet = dataTransfer.SentRecvMSG(sendData, 2 + encKeyLength, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendEnckey:send enckey fail");
            return 1;
        }
        return (byte) buffer.get(1);
    }

    /**
     * Reads the device's key number as raw bytes; runPedksExchange turns its first two bytes into
     * the decimal KN field.
     */
    private byte getKeyNum(byte[] keyNumber, int[] keyNumberLength) {
        byte sendData[] = new byte[2];
        int nRet;
        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetKeyNum begin--");

        sendData[0] = 0x42;
        sendData[1] = 0x02;

        nRet = dataTransfer.SentRecvMSG(sendData, 2, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKIGetKeyNum:get key num fail");
            return 1;
        }
        nRet = buffer.get(1);
        if (nRet == 0) {
            for (int i = 2; i < buffer.size(); i++)
                keyNumber[i - 2] = buffer.get(i).byteValue();
        }
        keyNumberLength[0] = buffer.size() - 2;
        return (byte) nRet;
    }

    /**
     * Checks the PEDI reply in recvData and passes its contents to the device. The code id must be
     * PEDI and AN must be "Y"; after the device acknowledges result 0, the CD and CC certificates
     * and the RD random are decoded from hex and sent. A missing or oversized field is reported to
     * the device with its own code (0x30 for CD, 0x31 for CC, 0x32 for RD), and that code is
     * returned.
     */
    private byte handlePedis2() {
        int dataLength[] = new int[1];
        byte data[] = new byte[8192];
        byte nRet;

        String s = getTagValue("AO");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:can't get code id");
            // The device is told the same code the method returns.
            sendRetCode((byte) 0x47);
            return 0x47;
        }
        if (s.compareTo("PEDI") != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:it's not PEDI");
            // The device gets 1, while the caller gets the more specific code from
            // handleErrorCode.
            sendRetCode((byte) 1);
            return handleErrorCode(s);
        }

        s = getTagValue("AN");
        if (s.length() == 0) {
            nRet = 1;
            sendRetCode((byte) 1);
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:can not get answer code");
            return nRet;
        }
        if (s.compareTo("Y") != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:answer code is wrong");
            if (s.compareTo("N") == 0) {
                // A "N" answer is reported as 0x49; any other value except "Y" is reported as 1.
                sendRetCode((byte) 0x49);
                return (byte) 0x49;
            }
            sendRetCode((byte) 1);
            return (byte) 1;
        }

        // Acknowledging success to the device comes before any certificate is sent; a nonzero
        // device status stops the round here.
        nRet = sendRetCode((byte) 0x00);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:send retcode fail");
            return nRet;
        }

        s = getTagValue("CD");
        if (s.length() == 0) {
            nRet = 0x30;
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:get RKMS(CD) sign cert fail");
            sendRetCode((byte) 0x30);
            return nRet;
        }
        // data holds 8192 bytes, so a hex field longer than 16384 digits is refused before
        // hexToBytes could write past it.
        if (hexByteCount(s) > data.length) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:RKMS(CD) sign cert too long");
            sendRetCode((byte) 0x30);
            return 0x30;
        }
        hexToBytes(s, data, dataLength);

        // The CD certificate goes with flag 0 and the CC certificate below with flag 1, both at
        // index 0.
        nRet = sendRkmsCert((byte) 0x00, (byte) 0x00, data, dataLength[0]);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:send RKMS(CD) sign cert fail");
            return nRet;
        }
        s = getTagValue("CC");
        if (s.length() == 0) {
            sendRetCode((byte) 0x31);
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:can not get encrypt cert");
            return 0x31;
        }
        if (hexByteCount(s) > data.length) {
            sendRetCode((byte) 0x31);
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:encrypt cert too long");
            return 0x31;
        }
        hexToBytes(s, data, dataLength);
        nRet = sendRkmsCert((byte) 0x01, (byte) 0x00, data, dataLength[0]);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:sent RKMS cert fail");
            return nRet;
        }

        s = getTagValue("RD");
        if (s.length() == 0) {
            sendRetCode((byte) 0x32);
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:get random data fail");
            return 0x32;
        }
        if (hexByteCount(s) > data.length) {
            sendRetCode((byte) 0x32);
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:random data too long");
            return 0x32;
        }
        hexToBytes(s, data, dataLength);

        nRet = sendRkmsRandom(data, dataLength[0]);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS2:send random data fail");
            return nRet;
        }

        return 0;
    }

    /**
     * Sends the server's random bytes to the device after two command bytes; used in the PEDI and
     * PEDK reply handlers.
     */
    private byte sendRkmsRandom(byte[] rkmsRandom, int rkmsRandomLength) {
        byte sendData[] = new byte[256 + rkmsRandomLength];
        int nRet;
        List<Byte> buffer = new ArrayList<Byte>();

        Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRKMSRandom begin--");
        sendData[0] = 0x42;
        sendData[1] = 0x0b;
        System.arraycopy(rkmsRandom, 0, sendData, 2, rkmsRandomLength);
        nRet = dataTransfer.SentRecvMSG(sendData, 2 + rkmsRandomLength, 10000, buffer);
        if (nRet != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--EA_RKISendRKMSRandom:sent RD-RKMS fail");
            return 1;
        }
        return (byte) buffer.get(1);
    }

    /**
     * Builds the PEDK request in sendBuffer: AO, FC and CE fields, KN from the device key number,
     * RD from a new device random, and KA from sign data of type 0x02. Returns 0 when the message
     * is complete, or the failing device call's result.
     */
    private byte runPedksExchange() {
        int i;
        byte data[] = new byte[2048];
        int dataLength[] = new int[1];

        sendLength = 0;
        
        sendBuffer[sendLength] = 0x5b;
        sendLength += 1;

        appendTlv("AO", "PEDK");
        appendTlv("FC", "1");
        appendTlv("CE", "1");
        i = getKeyNum(data, dataLength);
        if (i != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS:get key num fail");
            return (byte) i;
        }
        // Combines the first two key-number bytes into one decimal number: bytes 0x01 and 0x2C
        // give 256 + 12 + 2 * 16 = 300, so the field is "KN300;".
        appendTlv("KN", Integer.toString(data[0] * 256 + (data[1] & 0x0f)
                + ((data[1] >> 4) & 0x0f) * 16));

        i = getDeviceRandom((byte) 0x04, data, dataLength);
        if (i != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS:get dev RD fail");
            return (byte) i;
        }
        // The random is kept because handlePedks2 must hash it together with the server's reply;
        // deviceRd has room for 10 bytes.
        deviceRdLen = dataLength[0];
        System.arraycopy(data, 0, deviceRd, 0, dataLength[0]);

        appendTlv("RD", bytesToHex(data, dataLength[0]));
        i = getSignData((byte) 0x02, data, dataLength);
        if (i != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS:get sign data fail");
            return (byte) i;
        }
        appendTlv("KA", bytesToHex(data, dataLength[0]));

        sendBuffer[sendLength] = 0x5d;
        sendLength += 1;
        return 0;
    }
    
    /**
     * Writes sendLen bytes to the socket in chunks of at most 4096, flushing after each. For 10000
     * bytes the chunks are 4096, 4096 and 1808. Returns 0 when all bytes are written, including
     * when sendLen is 0, and 1 on the first IOException with the rest unsent.
     */
    private byte sendToRkms(byte[] sendData, int sendLen) {
        int writeLen = 4096;
        int offst = 0;
        boolean err = false;

        while (sendLen != 0) {
        	try {
        		byte []test = new byte[4096];
        		
        		// Once a chunk fits, writeLen shrinks to the bytes left, which also ends the loop
        		// after this pass.
        		if (sendLen > writeLen) {
        			System.arraycopy(sendData, offst, test, 0, writeLen);
        		} else {
        			writeLen = sendLen;
        			System.arraycopy(sendData, offst, test, 0, writeLen);
        		}
        		// The string is built only for the log line below.
        		String s = (new String(test)).toString();
        		outputStream.write(test, 0, writeLen);
        		Log.d("RKMS_Injection&Switch","1.0.5.0105--Send2RKMS:write data to stream success:"+s);
        		outputStream.flush();
        		Log.d("RKMS_Injection&Switch","1.0.5.0105--Send2RKMS:flush stream success");
        		offst += writeLen;
        		sendLen -= writeLen;
        	} catch (IOException e) {
        		err = true;
        		Log.d("RKMS_Injection&Switch","1.0.5.0105--Send2RKMS:an error occurs while writing to this stream");
        		Log.d("RKMS_Injection&Switch","1.0.5.0105--Send2RKMS:" + e.getMessage());
        		e.printStackTrace();
        		break;
        	}
        }
        if (err)
        	return 1;
        else
        	return 0;
    }

    /**
     * Checks a PEDK reply and passes its key material to the device. After the code id, KN and a
     * "Y" answer, it acknowledges result 0, builds a buffer from the remaining count, a fixed
     * byte, the decoded AP and KB fields, the saved device random, the server random and a
     * trailing 0x01, and has the device hash it. It then verifies the KA signature and finally
     * sends AP and KB as separate commands. Each step returns on the first nonzero result, so key
     * blocks are sent only after hashing and verification succeed.
     */
    private byte handlePedks2() {
        int dataLength[] = new int[1];
        byte data[] = new byte[8192];
        byte tmp[] = new byte[8192];
        byte nRet;
        String s = getTagValue("AO");
        if (s.length() == 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:AO[cannot get code id]");
            sendRetCode((byte) 0x47);
            return 0x47;
        }
        if (s.compareTo("PEDK") != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:PEDK[code id error]");
            sendRetCode((byte) 1);
            return handleErrorCode(s);
        }

        s = getTagValue("KN");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:PEDK[code id error]");
            sendRetCode((byte) 0x33);
            return 0x33;
        }
        // Sets the count InjectionJob tests for another PEDK round; a non-numeric KN throws
        // NumberFormatException out of the job.
        remainLen = Integer.parseInt(s);
        Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2: RemainLen="+Integer.toString(remainLen));

        // Splits the count into two bytes at a base of 100: 42 gives 0x00 and 42, and 250 gives 2
        // and 50.
        if (remainLen > -1 && remainLen < 100) {
            tmp[0] = 0x00;
            tmp[1] = (byte) (remainLen & 0xff);
        } else {
            tmp[0] = (byte) (remainLen / 100);
            tmp[1] = (byte) (remainLen % 100);
        }

        s = getTagValue("AN");
        if (s.length() == 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:AN[cannot get answer code]");
            sendRetCode((byte) 0x38);
            return 0x38;
        }
        if (s.compareTo("Y") != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:answer code is wrong");
            if (s.compareTo("N") == 0) {
                sendRetCode((byte) 0x49);
                return (byte) 0x49;
            }
            sendRetCode((byte) 1);
            return (byte) 1;
        }
        tmp[2] = 0x59;

        // Success is acknowledged to the device before the key fields are read.
        nRet = sendRetCode((byte) 0x00);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:sent return code fail");
            return nRet;
        }

        s = getTagValue("AP");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:AP[cannot get tr34block]");
            sendRetCode((byte) 0x34);
            return 0x34;
        }
        // The AP text is kept so it can be sent on its own after the signature check.
        String encTk = s;

        String tr34Block = "";
        tr34Block += s;

        s = getTagValue("KB");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:KB[cannot get asn1kb]");
            sendRetCode((byte) 0x35);
            return 0x35;
        }
        String asn1Kb = s;
        tr34Block += s;
        Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:KB="+s);
        // The combined hex must fit both data and, after the three leading bytes and the device
        // random, the 8192-byte tmp.
        if (hexByteCount(tr34Block) > data.length
                || 3 + hexByteCount(tr34Block) + deviceRdLen > tmp.length) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:KB[tr34block too long]");
            sendRetCode((byte) 0x35);
            return 0x35;
        }
        // AP and KB are decoded as one hex string and copied into tmp after its first three bytes.
        hexToBytes(tr34Block, data, dataLength);
        System.arraycopy(data, 0, tmp, 3, dataLength[0]);
        
        int offst = 3 + dataLength[0];
        System.arraycopy(deviceRd, 0, tmp, offst, deviceRdLen);
        
        offst += deviceRdLen;
        s = getTagValue("RD");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:RD[cannot not get padding method]");
            sendRetCode((byte) 0x32);
            return 0x32;
        }
        // The extra 1 reserves room for the 0x01 byte written after the server random.
        if (hexByteCount(s) > data.length || offst + hexByteCount(s) + 1 > tmp.length) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:RD[random data too long]");
            sendRetCode((byte) 0x32);
            return 0x32;
        }
        hexToBytes(s, data, dataLength);
        
        // The server random goes to the device before it is added to the hash input.
        nRet = sendRkmsRandom(data, dataLength[0]);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:sent RKMS Random fail");
            return nRet;
        }
        System.arraycopy(data, 0, tmp, offst, dataLength[0]);
        offst += dataLength[0];
        
        // Only the presence of CE is checked; its value is not used, and a fixed 0x01 is appended
        // in its place.
        s = getTagValue("CE");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:CE[cannot get padding method]");
            sendRetCode((byte) 0x36);
            return 0x36;
        }
        tmp[offst] = 0x01;
        offst += 1;
        
        // Hashes tmp[0] up to tmp[offst - 1]; for example with 100 key bytes, 8 device-random
        // bytes and 16 server-random bytes that is 3 + 100 + 8 + 16 + 1 = 128 bytes.
        nRet = hashData((byte) 0x00, (byte) 0x03, tmp, offst);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:sent HASH fail");
            return nRet;
        }

        s = getTagValue("KA");
        if (s.length() == 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:get sign data fail");
            sendRetCode((byte) 0x37);
            return 0x37;
        }
        if (hexByteCount(s) > data.length) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:sign data too long");
            sendRetCode((byte) 0x37);
            return 0x37;
        }
        hexToBytes(s, data, dataLength);

        // startVerifySign returns only 0 or 1, so any verification failure ends the job with 1.
        nRet = startVerifySign(data, dataLength[0]);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:KA[verifysign fail]");
            return nRet;
        }

        // data is free again after verification, so the saved AP and KB strings are decoded into
        // it one at a time.
        hexToBytes(encTk, data, dataLength);
        nRet = sendEncTk(data, dataLength[0]);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:sent EncTK fail");
            return nRet;
        }

        hexToBytes(asn1Kb, data, dataLength);
        nRet = sendEncKey(data, dataLength[0]);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS2:sent Enckey fail");
            return nRet;
        }
        return 0;
    }

    /**
     * Writes each byte as two uppercase hex digits, high nibble first: 0x3A gives "3A". Masking
     * after the shift drops the sign extension, so (byte) 0xC5 gives "C5".
     */
    private String bytesToHex(byte[] bytes, int len) {
        String s = "";

        for (int i = 0; i < len; i++) {
            switch ((bytes[i] >> 4) & 0x0f) {
            case 0x00:
                s += '0';
                break;
            case 0x01:
                s += '1';
                break;
            case 0x02:
                s += '2';
                break;
            case 0x03:
                s += '3';
                break;
            case 0x04:
                s += '4';
                break;
            case 0x05:
                s += '5';
                break;
            case 0x06:
                s += '6';
                break;
            case 0x07:
                s += '7';
                break;
            case 0x08:
                s += '8';
                break;
            case 0x09:
                s += '9';
                break;
            case 0x0a:
                s += 'A';
                break;
            case 0x0b:
                s += 'B';
                break;
            case 0x0c:
                s += 'C';
                break;
            case 0x0d:
                s += 'D';
                break;
            case 0x0e:
                s += 'E';
                break;
            case 0x0f:
                s += 'F';
                break;
            default:
                break;
            }
            switch (bytes[i] & 0x0f) {
            case 0x00:
                s += '0';
                break;
            case 0x01:
                s += '1';
                break;
            case 0x02:
                s += '2';
                break;
            case 0x03:
                s += '3';
                break;
            case 0x04:
                s += '4';
                break;
            case 0x05:
                s += '5';
                break;
            case 0x06:
                s += '6';
                break;
            case 0x07:
                s += '7';
                break;
            case 0x08:
                s += '8';
                break;
            case 0x09:
                s += '9';
                break;
            case 0x0a:
                s += 'A';
                break;
            case 0x0b:
                s += 'B';
                break;
            case 0x0c:
                s += 'C';
                break;
            case 0x0d:
                s += 'D';
                break;
            case 0x0e:
                s += 'E';
                break;
            case 0x0f:
                s += 'F';
                break;
            default:
                break;

            }
        }
        return s;
    }

    /**
     * Builds the PEDV request in sendBuffer: AO and CE fields, RD from a new device random (saved
     * for handlePedvs2), KV from getKv, and KA from sign data of type 0x04. Returns 0 when the
     * message is complete, or the failing device call's result.
     */
    private byte runPedvExchange() {
    	byte nRet;
        byte data[] = new byte[2048];
        int dataLength[] = new int[1];

        sendLength = 0;

        sendBuffer[sendLength] = 0x5b;
        sendLength += 1;

        appendTlv("AO", "PEDV");
        appendTlv("CE", "1");
        nRet = getDeviceRandom((byte) 0x04, data, dataLength);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS:get dev RD fail");
            return nRet;
        }
        deviceRdLen = dataLength[0];
        System.arraycopy(data, 0, deviceRd, 0, dataLength[0]);

        appendTlv("RD", bytesToHex(data, dataLength[0]));

        nRet = getKv(data, dataLength);

        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS:get KV fail!");
            return nRet;
        }

        appendTlv("KV", bytesToHex(data, dataLength[0]));

        nRet = getSignData((byte) 0x04, data, dataLength);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS:get sign data fail");
            return nRet;
        }
        appendTlv("KA", bytesToHex(data, dataLength[0]));

        sendBuffer[sendLength] = 0x5d;
        sendLength += 1;
        return 0;

    }
    
    /**
     * Checks the PEDV reply and finishes the job on the device. The code id must be PEDV and BB
     * must be "Y"; after acknowledging result 0 it hashes a buffer of a fixed byte, the saved
     * device random, the server random and a trailing 0x01, verifies the KA signature, and sends
     * the complete-inject command. Missing or oversized fields are reported to the device with
     * their own code and returned.
     */
    private byte handlePedvs2() {
    	byte nRet;
        byte data[] = new byte[2048];
        byte tmp[] = new byte[1024];
        int dataLength[] = new int[1];
        int offst;
        String s;

        s = getTagValue("AO");
        if (s.length() == 0) {
            sendRetCode((byte) 0x47);
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:cannot get code id");
            return 0x47;
        }
        if (s.compareTo("PEDV") != 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:cod id is not PEDV");
            sendRetCode((byte) 1);
            return handleErrorCode(s);
        }

        s = getTagValue("BB");
        if (s.length() == 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:cannot get return code");
            sendRetCode((byte) 0x39);
            return 0x39;
        }
        if (s.compareTo("Y") != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:answer code is error!");
            if (s.compareTo("N") == 0) {
                sendRetCode((byte) 0x49);
                return (byte) 0x49;
            }
            sendRetCode((byte) 1);
            return (byte) 1;
        }
        // Hash input layout: this byte at 0, the device random from offset 1, the server random
        // after it, then 0x01. With 8 and 16 random bytes the hashed length is 1 + 8 + 16 + 1 =
        // 26.
        tmp[0] = 0x59;

        nRet = sendRetCode((byte) 0x00);

        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:send return code fail");
            return nRet;
        }

        offst = 1;
        System.arraycopy(deviceRd, 0, tmp, offst, deviceRdLen);
        offst += deviceRdLen;

        s = getTagValue("RD");
        if (s.length() == 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:get RKMS RD fail");
            sendRetCode((byte) 0x32);
            return 0x32;
        }
        // tmp is only 1024 bytes here, so the server random is checked against the room left after
        // the device random, keeping one byte for the trailing 0x01.
        if (hexByteCount(s) > data.length || offst + hexByteCount(s) + 1 > tmp.length) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:RKMS RD too long");
            sendRetCode((byte) 0x32);
            return 0x32;
        }

        hexToBytes(s, data, dataLength);
        System.arraycopy(data, 0, tmp, offst, dataLength[0]);
        offst += dataLength[0];

        s = getTagValue("CE");
        if (s.length() == 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:CE[cannot get padding method]");
            sendRetCode((byte) 0x36);
            return 0x36;
        }
        tmp[offst] = 0x01;
        offst += 1;

        // Same hash command as the PEDK round, but with subFlag 0x05.
        nRet = hashData((byte) 0x00, (byte) 0x05, tmp, offst);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:send RKIHashData fail");
            return nRet;
        }

        s = getTagValue("KA");
        if (s.length() == 0) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:get sign data fail");
            sendRetCode((byte) 0x37);
            return 0x37;
        }
        if (hexByteCount(s) > data.length) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:sign data too long");
            sendRetCode((byte) 0x37);
            return 0x37;
        }
        hexToBytes(s, data, dataLength);
        nRet = startVerifySign(data, dataLength[0]);
        if (nRet != 0) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS2:sent VerifySign fail");
            return nRet;
        }

        // Sent only after a successful signature check; its status is the job's final result.
        nRet = completeInject();
        if (nRet != 0)
        {
            Log.d("RKMS_Injection&Switch", "1.0.5.0105--PEDVS2:send CompleteInject command fail");
            return nRet;
        }
        return nRet;
    }

    /**
     * Opens the socket to the host and port found by shakeHand and keeps its two streams in fields
     * for sendToRkms and RecvThread. Returns 0 on success and 1 if the host can't be resolved or
     * the connection fails.
     */
    @SuppressLint("NewApi") 
    private byte openSocket() {
        // Replaces the calling thread's StrictMode policy with one whose only penalty is a log
        // entry, so the blocking name lookup and connect below run on this thread with violations
        // logged rather than any stricter penalty the thread had before.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()
                .detectDiskWrites()
                .detectNetwork()
                .penaltyLog()
                .build();
        StrictMode.setThreadPolicy(policy);

        try {
            InetAddress serverAddr = null;

            // Resolves the host text from the handshake, which may be a name or a numeric address.
            serverAddr = InetAddress.getByName(ip);
            socket = new Socket(serverAddr, port);

            Log.d("RKMS_Injection&Switch","1.0.5.0105--openSocket:socket open success");
            outputStream = socket.getOutputStream();
            Log.d("RKMS_Injection&Switch","1.0.5.0105--openSocket:get outputstream success");
            inputStream = socket.getInputStream();
            Log.d("RKMS_Injection&Switch","1.0.5.0105--openSocket:get inputstream success");
            return 0;
        } catch (UnknownHostException e1) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--openSocket:error!");
            e1.printStackTrace();
        } catch (IOException e1) {
            Log.d("RKMS_Injection&Switch","1.0.5.0105--openSocket IOException:" + e1.getMessage());
            e1.printStackTrace();
        }
        return 1;
    }

    /**
     * Stops the reader loop and closes both streams and the socket. The fields are set to null
     * only if every close succeeds; an IOException leaves them as they were.
     */
    private void closeSocket() {
        try {
        	// Setting the flag first lets a running RecvThread leave its loop at its next check.
        	mStop=true;
        	inputStream.close();
            outputStream.close();
            socket.close();
            socket = null;
            inputStream = null;
            outputStream = null;
            Log.d("RKMS_Injection&Switch","1.0.5.0105--colseSocket:close socket success");
        } catch (IOException e) {
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--colseSocket:close socket fail" + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * Host from the last handshake reply, or "" if none was parsed.
     */
    public String GetIP(){
    	return ip;
    }
    
    /**
     * Port from the last handshake reply, or 0 if none was parsed.
     */
    public int GetPort() {
    	return port;
    }
        
    /**
     * Runs the whole injection job and returns 0 on success. Other results are 67 for empty info,
     * 1 when there is no connected manager or the handshake fails, 66 when the socket can't open,
     * 69, 72 or 74 when a PEDI, PEDK or PEDV request can't be written, 0x46 when a reply takes
     * over 120 seconds, or the code from a failing build or handle step. Every return after a
     * non-null manager passes callBack to mManager.setCallBack, so any new exit must do the same.
     */
    public byte InjectionJob(CommunicationManagerBase mManager, String info, CommunicationCallBack callBack) {
    	byte ret;
    	
		// Checked before the connection, so empty info fails at once without any device traffic.
		if (info == null || info.length()==0) {
			if (mManager != null) {
				mManager.setCallBack(callBack);
			}
			return 67;
		}
		
		deviceInfo = info;
		if (mManager != null && mManager.isConnected()) {
			// DataTransfer must hold the manager before shakeHand sends the first device command.
			dataTransfer.mManager = mManager;
			ret = shakeHand();
            if (ret != 0) {
            	Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:shake hand fail!");
                mManager.setCallBack(callBack);
                return ret;
            } else {
            	Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:shake hand success!");
                // The socket can open only after the handshake has set ip and port.
                ret = openSocket();
                if (ret != 0) {
                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:InjectionJob:openSocket fail");
                    mManager.setCallBack(callBack);
                    return 66;
                } 
                ret = runPedisExchange();
                if (ret == 0) {
                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDIS:get data from RP75X success!");
                    // recvData is cleared and the reader is running before the request is written,
                    // so the reply collects from empty and recvDone opens when its last byte
                    // arrives.
                    recvData = "";
                    RecvThread recvThd = new RecvThread();
                    recvThd.start();
                    ret = sendToRkms(sendBuffer, sendLength);
                    if (ret != 0) {
                        closeSocket();
                        Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDIS send data to RKMS fail!");
                        sendRetCode((byte) 0x01);
                        mManager.setCallBack(callBack);
                        return 69;
                    } else {
                    	Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEIDS send data to RKMS success!");
                        // ConditionVariable.block returns false when 120 seconds pass without
                        // recvDone opening; the device is then told 1 and the job returns 0x46.
                        if (recvDone.block(120*1000) == false) {
                        	recvDone.close();
                        	closeSocket();
                            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDIS recv from RKMS:data error!");
                            sendRetCode((byte) 0x01);
                            mManager.setCallBack(callBack);
                            return 0x46;
                        }

                        // Closing the signal after a successful wait lets the next round's block
                        // wait for its own reply.
                        recvDone.close();
                        Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:read data from RKMS success!recvlen:"+Integer.toString(recvData.length()));

                        ret = handlePedis2();
                        if (ret == 0) {
                        	Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDIS2 operation success!");
                            // Cleared before the loop so the count comes only from PEDK replies of
                            // this job.
                            remainLen = 0;
                            // Each pass is a full PEDK round with a new request, reader thread and
                            // reply; failures return from inside the loop.
                            while (true) {
                            	ret = runPedksExchange();
                                if (ret != 0) {
                                    closeSocket();
                                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDKS:get data from RP75X fail!");
                                    mManager.setCallBack(callBack);
                                    return ret;
                                } else {
                                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDKS:get data from RP75X success!");
                                    recvData = "";
                                    RecvThread recv = new RecvThread();
                                    recv.start();
                                    ret = sendToRkms(sendBuffer, sendLength);
                                    if (ret != 0) {
                                        closeSocket();
                                        Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDKS send data to RKMS fail!");
                                        sendRetCode((byte) 0x01);
                                        mManager.setCallBack(callBack);
                                        return 72;
                                    } else {
                                        Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDKS send data to RKMS success!");
                                        if (recvDone.block(120*1000) == false) {
                                        	recvDone.close();
                                        	closeSocket();
                                            Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDKS recv from RKMS:data error!");
                                            sendRetCode((byte) 0x01);
                                            mManager.setCallBack(callBack);
                                            return 0x46;
                                        }

                                        recvDone.close();
                                        Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:read data from RKMS success!recvlen:"+Integer.toString(recvData.length()));
                                        ret = handlePedks2();
                                        if (ret != 0) {
                                            closeSocket();
                                            Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDKS2:operation fail!");
                                            mManager.setCallBack(callBack);
                                            return ret;
                                        } else {
                                            Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDKS2:operation success!");
                                            // A nonzero KN from the reply starts another round;
                                            // for example KN values 2, 1 and 0 give three rounds.
                                            if (remainLen != 0)
                                                continue;
                                        }
                                    }
                                }
                                // Reached only when handlePedks2 succeeds and leaves remainLen at
                                // 0.
                                break;
                            }

                            ret = runPedvExchange();
                            if (ret == 0) {
                                Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDV:get data from RP75X success!");
                                recvData = "";
                                RecvThread recv = new RecvThread();
                                recv.start();
                                ret = sendToRkms(sendBuffer, sendLength);
                                if (ret != 0) {
                                    closeSocket();
                                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDVS send data to RKMS fail!");
                                    sendRetCode((byte) 0x01);
                                    mManager.setCallBack(callBack);
                                    return 74;
                                } else {
                                	Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDVS send data to RKMS success!");
                                    if (recvDone.block(120*1000) == false) {
                                    	recvDone.close();
                                    	closeSocket();
                                        Log.d("RKMS_Injection&Switch","1.0.5.0105--PEDVS recv from RKMS:data error!");
                                        sendRetCode((byte) 0x01);
                                        mManager.setCallBack(callBack);
                                        return 0x46;
                                    }

                                    recvDone.close();
                                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:read data from RKMS success!recvlen:"+Integer.toString(recvData.length()));
                                    ret = handlePedvs2();
                                    if (ret != 0) {
                                        closeSocket();
                                        Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDVS2:send data to RP75X fail!");
                                        mManager.setCallBack(callBack);
                                        return ret;
                                    }
                                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDVS2:send data to RP75X success!");
                                    // The socket closes only after the PEDV reply has been handled
                                    // and the device has finished.
                                    closeSocket();
                                }
                                mManager.setCallBack(callBack);
                                return ret;
                            } else {
                                closeSocket();
                                Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDVS:get data from RP75X fail!");
                                mManager.setCallBack(callBack);
                                return ret;
                            }
                        } else {
                        	closeSocket();
                            Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:PEDIS2 operation fail!");
                            mManager.setCallBack(callBack);
                            return ret;
                        }
                    }
                } else {
                	closeSocket();
                    Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:get data from RP75X fail!");
                    mManager.setCallBack(callBack);
                    return ret;
                }
            }
        }else{       	
        	// Reached when the manager is null or not connected; no device command or socket is
        	// used on this path.
        	Log.d("RKMS_Injection&Switch","1.0.5.0105--InjectionJob:bluetooth is close;mManager == null");
        	if (mManager != null) {
        		mManager.setCallBack(callBack);
        	}
        	return 1;
        }
    }
}
