/*
 * Builds the connect-error screen from the layout_scan_connect_error layout plus a two-button bar,
 * and shows the card reader image, id and name it is given. Cancel clicks go to the presenter's
 * cancelClicked, and Try again clicks go to tryConnectingAgain. All views are created and wired
 * once in the constructor, so the setters can be called as soon as it returns.
 */
package com.paypal.paypalretailsdk.ui.errors.connect;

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

public class ConnectErrorView extends FrameLayout implements ConnectErrorContract.View2 {
  private FrameLayout      mContainerFrameLayout;
  private LinearLayout     mCardReaderDetailsLayout;
  private ConnectErrorContract.Presenter mPresenter;
  private Context          mContext;
  private ImageView        mCardReaderImage;
  private TextView         mCardReaderId;
  private TextView         mCardReaderName;
  private LinearLayout     mInteractionContainerLayout;
  private LinearLayout     mButtonsContainer;
  private Button           mCancel;
  private Button           mConnectAgain;


  public ConnectErrorView(Context context, ConnectErrorPresenter presenter) {
    super(context);
    // Must be set before initLayout, which builds its LayoutInflater from this context.
    mContext = context;
    setPresenter(presenter);
    initLayout();
  }


  /**
   * Each listener reads mPresenter when it is clicked, so a later setPresenter call changes which
   * presenter receives the clicks.
   */
  private void addClickListeners() {
    mCancel.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mPresenter.cancelClicked();
      }
    });
    mConnectAgain.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        mPresenter.tryConnectingAgain();
      }
    });
  }

  private void initButtons(LayoutInflater inflater) {
    mButtonsContainer = (LinearLayout) inflater.inflate(R.layout
        .layout_buttons_primary_n_tertiary, null);

    mCancel = (Button) mButtonsContainer.findViewById(R.id.button_secondary);
    mConnectAgain = (Button) mButtonsContainer.findViewById(R.id.button_primary);
    // Needs mInteractionContainerLayout, which initLayout finds first, or this addView throws
    // NullPointerException. The secondary button becomes Cancel and the primary one becomes Try
    // again.
    mInteractionContainerLayout.addView(mButtonsContainer);
    mCancel.setText(R.string.sdk_cancel);
    mConnectAgain.setText(R.string.sdk_try_again);
  }

  private void initLayout() {
    LayoutInflater inflater = LayoutInflater.from(mContext);
    // Inflated with no parent, this tree joins this FrameLayout only at the addView call below.
    mContainerFrameLayout = (FrameLayout) inflater.inflate(R.layout.layout_scan_connect_error, null);

    mCardReaderDetailsLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id
        .card_reader_details);
    mCardReaderImage = (ImageView) mCardReaderDetailsLayout.findViewById(R.id.image_card_reader);
    mCardReaderId = (TextView) mCardReaderDetailsLayout.findViewById(R.id.card_reader_id);
    mCardReaderName = (TextView) mCardReaderDetailsLayout.findViewById(R.id.card_reader_name);
    mInteractionContainerLayout = (LinearLayout) mContainerFrameLayout.findViewById(R.id
        .container_interaction);

    // The order matters: initButtons needs the interaction container found above, and
    // addClickListeners needs the buttons that initButtons creates.
    initButtons(inflater);
    addView(mContainerFrameLayout);
    addClickListeners();
  }

  /**
   * Set the card reader id
   *
   * @param id
   */
  @Override
  public void setCardReaderId(String id) {
    mCardReaderId.setText(id);
  }

  /**
   * Set the card reader Image
   *
   * @param image
   */
  @Override
  public void setCardReaderImage(Drawable image) {
    mCardReaderImage.setImageDrawable(image);
  }

  /**
   * set the card reader name
   *
   * @param name
   */
  @Override
  public void setCardReaderName(String name) {
    mCardReaderName.setText(name);
  }

  @Override
  public void setPresenter(ConnectErrorContract.Presenter presenter) {
    mPresenter = presenter;
  }
}
