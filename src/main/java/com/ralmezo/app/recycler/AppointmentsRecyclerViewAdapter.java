/*
 * Shows the user's appointments in a RecyclerView, reusing the hospital list row layout. The row's
 * address view shows the appointment date and its distance view shows a status badge. Each bind
 * fills the row from one Appointment: hospital name and logo, status text with a badge drawable
 * chosen by status, and the adjusted date when present, otherwise the proposed one. A tap on a row
 * hands the bound appointment to the fragment's listener.
 */
package com.ralmezo.app.recycler;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrinor.app.R;
import com.ralmezo.app.fragments.AppointmentsFragment;
import com.ralmezo.app.models.Appointment;
import com.ralmezo.app.views.PicassoRoundedImage;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class AppointmentsRecyclerViewAdapter extends RecyclerView.Adapter<AppointmentsRecyclerViewAdapter.ViewHolder> {

    /**
     * Kept by reference, not copied, so changes the owner makes appear only after it notifies the
     * adapter.
     */
    private final List<Appointment> mValues;
    private final AppointmentsFragment.OnListFragmentInteractionListener mListener;
    private final Context mContext;

    public AppointmentsRecyclerViewAdapter(List<Appointment> items, AppointmentsFragment.OnListFragmentInteractionListener listener, Context context) {
        mValues = items;
        mListener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.hospital_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Appointment appointment = mValues.get(position);
        holder.mItem = appointment;
        holder.hosName.setText(appointment.getHospital().getName());

        // Uppercasing with Locale.ENGLISH keeps the result independent of the device language.
        // Under a Turkish locale, for example, "i" would otherwise become a dotted capital.
        holder.tvDistance.setText(appointment.getStatus().toUpperCase(Locale.ENGLISH));
        // A case-insensitive "approved" gets the green badge and every other status the circular
        // one. Both branches set a background because recycled rows keep whatever the last binding
        // set.
        if (appointment.getStatus().equalsIgnoreCase("approved")){
            holder.tvDistance.setBackground(ContextCompat.getDrawable(mContext, R.drawable.green_badge));
        }else {
            holder.tvDistance.setBackground(ContextCompat.getDrawable(mContext, R.drawable.circular_badge));
        }

        // getAdjusted_date returns null only when the server sent no adjusted date. A value that
        // fails to parse is not null, so "invalid date" is shown instead of falling back to the
        // proposed date.
        if(appointment.getAdjusted_date()==null){
            holder.tvAppointmentDate.setText(appointment.getProposed_date());
        }else {
            holder.tvAppointmentDate.setText(appointment.getAdjusted_date());
        }
        // Picasso loads the hospital logo asynchronously, showing the app logo until it arrives,
        // and rounds it with PicassoRoundedImage(16).
        Picasso.with(mContext)
                .load(appointment.getHospital().getLogo())
                .placeholder(R.drawable.logo)
                .transform(new PicassoRoundedImage(16))
                .into(holder.iconImg1);

        // A fresh listener is attached on every bind. It reads holder.mItem at click time, so it
        // reports the appointment from the row's latest binding.
        holder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mListener) {
                    // Notify the listener that an item has been selected.
                    mListener.onAppointmentClick(holder.mItem);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Field names follow the shared layout rather than their use here: tvDistance holds the status
     * and the hosAddress view holds the date.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final TextView hosName;
        final TextView tvAppointmentDate;
        final ImageView iconImg1;
        final TextView tvDistance;
        Appointment mItem;

        ViewHolder(View view) {
            super(view);
            mView = view;
            hosName = itemView.findViewById(R.id.hosName);
        tvAppointmentDate = itemView.findViewById(R.id.hosAddress);
            iconImg1 = itemView.findViewById(R.id.iconImg1);
            tvDistance = itemView.findViewById(R.id.tvDistance);

        }
    }
}
