/*
 * Renders a list of rider reviews, one row per ReviewArrayBean, showing name, date, star rating,
 * profile picture and an optional feedback block. Each getView call inflates a fresh row, fills it
 * from the bean at that position and hands the picture to Picasso, which loads it asynchronously
 * into the row's image view.
 */
package com.milador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.milador.R;
import com.milador.bean.ReviewBean;
import com.milador.custom.CircleImageView;
import com.milador.custom.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class RiderReviewsAdapter extends BaseAdapter
{

    private Context mContext;
    private ArrayList<ReviewBean.ReviewArrayBean> reviewList = null;

    public RiderReviewsAdapter(Context mContext, ArrayList<ReviewBean.ReviewArrayBean> reviewList)
    {
        this.mContext = mContext;
        this.reviewList = reviewList;
    }

    @Override
    public int getCount()
    {
        // Counts the list given to the constructor; a null list throws here.
        return reviewList.size();
    }

    @Override
    public Integer getItem(int position)
    {
        // Returns the position itself rather than the review bean.
        return position;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored and a new row is inflated on every call, so the holder only
        // groups this row's views locally.
        ViewHolder holder = new ViewHolder();
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = mInflater.inflate(R.layout.row_review, parent, false);
        holder.tvName = (MyTextView) convertView.findViewById(R.id.tvName);
        holder.tvName.setText(reviewList.get(position).getRiderName());
        holder.tvDate = (MyTextView) convertView.findViewById(R.id.tvDate);
        holder.tvDate.setText(reviewList.get(position).getReview_date());

        holder.llfeedback = (LinearLayout) convertView.findViewById(R.id.llfeedback);
        holder.tvreview = (MyTextView) convertView.findViewById(R.id.tvreview);
        holder.tvreviewcomment = (MyTextView) convertView.findViewById(R.id.tvreviewcomment);

        holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
        // The rating arrives as a string; a null or non-numeric value makes parseFloat throw.
        holder.ratingBar.setRating(Float.parseFloat(reviewList.get(position).getRatting()));

        holder.imgUserProfile = (CircleImageView) convertView.findViewById(R.id.imgUserProfile);
        // The picture URL is base URL, rider folder, "/", profile folder, "/", then the rider's
        // image name, with every part except the last taken from string resources.
        Picasso.with(mContext).load(mContext.getString(R.string.amazon_base_url) + mContext.getResources().getString(R.string.amazon_rider) +
                "/" + mContext.getResources().getString(R.string.amazon_profile) + "/" + reviewList.get(position).getRiderImage()).into(holder.imgUserProfile);

        // The feedback block shows only for a non-null, non-empty message, together with its
        // reason text; otherwise GONE removes it from the layout.
        if (reviewList.get(position).getFeedbackreason_message() != null && !reviewList.get(position).getFeedbackreason_message().equals("") && reviewList.get(position).getFeedbackreason_message().length() != 0)
        {
            holder.llfeedback.setVisibility(View.VISIBLE);
            holder.tvreview.setText(reviewList.get(position).getFeedbackreason_message());
            holder.tvreviewcomment.setText(reviewList.get(position).getReason_text());
        }
        else
        {
            holder.llfeedback.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder
    {
        MyTextView tvName, tvDate, tvreview, tvreviewcomment;
        LinearLayout llfeedback;
        RatingBar ratingBar;
        CircleImageView imgUserProfile;
    }
}
