/*
 * Adapts a list of CarListBean objects to the rows of a picker list and reuses row views through a
 * holder kept in each view's tag. Each row joins make, model and year with single spaces, skipping
 * null or blank parts, and shows the car number below them. Item ids are the row positions.
 */
package com.milador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.milador.R;
import com.milador.bean.CarListBean;
import com.milador.custom.MyTextView;

import java.util.ArrayList;

/**
 * Rows of the car picker that HomeFragment shows before going online. Each row shows the make,
 * model and year and, under them, the car number. The host reads the picked car from its own list
 * by position.
 */
public class CarListAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<CarListBean> carList;

    public CarListAdapter(Context context, ArrayList<CarListBean> carList) {
        this.mContext = context;
        this.carList = carList;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return carList == null ? 0 : carList.size();
    }

    @Override
    public Object getItem(int position) {
        return carList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when no recycled view is offered, and the holder stored as its
        // tag saves the view lookups each time the row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_car_choice, parent, false);
            holder = new ViewHolder();
            holder.tvCarName = (MyTextView) convertView.findViewById(R.id.tvCarChoiceName);
            holder.tvCarNumber = (MyTextView) convertView.findViewById(R.id.tvCarChoiceNumber);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CarListBean car = carList.get(position);
        StringBuilder name = new StringBuilder();
        // Example: make "Toyota ", model null and year "2018" give "Toyota 2018"; a space is added
        // only between kept parts, so the name never starts with a space or holds a doubled one.
        for (String part : new String[]{car.getCarMake(), car.getCarModel(), car.getCarYear()}) {
            if (part != null && part.trim().length() > 0) {
                if (name.length() > 0) {
                    name.append(' ');
                }
                name.append(part.trim());
            }
        }
        holder.tvCarName.setText(name.toString());
        holder.tvCarNumber.setText(car.getCarNumber() == null ? "" : car.getCarNumber());
        return convertView;
    }

    private class ViewHolder {
        MyTextView tvCarName, tvCarNumber;
    }
}
