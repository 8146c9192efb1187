package cn.selmelix.selmelix.Activities;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.selmelix.selmelix.Models.Station;
import cn.selmelix.selmelix.R;

import java.util.List;

/**
 * Station grid of the area picker: one cell per station with its PositionName, in list order
 * (the picker indexes its own list with the clicked position).
 */
public class AreaPickerStationAdapter extends BaseAdapter {

    private Activity activity;
    private List<Station> list;

    public AreaPickerStationAdapter(Activity activity, List<Station> list) {
        this.activity = activity;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Station getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.area_picker_station_item, parent, false);
        }
        TextView tvStationName = (TextView) convertView.findViewById(R.id.tvStationName);
        tvStationName.setText(list.get(position).getPositionName());
        return convertView;
    }
}
