/*
 * Shows a list of countries, each row with its name and dial code. Callers can replace the whole
 * list through setCountries, which triggers a redraw.
 */
package com.milador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milador.R;
import com.milador.activity.Country;
import com.milador.custom.MyTextView;

import java.util.List;

public class CountryAdapter extends BaseAdapter {
private List<Country> mCountryList;
private Context mContext;

public CountryAdapter(Context context, List<Country> countryList) {
    this.mCountryList = countryList;
    this.mContext = context;
}

@Override
public int getCount() {
    // A null list counts as empty, so the adapter shows no rows instead of throwing.
    return mCountryList == null ? 0 : mCountryList.size();
}

@Override
public Object getItem(int position) {
    // Rows expose no item object and no distinct id.
    return null;
}

@Override
public long getItemId(int position) {
    return 0;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Views are looked up once per inflated row and cached in the tag; recycled rows reuse them.
    if (convertView == null) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = inflater.inflate(R.layout.item_single_selection, null);
        holder = new ViewHolder();
        holder.tvName = (MyTextView) convertView.findViewById(R.id.tvName);
        holder.tvCode = (MyTextView) convertView.findViewById(R.id.tvCode);
        convertView.setTag(holder);
    } else holder = (ViewHolder) convertView.getTag();

    Country country = mCountryList.get(position);
    holder.tvName.setText(country.getName());
    // Prefixing an empty string turns the dial code into text for setText.
    holder.tvCode.setText("" + country.getDialCode());

    return convertView;
}

public void setCountries(List<Country> mCountryList) {
    this.mCountryList = mCountryList;
    notifyDataSetChanged();
}

private class ViewHolder {
    MyTextView tvName, tvCode;
}
}
