/*
 * Base list adapter for items of type T that supplies the count, item lookup and position-based
 * ids, leaving getView to subclasses. Subclasses can use the inflater obtained from the context.
 * The list is kept by reference, so callers change it in place and then call notifyDataSetChanged.
 */
package com.norvomex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class ItemListAdapter<T> extends BaseAdapter {

    protected List<T> items;
    protected Context context;
    protected LayoutInflater inflater;

    public ItemListAdapter(List<T> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int i) {
        // This returns null for a null list. Otherwise an out-of-range index throws from List.get.
        return items == null ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids do not stay with an item when the list is reordered.
        return i;
    }
}
