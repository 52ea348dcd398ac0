/*
 * Exercises DataTransfer's send path and RKMSInjection.InjectionJob against a FramedReader
 * assigned straight to the link's mManager. FramedReader records each outgoing frame, accepts or
 * refuses it, reassembles payloads into messages and answers each finished message with a frame
 * built by frame(). Tests compare the captured frames and messages byte for byte, and the
 * injection tests also compare the text requests a local key server thread received. One test runs
 * a helper thread that moves the Robolectric clock so a send wait can expire.
 */
package com.landicorp.rkmssrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationListener;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The framed link to the reader (STX, version, frame number, length, data, LRC, ETX, answered by
 * ACK/NAK frames) and the remote key injection that runs over it, against a scripted reader and a
 * key server on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class RkmsInjectionTest {

    /** A connected reader on the framed link; each whole message it receives is answered by answer(). */
    static class FramedReader extends CommunicationManagerBase {
        /**
         * Every frame the link sent, in order, including its own acknowledgements of answers.
         */
        final List<byte[]> frames = new ArrayList<>();
        /**
         * Each reassembled message, added once its closing frame arrived.
         */
        final List<byte[]> messages = new ArrayList<>();
        private final ByteArrayOutputStream message = new ByteArrayOutputStream();
        /**
         * How many upcoming data frames are refused before frames are accepted again.
         */
        int refusals;
        /**
         * When set, frames are recorded but no send confirmation or reply follows.
         */
        boolean silent;
        int downloads;

        /**
         * Default reply: the message's first byte, then a 0x00 status; 0x42 0x0C gives 0x42 0x00.
         */
        byte[] answer(byte[] message) {
            return new byte[] {message[0], 0x00};
        }

        @Override
        public DeviceCommunicationChannel getDeviceCommunicationChannel() {
            return DeviceCommunicationChannel.BLUETOOTH;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        /** The first download completes, later ones fail with -6. */
        @Override
        public void downLoad(String path, CommunicationListener listener) {
            if (downloads++ == 0) {
                listener.onDownloadComplete();
            } else {
                listener.onDownloadError(-6);
            }
        }

        @Override
        public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback) {
            byte[] frame = new byte[data.size()];
            for (int i = 0; i < frame.length; i++) {
                frame[i] = data.get(i);
            }
            frames.add(frame);
            // Returning before onSendOK leaves the link waiting for a confirmation that never
            // comes.
            if (silent) {
                return 0;
            }
            callback.onSendOK();
            // Strips the six header bytes and the trailing LRC and ETX; a 10-byte frame leaves a
            // 2-byte payload.
            byte[] payload = Arrays.copyOfRange(frame, 6, frame.length - 2);
            // A two-byte payload starting 0x90 is the link acknowledging an answer, so it gets no
            // reply and is not added to the message.
            if (payload.length == 2 && payload[0] == (byte) 0x90) {
                return 0;
            }
            // A refused frame gets 0x90 0x15 and its payload is dropped, so the resent copy is not
            // counted twice.
            if (refusals > 0) {
                refusals--;
                callback.onReceive(frame(1, new byte[] {(byte) 0x90, 0x15}, 0x03));
                return 0;
            }
            callback.onReceive(frame(1, new byte[] {(byte) 0x90, 0x06}, 0x03));
            message.write(payload, 0, payload.length);
            // ETX 0x03 closes a message; a pack ending 0x17 only adds to the buffer.
            if (frame[frame.length - 1] == 0x03) {
                messages.add(message.toByteArray());
                callback.onReceive(frame(1, answer(message.toByteArray()), 0x03));
                message.reset();
            }
            return 0;
        }
    }

    /**
     * Builds a frame as the link is expected to: STX 0x02, version 0x01, big-endian frame number,
     * big-endian data length, data, LRC, then the given end byte, 8 bytes beyond the data.
     */
    static byte[] frame(int number, byte[] data, int etx) {
        byte[] frame = new byte[data.length + 8];
        frame[0] = 0x02;
        frame[1] = 0x01;
        frame[2] = (byte) (number >> 8);
        frame[3] = (byte) number;
        frame[4] = (byte) (data.length >> 8);
        frame[5] = (byte) data.length;
        // The LRC covers both length bytes and the data, not the rest of the header; for data 0x90
        // 0x06 it is 0x00^0x02^0x90^0x06 = 0x94.
        byte lrc = (byte) (frame[4] ^ frame[5]);
        for (int i = 0; i < data.length; i++) {
            frame[6 + i] = data[i];
            lrc ^= data[i];
        }
        frame[6 + data.length] = lrc;
        frame[7 + data.length] = (byte) etx;
        return frame;
    }

    static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /**
     * 1100 bytes split into a 1016-byte pack numbered 1 ending 0x17 (a 1024-byte frame) and an
     * 84-byte pack numbered 2 ending 0x03; 1016 + 84 = 1100.
     */
    @Test
    public void longMessageGoesInNumberedPacksAndTheAnswerIsCollected() {
        FramedReader reader = new FramedReader();
        DataTransfer link = new DataTransfer();
        link.mManager = reader;
        byte[] message = new byte[1100];
        for (int i = 0; i < message.length; i++) {
            message[i] = (byte) (i * 7 + 0x42);
        }
        List<Byte> answer = new ArrayList<>();

        assertEquals(0, link.SentRecvMSG(message, message.length, 1000, answer));

        // The message's first byte is 0*7 + 0x42 = 0x42, which the default answer echoes.
        assertEquals(Arrays.asList((byte) 0x42, (byte) 0x00), answer);
        assertArrayEquals(frame(1, Arrays.copyOfRange(message, 0, 1016), 0x17), reader.frames.get(0));
        assertArrayEquals(frame(2, Arrays.copyOfRange(message, 1016, 1100), 0x03), reader.frames.get(1));
        // After collecting the answer the link acknowledges it in a frame numbered 1.
        assertArrayEquals(frame(1, bytes(0x90, 0x06), 0x03), reader.frames.get(2));
    }

    @Test
    public void refusedPackIsSentAgain() {
        FramedReader reader = new FramedReader();
        reader.refusals = 1;
        DataTransfer link = new DataTransfer();
        link.mManager = reader;
        List<Byte> answer = new ArrayList<>();

        assertEquals(0, link.SentRecvMSG(bytes(0x42, 0x0c), 2, 1000, answer));

        // The refused frame is resent unchanged, same number and bytes.
        assertArrayEquals(reader.frames.get(0), reader.frames.get(1));
        assertEquals(1, reader.messages.size());
    }

    @Test
    public void answerWithABadChecksumEndsTheExchangeWithAFailure() {
        FramedReader reader = new FramedReader() {
            @Override
            byte[] answer(byte[] message) {
                // A three-byte answer makes the answer frame 3 + 8 = 11 bytes, the same size as
                // the frame carrying this three-byte request.
                return new byte[] {message[0], 0x00, 0x01};
            }

            @Override
            public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback) {
                // Only the exchange sending the 11-byte request frame gets the spoiling callback;
                // acknowledgement frames are 10 bytes and pass untouched.
                if (data.size() == 11) {
                    // The answer frame arrives with its LRC byte spoiled.
                    CommunicationCallBack spoiler = new CommunicationCallBack() {
                        public void onSendOK() {
                            callback.onSendOK();
                        }

                        public void onReceive(byte[] frame) {
                            if (frame.length == 11) {
                                // Index 9 is 6 + 3, the LRC of an 11-byte frame; XOR with 0x55
                                // always changes it.
                                frame[9] ^= 0x55;
                            }
                            callback.onReceive(frame);
                        }

                        public void onTimeout() {
                        }

                        public void onError(int code, String message) {
                        }

                        public void onProgress(byte[] progress) {
                        }
                    };
                    return super.exchangeData(data, timeout, spoiler);
                }
                return super.exchangeData(data, timeout, callback);
            }
        };
        DataTransfer link = new DataTransfer();
        link.mManager = reader;

        assertEquals(1, link.SentRecvMSG(bytes(0x42, 0x0c, 0x00), 3, 200, new ArrayList<>()));
    }

    @Test
    public void downloadFailureAfterASuccessIsReportedAndSendingWaitsAgain() {
        FramedReader reader = new FramedReader();
        DataTransfer link = new DataTransfer();
        link.mManager = reader;

        // The first download completes and returns 0; the second reports -6, returned as a byte.
        assertEquals(0, link.EA_UNSDownload("/firmware.uns"));
        assertEquals((byte) -6, link.EA_UNSDownload("/firmware.uns"));

        // The reader now never confirms a send; the test clock is moved on so the send wait times out.
        reader.silent = true;
        // Each 20 ms of real time moves the shadow clock 100 ms, so the 200 ms send wait ends
        // after about 40 ms; an interrupt stops the thread.
        Thread clock = new Thread(() -> {
            while (true) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(100));
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.start();
        // Without onSendOK the link still waits after the failed download and gives up with 1.
        assertEquals(1, link.SentRecvMSG(bytes(0x42, 0x0c), 2, 200, new ArrayList<>()));
        clock.interrupt();
    }

    /** Key server stand-in: answers each bracketed request with the next reply and keeps the requests. */
    static Thread keyServer(ServerSocket server, List<String> requests, String... replies) {
        Thread thread = new Thread(() -> {
            // Accepts a single connection, so every round shares one socket; replies go out in
            // order, one per request.
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                for (String reply : replies) {
                    StringBuilder request = new StringBuilder();
                    // A request ends at its first ']' or at end of stream, where the partial text
                    // is still recorded.
                    for (int c = in.read(); c != -1; c = in.read()) {
                        request.append((char) c);
                        if (c == ']') {
                            break;
                        }
                    }
                    requests.add(request.toString());
                    out.write(reply.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                }
            } catch (Exception e) {
                // A socket error is recorded as text, so it surfaces in the requests assertion
                // instead of dying on this thread.
                requests.add(e.toString());
            }
        });
        thread.start();
        return thread;
    }

    /** A reader that answers the injection's commands; a null random makes it refuse 0x42 0x06 with status 05. */
    private static FramedReader keyReader(final String address, final byte[] random) {
        return new FramedReader() {
            @Override
            byte[] answer(byte[] message) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                answer.write(message[0]);
                // Refusal: the echoed command byte, status 0x05, then 0xEE, with no payload.
                if (random == null && message[0] == (byte) 0x42 && message[1] == 0x06) {
                    answer.write(bytes(0x05, 0xEE), 0, 2);
                    return answer.toByteArray();
                }
                answer.write(0x00);
                // 0x99 is matched on the first byte; every other case matches only the second
                // byte.
                if (message[0] == (byte) 0x99) {
                    answer.write(address.getBytes(StandardCharsets.US_ASCII), 0, address.length());
                } else if (message[1] == 0x0c) {
                    answer.write(bytes(0x02, 0x01, '1', 0x03, 0x01, '1'), 0, 6);
                } else if (message[1] == 0x03) {
                    answer.write(bytes(0xC0, message[2]), 0, 2);
                } else if (message[1] == 0x02) {
                    answer.write(bytes(0x00, 0x01), 0, 2);
                } else if (message[1] == 0x06) {
                    answer.write(random, 0, random.length);
                } else if (message[1] == 0x07) {
                    answer.write(bytes(0x5A, 0x5A), 0, 2);
                } else if (message[1] == 0x0d) {
                    answer.write(bytes(0x01, 0x02, 0x03), 0, 3);
                }
                return answer.toByteArray();
            }
        };
    }

    @Test
    public void injectionRunsTheThreeKeyServerRoundsToCompletion() throws Exception {
        // Port 0 takes a free port; backlog 1 suits the single connection keyServer accepts.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String address = "127.0.0.1;" + server.getLocalPort();
        FramedReader reader = keyReader(address, bytes(1, 2, 3, 4, 5, 6, 7, 8));
        List<String> requests = new ArrayList<>();
        Thread thread = keyServer(server, requests,
                "[AOPEDI;ANY;CD0A0B;CC0C0D;RD1112131415161718;]",
                "[AOPEDK;KN0;ANY;AP2122;KB2324;RD1112131415161718;CE1;KA2526;]",
                "[AOPEDV;BBY;RD1112131415161718;CE1;KA2728;]");

        byte result = new RKMSInjection().InjectionJob(reader, "SN0001", null);
        thread.join(5000);
        server.close();

        assertEquals(0, result);
        // The reader's answers reappear as hex text: the random 01..08 as RD0102030405060708, 5A
        // 5A as KA5A5A and 01 02 03 as KV010203.
        assertEquals(Arrays.asList(
                "[AOPEDI;VS2;DGSN0001;RG1;RF1;CCC031;CDC030;CE1;]",
                "[AOPEDK;FC1;CE1;KN1;RD0102030405060708;KA5A5A;]",
                "[AOPEDV;CE1;RD0102030405060708;KV010203;KA5A5A;]"), requests);
        // The sixth message received carries 0A 0B from the server's first reply field CD0A0B.
        assertArrayEquals(bytes(0x42, 0x04, 0x00, 0x00, 0x0A, 0x0B), reader.messages.get(5));
        assertArrayEquals(bytes(0x42, 0x0f, 0x00), reader.messages.get(reader.messages.size() - 1));
    }

    @Test
    public void refusedDeviceRandomStopsTheInjectionWithTheReadersCode() throws Exception {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final String address = "127.0.0.1;" + server.getLocalPort();
        FramedReader reader = keyReader(address, null);
        List<String> requests = new ArrayList<>();
        Thread thread = keyServer(server, requests,
                "[AOPEDI;ANY;CD0A0B;CC0C0D;RD1112131415161718;]",
                "[AOPEDK;KN0;ANY;AP2122;KB2324;RD1112131415161718;CE1;KA2526;]",
                "[AOPEDV;BBY;RD1112131415161718;CE1;KA2728;]");

        byte result = new RKMSInjection().InjectionJob(reader, "SN0001", null);
        thread.join(5000);
        server.close();

        // The injection returns the reader's status byte 0x05 from the refused 0x42 0x06 command.
        assertEquals(5, result);
        assertEquals("[AOPEDI;VS2;DGSN0001;RG1;RF1;CCC031;CDC030;CE1;]", requests.get(0));
    }
}
