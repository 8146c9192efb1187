/*
 * Fills each cell of the area picker's station grid with the station's name, so the item layout,
 * text view and label source are the only things this subclass decides.
 */
package cn.selmelix.selmelix.Activities;

import android.app.Activity;

import cn.selmelix.selmelix.Models.Station;
import cn.selmelix.selmelix.R;

import java.util.List;

/**
 * Station grid of the area picker: one cell per station with its PositionName, in list order
 * (the picker indexes its own list with the clicked position).
 */
public class AreaPickerStationAdapter extends TextItemAdapter<Station> {

    public AreaPickerStationAdapter(Activity activity, List<Station> list) {
        super(activity, list, R.layout.area_picker_station_item, R.id.tvStationName);
    }

    @Override
    protected String textOf(Station station) {
        // The name comes only from the station itself; the adapter keeps no other state about it.
        return station.getPositionName();
    }
}
