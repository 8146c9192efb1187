package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selmelix.selmelix.R;

import java.util.List;

/**
 * Nearby-city suggestions of the user info form: one grid cell per city, in list order.
 */
public class NearCitiesPickerAdapter extends BaseAdapter {

    private Activity activity;
    private List<String> list;

    public NearCitiesPickerAdapter(Activity activity, List<String> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.near_cities_picker_item, parent, false);
        }
        TextView tvCityName = (TextView) convertView.findViewById(R.id.tvCityName);
        tvCityName.setText(list.get(position));
        return convertView;
    }
}
