/*
 * Fills each cell of the nearby-city grid with the city name through the base adapter's default
 * text.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.Activity;

import cn.selmelix.selmelix.Activities.TextItemAdapter;
import cn.selmelix.selmelix.R;

import java.util.List;

/**
 * Nearby-city suggestions of the user info form: one grid cell per city, in list order.
 */
public class NearCitiesPickerAdapter extends TextItemAdapter<String> {

    /**
     * No textOf override: each string is shown as it is.
     */
    public NearCitiesPickerAdapter(Activity activity, List<String> list) {
        super(activity, list, R.layout.near_cities_picker_item, R.id.tvCityName);
    }
}
