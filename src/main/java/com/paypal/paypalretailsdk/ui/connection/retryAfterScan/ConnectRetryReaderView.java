/*
 * FrameLayout that shows the reader being connected. The constructor stores the presenter and then
 * builds the dialog layout: it hides the title, puts a progress-with-label layout inside the
 * interaction container and wires the X image to cancel. The presenter fills in the reader id,
 * name and image through the three setters, which write to the views found while the layout was
 * built.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

/**
 * Implementation of the connect with retry reader view. It will send action from user to presenter and will
 * present the result of the actions from presenter.
 */
public class ConnectRetryReaderView extends FrameLayout implements ConnectRetryReaderContract.ConnectRetryReaderViewContract {
    private Context mContext;
    private ConnectRetryReaderContract.Presenter mPresenter;
    private TextView mTitleView;
    private FrameLayout mContainerFrameLayout;
    private LinearLayout mProgressWithDialog;
    private TextView mCardReaderId;
    private TextView mCardReaderName;
    private ImageView mCardReaderImage;
    private ImageView mCancelDialogImage;
    private LinearLayout mInteractionContainerLayout;


    public ConnectRetryReaderView(Context context, ConnectRetryReaderContract.Presenter presenter) {
        super(context);
        mContext = context;
        // Stored before the layout is built, so the presenter is already in place when the cancel
        // listener is wired.
        setPresenter(presenter);

        initLayout();
    }

    /**
     * Connecting the cancel button to the presenter
     */
    private void initButtons() {
        mCancelDialogImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // ConnectRetryReaderPresenter handles this by passing "cancel" to its callback and
                // finishing the host activity.
                mPresenter.dismissActivity(ConnectRetryReaderContract.Presenter.DismissMode.cancel);
            }
        });
    }

    /**
     * Inflate the layout view.
     */
    private void initLayout() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflated without a parent, so the root's own layout attributes are not applied; the tree
        // is attached to this view at the end of initLayout.
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_dialog_connect_reader, null);

        mTitleView = (TextView) mContainerFrameLayout.findViewById(R.id.dialog_title);
        mCardReaderId = (TextView) mContainerFrameLayout.findViewById(R.id.device_id);
        mCardReaderName = (TextView) mContainerFrameLayout.findViewById(R.id.device_name);
        mCardReaderImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_reader);
        mCancelDialogImage = (ImageView) mContainerFrameLayout.findViewById(R.id.image_x);
        mInteractionContainerLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id.container_interaction);

        // Only the reader details and the progress spinner are shown on this screen.
        mTitleView.setVisibility(GONE);

        // Must come after the lookups above, since the progress layout is added into
        // mInteractionContainerLayout.
        initProgressView(inflater);

        // Also needs the lookups done first, because the listener is set on mCancelDialogImage.
        initButtons();

        this.addView(mContainerFrameLayout);
    }

    /**
     * Inflate the progress dialog with spinner.
     *
     * @param inflater The inflater use to create the layout.
     */
    private void initProgressView(LayoutInflater inflater) {
        mProgressWithDialog = (LinearLayout) inflater.inflate(R.layout.layout_progress_with_label, null);
        // The progress layout becomes a child of the interaction container from the dialog layout.
        mInteractionContainerLayout.addView(mProgressWithDialog);
    }

    @Override
    public void setCardReaderId(String id) {
        mCardReaderId.setText(id);
    }

    @Override
    public void setCardReaderImage(final Drawable drawable) {
        mCardReaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setCardReaderName(String name) {
        mCardReaderName.setText(name);
    }

    //-- PresenterView

    @Override
    public void setPresenter(ConnectRetryReaderContract.Presenter presenter) {
        mPresenter = presenter;
    }

}
