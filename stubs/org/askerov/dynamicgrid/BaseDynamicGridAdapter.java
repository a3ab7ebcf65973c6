// Stands in for org.askerov.dynamicgrid.BaseDynamicGridAdapter: a list adapter over its own copy of
// the items, which DynamicGridView reorders by dragging.
package org.askerov.dynamicgrid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDynamicGridAdapter extends BaseAdapter {
    private final List<Object> items = new ArrayList<>();

    protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
        this.items.addAll(items);
    }

    /** The live list, in the current order. */
    public List<Object> getItems() {
        return items;
    }

    /** Replaces the items and redraws. */
    public void set(List<?> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /** Moves the item at from to position to, shifting those between, and redraws. */
    public void reorderItems(int from, int to) {
        items.add(to, items.remove(from));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
