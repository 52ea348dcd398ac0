/*
 * Shows the reader-scan dialog: a title with a count, a spinner, a cancel button, a refresh button
 * and a list of discovered readers. The presenter feeds it through the ScanView methods.
 * showScanInProgress and showScanComplete toggle the spinner, onPaymentDeviceFound appends to
 * mCardReaders, which backs the adapter, and activateRefresh and deactiveRefresh show or hide
 * refresh. User actions flow back the other way: cancel calls dismissActivity, a row click calls
 * connectToReader, and refresh calls scanForDevices and then redoScan.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;

import java.util.ArrayList;
import java.util.List;

public class ScanReadersView extends FrameLayout implements ScanReadersContract.ScanView {

    /**
     * Associated presenter
     */
    private ScanReadersContract.Presenter mPresenter;

    /**
     * View context
     */
    private Context mContext;

    /**
     * Card readers list adapter
     */
    private CardReaderListAdapter mCardReaderListAdapter;

    /**
     * List view of card readers
     */
    private ListView mCardReaderListView;

    /**
     * An array list for card reader
     */
    private ArrayList<DiscoveredCardReader> mCardReaders;

    private ArrayList<String> mStaticList;

    /**
     * Title for this dialog
     */
    private TextView mTitleView;

    /**
     * Progress bar
     */
    private ProgressBar mProgressBar;

    /**
     * Image view for cancel button
     */
    private ImageView mCancelDialogImage;

    private FrameLayout mContainerFrameLayout;

    private ImageView mRefreshImage;

    public ScanReadersView(Context context, ScanReadersPresenter presenter) {

        // setPresenter runs before initLayout, so mPresenter is set before any listener or adapter
        // row created there can use it.
        super(context);
        this.mContext = context;
        setPresenter(presenter);
        initLayout();
    }

    /**
     * On selecting scanned Reader
     * @param readerSelected - Card reader selected from scan result
     * @param currentView - Pass current view
     */
    private void cardReaderListItemSelected(DiscoveredCardReader readerSelected, View currentView){
        // Refresh is hidden during a connection attempt. Its click listener stays attached but
        // cannot be reached while the button is gone.
        deactiveRefresh();
        // The cast holds because the adapter's getView only ever creates CardReaderListViewItem
        // rows.
        CardReaderListViewItem item = (CardReaderListViewItem) currentView;
        item.switchConnectionProgressBar(true);
        item.showConnectingStatusText();
        mPresenter.connectToReader(readerSelected);
    }

    /**
     * This will initialize the card reader list
     */
    private void initCardReaderList(){

        // The adapter is built over this same list. Anything added here shows up only after
        // notifyDataSetChanged is called.
        mCardReaders = new ArrayList<>();

        mCardReaderListAdapter = new CardReaderListAdapter(mContext, mCardReaders);
        mCardReaderListView.setAdapter(mCardReaderListAdapter);
        mCardReaderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            /**
             * onItemClick is called when a card reader is selected. The listener is removed on the first click,
             * so only one selection is handled.
             */
            public void onItemClick(AdapterView<?> adapterView, View currentView, int idx, long id) {
                // Clearing the listener before handling the click blocks a second tap from
                // starting another connection. Nothing in this view sets the listener again, so
                // later taps are ignored.
                mCardReaderListView.setOnItemClickListener(null);
                cardReaderListItemSelected((DiscoveredCardReader) mCardReaderListAdapter.getItem(idx), currentView);
            }
        });
        // Sets the starting title with no count.
        updateTitleForCardReadersFound(0);

    }

    /**
     * This will initialize UI for activity
     */
    private void initLayout(){
        // Like the list rows, the dialog layout is inflated without a parent and then attached
        // with addView below.
        mContainerFrameLayout = (FrameLayout) LayoutInflater.from(mContext).inflate(R.layout.dialog_card_reader_scanner, null);
        mCancelDialogImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_x);
        mTitleView = (TextView) mContainerFrameLayout.findViewById(R.id.dialog_title);
        mProgressBar = (ProgressBar) mContainerFrameLayout.findViewById(R.id.progress_spinner);
        mCardReaderListView = (ListView) mContainerFrameLayout.findViewById(R.id.listview_card_readers);
        mRefreshImage = (ImageView) mContainerFrameLayout.findViewById(R.id.scan_again);

        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view){
                // The close event is logged before the presenter reports cancel and finishes the
                // parent activity.
                RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_CLOSED),null);
                mPresenter.dismissActivity(ScanReadersContract.Presenter.ScanMode.cancel);
            }
        });

        addView(mContainerFrameLayout);

        initCardReaderList();
    }

    /**
     * Update title. This method will set title, which is set along with number of card readers.
     * @param count - Number of card reader list found.
     */
    private void updateTitleForCardReadersFound(int count) {

        // The count is passed to the format string as a string, not a number. For example, 0 gives
        // " " so no count appears, and 3 gives " 3".
        mTitleView.setText(String.format(mContext.getString(R.string.sdk_dialog_title_card_reader_found), (count==0?" ":" "+count)));
    }

    /**
     * Card reader list adapter
     */
    public class CardReaderListAdapter extends ArrayAdapter<DiscoveredCardReader> {

        private List<DiscoveredCardReader> mDiscoveredCardReaderList;
        private Context mContext;

        public CardReaderListAdapter(@NonNull Context context, @NonNull ArrayList<DiscoveredCardReader> cardReaders) {
            // Passing 0 as the resource ID works only because getView is overridden and builds its
            // own row views.
            super(context, 0, cardReaders);
            mContext = context;
            mDiscoveredCardReaderList = cardReaders;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

            // A reader that reports isConnected is treated as in use, which changes the row's
            // background and label below.
            boolean readInUse = false;
            DiscoveredCardReader discoveredCardReader = getItem(position);

            if(discoveredCardReader != null && discoveredCardReader.isConnected()) {
                // indicate a card reader is in use and disabled
                readInUse = true;
            }

            // A recycled convertView still holds the previous reader's text, image, colour and
            // in-use label. That is why each field is set again below.
            if (convertView == null) {
                convertView = new CardReaderListViewItem(mContext);
            }

            if (discoveredCardReader != null) {
                ((CardReaderListViewItem) convertView).setCardReaderID(discoveredCardReader.getReaderId());
                ((CardReaderListViewItem) convertView).setCardReaderName(discoveredCardReader.getReaderDescription());
                ((CardReaderListViewItem) convertView).setCardReaderImage(mPresenter.getDrawableForImage(discoveredCardReader.getReaderImgId()));
                // Both branches set the background and the in-use label. Setting only the in-use
                // case would leave a recycled row looking "in use" for a reader that is not.
                if (readInUse) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.sdk_blue_connected_reader));
                    ((CardReaderListViewItem) convertView).showReaderInUseText();
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.sdk_white));
                    ((CardReaderListViewItem) convertView).hideReaderInUseText();
                }
            }

            return convertView;
        }
    }

    /**
     * Show refresh to search device again
     */
    public void activateRefresh(){

        // Each call attaches a new listener, which replaces the old one, so repeated calls do not
        // stack handlers.
        mRefreshImage.setVisibility(View.VISIBLE);
        mRefreshImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is shown and refresh is hidden before redoScan runs. In the shown
                // presenter, redoScan finishes the parent activity and starts a new reader scan.
                mPresenter.scanForDevices();
                mRefreshImage.setVisibility(View.GONE);
                mPresenter.redoScan();
            }
        });
    }

    /**
     * Deactivate refresh button
     */
    public void deactiveRefresh(){
        mRefreshImage.setVisibility(View.GONE);
    }

    @Override
    public void onPaymentDeviceFound(DiscoveredCardReader cardReader) {
        // Readers are appended in arrival order with no duplicate check. The title count is the
        // list size after the append, so the third reader found gives " 3".
        mCardReaders.add(cardReader);
        mCardReaderListAdapter.notifyDataSetChanged();
        updateTitleForCardReadersFound(mCardReaders.size());
    }

    @Override
    public void setPresenter(ScanReadersContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void showScanComplete() {
        // Only the spinner is hidden here. The presenter calls activateRefresh separately.
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void showScanFailed() {

    }

    @Override
    public void showScanInProgress() {
        mProgressBar.setVisibility(View.VISIBLE);
    }
}
