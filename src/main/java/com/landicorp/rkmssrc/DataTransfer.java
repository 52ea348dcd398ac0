/*
 * Carries messages between this app and a device over a CommunicationManagerBase link, and starts
 * file downloads through the same manager. SentRecvMSG sends the data as frames and waits after
 * each one for a two-byte ACK or NAK frame. It then reads response frames, acknowledging each,
 * until one ends with ETX 0x03. onReceive queues incoming bytes in mDataQueue only while sending
 * is true, and receiveData takes them out one at a time. ackSignal is shared: onSendOK,
 * onDownloadComplete and onDownloadError open it, while sendData and EA_UNSDownload wait on it and
 * close it again.
 */
package com.landicorp.rkmssrc;

import android.os.ConditionVariable;
import android.util.Log;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationListener;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.robert.comm.link.SyncQueue;

import java.util.ArrayList;
import java.util.List;

public class DataTransfer implements CommunicationCallBack,
		CommunicationListener {
	/* For receiving the data from the device */
	protected SyncQueue<Byte> mDataQueue = new SyncQueue<Byte>();
	/**
	 * Must be set before any transfer; sendData returns 0x01 while it is null.
	 */
	public CommunicationManagerBase mManager = null;
	/**
	 * Closed after each wait, so the next wait blocks until a later callback opens it again.
	 */
	private ConditionVariable ackSignal = new ConditionVariable();
	private boolean downloadSucceeded = false;
	private int downloadErrorCode = 0;
	/**
	 * Set only for the length of SentRecvMSG; onReceive queues nothing while it is false.
	 */
	private boolean sending = false;
	/**
	 * ETX of the last frame read by receivePack: 0x03 for a final frame, 0x17 when more follow; it
	 * is reset to 0x00 after a bad ETX and by readers once used.
	 */
	private byte lastEtx;

	/**
	 * Reads one reply frame within 10 seconds and classifies it: the frame must end with ETX 0x03
	 * and carry exactly two bytes, 0x90 then either 0x06 (ACK, returns 0x00) or 0x15 (NAK, returns
	 * 0x15); anything else returns 0x01.
	 */
	private byte receiveNack() {
		String sTag = "RKMS_Injection&Switch";
		byte[] abBuf = new byte[2048];
		int[] arrively = new int[1];
		Log.d(sTag, sLibVersion + "--RecvNack begin----");
		if (receivePack(abBuf, arrively, 10000) != 0) {
			Log.d(sTag, sLibVersion + "--get NACK fail!");
			return (byte) 0x01;
		} else {
			Log.d(sTag, sLibVersion + "--RecvNack:RecvNack success");
			if (lastEtx != 0x03) {
				Log.d(sTag, sLibVersion
						+ "--RecvNack:the etx is wrong when recieve nack!");
				return (byte) 0x01;
			}
			lastEtx = 0x00;
			Log.d(sTag, sLibVersion
					+ "--RecvNack:the etx is right when recieve nack!");
			if (arrively[0] != 2) {
				Log.d(sTag, sLibVersion
						+ "--RecvNack:the length of nack is wrong!");
				return (byte) 0x01;
			}
			Log.d(sTag, sLibVersion
					+ "--RecvNack:the length of nack is right!");
			if (abBuf[0] != (byte) 0x90) {
				Log.d(sTag, sLibVersion + "--RecvNack:the nack is wrong!");
				return (byte) 0x01;
			}
			Log.d(sTag, sLibVersion + "--RecvNack:the nack is right!");
			if (abBuf[1] == (byte) 0x06) {
				Log.d(sTag, sLibVersion + "--RecvNack:ACK!");
				return (byte) 0x00;
			} else if (abBuf[1] == (byte) 0x15) {
				Log.d(sTag, sLibVersion + "--RecvNack:NAK!");
				return (byte) 0x15;
			}
			Log.d(sTag, sLibVersion + "--RecvNack:recieve error!");
			return 0x01;
		}
	}

	/**
	 * Builds the reply [0x90, cAck] and sends it as frame number 1 with ETX 0x03, the shape
	 * receiveNack expects from the device.
	 */
	private byte sendNack(byte cAck, int dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		byte[] abBuf = new byte[2048];
		Log.d(sTag, sLibVersion
				+ "--SentNACK begin--flag(0x06-ACK;0x15-NAK):"
				+ Integer.toHexString(cAck));
		abBuf[0] = (byte) 0x90;
		abBuf[1] = cAck;
		/* send NACK */
		if (sendPack((short) 1 /* wFrameNo */, abBuf/* pData */,
				2 /* wDataLen */, (byte) 0x03/* cETX */, dwTimeout/* timeout */) != 0) {
			Log.d(sTag, sLibVersion + "--SentNACK:sent NACK fail!");
			return (byte) 0x01;
		}
		return (byte) 0x00;
	}

	private byte receiveMessage(List<Byte> lstBuf, int dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		byte[] abBuf = new byte[4096];
		int[] arrively = new int[1];
		Log.d(sTag, sLibVersion + "--RecvMSG begin--");
		/* a failed pack ends the receive */
		for (;;) {
			// Each accepted pack is appended to lstBuf and acknowledged. The method returns when
			// an ACK send fails, a pack ends with ETX 0x03, or a pack fails.
			while (receivePack(abBuf, arrively, dwTimeout) == 0) {
				for (int i = 0; i < arrively[0]; i++) {
					lstBuf.add(Byte.valueOf(abBuf[i]));
				}

				if (sendNack((byte) 0x06, 10000) != 0) {
					Log.d(sTag, sLibVersion + "--RecvMSG:sent NACK fail!");
					return 0x01;
				} else {
					Log.d(sTag, sLibVersion + "--RecvMSG:send nack ok");
				}
				if (lastEtx == 0x03) {
					Log.d(sTag, sLibVersion + "--RecvMSG:done");
					return 0x00;
				}
				lastEtx = 0x00;
				/* if ETX = 0x03, out of the loop */
			}
			Log.d(sTag, sLibVersion + "--RecvMSG:recieve MSG fail!");
			return 0x01;
		}
	}

	/**
	 * Frames data as STX 0x02, version 0x01, then frame number and data length as big-endian
	 * two-byte values, the data, a check byte and cETX, so a frame is wDataLen + 8 bytes long.
	 */
	private byte sendPack(short wFrameNo, byte[] pData, int wDataLen,
			byte cETX, int dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--SentPack begin--");
		if (pData == null) {
			return (byte) 0x01;// _ERR_BAD_OBJ;
		}

		byte[] abSendBuf = new byte[4096];
		byte nTmp;
		abSendBuf[0] = 0x02; // STX
		abSendBuf[1] = 0x01;
		abSendBuf[2] = (byte) (wFrameNo / 256);
		abSendBuf[3] = (byte) (wFrameNo % 256);
		abSendBuf[4] = (byte) (wDataLen / 256);
		abSendBuf[5] = (byte) (wDataLen % 256);
		// The check byte is the XOR of both length bytes and every data byte; e.g. length 2 with
		// data 0x90 0x06 gives 0x00 ^ 0x02 ^ 0x90 ^ 0x06 = 0x94.
		nTmp = abSendBuf[4];
		nTmp ^= abSendBuf[5];

		System.arraycopy(pData, 0, abSendBuf, 6, wDataLen);
		nTmp ^= calcLrc(pData, wDataLen);
		abSendBuf[(6 + wDataLen)] = nTmp;
		abSendBuf[(6 + wDataLen + 1)] = cETX;

		/* send pack */
		if (sendData(abSendBuf, 6 + wDataLen + 1 + 1/* dwSendLen */, dwTimeout) != 0) {
			Log.d(sTag, sLibVersion + "--SentPack:send pack fail!");
			return (byte) 0x01;
		}
		return (byte) 0x00;
	}

	/**
	 * XORs the first dwDataLen bytes, e.g. 0x12 and 0x34 give 0x26; pData[0] is read even when
	 * dwDataLen is 0, so pData must be non-empty.
	 */
	private byte calcLrc(byte[] pData, int dwDataLen) {
		byte bLrc = pData[0];
		if (dwDataLen < 2) {
			return bLrc;
		}
		int i = 1;
		for (i = 1; i < dwDataLen; i++) {
			bLrc ^= pData[i];
		}
		return bLrc;
	}

	/**
	 * Splits pData into frames of at most 1016 bytes, numbered from 1: every frame but the last
	 * ends with ETX 0x17 and the last with 0x03. For 2500 bytes that gives frames 1, 2 and 3 of
	 * 1016, 1016 and 468 bytes. A null or empty input returns 0x8B.
	 */
	private byte sendMessage(byte[] pData, int wDataLen, int dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		byte bTempBuf[] = new byte[1016];
		short wFrameNo = 1;
		byte cETX = 0;
		int dwTempDataLen = 0;
		int dwPackLen = 0;
		int nRetry = 0;
		Log.d(sTag, sLibVersion + "--SentMSG begin--");
		if ((pData == null) || (wDataLen == 0)) {// _ERR_BAD_OBJ;
			return (byte) 0x8B;
		}
		dwTempDataLen = 0;
		for (;;) {
			if (wDataLen == 0) {
				return 0x00;
			}
			if (wDataLen > 1016) {
				cETX = 0x17;
				dwPackLen = 1016;
			} else {
				dwPackLen = wDataLen;
				cETX = 0x03;
			}
			System.arraycopy(pData, dwTempDataLen, bTempBuf, 0, dwPackLen);
			if (sendPack(wFrameNo, bTempBuf, dwPackLen, cETX,
					dwTimeout) != 0) {
				Log.d(sTag, sLibVersion + "--SentMSG:send pack fail");
				return 0x01;
			}
			Log.d(sTag, sLibVersion + "--SentMSG:send pack done");
			byte nRet = receiveNack();
			if (nRet == 0) {
				Log.d(sTag, sLibVersion + "--SentMSG:recv nack success");
				// On ACK the offset and the remaining count move past the chunk and the retry
				// count restarts, so each frame gets its own three resends.
				dwTempDataLen += dwPackLen;
				wDataLen -= dwPackLen;
				wFrameNo += 1;
				nRetry = 0;
				continue;
			}
			/* on NAK the same pack is sent again, at most 3 times */
			if (nRet == 0x15 && nRetry < 3) {
				Log.d(sTag, sLibVersion + "--resend");
				// Nothing is advanced, so the loop sends the same chunk again with the same frame
				// number.
				nRetry++;
				continue;
			}
			Log.d(sTag, sLibVersion + "--SentMSG:recv nack fail");
			return 0x01;
		}
	}

	/**
	 * Hands the bytes to the manager as a List<Byte>, then waits up to dwTimeout ms for onSendOK
	 * to open ackSignal; a non-zero exchangeData result is returned cast to a byte, and a
	 * timed-out wait returns 0x01.
	 */
	private byte sendData(byte bSndBuf[], int dwSndLen, long dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion
				+ "--sentData:sent data by bluetooth-----");
		List<Byte> bTmpBuf = new ArrayList<Byte>();
		for (int i = 0; i < dwSndLen; i++) {
			bTmpBuf.add(Byte.valueOf(bSndBuf[i]));
		}
		int retValue = 0;
		if (mManager == null) {
			Log.d(sTag, sLibVersion + "--sentData:mManager == null");
			return 0x01;
		}
		retValue = mManager.exchangeData(bTmpBuf, dwTimeout, this);
		if (retValue != 0) {
			Log.d(sTag, "1.0.5.0105sent data fail");
			return (byte) retValue;
		}

		if (!ackSignal.block(dwTimeout)) {
			Log.d(sTag, sLibVersion + "--sentData:sent data timeout");
			ackSignal.close();
			return 0x01;
		}
		ackSignal.close();
		return 0x00;
	}

	/**
	 * Reads one frame field by field from mDataQueue: it checks STX 0x02 and version 0x01 and
	 * passes over the frame number unchecked. It then copies the data into pData, stores its
	 * length in pDataLen[0] and stores the ETX in lastEtx.
	 */
	private byte receivePack(byte pData[], int[] pDataLen, int dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		byte[] bRcvBuf = new byte[4096];
		byte bChkBuf[] = new byte[1];
		byte bChkLrc = 0;
		Log.d(sTag, sLibVersion + "--RecvPack begin---");
		if (receiveData(bRcvBuf /* bRcvBuf */, 1 /* 1 */,
				dwTimeout /* dwTimeout */) != 0
				|| (bRcvBuf[0] != 0x02)) {
			Log.d(sTag, sLibVersion + "--RecvPack:get STX fail");
			return 0x01;
		}
		if (receiveData(bRcvBuf /* bRcvBuf */, 1 /* 1 */,
				dwTimeout /* dwTimeout */) != 0
				|| (bRcvBuf[0] != 0x01)) {
			Log.d(sTag, sLibVersion + "--RecvPack:get version fail");
			return 0x01;
		}
		if (receiveData(bRcvBuf, 2, dwTimeout) != 0) {
			Log.d(sTag, sLibVersion + "--RecvPack:get frame No fail");
			return 0x01;
		}

		if (receiveData(bRcvBuf, 2, dwTimeout) != 0) {
			Log.d(sTag, sLibVersion
					+ "--RecvPack:get data fiel length fail");
			return 0x01;
		}

		pDataLen[0] = 0;
		// Rebuilds the big-endian length; the low byte is added as two nibbles, which equals its
		// unsigned value, so bytes 0x01 0x2A give 256 + 0x0A + 0x20 = 298.
		pDataLen[0] += (bRcvBuf[0] & 0xff) * 0x100;
		pDataLen[0] += (bRcvBuf[1] & 0xf);
		pDataLen[0] += ((bRcvBuf[1] >> 4) & 0xf) * 0x10;
		// The expected check byte starts as the XOR of the two length bytes, matching how sendPack
		// builds it.
		bChkLrc = (byte) (bRcvBuf[0] ^ bRcvBuf[1]);

		// Rejects lengths that would overflow the 4096-byte work buffer or the caller's pData.
		if (pDataLen[0] > bRcvBuf.length || pDataLen[0] > pData.length) {
			Log.d(sTag, sLibVersion
					+ "--RecvPack:data fiel length out of range");
			return 0x01;
		}

		if (receiveData(bRcvBuf, pDataLen[0], dwTimeout) != 0) {
			Log.d(sTag, sLibVersion + "--RecvPack:get data fiel fail");
			return 0x01;
		}
		bChkLrc = (byte) (bChkLrc ^ calcLrc(bRcvBuf, pDataLen[0]));
		if (receiveData(bChkBuf, 1, dwTimeout) != 0 || (bChkBuf[0] != bChkLrc)) {
			Log.d(sTag, sLibVersion + "--RecvPack:lrc fail");
			return 0x01;
		}
		System.arraycopy(bRcvBuf, 0, pData, 0, pDataLen[0]);
		if (receiveData(bChkBuf, 1, dwTimeout) != 0) {
			Log.d(sTag, sLibVersion + "--RecvPack:get etx fail");
			return 0x01;
		}
		lastEtx = bChkBuf[0];
		// Only 0x03 (last frame) and 0x17 (more to follow) are accepted.
		if ((lastEtx != 0x03) && (lastEtx != (byte) 0x17)) {
			lastEtx = 0x00;
			Log.d(sTag, sLibVersion + "--RecvPack:etx is wrong!");
			return 0x01;
		}
		return 0x00;
	}

	/**
	 * Takes dwRcvLen bytes from mDataQueue through SyncQueue.decrease with dwTimeout into the
	 * start of bRcvBuf and logs them in hex; once the buffer check passes it returns 0x00.
	 */
	private byte receiveData(byte bRcvBuf[], int dwRcvLen, int dwTimeout) {
		String sTag = "RKMS_Injection&Switch";
		String sTmpData = "";
		if ((bRcvBuf == null) || (bRcvBuf.length <= 0)) {
			Log.d(sTag, sLibVersion + "--RecvData:RecvBuf is null");
			return 0x01;
		}

		for (int i = 0; i < dwRcvLen; i++) {
			if (mDataQueue != null) {
				byte cData = mDataQueue.decrease(dwTimeout).byteValue();
				bRcvBuf[i] = cData;
				sTmpData = sTmpData
						+ Integer.toHexString(bRcvBuf[i] & 0xff) + ",";
			}
		}
		Log.d(sTag, sLibVersion + "--RecvData:the getting data:" + sTmpData
				+ "recvlen:" + Integer.toString(dwRcvLen));
		return 0x00;
	}

	public static String getLibVersion() {
		return sLibVersion;
	}

	/**
	 * Used as the log prefix and returned by getLibVersion.
	 */
	private static final String sLibVersion = "1.0.5.0105";

	/* 函数功能: 本库提供的用来下载UNS文件的接口
	 * 接口参数: filePath:为UNS升级文件的绝对路径
	 * 返回值: 0:成功, 其他:错误码
	 */
	public byte EA_UNSDownload(String filePath) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--EA_UNSDSownload begin----");
		// Cleared first so that only an onDownloadComplete during this call marks success; block()
		// has no timeout, so the call returns only after onDownloadComplete or onDownloadError
		// opens ackSignal.
		downloadSucceeded = false;
		mManager.downLoad(filePath/* filePath */, this/* mListener */);

		ackSignal.block();
		ackSignal.close();
		if (!downloadSucceeded) {
			Log.d(sTag, sLibVersion
					+ "--EA_UNSDSownload:UNS file download fail;error code"
					+ Integer.toString(downloadErrorCode));
			// The code from onDownloadError is cast to a byte, so e.g. 300 is returned as 44.
			return (byte) downloadErrorCode;
		}
		return (byte) 0x00;
	}

	/* 函数功能: 秘钥注入以及切换的关键函数
	 * 接口参数:
	 * pData:为要发送的整个包BUF
	 * wDataLen: 为pData里面包含的长度
	 * dwTimeout:为接口调用的超时时间
	 * lstBuf:接口返回的数据包
	 * 返回值: 0:成功, 其他:错误代码
	 */
	public byte SentRecvMSG(byte[] pData, int wDataLen, int dwTimeout,
			List<Byte> lstBuf) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--clear buffer");
		// Bytes left over from earlier traffic are dropped before this exchange begins.
		mDataQueue.clear();
		Log.d(sTag, sLibVersion + "--clear buffer end");
		// onReceive queues bytes only while this flag is set, and each return path below clears it
		// again.
		sending = true;
		Log.d(sTag, sLibVersion + "--SentRecvMSG begin--len="
				+ Integer.toString(wDataLen));
		// Start send data to device
		byte nRet = sendMessage(pData, wDataLen, dwTimeout);
		if (nRet != 0) {
			Log.d(sTag, sLibVersion + "--SentRecvMSG sent data fail!");
			sending = false;
			return nRet;
		}
		// Receive response from device
		nRet = receiveMessage(lstBuf, dwTimeout);
		if (nRet != 0) {
			Log.d(sTag, sLibVersion + "--SentRecvMSG:receive data fail!");
			sending = false;
			return nRet;
		}
		sending = false;
		return nRet;
	}

	@Override
	public void onDownloadComplete() {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--onDownloadComplete");
		downloadSucceeded = true;
		ackSignal.open();
	}

	@Override
	public void onDownloadError(int errorCode) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--onDownloadError");
		downloadErrorCode = errorCode;
		ackSignal.open();
	}

	@Override
	public void onDownloadProgress(int totalLength, int downloadLength) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--onDownloadProgress");
	}

	@Override
	public void onError(int error, String message) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--onError--code:" + Integer.toString(error)
				+ message);
	}

	@Override
	public void onProgress(byte[] data) {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--onProgress---");
	}

	@Override
	public void onReceive(byte[] data) {
		String sTag = "RKMS_Injection&Switch";
		String sTmpData = "";
		// Empty input is ignored, and outside SentRecvMSG incoming bytes are discarded rather than
		// queued.
		if (data == null || data.length == 0) {
			return;
		}
		Log.d(sTag, sLibVersion + "--onReceive begin------bSend:" + sending);
		if (!sending) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			sTmpData = sTmpData + Integer.toHexString(data[i] & 0xff) + ",";
			mDataQueue.increase(data[i]);
		}
		Log.d("dev_11", "recv:" + sTmpData);
	}

	@Override
	public void onSendOK() {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--Send Command OK");
		// Wakes the sendData call that is waiting on ackSignal for this send.
		ackSignal.open();
	}

	@Override
	public void onTimeout() {
		String sTag = "RKMS_Injection&Switch";
		Log.d(sTag, sLibVersion + "--onTimeout----");
	}
}
