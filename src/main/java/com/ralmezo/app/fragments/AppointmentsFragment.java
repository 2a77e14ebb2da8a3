/*
 * The fragment's whole view is one RecyclerView, which is filled with appointments once the
 * GetWell API answers. The adapter receives the host listener that onAttach kept, so a tap on a
 * row is passed to the host activity.
 */
package com.ralmezo.app.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrinor.app.R;
import com.ralmezo.app.App;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.Appointment;
import com.ralmezo.app.models.RetrofitCallback;
import com.ralmezo.app.recycler.AppointmentsRecyclerViewAdapter;

/**
 * Lists the user's appointments. A tap reaches the host activity when it implements
 * OnListFragmentInteractionListener.
 */
public class AppointmentsFragment extends Fragment {

    /**
     * Stays null when the host does not implement the interface, and the adapter is given it as it
     * is.
     */
    private OnListFragmentInteractionListener mListener;

    public static AppointmentsFragment newInstance() {
        return new AppointmentsFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnListFragmentInteractionListener) {
            mListener = (OnListFragmentInteractionListener) context;
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A new request starts every time the view is created; the callback runs on the main
        // thread through App's callback executor, so it may set the adapter directly.
        App.getWellAPI().getAppointments().enqueue(new RetrofitCallback<APIResponses.AppointmentsAPIResponse>(getContext()) {
            @Override
            public void complete(@Nullable APIResponses.AppointmentsAPIResponse response) {
                // On a null response this method sets no adapter, so the list stays empty.
                if (response != null) {
                    list.setAdapter(new AppointmentsRecyclerViewAdapter(response.getData(), mListener, list.getContext()));
                }
            }
        });
        // Returned before the data arrives; the adapter is attached later from the callback.
        return list;
    }

    public interface OnListFragmentInteractionListener {
        void onAppointmentClick(Appointment item);
    }
}
