/*
 * Splits a raw reader reply into a trailing two-byte status word and the data bytes before it. The
 * constructor rejects fewer than two bytes with DataParseException. A reply counts as success only
 * when its status word is "9000"; any other status word is mapped to an ErrorCode through its hex
 * string.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

final class ReaderResponse {

    private static final String LOG_TAG = "k";

    private String statusWord;
    private byte[] data;
    private String dataHex;

    public ReaderResponse(byte[] bytes) throws DataParseException {
        if (bytes == null || bytes.length < 2) {
            LogUtils.write(LOG_TAG, "");
            throw new DataParseException("Invalid data");
        }

        byte[] statusWord = new byte[2];

        // With exactly two bytes, data and dataHex stay null. {0x01,0x02,0x90,0x00} gives data
        // {0x01,0x02} and status "9000".
        if (bytes.length > 2) { //data contains not only sw1sw2
            data = new byte[bytes.length - 2];
            System.arraycopy(bytes, 0, data, 0, bytes.length - 2);

            dataHex = ByteUtil.bytesToHex(data);
        }

        statusWord[0] = bytes[bytes.length - 2];
        statusWord[1] = bytes[bytes.length - 1];

        // bytesToHex gives uppercase text, which is the form isSuccess compares against "9000".
        this.statusWord = ByteUtil.bytesToHex(statusWord);
    }

    public String getStatusWord() {
        return statusWord;
    }

    public byte[] getData() {
        return data;
    }

    public String getDataHex() {
        return dataHex;
    }

    public boolean isSuccess() {
        return "9000".equals(getStatusWord());
    }

    public ErrorCode getErrorCode() {
        return ErrorCode.getEnum(getStatusWord());
    }
}
