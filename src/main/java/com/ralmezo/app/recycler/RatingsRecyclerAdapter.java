/*
 * Shows a list of user reviews of a hospital in a RecyclerView using the view_user_rating row.
 * Each bind copies the reviewer name, review text, star rating and date string into the row. The
 * review line collapses when there is no text.
 */
package com.ralmezo.app.recycler;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.syrinor.app.R;
import com.ralmezo.app.models.HospitalRating;

import java.util.List;

public class RatingsRecyclerAdapter extends RecyclerView.Adapter<RatingsRecyclerAdapter.ViewHolder> {

    /**
     * Kept as given; changes the owner makes show only after the adapter is notified.
     */
    private List<HospitalRating> ratings;

    public RatingsRecyclerAdapter(List<HospitalRating> ratings){
        this.ratings = ratings;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_user_rating, parent, false);

        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HospitalRating rating = ratings.get(position);
        holder.tvUser.setText(rating.getName());
        holder.tvReview.setText(rating.getReview());
        // RatingBar takes a float, so the double from the server is narrowed. For a 0 to 5 scale
        // the lost precision cannot be seen.
        holder.ratingBar.setRating((float)rating.getRating());
        holder.tvTime.setText(rating.getDate());

        // TextUtils.isEmpty is true for both null and "", so a rating with no written review hides
        // the text line.
        if (TextUtils.isEmpty(rating.getReview())){
            holder.tvReview.setVisibility(View.GONE);
        } else {
            // recycled views may have been hidden by an earlier binding
            holder.tvReview.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public int getItemCount() {
        return ratings.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvUser;
        TextView tvReview;
        TextView tvTime;
        RatingBar ratingBar;

        ViewHolder(View itemView){
            super(itemView);

            tvUser = itemView.findViewById(R.id.tvUser);
            tvReview = itemView.findViewById(R.id.tvReview);
            tvTime = itemView.findViewById(R.id.tvTime);
            ratingBar = itemView.findViewById(R.id.ratingBar);

        }
    }
}
