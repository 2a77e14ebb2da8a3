/*
 * Lists hospitals in a RecyclerView using the hospital row layout, filling in name, address,
 * distance and logo. The owner can replace the list outright with updateHospitals or append to it
 * with addMoreHospitals. Both refresh every row. Each row's click listener is set once when the
 * holder is created and looks up the hospital at tap time, so the listener always gets the entry
 * at the row's current position.
 */
package com.ralmezo.app.recycler;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrinor.app.R;
import com.ralmezo.app.models.Hospital;
import com.ralmezo.app.views.PicassoRoundedImage;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HospitalAdapter extends RecyclerView.Adapter<HospitalAdapter.MyViewHolder> {

    private List<Hospital> hospitalList;
    private OnHospitalClickedListener mListener;
    private Context mContext;

    public HospitalAdapter(List<Hospital> hospitalList, OnHospitalClickedListener listener, Context context) {
        this.hospitalList = hospitalList;
        this.mListener = listener;
        this.mContext = context;
    }

    /**
     * Swaps the list reference, so later addMoreHospitals calls append to this list object. The
     * caller's list is then modified too.
     */
    public void updateHospitals(List<Hospital> hospitalList){
        this.hospitalList = hospitalList;
        notifyDataSetChanged();
    }

    /**
     * Appends in place, so the list in use must be mutable; an unmodifiable list would throw
     * UnsupportedOperationException. Each call redraws every row rather than only the new ones.
     */
    public void addMoreHospitals(List<Hospital> hospitals){
        this.hospitalList.addAll(hospitals);
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hospital_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Hospital hos = hospitalList.get(position);
        holder.tvName.setText(hos.getName());
        holder.tvAddress.setText(hos.getAddress());
        holder.tvDistance.setText(hos.getDistance());
        // The logo loads asynchronously, showing the app logo until it arrives, with the same
        // rounded transform the appointments list uses.
        Picasso.with(mContext).load(hos.getLogo()).placeholder(R.drawable.logo).transform(new PicassoRoundedImage(16)).into(holder.imgLogo);
    }

    @Override
    public int getItemCount() {
        return hospitalList.size();
    }

    /**
     * Acts as its own click listener, so no new listener object is created on each bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView tvName, tvAddress;
        ImageView imgLogo;
        TextView tvDistance;

        MyViewHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.hosName);
            tvAddress = itemView.findViewById(R.id.hosAddress);
            imgLogo = itemView.findViewById(R.id.iconImg1);
            tvDistance = itemView.findViewById(R.id.tvDistance);
            itemView.setOnClickListener(this);
        }

        /**
         * Looks the position up at click time so it matches the current list after updates. A tap
         * before the next layout pass, when the row has no position yet, is ignored.
         */
        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (mListener != null && position != RecyclerView.NO_POSITION){
                mListener.onClicked(hospitalList.get(position));
            }
        }
    }




    /**
     * Implemented by the screen hosting the list to react to a hospital being chosen.
     */
    public interface OnHospitalClickedListener {
        void onClicked(Hospital hospital);
    }
}
