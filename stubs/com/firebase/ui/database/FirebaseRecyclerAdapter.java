// Stand-in for FirebaseUI Database: a RecyclerView.Adapter over the children of a database location. While
// listening it keeps the children in key order and tells the RecyclerView of appended and changed items
// (anything else: a full data-set change).
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private List<DataSnapshot> snapshots = new ArrayList<>();
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            List<DataSnapshot> old = snapshots;
            snapshots = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                snapshots.add(child);
            }
            int same = 0;
            while (same < old.size() && same < snapshots.size()
                    && old.get(same).getKey().equals(snapshots.get(same).getKey())) {
                same++;
            }
            // Any removed or reordered child gives a full data-set change in this stub, where
            // FirebaseUI sends notifyItemRemoved or notifyItemMoved for each one.
            if (same < old.size()) {
                notifyDataSetChanged();
                return;
            }
            for (int i = 0; i < same; i++) {
                if (!Objects.equals(old.get(i).getValue(), snapshots.get(i).getValue())) {
                    notifyItemChanged(i);
                }
            }
            if (snapshots.size() > same) {
                notifyItemRangeInserted(same, snapshots.size() - same);
            }
        }

        // A cancelled listen is dropped silently here, unlike FirebaseUI, which passes the error
        // to the adapter's onError.
        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    /** Stops and empties the list. */
    public void stopListening() {
        options.query.removeEventListener(listener);
        snapshots = new ArrayList<>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return options.parser.parseSnapshot(snapshots.get(position));
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}
