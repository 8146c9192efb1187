/*
 * Inflates a header layout, wires three click targets to optional listeners, and fills in today's
 * date, the location, an AQI value and its description. The date is formatted once at
 * construction, in the default locale and time zone. setAQI maps the value to a label through
 * fixed ranges, colours the description background through CommonUtility, and turns the text sky
 * blue for values up to 75. setRefreshLocation and setStatus swap spinners against icons and the
 * refresh button for loading states. A click does nothing until its listener is set.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MainHeader extends RelativeLayout {
    public interface OnRefreshClickListener {
        void OnRefreshButtonClick();
    }

    public interface OnGoPickerAreaClickListener {
        void OnGoPickerAreaClick();
    }

    public interface OnSwitchLanguageClickListener {
        void OnSwitchLanguageClick();
    }
    public ProgressBar pbLocation;
    public ImageView iconLocation;

    public ProgressBar pbHeaderRefresh;
    public Button btnHeaderRefresh;
    Button btnSwitchLanguage;
    TextView _tvLocation;
    TextView _tvPMDescription;

    TextView _tvAQI;
    private OnRefreshClickListener listener;
    private OnGoPickerAreaClickListener goPickerAcrealistener;
    private OnSwitchLanguageClickListener switchLanguageClickListener;

    public enum RefreshStatus {
        RefreshStatusLoading,
        RefreshStatusStop
    }

    public void setOnRefreshClickListener(OnRefreshClickListener l) {
        listener = l;
    }

    /**
     * Registers the listener run when the location text is tapped.
     */
    public void OnGoPickerAreaClickListener(OnGoPickerAreaClickListener goPickerAcrealistener) {
        this.goPickerAcrealistener = goPickerAcrealistener;
    }

    public void setOnSwitchLanguageClickListener(OnSwitchLanguageClickListener switchLanguageClickListener) {
        this.switchLanguageClickListener = switchLanguageClickListener;
    }

    public MainHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_main_header, this);
        pbLocation = (ProgressBar) findViewById(R.id.pbLocation);
        iconLocation = (ImageView) findViewById(R.id.iconLocation);
        _tvLocation = (TextView) findViewById(R.id.tvLocation);
        // The listener field is read at click time, so a listener registered after construction
        // still takes effect.
        _tvLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goPickerAcrealistener != null) {
                    goPickerAcrealistener.OnGoPickerAreaClick();
                }
            }
        });
        ((TextView) findViewById(R.id.tvDate)).setText(new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis())));
        _tvAQI = (TextView) findViewById(R.id.tvAQIValue);
        _tvPMDescription = (TextView) findViewById(R.id.tvPMDescription);

        pbHeaderRefresh = (ProgressBar) findViewById(R.id.pbHeaderRefresh);
        // The refresh spinner starts hidden so only the refresh button shows.
        pbHeaderRefresh.setVisibility(GONE);
        btnHeaderRefresh = (Button) findViewById(R.id.btnHeaderRefresh);
        btnSwitchLanguage = (Button) findViewById(R.id.btnSwitchLanguage);
        btnHeaderRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.OnRefreshButtonClick();
            }
        });

        btnSwitchLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchLanguageClickListener != null)
                    switchLanguageClickListener.OnSwitchLanguageClick();
            }
        });

    }

    public void setRefreshLocation(Boolean isRefresh, Boolean isShowLocation) {
        // When refreshing, the location spinner replaces the icon and the description is hidden
        // only if isShowLocation is true. When not refreshing, all three are restored. A null
        // Boolean throws on unboxing.
        if (isRefresh) {
            pbLocation.setVisibility(VISIBLE);
            iconLocation.setVisibility(INVISIBLE);
            if (isShowLocation) {
                _tvPMDescription.setVisibility(INVISIBLE);
            }
        } else {
            pbLocation.setVisibility(INVISIBLE);
            iconLocation.setVisibility(VISIBLE);
            _tvPMDescription.setVisibility(VISIBLE);
        }
    }

    public void setStatus(RefreshStatus status) {
        // Any status other than Loading, including null, shows the button and hides the spinner.
        if (status == RefreshStatus.RefreshStatusLoading) {
            btnHeaderRefresh.setVisibility(GONE);
            pbHeaderRefresh.setVisibility(VISIBLE);
        } else {
            btnHeaderRefresh.setVisibility(VISIBLE);
            pbHeaderRefresh.setVisibility(GONE);
        }
    }

    public void setLanguageMard(int id) {
        ((Button) findViewById(R.id.btnSwitchLanguage)).setBackgroundResource(id);
    }

    public void setLocation(String text) {
        _tvLocation.setText(text);
    }

    public void setPmDescripionBgColor(int color) {
        // The cast requires the description's background to be a GradientDrawable; its fill colour
        // is then changed in place.
        GradientDrawable drawable = (GradientDrawable) _tvPMDescription.getBackground();
        drawable.setColor(color);
    }

    public void setAQI(String value) {
        _tvAQI.setText(value);
        // The value must be an integer string or parseInt throws. For "60": moderate label, a
        // colour from CommonUtility, and sky-blue text. Values above 75 leave the text colour as
        // the previous call set it.
        _tvPMDescription.setText(airQualityDescriptionWithValue(Integer.parseInt(value)));
        setPmDescripionBgColor(CommonUtility.getDescriptionColor(Integer.parseInt(value)));
        if (Integer.parseInt(value) <= 75) {
            _tvPMDescription.setTextColor(getResources().getColor(R.color.skyBlueColor));
        }
    }

    /**
     * Shows the value between a fixed PM2.5 prefix and unit suffix, with no parsing.
     */
    public void setValue(String value) {
        ((TextView) findViewById(R.id.tvPM25)).setText("PM2.5: " + value + " ug/m³");
    }

    /**
     * 空气质量描述文字
     *
     * @param value
     * @return
     */
    private String airQualityDescriptionWithValue(int value) {
        String desc = "";
        // Ranges are inclusive and leave no gaps for integers from 0 up. For example 120 falls in
        // the 116–150 range. A negative value keeps desc empty, so only the four padding spaces
        // come back.
        if (value >= 0 && value <= 35) {
            desc = getResources().getString(R.string.home_air_label_good);
        } else if (value >= 36 && value <= 75) {
            desc = getResources().getString(R.string.home_air_label_moderate);
        } else if (value >= 76 && value <= 115) {
            desc = getResources().getString(R.string.home_air_label_unhealthy_for_sensitive_groups);
        } else if (value >= 116 && value <= 150) {
            desc = getResources().getString(R.string.home_air_label_unhealthy);
        } else if (value >= 151 && value <= 250) {
            desc = getResources().getString(R.string.home_air_label_very_unhealthy);
        } else if (value >= 251 && value <= 350) {
            desc = getResources().getString(R.string.home_air_label_hazardous);
        } else if (value >= 351) {
            desc = getResources().getString(R.string.home_air_label_beyond_index);
        }
        return "  " + desc + "  ";
    }

}
