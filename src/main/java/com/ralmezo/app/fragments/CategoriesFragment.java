/*
 * Fetches the categories once each time the view is created. Their titles feed a plain adapter,
 * while the full objects are kept in categories so that a tapped row's position can be mapped back
 * to its category. Click listeners are attached to each row view when it is attached to the
 * window, not by the adapter.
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
import com.ralmezo.app.interfaces.ProgressListener;
import com.ralmezo.app.models.APIResponses;
import com.ralmezo.app.models.HospitalCategory;
import com.ralmezo.app.models.RetrofitCallback;
import com.ralmezo.app.recycler.SimpleCategoriesAdapter;

import java.util.List;

/**
 * Lists the hospital categories from the server. A tap hands the category to the host activity,
 * which must implement OnFragmentInteractionListener; a host that is a ProgressListener shows its
 * progress overlay while the list loads.
 */
public class CategoriesFragment extends Fragment {

    private OnFragmentInteractionListener mListener;
    /**
     * Null until the request succeeds; its indexes match adapter positions because the titles are
     * built in the same order.
     */
    private List<HospitalCategory> categories;

    public static CategoriesFragment newInstance() {
        return new CategoriesFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host that does not implement the listener fails here with
        // ClassCastException when the fragment attaches.
        mListener = (OnFragmentInteractionListener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_list, container, false);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // A recycled row is attached again and gets a new listener, which replaces its previous
        // one.
        list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row's adapter position indexes categories; for example, the third
                        // row maps to categories.get(2).
                        mListener.fetchHospitalsForCategory(categories.get(list.getChildAdapterPosition(v)));
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });

        // Resolved once here and captured by the callback, so the same listener that showed the
        // overlay also hides it.
        final ProgressListener progressListener = getActivity() instanceof ProgressListener ? (ProgressListener) getActivity() : null;
        if (progressListener != null) {
            progressListener.showProgress();
        }
        App.getWellAPI().getHospitalCategories().enqueue(new RetrofitCallback<APIResponses.CategoriesAPIResponse>(getContext()) {
            @Override
            public void complete(@Nullable APIResponses.CategoriesAPIResponse response) {
                if (response != null) {
                    categories = response.getData();
                    String[] titles = new String[categories.size()];
                    for (int i = 0; i < titles.length; i++) {
                        titles[i] = categories.get(i).getTitle();
                    }
                    list.setAdapter(new SimpleCategoriesAdapter(titles));
                }
                // Runs whether or not the response was null, so the overlay shown above is hidden
                // as soon as the callback fires.
                if (progressListener != null) {
                    progressListener.hideProgress();
                }
            }
        });
        return list;
    }

    public interface OnFragmentInteractionListener {
        void fetchHospitalsForCategory(HospitalCategory category);
    }
}
