/*
 * Each test installs options objects through DeviceConnectionActivity's static setters, then
 * launches the activity with an intent extra naming the presenter to show, and checks which
 * fragment lands in the container. The setters run before open, so the activity built there sees
 * the options of the current test. The overrides either record calls in order or capture an
 * observer, so a test can check the registration or drive a connection event itself.
 */
package com.paypal.paypalretailsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The options objects come from the SDK's JS layer; here they are stand-ins whose JS-facing
 * members keep to Java, so no JS engine is loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceConnectionActivityTest {

    /**
     * Robolectric's setup() takes the activity through create, start and resume, so the fragment
     * is already committed when the container is queried.
     */
    private Fragment open(String presenter) {
        Intent intent = new Intent().putExtra("PRESENTER_TO_OPEN", presenter);
        DeviceConnectionActivity activity = Robolectric.buildActivity(DeviceConnectionActivity.class, intent).setup().get();
        // A commit may still be pending after setup, and findFragmentById would then return null,
        // so pending transactions are run first.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Test
    public void scanOpensTheScanPresenterWithItsObservers() {
        // Each override appends a word as it is called, so the final string records both which
        // registrations ran and their order.
        final StringBuilder calls = new StringBuilder();
        DeviceConnectionActivity.setScanJsInterfaces(new CardReaderScanAndDiscoverOptions(null) {
            @Override
            public void addOnCardReaderDiscoveredObserver(CardReaderDiscoveredObserver observer) {
                calls.append("discovered ");
            }

            @Override
            public void addOnScanCompleteObserver(ScanCompleteObserver observer) {
                calls.append("complete ");
            }

            @Override
            public void addOnConnectionStatusObserver(ConnectionStatusObserver observer) {
                calls.append("status ");
            }

            @Override
            public void onAddedObserver() {
                calls.append("added");
            }
        }, null);

        assertTrue(open("SCAN") instanceof ScanReadersPresenter);
        // The three observers must be added first and onAddedObserver called last.
        assertEquals("discovered complete status added", calls.toString());
    }

    @Test
    public void aConnectedReaderWithoutAScanCallbackClosesTheScreen() {
        // A one-element array lets the anonymous class hand the observer back, since a captured
        // local must be effectively final.
        final CardReaderScanAndDiscoverOptions.ConnectionStatusObserver[] status = {null};
        DeviceConnectionActivity.setScanJsInterfaces(new CardReaderScanAndDiscoverOptions(null) {
            @Override
            public void addOnCardReaderDiscoveredObserver(CardReaderDiscoveredObserver observer) {
            }

            @Override
            public void addOnScanCompleteObserver(ScanCompleteObserver observer) {
            }

            @Override
            public void addOnConnectionStatusObserver(ConnectionStatusObserver observer) {
                status[0] = observer;
            }

            @Override
            public void onAddedObserver() {
            }
        }, null);
        Fragment presenter = open("SCAN");

        // The captured observer is fired by hand, with null arguments, as a connection status
        // change.
        status[0].onConnectionStatus(null, null);
        // Work the observer posted to the main looper runs only when it is idled, and finishing is
        // checked only after that.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(presenter.getActivity().isFinishing());
    }

    @Test
    public void connectReaderOpensTheConnectPresenterForTheLastReader() {
        DeviceConnectionActivity.setConnectJsInterfaces(new DeviceConnectorOptions(null) {
            @Override
            public String getReaderId() {
                return "RDR-7";
            }

            @Override
            public String getReaderDescription() {
                return "Chip reader";
            }

            @Override
            public String getReaderImgId() {
                // This names a drawable that exists in the appcompat resources the test app
                // carries.
                return "abc_ic_ab_back_material";
            }
        }, null);

        Fragment presenter = open("CONNECT_READER");

        assertTrue(presenter instanceof ConnectReaderPresenter);
        // The presenter must put the options' reader id into the device_id view.
        assertEquals("RDR-7", ((TextView) presenter.getView().findViewById(R.id.device_id)).getText().toString());
    }
}
