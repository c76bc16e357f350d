// Stand-in for FirebaseUI Database: a RecyclerView.Adapter over the children of a database location. While
// listening it keeps the children in key order, parsed with the options' parser, and tells the RecyclerView
// of each insert, change and removal.
package com.firebase.ui.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Call startListening/stopListening (or give the options a lifecycle owner: started on ON_START,
 * stopped on ON_STOP). Subclasses bind each item in onBindViewHolder(holder, position, model).
 */
public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> items = new ArrayList<>();
    private boolean listening;

    private final ChildEventListener childListener = new ChildEventListener() {
        @Override
        public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            int index = indexAfter(previousChildName);
            snapshots.add(index, snapshot);
            items.add(index, options.getParser().parseSnapshot(snapshot));
            notifyItemInserted(index);
        }

        @Override
        public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            int index = indexOf(snapshot.getKey());
            if (index >= 0) {
                snapshots.set(index, snapshot);
                items.set(index, options.getParser().parseSnapshot(snapshot));
                notifyItemChanged(index);
            }
        }

        @Override
        public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            int index = indexOf(snapshot.getKey());
            if (index >= 0) {
                snapshots.remove(index);
                items.remove(index);
                notifyItemRemoved(index);
            }
        }

        @Override
        public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            int from = indexOf(snapshot.getKey());
            if (from >= 0) {
                DataSnapshot moved = snapshots.remove(from);
                T item = items.remove(from);
                int to = indexAfter(previousChildName);
                snapshots.add(to, moved);
                items.add(to, item);
                notifyItemMoved(from, to);
            }
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            onError(error);
        }
    };

    private final ValueEventListener valueListener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot snapshot) {
            onDataChanged();
        }

        @Override
        public void onCancelled(@NonNull DatabaseError error) {
            onError(error);
        }
    };

    public FirebaseRecyclerAdapter(@NonNull FirebaseRecyclerOptions<T> options) {
        this.options = options;
        LifecycleOwner owner = options.getOwner();
        if (owner != null) {
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_START) {
                        startListening();
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        stopListening();
                    } else if (event == Lifecycle.Event.ON_DESTROY) {
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        }
    }

    /** Starts following the query; the current children arrive as inserts. */
    public void startListening() {
        if (!listening) {
            listening = true;
            options.getQuery().addChildEventListener(childListener);
            options.getQuery().addValueEventListener(valueListener);
        }
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        if (listening) {
            listening = false;
            options.getQuery().removeEventListener(childListener);
            options.getQuery().removeEventListener(valueListener);
            snapshots.clear();
            items.clear();
            notifyDataSetChanged();
        }
    }

    /** Called after each batch of changes has been applied (and once after the first load). */
    public void onDataChanged() {
    }

    /** Called when the query is cancelled. */
    public void onError(@NonNull DatabaseError error) {
    }

    @NonNull
    public T getItem(int position) {
        return items.get(position);
    }

    @NonNull
    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @NonNull
    public FirebaseRecyclerOptions<T> getOptions() {
        return options;
    }

    @Override
    public int getItemCount() {
        return listening ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(@NonNull VH holder, int position, @NonNull T model);

    private int indexOf(String key) {
        for (int i = 0; i < snapshots.size(); i++) {
            if (snapshots.get(i).getKey().equals(key)) {
                return i;
            }
        }
        return -1;
    }

    private int indexAfter(String previousChildName) {
        if (previousChildName == null) {
            return 0;
        }
        int index = indexOf(previousChildName);
        return index < 0 ? snapshots.size() : index + 1;
    }
}
