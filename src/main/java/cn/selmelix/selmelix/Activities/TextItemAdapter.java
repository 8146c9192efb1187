/*
 * Builds list and grid cells that each show one text from a list item, reusing recycled views.
 * Subclasses pass the item layout and the id of its TextView, and override textOf when the item is
 * not itself the text. The list is held, not copied, so changes to it show after the next redraw.
 */
package cn.selmelix.selmelix.Activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * One text cell per item, in list order: the base of the station, nearby-device and nearby-city
 * adapters.
 */
public class TextItemAdapter<T> extends BaseAdapter {

    private Activity activity;
    private List<T> list;
    private int layoutId;
    private int textViewId;

    public TextItemAdapter(Activity activity, List<T> list, int layoutId, int textViewId) {
        this.activity = activity;
        this.list = list;
        this.layoutId = layoutId;
        this.textViewId = textViewId;
    }

    /**
     * Default text is String.valueOf, so a null item shows as "null"; Station overrides this with
     * its name.
     */
    protected String textOf(T item) {
        return String.valueOf(item);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is, so the text must be set on every call, not only when
        // a view is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        ((TextView) convertView.findViewById(textViewId)).setText(textOf(list.get(position)));
        return convertView;
    }
}
