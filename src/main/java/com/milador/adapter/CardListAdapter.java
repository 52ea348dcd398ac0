/*
 * Backs a swipeable list of saved payment cards in which a tap on a radio button leaves exactly
 * one card checked. Each row is inflated fresh in generateView, given a ViewHolder tag and then
 * filled by fillValues, which reads that tag. A radio tap rewrites the checked flag across the
 * shared cardLists and redraws the list. A tap on the delete area hands the row position to the
 * hosting Context through CardDeleteCallback.
 */
package com.milador.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.milador.R;
import com.milador.bean.CardDetailBean;
import com.milador.callback.CardDeleteCallback;
import com.milador.custom.MyTextView;

import java.util.ArrayList;

public class CardListAdapter extends BaseSwipeAdapter {
private SwipeLayout swipeLayout;
private ArrayList<CardDetailBean.CardList> cardLists = null;
private Context mContext;
private static final String TAG = CardListAdapter.class.getSimpleName();
/**
 * Same object as mContext. The constructor casts the Context, so the hosting Context must
 * implement CardDeleteCallback or construction throws ClassCastException.
 */
private CardDeleteCallback cardCommunicator;

public CardListAdapter(Context mContext, ArrayList<CardDetailBean.CardList> cardList) {
    this.cardLists = cardList;
    this.mContext = mContext;
    cardCommunicator = (CardDeleteCallback) mContext;
}

/*call this method on click of a radio button*/
private void setCardChecked(int position) {
    // Walks every card and sets checked only where the index equals position. A tap on position 2
    // of four cards leaves indexes 0, 1 and 3 unchecked and index 2 checked.
    CardDetailBean.CardList cardStatus;
    for (int i = 0; i < cardLists.size(); i++) {
        if (i == position) {
            cardStatus = cardLists.get(i);
            cardStatus.setChecked(true);
        } else {
            cardStatus = cardLists.get(i);
            cardStatus.setChecked(false);
        }
        cardLists.set(i, cardStatus);
    }
}

/*Fill value into row view*/
public void fillValues(final int position, View convertView) {
    try {
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.layDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was filled. The adapter itself does
                // not remove the card from cardLists.
                cardCommunicator.deleteCard(position);

            }
        });
        //card radio button is checked or not checked

        if (cardLists.get(position).isChecked()) {
            holder.rb_card.setChecked(true);
        } else {
            holder.rb_card.setChecked(false);
        }

        /*card name*/
        if (!TextUtils.isEmpty(cardLists.get(position).brand)) {
            // With an empty or null brand the name view keeps the layout's default text, because
            // every row is newly inflated.
            holder.txtCardName.setText(cardLists.get(position).getBrand().trim());
        }
        /*card number*/
        holder.txtCardNumber.setText(cardLists.get(position).getMaskedNumber());

        holder.rb_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCardChecked(position);
                // Redrawing rebinds every row, so the previously checked radio button turns off.
                notifyDataSetChanged();
            }
        });
    } catch (Exception e) {
        // Any failure while binding, such as a position past the end of the list, is printed and
        // leaves the row partly filled.
        e.printStackTrace();
    }
}

@Override
public View generateView(int position, ViewGroup parent) {
    // Rows are not recycled: a new row is inflated on each call, and setting the tag before
    // fillValues is what lets fillValues find the holder.
    View v = LayoutInflater.from(mContext).inflate(R.layout.row_card_list, null);
    swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
    swipeLayout.close(true, true);
    final ViewHolder holder = new ViewHolder(v);
    v.setTag(holder);
    fillValues(position, v);
    return v;
}

@Override
public int getCount() {
    return cardLists.size();
}

@Override
public CardDetailBean.CardList getItem(int position) {
    return cardLists.get(position);
}

@Override
public long getItemId(int position) {
    // Every item reports the same id, 0.
    return 0;
}

@Override
public int getSwipeLayoutResourceId(int position) {
    return R.id.swipeLay;
}

/**
 * Holds the inflated views of a card row.
 */
private class ViewHolder {
    /*Initializing Instances*/
    RadioButton rb_card;
    ImageView imgCardimg;
    MyTextView txtCardName, txtCardNumber;
    FrameLayout layDeleteCard;

    public ViewHolder(View v) {
        rb_card = v.findViewById(R.id.rb_card);
        imgCardimg = v.findViewById(R.id.imgCardimg);
        txtCardName = v.findViewById(R.id.txtCardName);
        txtCardNumber = v.findViewById(R.id.txtCardNumber);
        layDeleteCard = v.findViewById(R.id.layDeleteCard);
    }
}
}
