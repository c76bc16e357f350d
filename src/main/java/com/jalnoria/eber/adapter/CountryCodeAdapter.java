/*
 * Lists countries with their phone code and name, and narrows them by a name-prefix search. The
 * filter is built on first use from a copy of the list passed to the constructor, and it filters
 * that copy off the UI thread. When it publishes, it swaps the adapter's countries reference for
 * the result and redraws. Code that maps a clicked position back to a country should read
 * getCountries, which returns the list currently shown.
 */
package com.jalnoria.eber.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalnoria.eber.models.datamodels.Country;
import com.zaincar.client.R;

import java.util.ArrayList;

public class CountryCodeAdapter
        extends RecyclerView.Adapter<CountryCodeAdapter.CountryViewHolder>
        implements Filterable {
    private ArrayList<Country> countries;
    /**
     * Built lazily and then kept, so every later search filters the same snapshot taken at that
     * first call.
     */
    private Filter filter;

    public CountryCodeAdapter(ArrayList<Country> countries) {
        this.countries = countries;
    }

    @Override
    public Filter getFilter() {

        if (filter == null)
            filter = new CountryFilter(countries);

        return filter;
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    /**
     * Returns the list being displayed, which after any filtering is the filter's result list
     * rather than the one given to the constructor.
     */
    public ArrayList<Country> getCountries() {
        return countries;
    }

    @Override
    public void onBindViewHolder(CountryViewHolder holder, int position) {

        holder.codeView.setText(countries.get(position).getCountryPhoneCode());
        holder.nameView.setText(countries.get(position).getCountryName());
    }

    @Override
    public CountryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_country_code, parent, false);
        return new CountryViewHolder(view);
    }

    protected class CountryViewHolder extends RecyclerView.ViewHolder {
        TextView codeView;
        TextView nameView;

        public CountryViewHolder(View itemView) {
            super(itemView);
            codeView = (TextView) itemView.findViewById(R.id.tvCountryCodeDigit);
            nameView = (TextView) itemView.findViewById(R.id.tvCountryName);
        }
    }

    private class CountryFilter extends Filter {
        /**
         * A private copy, so replacing or resizing the adapter's countries list does not shrink
         * the set that later searches run over.
         */
        private ArrayList<Country> originalCountries = new ArrayList<>();

        public CountryFilter(ArrayList<Country> originalCountries) {
            synchronized (this) {
                this.originalCountries.addAll(originalCountries);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString();
            FilterResults results = new FilterResults();

            // non-empty query: keep countries whose name starts with it
            if (filterString != null && filterString.length() > 0) {
                ArrayList<Country> filteredCountries = new ArrayList<>();

                for (Country country : originalCountries) {
                    // Both sides are upper-cased, so "ind" and "IND" match the same names.
                    if (country.getCountryName().toUpperCase()
                            .startsWith(filterString.toUpperCase())) {
                        filteredCountries.add(country);
                    }
                }

                results.count = filteredCountries.size();
                results.values = filteredCountries;
            } else {

                synchronized (this) {
                    // An empty query republishes the snapshot itself, so afterwards the adapter
                    // shows, and getCountries returns, the filter's own copy.
                    results.values = originalCountries;
                    results.count = originalCountries.size();
                }
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint,
                                      FilterResults results) {

            // accepted filtered value, assign countries list.
            if (results.values != null) {
                // publishResults runs on the UI thread, so the list swap and notifyDataSetChanged
                // happen on the thread RecyclerView expects.
                countries = (ArrayList<Country>) results.values;
                notifyDataSetChanged();
            }
        }
    }
}
