/*
 * Drives the LandiReader-based managers in two ways. With nothing attached, it checks discovery
 * and connection against a reader that is not there. With a ScriptedLink installed as the reader's
 * communication manager, each command is recorded as hex and answered at once from a queue of
 * scripted replies. The parsed result then reaches a Recorder before the command call returns. The
 * managers are shared singletons, so attach swaps in a fresh link each time, and changed settings
 * are put back afterwards.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.callbacks.DiscoveryListener;
import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.VasData;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader managers against the absent-reader stand-in, and against a scripted link for reader answers. */
@RunWith(RobolectricTestRunner.class)
public class LandiReaderTest {

    /** A connected link that records each command and answers with the next scripted reply. */
    static class ScriptedLink extends CommunicationManagerBase {
        /**
         * Commands are stored as uppercase hex, two digits per byte, so tests can check their
         * prefixes.
         */
        final List<String> sent = new ArrayList<>();
        /**
         * Replies are used in order, one per exchange; remove() throws NoSuchElementException if
         * more commands go out than replies were scripted.
         */
        final Deque<String> replies = new ArrayDeque<>();

        @Override
        public DeviceCommunicationChannel getDeviceCommunicationChannel() {
            return DeviceCommunicationChannel.BLUETOOTH;
        }

        @Override
        public boolean isConnected() {
            return true;
        }

        @Override
        public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback) {
            // The command arrives as a List<Byte> and is copied to an array for the hex
            // conversion.
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = data.get(i);
            }
            sent.add(ByteUtil.bytesToHex(bytes));
            // Both callbacks run on the caller's thread before exchangeData returns, so the reader
            // has its answer synchronously and tests can assert right after the call.
            callback.onSendOK();
            callback.onReceive(toBytes(replies.remove()));
            return 0;
        }
    }

    static class Recorder implements ResponseCallback, DeviceConnectionListener, DiscoveryListener {
        /**
         * Progress messages, connection events, errors, discovered devices and discovery
         * completion go here in arrival order. Only the latest onResponse map is kept.
         */
        final List<Object> events = new ArrayList<>();
        Map<Parameter, Object> response;

        @Override
        public void onResponse(Map<Parameter, Object> data) {
            response = data;
        }

        @Override
        public void onProgress(ProgressMessage message, String detail) {
            events.add(message);
        }

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected() {
            events.add("disconnected");
        }

        @Override
        public void onError(String message) {
            events.add(message);
        }

        @Override
        public void onDeviceDiscovered(Device device) {
            events.add(device);
        }

        @Override
        public void onDiscoveryComplete() {
            events.add("complete");
        }
    }

    /**
     * Two hex digits make one byte, parsed in base 16 and narrowed, so "9000" gives {(byte) 0x90,
     * 0x00}. With an odd length, the last digit is dropped.
     */
    static byte[] toBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * Gives the US-ASCII bytes of the text as hex, for example "Hi" gives "4869".
     */
    static String ascii(String text) {
        return ReaderParsingTest.hex(text);
    }

    static ScriptedLink attach(LandiReader reader, String... replies) {
        ScriptedLink link = new ScriptedLink();
        for (String reply : replies) {
            link.replies.add(reply);
        }
        // This replaces whatever link the shared reader kept from an earlier test.
        reader.mCommManager = link;
        reader.setLastSuccessfulInteractionTimestamp();
        return link;
    }

    /**
     * Polls at most 500 rounds of 10 ms, about 5 seconds, and stops early once enough events
     * arrived. A timeout does not fail here; the assertion that follows does.
     */
    static void waitFor(Recorder recorder, int events) throws InterruptedException {
        for (int i = 0; i < 500 && recorder.events.size() < events; i++) {
            // Idling runs what other threads posted to the main looper; the sleep gives those
            // threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void searchWithNoReaderAroundCompletesEmptyAfterItsDuration() {
        Recorder recorder = new Recorder();
        RP45BTDeviceManager.getInstance().searchDevices(RuntimeEnvironment.getApplication(), false, recorder);
        // Nothing is reported during the call itself.
        assertTrue(recorder.events.isEmpty());
        // Advancing the main looper's clock by a minute runs the delayed end of the search. With
        // no reader found, the only event is "complete".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(List.of("complete"), recorder.events);
    }

    @Test
    public void connectingToAnAbsentReaderFailsAndCommandsAnswerNotConnected() throws Exception {
        LandiReader reader = (LandiReader) RP45BTDeviceManager.getInstance();
        Recorder status = new Recorder();
        reader.getConfigurationManager().activateDevice(
                new Device(DeviceType.RP45BT, CommunicationType.Bluetooth, "RP45", "00:11:22:33:44:55"));
        // The open failure is reported asynchronously, hence the wait for one event.
        reader.initialize(RuntimeEnvironment.getApplication(), status);
        waitFor(status, 1);
        // Exactly one error string must arrive and no "connected".
        assertEquals(List.of("Landi OpenDevice Error::OPEN_DEVICE_FAILED"), status.events);
        assertFalse(reader.isReady());

        Recorder battery = new Recorder();
        reader.getConfigurationManager().getBatteryStatus(battery);
        // Without a connection, the battery query answers at once with an error response instead
        // of sending anything.
        assertEquals(ResponseCode.Error, battery.response.get(Parameter.ResponseCode));
        assertEquals(ErrorCode.CardReaderNotConnected, battery.response.get(Parameter.ErrorCode));
        // Released because the singleton carries into other tests.
        reader.release();
    }

    /** A swipe answer: format 02, track records (tag, 00 00, two-byte length, value), then KSN and encrypted track. */
    @Test
    public void swipeDuringStartTransactionGivesTracksCardFieldsAndKey() {
        LandiReader reader = (LandiReader) RP45USBDeviceManager.getInstance();
        String track1 = ascii("%B4785510200001235^TestCard/ChipMPA^15011011326940300***900000?");
        String track2 = ascii(";4785510200001235=15011011326940300?");
        StringBuilder virtualTrack = new StringBuilder();
        // 0x90 repetitions give 144 bytes, matching the record's length field "0090".
        for (int i = 0; i < 0x90; i++) {
            virtualTrack.append("41");
        }
        // Track lengths are byte counts as four hex digits: the track 1 text has 63 characters,
        // giving "003F", and track 2 has 36, giving "0024". DF8225 carries 0x14 = 20 bytes, which
        // is the ASCII KSN. DF8226 carries 3 bytes, and the closing 9000 is the status word.
        String answer = "02"
                + "010000" + String.format("%04X", track1.length() / 2) + track1
                + "020000" + String.format("%04X", track2.length() / 2) + track2
                + "040000" + "0090" + virtualTrack
                + "DF8225" + "14" + ascii("FFFF9876543210E00001") + "DF8226" + "03" + "010203"
                + "9000";
        ScriptedLink link = attach(reader, answer);
        Map<Parameter, Object> request = new EnumMap<>(Parameter.class);
        request.put(Parameter.Command, Command.EMVStartTransaction);
        request.put(Parameter.TransactionCurrencyCode, "0840");
        request.put(Parameter.TransactionType, "00");
        request.put(Parameter.TransactionDate, "250101");
        Recorder recorder = new Recorder();

        reader.getTransactionManager().sendCommand(request, recorder);

        // Only the command's opening bytes are checked, not its parameters.
        assertTrue(link.sent.get(0).startsWith("FF811000"));
        Map<Parameter, Object> response = recorder.response;
        assertEquals(ResponseCode.Success, response.get(Parameter.ResponseCode));
        assertEquals(CardType.MagneticStripe, response.get(Parameter.CardType));
        assertEquals(track1, response.get(Parameter.Track1Data));
        assertEquals(virtualTrack.toString(), response.get(Parameter.VirtualTrackData));
        // PAN, expiry and name must come from track 1 and match what Track1Data2 parses in
        // ReaderParsingTest.
        assertEquals("4785510200001235", response.get(Parameter.PAN));
        assertEquals("1501", response.get(Parameter.CardExpDate));
        assertEquals("TestCard/ChipMPA", response.get(Parameter.CardHolderName));
        assertEquals("FFFF9876543210E00001", response.get(Parameter.KSN));
        assertEquals("$77$AQID", response.get(Parameter.PackedEncryptedTrack));
        assertTrue(recorder.events.contains(ProgressMessage.SwipeDetected));
    }

    /** PIN answer: 8-byte PIN block, 10-byte KSN, then a 4-byte MAC. */
    @Test
    public void pinEntryGivesPinBlockKsnAndWholeMac() {
        LandiReader reader = (LandiReader) MOBY8500DeviceManager.getInstance();
        // Here the KSN is 10 raw bytes given as hex, while the swipe answer carried it as 20 ASCII
        // characters; both must read back as the same string.
        ScriptedLink link = attach(reader, "1122334455667788" + "FFFF9876543210E00001" + "A1B2C3D4" + "9000");
        Recorder recorder = new Recorder();

        reader.getKeypadControl().promptPinTDESBlockWithEncryptedPAN(LanguageCode.ENGLISH, "01", "02", "000000001000",
                null, true, 4, recorder);

        assertTrue(link.sent.get(0).startsWith("FF080008"));
        assertEquals("1122334455667788", recorder.response.get(Parameter.EncryptedIsoPinBlock));
        assertEquals("FFFF9876543210E00001", recorder.response.get(Parameter.KSN));
        assertEquals("A1B2C3D4", recorder.response.get(Parameter.MACData));
    }

    /** With a one-second timeout the prompt's duration is 1000 ms, sent as the two bytes 03 E8. */
    @Test
    public void zipCodePromptWithShortTimeoutIsSent() {
        LandiReader reader = (LandiReader) MOBY8500DeviceManager.getInstance();
        ScriptedLink link = attach(reader, ascii("94103") + "9000");
        Recorder recorder = new Recorder();
        // The timeout is restored in finally so a failing prompt cannot leave the shared manager
        // on one second for later tests.
        reader.getConfigurationManager().setCommandTimeout(1);
        try {
            reader.getKeypadControl().collectZipCode(recorder);
        } finally {
            reader.getConfigurationManager().setCommandTimeout(10);
        }

        assertTrue(link.sent.get(0).startsWith("FF8803001403E8"));
        // The reply's ASCII bytes must come back as the ZIP text.
        assertEquals("94103", recorder.response.get(Parameter.ZipCode));
    }

    /** VAS answer: application name, promotion and message, each after a length byte. */
    @Test
    public void vasDataForMerchantIsDelivered() {
        LandiReader reader = (LandiReader) RP45USBDeviceManager.getInstance();
        // Each length byte counts ASCII bytes: 03 for "App", 04 for "Desc", 02 for "Hi".
        attach(reader, "03" + ascii("App") + "04" + ascii("Desc") + "02" + ascii("Hi") + "9000");
        Recorder recorder = new Recorder();

        reader.getTransactionManager().getVasDataForMerchant(1, recorder);

        assertEquals(ResponseCode.Success, recorder.response.get(Parameter.ResponseCode));
        assertTrue(recorder.response.get(Parameter.VasData) instanceof VasData);
    }
}
