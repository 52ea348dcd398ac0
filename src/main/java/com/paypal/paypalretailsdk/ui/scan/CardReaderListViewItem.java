/*
 * Builds one row of the card reader list by inflating the row layout and holding its image, ID,
 * name, connecting-status text, in-use text and spinner. Callers fill the row with the setters and
 * switch its state with the show, hide and switch methods; each of these only changes text, an
 * image or visibility on the held views.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.paypal.paypalretailsdk.R;

public class CardReaderListViewItem extends LinearLayout {

    private Context mContext;
    private View mContainerView;

    private ImageView mImageView;
    private TextView mCardReaderID;
    private TextView mCardReaderName;
    private TextView mCardReaderConnectingStatus;
    private TextView mCardReaderInUse;
    private ProgressBar mProgressSpinner;

    public CardReaderListViewItem(Context context) {
        super(context);
        this.mContext = context;
        initLayout();
    }

    private void initLayout() {

        // The layout is inflated with no parent and then added as this LinearLayout's only child.
        // The row is therefore a wrapper around the inflated container, and every child lookup
        // goes through mContainerView.
        mContainerView = LayoutInflater.from(mContext).inflate(R.layout.layout_listitem_card_reader, null);

        mImageView = (ImageView) mContainerView.findViewById(R.id.image_card_reader);
        mCardReaderID = (TextView) mContainerView.findViewById(R.id.card_reader_id);
        mCardReaderName = (TextView) mContainerView.findViewById(R.id.card_reader_name);
        mProgressSpinner = (ProgressBar) mContainerView.findViewById(R.id.progress_spinner);
        mCardReaderConnectingStatus = (TextView) mContainerView.findViewById(R.id.card_reader_connecting);
        mCardReaderInUse = (TextView) mContainerView.findViewById(R.id.card_reader_in_use);

        // Until this runs, the row shows nothing, because the inflated container is not attached
        // to any parent.
        addView(mContainerView);
    }

    public void hideReaderInUseText() {
        mCardReaderInUse.setVisibility(View.GONE);
    }

    public void setCardReaderID(String id){
        mCardReaderID.setText(id);
    }

    public void setCardReaderImage(Drawable imageDrawable){
        mImageView.setImageDrawable(imageDrawable);
    }

    public void setCardReaderName(String name){
        mCardReaderName.setText(name);
    }

    /**
     * The connecting text and the in-use text are never visible together. Showing the connecting
     * state always hides the in-use label.
     */
    public void showConnectingStatusText(){
        mCardReaderConnectingStatus.setVisibility(View.VISIBLE);
        hideReaderInUseText();
    }

    public void showReaderInUseText(){
        mCardReaderInUse.setVisibility(View.VISIBLE);
    }

    /**
     * Exactly one of the image and the spinner is visible after this call. For example, true hides
     * the reader image and shows the spinner, and false does the reverse.
     */
    public void switchConnectionProgressBar(boolean showProgress){
        mImageView.setVisibility((showProgress ? View.GONE : View.VISIBLE));
        mProgressSpinner.setVisibility((showProgress ? View.VISIBLE : View.GONE));
    }

}
