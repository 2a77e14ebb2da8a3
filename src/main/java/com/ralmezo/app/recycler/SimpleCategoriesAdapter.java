/*
 * Shows a fixed array of category names, one category_text_view row per entry. The holder's
 * populateView sets the text.
 */
package com.ralmezo.app.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syrinor.app.R;

public class SimpleCategoriesAdapter extends RecyclerView.Adapter<SimpleCategoriesAdapter.ViewHolder> {

    private String[] mCategories;

    public SimpleCategoriesAdapter(String[] categories){
        this.mCategories = categories;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_text_view, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The array index equals the adapter position, since the array is the whole data set.
        holder.populateView(mCategories[position]);
    }

    @Override
    public int getItemCount() {
        // The row count comes straight from the array length, so an empty array gives an empty
        // list.
        return mCategories.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvCategory;

        ViewHolder(View view) {
            super(view);

            tvCategory = view.findViewById(R.id.tvCategory);

        }

        void populateView(String category){
            tvCategory.setText(category);
        }
    }
}
