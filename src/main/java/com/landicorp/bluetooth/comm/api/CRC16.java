/*
 * Computes a 16-bit CRC over a byte array, most significant bit first, with polynomial 0x1021 and
 * start value 0xFFFF, returning the low 16 bits as a short.
 */
package com.landicorp.bluetooth.comm.api;

public class CRC16 {

	private int polynomial = 0x1021;

	public short getCrc(byte[] bytes) {
		int crc = 0xffff;
		for (int byteIndex = 0; byteIndex < bytes.length; byteIndex++) {
			crc ^= (bytes[byteIndex] << 8);
			for (int i = 0; i < 8; i++) {

				if ((crc & 0x8000) != 0) {

					crc = ((crc << 1) ^ polynomial);
				} else {
					crc = (crc << 1);
				}
			}
		}
		return (short) crc;
	}
}
