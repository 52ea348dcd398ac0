/*
 * Checks CRC16.getCrc on ASCII input, comparing its result as a signed short against the standard
 * check value.
 */
package com.landicorp.bluetooth.comm.api;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CRC16Test {

    /** CRC-16/CCITT-FALSE check value: "123456789" gives 0x29B1. */
    @Test
    public void checkValue() {
        assertEquals((short) 0x29B1, new CRC16().getCrc("123456789".getBytes(StandardCharsets.US_ASCII)));
    }
}
