/*
 * A FrameLayout that inflates the connect-reader dialog, wires its controls and starts in
 * connection-attempt mode. The interaction area stacks a button row above a progress label, and
 * showButtons or showProgress makes exactly one of them visible. The attempt and failure modes
 * relabel the primary and secondary buttons and rebind their clicks to presenter calls. Success
 * mode closes the host at once. Clicks in attempt mode and on the close image also log tracking
 * events through RetailSDK before calling the presenter.
 */
package com.paypal.paypalretailsdk.ui.connection;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;

public class ConnectReaderView extends FrameLayout implements ConnectReaderContract.View2 {

    private LinearLayout mButtonsContainer;

    private ImageView mCancelDialogImage;

    private TextView mCardReaderId;

    private ImageView mCardReaderImage;

    private TextView mCardReaderName;

    private Context mContext;

    private FrameLayout mContainerFrameLayout;

    private LinearLayout mInteractionContainerLayout;

    private ConnectReaderContract.Presenter mPresenter;

    private Button mPrimaryButton;

    private LinearLayout mProgressWithDialog;

    private Button mSecondaryButton;

    private TextView mtitleView;

    /**
     * The presenter must be non-null, because every click listener calls it.
     */
    public ConnectReaderView(Context context, ConnectReaderContract.Presenter presenter) {
        super(context);
        mContext = context;
        setPresenter(presenter);
        initLayout();
    }

    /**
     * Needs mInteractionContainerLayout and mCancelDialogImage already looked up; initLayout does
     * that first. The button row is added above the progress view.
     */
    private void initButtons(LayoutInflater layoutInflater) {
        mButtonsContainer = (LinearLayout) layoutInflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);
        mPrimaryButton = (Button) mButtonsContainer.findViewById(R.id.button_primary);
        mSecondaryButton = (Button) mButtonsContainer.findViewById(R.id.button_secondary);
        mInteractionContainerLayout.addView(mButtonsContainer);
        // The close image logs READER_ASK_CLOSED and then dismisses with cancel.
        mCancelDialogImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetailSDK.getTrackingRouter().logEvent(RetailSDK.sContext.getString(R.string.READER_ASK_CLOSED), null);
                mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.cancel);
            }
        });
    }

    /**
     * Lookups run on the inflated tree before it is attached with addView. initButtons and
     * initProgressView must both run before setupViewForConnectionAttempt, because showButtons
     * uses mProgressWithDialog and mButtonsContainer.
     */
    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_dialog_connect_reader, null);
        mtitleView = (TextView) mContainerFrameLayout.findViewById(R.id.dialog_title);
        mCardReaderId = (TextView) mContainerFrameLayout.findViewById(R.id.device_id);
        mCardReaderName = (TextView) mContainerFrameLayout.findViewById(R.id.device_name);
        mCardReaderImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_reader);
        mCancelDialogImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_x);
        mInteractionContainerLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id.container_interaction);
        initButtons(inflater);
        initProgressView(inflater);
        addView(mContainerFrameLayout);
        setupViewForConnectionAttempt();
    }

    private void initProgressView(LayoutInflater layoutInflater) {
        mProgressWithDialog = (LinearLayout) layoutInflater.inflate(R.layout.layout_progress_with_label, null);
        // Progress starts hidden, so the buttons show first.
        mProgressWithDialog.setVisibility(GONE);
        mInteractionContainerLayout.addView(mProgressWithDialog);
    }

    @Override
    public void setCardReaderId(String id) {
        mCardReaderId.setText(id);
    }

    @Override
    public void setCardReaderImage(Drawable image) {
        mCardReaderImage.setImageDrawable(image);
    }

    @Override
    public void setCardReaderName(String label) {
        mCardReaderName.setText(label);
    }

    @Override
    public void setPresenter(ConnectReaderContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void setupViewForConnectionAttempt() {
        // Connect logs an event, starts an attempt and shows progress. Find another closes the
        // host with scan instead of calling goToScannerView, so the caller sees "scan" through the
        // callback.
        mPrimaryButton.setText(R.string.sdk_label_button_connect_to_reader);
        mPrimaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetailSDK.getTrackingRouter().logEvent(RetailSDK.sContext.getString(R.string.READER_ASK_CONNECT_CLICKED), null);
                mPresenter.attemptConnectionToLastKnownDevice();
                showProgress();
            }
        });
        mSecondaryButton.setText(R.string.sdk_label_button_find_another_reader);
        mSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RetailSDK.getTrackingRouter().logEvent(RetailSDK.sContext.getString(R.string.READER_ASK_FIND_ANOTHER_CLICKED), null);
                mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.scan);
            }
        });
        showButtons();
    }

    @Override
    public void setupViewForFailedConnection() {
        // Failure mode logs no tracking events. setOnClickListener replaces the earlier listeners,
        // so Try again retries and Cancel closes with cancel.
        mPrimaryButton.setText(R.string.sdk_try_again);
        mPrimaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.attemptConnectionToLastKnownDevice();
                showProgress();
            }
        });
        mSecondaryButton.setText(R.string.sdk_cancel);
        mSecondaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.cancel);
            }
        });
        showButtons();
    }

    @Override
    public void setupViewForSuccessfulConnection() {
        // Success mode shows nothing; it closes the host straight away with done.
        mPresenter.dismissActivity(ConnectReaderContract.Presenter.DismissMode.done);
    }

    @Override
    public void showButtons() {
        // Hide one layer and show the other, so buttons and progress are never visible together.
        mProgressWithDialog.setVisibility(View.GONE);
        mButtonsContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        mButtonsContainer.setVisibility(View.GONE);
        mProgressWithDialog.setVisibility(View.VISIBLE);
    }
}
