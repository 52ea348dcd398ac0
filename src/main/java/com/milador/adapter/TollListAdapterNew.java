/*
 * Feeds a list view with one row per TollListBean from the list given to the constructor: the row
 * count is that list's size, and each row is inflated from R.layout.row_toll with its text view
 * and checkbox looked up.
 */
package com.milador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.milador.R;
import com.milador.bean.TollListBean;
import com.milador.custom.MyTextView;

import java.util.ArrayList;

public class TollListAdapterNew extends BaseAdapter {

    private Context mContext;
    private ArrayList<TollListBean> tollList = null;

    public TollListAdapterNew(Context context, ArrayList<TollListBean> tollList) {
        mContext = context;
        this.tollList = tollList;
    }

    @Override
    public int getCount() {
        // Reads the size of the constructor's list on every call, so a null list passed in throws
        // NullPointerException here.
        return tollList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the TollListBean at that index, so callers get an
        // Integer back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a new holder is built on each call, so every row is inflated
        // anew.
        final ViewHolder holder = new ViewHolder();

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_toll, parent, false);

        holder.tvtollname = (MyTextView) rowView.findViewById(R.id.tvtollname);
        holder.cbtoll = (CheckBox) rowView.findViewById(R.id.cbtoll);
        return rowView;

    }

    private class ViewHolder {
        MyTextView tvtollname;
        CheckBox cbtoll;
    }

}
