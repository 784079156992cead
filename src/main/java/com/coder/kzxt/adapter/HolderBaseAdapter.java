/*
 * Base for list adapters whose subclasses build each row through ViewHolder.get and return that
 * holder; getView then only unwraps the holder's root view. The holder stores itself in the row's
 * tag, so a recycled convertView gives back the same holder. It also caches child views by id, so
 * each id is searched in the row only once. Subclasses fill the protected data list, and a null
 * list counts as empty.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over data whose rows are bound through a ViewHolder kept in each row's tag.
 */
public abstract class HolderBaseAdapter<T> extends BaseAdapter {

    protected List<T> data;

    @Override
    public int getCount() {
        // A null list gives zero rows, so the list never calls getItem on it.
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewHolder(convertView, parent, position).getConvertView();
    }

    public abstract ViewHolder getViewHolder(View convertView, ViewGroup parent, int position);

    public static class ViewHolder {

        private final SparseArray<View> views = new SparseArray<View>();
        private final View convertView;

        private ViewHolder(View convertView) {
            this.convertView = convertView;
            // Setting the tag here lets get() recognise this row when the list hands it back as
            // convertView.
            convertView.setTag(this);
        }

        public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
            // A view whose tag is not a ViewHolder is not reused; a fresh row is inflated from
            // layoutId instead. A reused row's layout is not compared with layoutId.
            if (convertView != null && convertView.getTag() instanceof ViewHolder) {
                return (ViewHolder) convertView.getTag();
            }
            return new ViewHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }

        @SuppressWarnings("unchecked")
        public <V extends View> V findViewById(int viewId) {
            View view = views.get(viewId);
            if (view == null) {
                // An id that is not found is cached as null. SparseArray.get also returns null for
                // it, so the search simply runs again on the next call.
                view = convertView.findViewById(viewId);
                views.put(viewId, view);
            }
            return (V) view;
        }

        public View getConvertView() {
            return convertView;
        }
    }
}
