/*
 * An ArrayAdapter whose items are read from the array given to the constructor or setList, not
 * from the parent's list.
 */
package com.zaldara.gundam.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public class GalleryAdapter<T> extends ArrayAdapter<T> {

    protected T[] array;

    public GalleryAdapter(Context context, int resource, T[] list) {
        super(context, resource);
        this.array = list;
    }

    @Override
    public int getCount() {
        return ((this.array == null) ? 0 : this.array.length);
    }

    @Override
    public T getItem(int position) {
        return this.array[position];
    }

    @Override
    public int getPosition(T item) {
        // Matches by identity, not equals, and returns -1 when the item is absent.
        for (int i = 0, len = this.array.length; i < len; i++) {
            if (item == this.array[i]) return i;
        }
        return -1;
    }

    /**
     * Replaces the array without notifying the list view, so a refresh has to be requested
     * separately.
     */
    public void setList(T[] list) {
        this.array = list;
    }

}
