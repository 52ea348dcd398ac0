/*
 * Builds the scan-error screen from the layout_scan_error layout, adds a cancel and try-again
 * button row to its interaction container, and forwards clicks to the presenter. The constructor
 * sets the presenter before building the layout, so the click listeners have a target.
 */
package com.paypal.paypalretailsdk.ui.errors.scan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.paypal.paypalretailsdk.R;

public class ScanErrorView extends FrameLayout implements ScanErrorContract.View2 {


    private Context mContext;
    private ScanErrorContract.Presenter mPresenter;
    private LinearLayout mButtonsContainer;
    private LinearLayout mInteractionContainerLayout;
    private FrameLayout mContainerFrameLayout;
    private Button mCancel;
    private Button mTryAgain;

    public ScanErrorView(Context context, ScanErrorPresenter presenter) {
        super(context);
        mContext = context;
        setPresenter(presenter);
        initLayout();
    }

    @Override
    public void setPresenter(ScanErrorContract.Presenter presenter) {
        mPresenter = presenter;
    }

    private void addClickListeners() {
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.cancelClicked();
            }
        });

        mTryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.scanForMoreReaders();
            }
        });
    }

    private void initButtons(LayoutInflater inflater) {
        // Inflated with a null root, so the XML root's layout params are not applied; the row is
        // attached by hand below.
        mButtonsContainer = (LinearLayout) inflater.inflate(R.layout.layout_buttons_primary_n_tertiary, null);

        // The secondary button serves as Cancel and the primary as Try again; the texts set below
        // replace whatever the layout gives them.
        mCancel = mButtonsContainer.findViewById(R.id.button_secondary);
        mTryAgain = mButtonsContainer.findViewById(R.id.button_primary);
        // Needs mInteractionContainerLayout, so initLayout must look it up before calling this
        // method.
        mInteractionContainerLayout.addView(mButtonsContainer);

        mCancel.setText(R.string.sdk_cancel);
        mTryAgain.setText(R.string.sdk_try_again);

    }

    private void initLayout() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_error, null);
        mInteractionContainerLayout = mContainerFrameLayout.findViewById(R.id.container_interaction);

        initButtons(inflater);

        // The whole inflated tree joins this FrameLayout only after the buttons are in place.
        this.addView(mContainerFrameLayout);

        // Listeners come last because mCancel and mTryAgain exist only after initButtons has run.
        addClickListeners();
    }
}
