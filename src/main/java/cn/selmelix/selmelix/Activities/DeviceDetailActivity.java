/*
 * Shows one air-handling device and sends it commands through DeviceDataService: rename, share by
 * QR code, light or screen level, heat, fan on/off and airflow modes. onCreate reads the device
 * snapshot, the fan type list, the city and the AQI from the launching intent. It then calls
 * initUI, parseDevice, fillValue and handleForWindSwitch in that order, because the last two read
 * fanTypeExt, which parseDevice sets. Most device commands follow one path: start a loading state
 * and send the command. If the server accepts it, wait inteval seconds on handler, then let
 * getResultForAction read the device again and compare the new snapshot with the requested change.
 * deviceDetail is the shared state; each confirmed change or refresh replaces it and redraws the
 * views, and back returns the list model only when isNeedToRefreshMain was set.
 */
package cn.selmelix.selmelix.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.CardView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.selmelix.selmelix.Activities.BindDevice.SharedUserActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.ArrayServiceResponse;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.Models.FanType;
import cn.selmelix.selmelix.Models.FanTypeList;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneral;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneralServiceResponse;
import cn.selmelix.selmelix.Models.HistoryPm;
import cn.selmelix.selmelix.Models.HistoryServiceResponse;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.Models.SharedUser;
import cn.selmelix.selmelix.Models.SharedUsers;
import cn.selmelix.selmelix.Models.StringServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.HMRangeSeekBar.OnRangeChangedListener;
import cn.selmelix.selmelix.Views.HMRangeSeekBar.RangeSeekBar;
import cn.selmelix.selmelix.Views.HistoryChartView;
import cn.selmelix.selmelix.Views.LoadingButton;
import cn.selmelix.selmelix.Views.TodayChartView;
import cn.selmelix.selmelix.Views.TopBar;

import com.android.volley.VolleyError;
import com.google.zxing.client.result.ParsedResultType;
import com.mylhyl.zxing.scanner.encode.QREncode;

import es.dmoral.toasty.Toasty;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class DeviceDetailActivity extends BaseActivity {
    /**
     * List-level model passed in by the caller. Owner is compared as the strings "True" and
     * "False", and DeviceId and PhysicalDeviceId go into every request. The same object, with a
     * changed Name, is handed back by back.
     */
    private DeviceModelForList deviceModeForList;
    private MyApplication _application;
    /**
     * User id taken from MyApplication and sent as the first argument of every DeviceDataService
     * call.
     */
    private String _openId;
    /**
     * True when Owner is "False". Two tabs are then removed, so selectCtrlPanelWithIndex adds 2 to
     * every tab position to reach the same card index an owner would get.
     */
    private boolean isShared;
    private String currentCityName;
    private String currentAQI;
    /**
     * Current device snapshot. getResultForAction compares new reads against it before replacing
     * it, so it must still hold the state from before a command until that command's read-back
     * arrives.
     */
    private GizDeviceInfoGeneral deviceDetail;
    /**
     * First and last points of the matched fan curve; they bound the custom airflow slider and
     * mark the ends where a single-point range is drawn one step apart.
     */
    private Integer deviceMinSpeed;
    private Integer deviceMaxSpeed;
    private HistoryChartView historyChartView;
    private List<HashMap> chartList;
    private TabLayout mTabLayout;
    /**
     * Set after a confirmed rename or sleep change; back only returns a result to the caller when
     * it is true.
     */
    private boolean isNeedToRefreshMain;
    private List<Integer> currentCurvePoint;
    /**
     * Range the custom OK button sends and the custom read-back compares against; set by
     * handleForWindSwitch and changed only by slider moves that land on fan curve points.
     */
    private int currentMin;
    private int currentMax;
    /**
     * Last screen level from the slider, 0 to 10. It is sent on release, and the read-back checks
     * for it as "Level" plus one.
     */
    private int currentScreenLevel;
    /**
     * Ordinal of MyApplication.DeviceShareType from the "shareLevel" extra. It defaults to the
     * read-only ordinal, so a caller that passes nothing gets the read-only behaviour for shared
     * devices.
     */
    private int deviceShareType;

    /**
     * Fan type matched by parseDevice, with mode ranges and the parsed curve. fillValue,
     * handleForWindSwitch and the mode commands all read it.
     */
    private FanTypeExt fanTypeExt;
    /**
     * Created in onCreate on the main thread. It runs each delayed read-back there, so the
     * callbacks can touch views directly.
     */
    private Handler handler;
    /**
     * Seconds between an accepted command and its read-back; postDelayed receives inteval * 1000,
     * which is 4000 ms.
     */
    private final int inteval = 4;

    /**
     * The six control cards; hideAllTabs and selectCtrlPanelWithIndex keep at most one of them
     * visible.
     */
    private CardView cvWindControlPanelForRename;
    private CardView cvWindControlPanelForShare;
    private CardView cvWindControlPanelForLight;
    private CardView cvWindControlPanelForHeat;
    private CardView cvWindControlPanelForIntellAndQuiet;
    private CardView cvWindControlPanelForCustom;
    public Button btnHeaderRefresh;
    public ProgressBar pbHeaderRefresh;
    private TextView btnHeaderSleep;

    private TextView tvDeviceName;
    private TextView tvAQIValue;
    private TextView tvPM25;
    private TextView tvCustomMode;
    private TextView tvMainMode;
    private EditText etDeviceName;
    private TextView tvTodayWind;
    private TextView tvTodayHumidity;
    private TextView tvTodayHeat;
    private TextView tvTodayCo2;
    private LoadingButton lbRenameOK;

    private FanTypeList fanTypesList;
    private RangeSeekBar rsbWindCustom;
    private LoadingButton lbFullShare;
    private LoadingButton lbIntellgence;
    private LoadingButton lbQuiet;
    private LoadingButton lbCustom;
    private LoadingButton lbCustomSpeedSwitch;
    private LoadingButton lbCustomSpeedOK;
    private LoadingButton lbOnlyReadShare;
    private LoadingButton lbShareList;

    private LoadingButton lbHeatSwitch;
    private LoadingButton lbLightSwitch;
    private RangeSeekBar rsbScreen;
    private LinearLayout llControlPanel;
    private LinearLayout llPanel;
    private TodayChartView todayChartView;
    /**
     * Users the device is shared with. It is filled by initUI's request for owners and replaced by
     * the list SharedUserActivity returns, then passed to SharedUserActivity by onClickShareList.
     */
    private List<SharedUser> sharedUsers;

    private Dialog mShareDialog;

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_device_detail);

        Intent intent = getIntent();
        // Without a "shareLevel" extra the screen treats the device as shared read-only, which
        // initUI uses to hide the control panel.
        deviceShareType = intent.getIntExtra("shareLevel", MyApplication.DeviceShareType.DeviceShareTypeOnlyRead.ordinal());
        deviceDetail = (GizDeviceInfoGeneral) intent.getSerializableExtra("deviceDetailInfo");
        deviceModeForList = (DeviceModelForList) intent.getSerializableExtra("deviceGeneralInfo");
        currentCityName = intent.getStringExtra("cityName");
        currentAQI = intent.getStringExtra("AQI");
        fanTypesList = (FanTypeList) intent.getSerializableExtra("types");


        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setRightButtonVisibility(false);


        _application = (MyApplication) getApplicationContext();
        _openId = _application.getOpenId();
        isNeedToRefreshMain = false;
        handler = new Handler();

        todayChartView = (TodayChartView) findViewById(R.id.today_view);
        // The AQI extra must be a decimal integer string; Integer.parseInt throws
        // NumberFormatException otherwise.
        todayChartView.setData(deviceDetail.attr.PM25Data, Integer.parseInt(currentAQI));

        // The history request is asynchronous; the history chart is filled later in its callback,
        // independent of the steps below.
        getOutdoorInfo();

        // isShared has to be set before initUI, which reads it to decide whether to hide the
        // control panel.
        isShared = deviceModeForList.Owner.equals("False");
        initUI();
        // parseDevice must run before fillValue and handleForWindSwitch, since both dereference
        // fanTypeExt and handleForWindSwitch uses deviceMinSpeed and deviceMaxSpeed.
        parseDevice();
        fillValue();
        // Removing position 0 twice drops the first two tabs, whose positions map to the rename
        // and share cards; the remaining tabs line up with cards through the +2 shift in
        // selectCtrlPanelWithIndex.
        if (isShared) {
            mTabLayout.removeTabAt(0);
            mTabLayout.removeTabAt(0);
        }
        handleForWindSwitch();
        // Both choices reach card index 4, the intelligence and quiet card: owners by position 4,
        // shared devices by 2 + 2. The tab listener added in initUI turns this selection into a
        // visible card.
        mTabLayout.getTabAt(isShared?2:4).select();
    }

    @Override
    protected void back() {
        // Without the flag no result is set, so the caller sees the activity's default result and
        // gets no model back.
        if (isNeedToRefreshMain) {
            Intent intent = new Intent(DeviceDetailActivity.this, MainActivity.class);
            intent.putExtra("deviceGeneralInfo", deviceModeForList);
            DeviceDetailActivity.this.setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    /**
     * Request code 2 comes from onClickShareList. The returned "items" replace sharedUsers, and
     * the panel's weight sum follows the button count: 2 when the list button is hidden, 3 when it
     * is shown.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 2) {
            sharedUsers = ((SharedUsers) data.getSerializableExtra("items")).sharedUser;
            if (sharedUsers.size() == 0) {
                llPanel.setWeightSum(2);
                lbShareList.setVisibility(View.GONE);
            } else {
                llPanel.setWeightSum(3);
                lbShareList.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Nothing to do here, since onCreate hides the top bar's right button.
     */
    @Override
    protected void rightClick() {

    }


    /**
     * The base context is wrapped through MyContextWrapper with "cn" before any resources are
     * read, so every getResources call in this activity goes through the wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "cn"));
    }

    /**
     * Finds every view, wires the click, slider and tab listeners, and for owners starts loading
     * the share list. It runs once from onCreate, before fillValue and handleForWindSwitch.
     */
    private void initUI() {
        llControlPanel = (LinearLayout) findViewById(R.id.llControlPanel);
        // Only a shared device with read-only access loses the whole control panel; owners and
        // full-access shares keep it.
        if (deviceShareType == MyApplication.DeviceShareType.DeviceShareTypeOnlyRead.ordinal() && isShared) {
            llControlPanel.setVisibility(View.GONE);
        }
        mTabLayout = (TabLayout)findViewById(R.id.toolbar_tab);
        this.cvWindControlPanelForRename = (CardView) this.findViewById(R.id.cvWindControlPanelForRename);
        this.cvWindControlPanelForShare = (CardView) this.findViewById(R.id.cvWindControlPanelForShare);
        this.cvWindControlPanelForLight = (CardView) this.findViewById(R.id.cvWindControlPanelForLight);
        this.cvWindControlPanelForHeat = (CardView) this.findViewById(R.id.cvWindControlPanelForHeat);
        this.cvWindControlPanelForIntellAndQuiet = (CardView) this.findViewById(R.id.cvWindControlPanelForIntellAndQuiet);
        this.cvWindControlPanelForCustom = (CardView) this.findViewById(R.id.cvWindControlPanelForCustom);

        pbHeaderRefresh = (ProgressBar) findViewById(R.id.pbHeaderRefresh);
        pbHeaderRefresh.setVisibility(View.GONE);
        btnHeaderRefresh = (Button) findViewById(R.id.btnHeaderRefresh);
        btnHeaderRefresh.setOnClickListener(onClickRefresh);


        tvDeviceName = (TextView) findViewById(R.id.tvDeviceName);
        tvAQIValue = (TextView) findViewById(R.id.tvAQIValue);
        tvPM25 = (TextView) findViewById(R.id.tvPM25);
        btnHeaderSleep = (Button) findViewById(R.id.btn_header_sleep);
        btnHeaderSleep.setOnClickListener(onClickSleepStatus);


        tvTodayWind = (TextView) findViewById(R.id.tvTodayWind);
        tvTodayHeat = (TextView) findViewById(R.id.tvTodayHeat);
        tvTodayHumidity = (TextView) findViewById(R.id.tvTodayHumidity);
        tvTodayCo2 = (TextView) findViewById(R.id.tvTodayCo2);


        etDeviceName = (EditText) findViewById(R.id.etDeviceName);
        lbRenameOK = (LoadingButton) findViewById(R.id.lbRenameOK);
        lbRenameOK.setOnClickListener(onClickRename);

        llPanel = (LinearLayout) findViewById(R.id.llPanel);
        lbFullShare = (LoadingButton) findViewById(R.id.lbFullShare);
        lbFullShare.setOnClickListener(onClickFullShare);
        lbOnlyReadShare = (LoadingButton) findViewById(R.id.lbOnlyReadShare);
        lbOnlyReadShare.setOnClickListener(onClickOnlyReadShare);
        lbShareList = (LoadingButton) findViewById(R.id.lbShareList);
        lbShareList.setOnClickListener(onClickShareList);
        // Only owners fetch the share list. When the list is not empty the layout's default
        // visibility of the list button stays as it is.
        if (deviceModeForList.Owner.equals("True")) {
            DeviceDataService sharedService = new DeviceDataService();
            sharedService.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    ArrayServiceResponse arrayServiceResponse = (ArrayServiceResponse) response;
                     // An empty list shrinks the panel to two buttons and leaves sharedUsers
                     // unchanged; otherwise the list is kept for onClickShareList.
                     if (arrayServiceResponse.result.size() == 0) {
                        llPanel.setWeightSum(2);
                        lbShareList.setVisibility(View.GONE);
                    } else {
                        sharedUsers = arrayServiceResponse.result;
                    }
                }
                // A failed request changes nothing, so the list button keeps its layout state and
                // sharedUsers its previous value.
                @Override
                public void errorResponse(VolleyError error) {

                }
            });
            sharedService.executeForGetSharedUsers(_openId, deviceModeForList.PhysicalDeviceId);
        }

        lbHeatSwitch = (LoadingButton) findViewById(R.id.lbHeatSwitch);
        lbHeatSwitch.setOnClickListener(onClickHeatSwitch);
        lbLightSwitch = (LoadingButton) findViewById(R.id.lbLightSwitch);
        lbLightSwitch.setOnClickListener(onClickLightSwitch);

        rsbScreen = (RangeSeekBar) findViewById(R.id.rsbScreen);
        // The screen slider covers levels 0 to 10. Level 0 is shown with the close label instead
        // of a number.
        rsbScreen.setRangeRules(0, 10, 0, 1);
        rsbScreen.setIndicatorTextDecimalFormat("0");
        rsbScreen.setOnRangeChangedListener(onSliderScreenLevel);


        // Selection and reselection both show the tab's card. Unselection needs no work, since
        // selectCtrlPanelWithIndex hides every card first.
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                DeviceDetailActivity.this.selectCtrlPanelWithIndex(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                DeviceDetailActivity.this.selectCtrlPanelWithIndex(tab.getPosition());
            }
        });

    }

    /**
     * Copies deviceModeForList and deviceDetail into the views. Each confirmed change calls it
     * again, so it only sets values and never adds listeners. It needs fanTypeExt to be set.
     */
    private void fillValue() {
        this.tvDeviceName.setText(deviceModeForList.Name);
        this.tvAQIValue.setText(String.valueOf(deviceDetail.attr.PM25Data));
        this.tvTodayWind.setText(String.valueOf(deviceDetail.attr.FanAirflowStatus) + "m³/h");
        this.tvTodayHumidity.setText(String.valueOf(deviceDetail.attr.IndoorHumidity)+"%");
        // Any PTCStatus other than exactly "Off" is shown as "On".
        this.tvTodayHeat.setText(deviceDetail.attr.PTCStatus.equals("Off") ? "Off" : "On");
        this.tvTodayCo2.setText(String.valueOf(deviceDetail.attr.CO2Data));
        etDeviceName.setText(deviceModeForList.Name);

        // The heat button offers the opposite action: when heat is off it is blue with the open
        // title, otherwise orange with the close title.
        if (deviceDetail.attr.PTCStatus.equals("Off")) {
            Drawable drawable= this.getBaseContext().getResources().getDrawable(R.drawable.big_light_blue);
            lbHeatSwitch.setBackgroundDrawable(drawable);
            lbHeatSwitch.setText(getResources().getString(R.string.Device_Detail_Hot_Button_Title_Open));
        } else {
            Drawable drawable= this.getBaseContext().getResources().getDrawable(R.drawable.big_light_orange);
            lbHeatSwitch.setBackgroundDrawable(drawable);
            lbHeatSwitch.setText(getResources().getString(R.string.Device_Detail_Hot_Button_Title_Close));
        }

        // Fan types with a screen get the 0 to 10 slider in place of the light on/off button; the
        // two are never visible together.
        if (fanTypeExt.hasScreen) {
            lbLightSwitch.setVisibility(View.GONE);
            rsbScreen.setVisibility(View.VISIBLE);

            // toScreenLevel maps a ScreenDimmingSet of "Level4" to 3, which becomes the slider
            // position.
            int currentScreen = toScreenLevel();
            rsbScreen.setValue(currentScreen);
            if (currentScreen == 0) {
                rsbScreen.setIndicatorText(getResources().getString(R.string.Detail_Wind_Alert_Close));
            } else {
                rsbScreen.setIndicatorText(String.valueOf(currentScreen));
            }
        } else {
            lbLightSwitch.setVisibility(View.VISIBLE);
            rsbScreen.setVisibility(View.GONE);
            // Only ScreenControl equal to 1 counts as on; any other value shows the off state.
            boolean status = (deviceDetail.attr.ScreenControl == 1);
            lbLightSwitch.setDeviceStaturs(status,
                    getResources().getString(R.string.Device_Detail_Lights_Button_Title_Open),
                    getResources().getString(R.string.Detail_Wind_Alert_Close));
        }
    }

    /**
     * Finds the fan type whose Identification equals the first four characters of the decoded
     * device ID and whose SpareWriteData1 equals the device's spare value. The first match wins.
     * When nothing matches, fanTypeExt and the speed bounds stay unset.
     */
    private void parseDevice() {
        String code = deviceTypeCode();
        // A null or non-numeric SpareWriteData1 leaves this at 0, so such a device matches only
        // fan types whose SpareWriteData1 is 0.
        int  sparWriteData = 0;
        String deviceSparWriteData = deviceDetail.attr.SpareWriteData1;
        if (deviceSparWriteData != null) {
            try{
                sparWriteData = Integer.parseInt(deviceSparWriteData);
            }catch(NumberFormatException e) {
                e.printStackTrace();
            }
        }
        for (int i = 0; i< fanTypesList.result.size(); i++) {
            FanType type = fanTypesList.result.get(i);
            // Both keys must match; two entries with the same Identification are told apart only
            // by SpareWriteData1.
            if (type.Identification.equals(code) && sparWriteData == type.SpareWriteData1) {
                fanTypeExt = new FanTypeExt(type);
                // The curve is read in list order, so its first and last points become the minimum
                // and maximum. For a curve "[100,150,200]" the bounds are 100 and 200.
                currentCurvePoint = getCurve(fanTypeExt.FanCurve);
                deviceMinSpeed = currentCurvePoint.get(0);
                deviceMaxSpeed = currentCurvePoint.get(currentCurvePoint.size() - 1);
                break;
            }
        }
    }

    /**
     * Copies a FanType and adds the parsed curve, the screen flag and fixed airflow ranges for the
     * intelligence and quiet modes. It is an inner class so it can call the activity's getCurve.
     */
    class FanTypeExt extends FanType {
        public DeviceType deviceType;
        public Integer intelligenceMin;
        public Integer intelligenceMax;
        public Integer quietMin;
        public Integer quietMax;
        public List<Integer> curve;
        public boolean hasScreen;
        public Integer SpareWriteData1;

        public FanTypeExt(FanType type) {
            Platform = type.Platform;
            Identification = type.Identification;
            FanType = type.FanType;
            MinFan = type.MinFan;
            MaxFan = type.MaxFan;
            FanCurve = type.FanCurve;
            ReplacementValue = type.ReplacementValue;
            // The same curve string is parsed again in parseDevice into currentCurvePoint; the
            // slider listener checks positions against this copy.
            curve = getCurve(type.FanCurve);
            SpareWriteData1 = type.SpareWriteData1;
            // hasScreen is true for exactly these three Identification values; it decides between
            // the screen slider and the light button in fillValue.
            hasScreen = type.Identification.equals("0303") || type.Identification.equals("1504") || type.Identification.equals("0504");
            // FanType must be one of these six strings. With any other value deviceType stays
            // null, and switching on a null enum throws NullPointerException.
            if (this.FanType.equals("360")) {
                this.deviceType = DeviceType.DeviceType360;
            }
            if (this.FanType.equals("350")) {
                this.deviceType = DeviceType.DeviceType350;
            }
            if (this.FanType.equals("300")) {
                this.deviceType = DeviceType.DeviceType300;
            }
            if (this.FanType.equals("260")) {
                this.deviceType = DeviceType.DeviceType260;
            }
            if (this.FanType.equals("150")) {
                this.deviceType = DeviceType.DeviceType150;
            }
            // "150JD" shares the 150 ranges.
            if (this.FanType.equals("150JD")) {
                this.deviceType = DeviceType.DeviceType150;
            }
            // The four larger types use intelligence from 100 and quiet from 200, each up to the
            // type's own number. A 300 type gets intelligence 100–300 and quiet 200–300, so the
            // two modes differ only in their minimum. The 150 type uses 40–150 and a single-point
            // quiet range of 150–150.
            switch (this.deviceType) {
                case DeviceType360: {
                    intelligenceMin = 100;
                    intelligenceMax = 360;
                    quietMin = 200;
                    quietMax = 360;
                    break;
                }
                case DeviceType350: {
                    intelligenceMin = 100;
                    intelligenceMax = 350;
                    quietMin = 200;
                    quietMax = 350;
                    break;
                }
                case DeviceType300: {
                    intelligenceMin = 100;
                    intelligenceMax = 300;
                    quietMin = 200;
                    quietMax = 300;
                    break;
                }
                case DeviceType260: {
                    intelligenceMin = 100;
                    intelligenceMax = 260;
                    quietMin = 200;
                    quietMax = 260;
                    break;
                }
                case DeviceType150: {
                    intelligenceMin = 40;
                    intelligenceMax = 150;
                    quietMin = 150;
                    quietMax = 150;
                    break;
                }
            }
        }
    }

    /**
     * Shows the one card for tab position i. Shared devices add 2 because their first two tabs
     * were removed, so shared tab 0 maps to index 2, the light card.
     */
    private void selectCtrlPanelWithIndex(Integer i) {
        hideAllTabs();
        Integer index = isShared ? (i + 2) : i;
        switch (index) {
            case 0 : {
                cvWindControlPanelForRename.setVisibility(View.VISIBLE);
                break;
            }
            case 1 : {
                cvWindControlPanelForShare.setVisibility(View.VISIBLE);
                break;
            }
            case 2 : {
                cvWindControlPanelForLight.setVisibility(View.VISIBLE);
                break;
            }
            case 3 : {
                cvWindControlPanelForHeat.setVisibility(View.VISIBLE);
                break;
            }
            case 4 : {
                cvWindControlPanelForIntellAndQuiet.setVisibility(View.VISIBLE);
                break;
            }
            case 5 : {
                cvWindControlPanelForCustom.setVisibility(View.VISIBLE);
                break;
            }
            // onGoCustomSpeed and the custom button pass 5. On a shared device that becomes 7,
            // which also maps to the custom card.
            case 7 : {
                cvWindControlPanelForCustom.setVisibility(View.VISIBLE);
                break;
            }
        }
    }
    /**
     * Called before every card change, so at most one card is visible afterwards.
     */
    private void hideAllTabs() {
        cvWindControlPanelForRename.setVisibility(View.GONE);
        cvWindControlPanelForShare.setVisibility(View.GONE);
        cvWindControlPanelForLight.setVisibility(View.GONE);
        cvWindControlPanelForHeat.setVisibility(View.GONE);
        cvWindControlPanelForIntellAndQuiet.setVisibility(View.GONE);
        cvWindControlPanelForCustom.setVisibility(View.GONE);
    }


    /**
     * Opens the custom card directly without changing the selected tab.
     */
    public void onGoCustomSpeed(View view) {
        selectCtrlPanelWithIndex(5);
    }

    /**
     * Asks the server for a share code and, when it arrives, encodes it in a QR code with level
     * "1". A failed request does nothing visible.
     */
    private View.OnClickListener onClickFullShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    StringServiceResponse res = (StringServiceResponse)response;
                    generateQRCode(res.result,true);
                }
                @Override
                public void errorResponse(VolleyError error) { }
            });
            service.executeForShareLevel(_openId, deviceModeForList.PhysicalDeviceId, deviceModeForList.DeviceId);
        }
    };

    /**
     * Sends the same share code request as the full share button; the only difference is level "0"
     * in the QR content.
     */
    private View.OnClickListener onClickOnlyReadShare = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    StringServiceResponse res = (StringServiceResponse)response;
                    generateQRCode(res.result,false);
                }
                @Override
                public void errorResponse(VolleyError error) { }
            });
            service.executeForShareLevel(_openId, deviceModeForList.PhysicalDeviceId, deviceModeForList.DeviceId);
        }
    };

    /**
     * Passes the current share list and the physical device id to SharedUserActivity under request
     * code 2, so onActivityResult can take the edited list back.
     */
    private View.OnClickListener onClickShareList = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(DeviceDetailActivity.this, SharedUserActivity.class);
            intent.putExtra("items", new SharedUsers(sharedUsers));
            intent.putExtra("pId",deviceModeForList.PhysicalDeviceId);
            DeviceDetailActivity.this.startActivityForResult(intent, 2);
        }
    };

    /**
     * Builds a JSON text holding shareCode, openId, pId and level ("1" for full, "0" for
     * read-only), encodes it as a 500-pixel QR bitmap with no margin, and opens
     * ShareDeviceActivity with it.
     */
    private void generateQRCode(String shareCode, Boolean fullShare) {

        String level;
        if (fullShare) {
            level = "1";
        } else {
            level = "0";
        }
        // The JSON is built by string concatenation, so the four values go in exactly as they are.
        String content = "{\"shareCode\":\"" + shareCode +"\",\"openId\":\"" + _openId + "\",\"pId\":\"" + deviceModeForList.PhysicalDeviceId + "\",\"level\":\"" + level + "\"}";

        Bitmap qrcode_bitmap = new QREncode.Builder(this).setMargin(0)
                                                         .setParsedResultType(ParsedResultType.TEXT)
                                                         .setContents(content)
                                                         .setSize(500).build().encodeAsBitmap();
        Intent intent = new Intent(DeviceDetailActivity.this, ShareDeviceActivity.class);
        Bundle bundle = new Bundle();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The bitmap travels as PNG bytes in the "bitmap" extra. PNG is lossless, so the quality
        // argument of 100 has no effect.
        qrcode_bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        intent.putExtra("bitmap", baos.toByteArray());
        intent.putExtras(bundle);
        // Request code 1 has no branch in onActivityResult, so nothing happens when
        // ShareDeviceActivity returns.
        startActivityForResult(intent, 1);

    }

    /**
     * Sets up the custom airflow slider and the mode buttons from deviceDetail and fanTypeExt. It
     * runs from onCreate and again after each confirmed wind change or refresh. setOnClickListener
     * replaces the earlier listener each time, so repeated calls don't add handlers.
     */
    public void handleForWindSwitch() {

        tvCustomMode = (TextView) findViewById(R.id.tvCustomMode);
        tvMainMode = (TextView) findViewById(R.id.tvMainMode);

        rsbWindCustom = (RangeSeekBar) findViewById(R.id.rsbWindCustom);
        // The slider spans the whole fan curve, from its first point to its last.
        rsbWindCustom.setRangeRules(deviceMinSpeed, deviceMaxSpeed, 0, 1);
        rsbWindCustom.setSeekBarMode(2);
        // The fields hold the range the custom OK button sends until a drag changes it. A stored
        // min above the intelligence max falls back to the intelligence min; a max above it is
        // capped. For a 360 fan, stored 400/400 becomes 100/360.
        currentMin = deviceDetail.attr.FanAirflowMin > fanTypeExt.intelligenceMax ? fanTypeExt.intelligenceMin : deviceDetail.attr.FanAirflowMin;
        currentMax = deviceDetail.attr.FanAirflowMax > fanTypeExt.intelligenceMax ? fanTypeExt.intelligenceMax : deviceDetail.attr.FanAirflowMax;
        rsbWindCustom.setValue(currentMin, currentMax);
        rsbWindCustom.setIndicatorTextDecimalFormat("0");

        // A single-point range is drawn with the thumbs one step apart while both labels show the
        // real value. At the curve's top end the left thumb moves down, otherwise the right thumb
        // moves up. With deviceMaxSpeed 150 and a stored 150/150, the thumbs sit at 149 and 150
        // and both labels read 150; currentMin and currentMax keep 150.
        if (currentMin == currentMax && currentMin == deviceMaxSpeed) {
            rsbWindCustom.setValue(currentMin - 1, currentMax);
            rsbWindCustom.setIndicatorText(String.valueOf(currentMin), String.valueOf(currentMax));
        } else if (currentMin == currentMax && currentMin == deviceMinSpeed) {
            rsbWindCustom.setValue(currentMin, currentMax + 1);
            rsbWindCustom.setIndicatorText(String.valueOf(currentMin), String.valueOf(currentMax));
        } else if (deviceMinSpeed != currentMax && currentMin != deviceMinSpeed && currentMax == currentMin) {
            rsbWindCustom.setValue(currentMin, currentMax + 1);
            rsbWindCustom.setIndicatorText(String.valueOf(currentMin), String.valueOf(currentMax));
        } else if (currentMin != currentMax) {
            rsbWindCustom.setIndicatorText(String.valueOf(currentMin), String.valueOf(currentMax));
        }

        rsbWindCustom.setOnRangeChangedListener(new OnRangeChangedListener() {

            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                List<Integer> curve = fanTypeExt.curve;
                if ( curve.contains((int)leftValue) && curve.contains((int)rightValue) ){
                    rsbWindCustom.setIndicatorText(String.valueOf((int)leftValue), String.valueOf((int)rightValue));
                    DeviceDetailActivity.this.currentMin = (int)leftValue;
                    DeviceDetailActivity.this.currentMax = (int)rightValue;
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            // On release both thumbs snap back to the last accepted curve points, so the slider
            // never rests between points.
            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
                rsbWindCustom.setValue(DeviceDetailActivity.this.currentMin, DeviceDetailActivity.this.currentMax);

            }


        });

        lbIntellgence = (LoadingButton) findViewById(R.id.lbIntellgence);
        lbIntellgence.setButtonStatus(0);
        lbIntellgence.setOnClickListener(onChangeSpeedToIntelligence);
        lbQuiet = (LoadingButton) findViewById(R.id.lbQuiet);
        lbQuiet.setButtonStatus(0);
        lbQuiet.setOnClickListener(onChangeSpeedToQuiet);
        lbCustom = (LoadingButton) findViewById(R.id.lbCustom);
        lbCustom.setButtonStatus(1);
        lbCustomSpeedSwitch = (LoadingButton) findViewById(R.id.lbCustomSpeedSwitch);
        lbCustomSpeedSwitch.setButtonStatus(1);
        lbCustomSpeedSwitch.setOnClickListener(onSpeedSwitch);
        lbCustomSpeedOK = (LoadingButton) findViewById(R.id.lbCustomSpeedOK);
        lbCustomSpeedOK.setButtonStatus(1);
        lbCustomSpeedOK.setOnClickListener(onChangeSpeedToCustom);

        // All three mode buttons are cleared here, whatever was set above, so that exactly the
        // matching mode is marked below.
        lbIntellgence.setButtonStatus(0);
        lbQuiet.setButtonStatus(0);
        lbCustom.setButtonStatus(0);

        // The mode comes from the stored min and max, not from the capped currentMin and
        // currentMax. For a 360 type, 100/360 is intelligence, 200/360 quiet and 120/360 custom.
        // Intelligence is checked first, and any pair matching neither range counts as custom.
        if (deviceDetail.attr.FanAirflowMin == fanTypeExt.intelligenceMin && deviceDetail.attr.FanAirflowMax == fanTypeExt.intelligenceMax) {
            lbIntellgence.setButtonStatus(1);
            tvCustomMode.setText(getResources().getString(R.string.Device_Detail_Wind_LBL_Title_Intelligence_In_Main));
            tvMainMode.setText(getResources().getString(R.string.Device_Detail_Wind_LBL_Title_Intelligence_In_Main));
        } else if (deviceDetail.attr.FanAirflowMin == fanTypeExt.quietMin && deviceDetail.attr.FanAirflowMax == fanTypeExt.quietMax) {
            lbQuiet.setButtonStatus(1);

            tvCustomMode.setText(getResources().getString(R.string.Device_Detail_Wind_LBL_Title_Quiet_In_Main));
            tvMainMode.setText(getResources().getString(R.string.Device_Detail_Wind_LBL_Title_Quiet_In_Main));
        } else {
            lbCustom.setButtonStatus(1);
            tvCustomMode.setText(getResources().getString(R.string.Device_Detail_Wind_LBL_Title_Custom_In_Main));
            tvMainMode.setText(getResources().getString(R.string.Device_Detail_Wind_LBL_Title_Custom_In_Main));
        }


        // A FanAirflowStatus other than 0 shows the fan as running.
        lbCustomSpeedSwitch.setDeviceStaturs(deviceDetail.attr.FanAirflowStatus != 0,
                getResources().getString(R.string.Device_Detail_Fan_Switch_Button_Title_Open),
                getResources().getString(R.string.Device_Detail_Fan_Switch_Button_Title_Close));

        // While the fan is off (status 0) the three mode buttons are disabled and unmarked, even
        // if the stored range matches a mode.
        lbIntellgence.setEnabled(deviceDetail.attr.FanAirflowStatus != 0);
        lbQuiet.setEnabled(deviceDetail.attr.FanAirflowStatus != 0);
        lbCustom.setEnabled(deviceDetail.attr.FanAirflowStatus != 0);
        if (deviceDetail.attr.FanAirflowStatus == 0) {
            lbIntellgence.setButtonStatus(0);
            lbQuiet.setButtonStatus(0);
            lbCustom.setButtonStatus(0);
        }
        // The custom button only opens the custom card; the custom range is sent by
        // lbCustomSpeedOK.
        lbCustom.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                selectCtrlPanelWithIndex(5);
            }
        });
    }


    /**
     * Sends a light on/off value and ignores the reply: no read-back, no warning. The value is "1"
     * when status is true and "0" otherwise. The screen read-back calls it with currentScreenLevel
     * == 0.
     */
    private void sampleLightSwitch(final boolean status){
        lbLightSwitch.startLoading("Loading...");
        final DeviceDataService service = new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse response) {
            }
            @Override
            public void errorResponse(VolleyError error) {

            }
        });
        service.executeForChangeLightStatus(
                _openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, status ? "1" : "0");
    }

    /**
     * Sends a light command and waits for getResultForAction to confirm that ScreenControl
     * changed. The value sent is "1" when ScreenControl is currently 1 and "0" otherwise.
     */
    private View.OnClickListener onClickLightSwitch = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            lbLightSwitch.startLoading("Loading...");
            final DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    // An accepted command is checked 4000 ms later. A refusal or a network error
                    // stops loading at once and shows the light warning.
                    if (((BooleanServiceResponse) response).result) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getResultForAction(ActionType.ActionTypeLight);
                            }
                        }, inteval * 1000);
                    } else {
                        lbLightSwitch.stopLoading("");
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Light_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                    }
                }
                @Override
                public void errorResponse(VolleyError error) {
                    lbLightSwitch.stopLoading("");
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Light_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                }
            });
            service.executeForChangeLightStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, (deviceDetail.attr.ScreenControl) == 1 ? "1" : "0");
        }
    };

    /**
     * Sends "1" when PTCStatus is "Off" and "0" otherwise. The read-back counts any change of
     * PTCStatus as success.
     */
    private View.OnClickListener onClickHeatSwitch = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            lbHeatSwitch.startLoading("Loading...");
            final DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    if (((BooleanServiceResponse)response).result) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run(){
                                getResultForAction(ActionType.ActionTypeHeat);
                            }
                        }, inteval * 1000);
                    } else {
                        lbHeatSwitch.stopLoading("");
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Hot_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                    }
                }
                @Override
                public void errorResponse(VolleyError error) {
                    lbHeatSwitch.stopLoading("");
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Hot_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                }
            });
            service.executeForChangeHotState(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, (deviceDetail.attr.PTCStatus.equals("Off")) ? "1" : "0");
        }
    };

    /**
     * Dragging only updates currentScreenLevel and the label; the level is sent once, on release.
     */
    private OnRangeChangedListener onSliderScreenLevel = new OnRangeChangedListener() {
        @Override
        public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
            currentScreenLevel = (int)leftValue;
            if (currentScreenLevel == 0) {
                rsbScreen.setIndicatorText(getResources().getString(R.string.Detail_Wind_Alert_Close));
            } else {
                rsbScreen.setIndicatorText(String.valueOf(currentScreenLevel));
            }

        }

        @Override
        public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

        }
        @Override
        public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            // The slider stays disabled until the read-back or a failure re-enables it, so a
            // second level can't be sent while one is pending.
            rsbScreen.setEnabled(false);
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    if (((BooleanServiceResponse)response).result) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run(){
                                getResultForAction(ActionType.ActionTypeScreen);
                            }
                        }, inteval * 1000);
                    } else {
                        rsbScreen.setEnabled(true);
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Light_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                    }
                }
                @Override
                public void errorResponse(VolleyError error) {
                    rsbScreen.setEnabled(true);
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Light_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();

                }
            });
            // The level goes as a decimal string, 0 to 10, with an empty final argument.
            service.executeForChangeScreenLightStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, String.valueOf(currentScreenLevel), "");

        }
    };

    /**
     * Sends true when FanAirflowStatus is 0, so a stopped fan is started and a running one
     * stopped. The read-back counts any status change as success.
     */
    private void speedSwitch() {
        lbCustomSpeedSwitch.startLoading("Loading...");
        DeviceDataService service = new DeviceDataService();
        service.setResponseListener(new ResponseListener(){
            @Override
            public void response(ServiceResponse response)
            {
                if (((BooleanServiceResponse)response).result) {
                    handler.postDelayed(new Runnable() {
                        @Override public void run(){
                            getResultForAction(ActionType.ActionTypeSpeedSwitch);
                        }
                    }, inteval * 1000);
                } else {
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                    lbCustomSpeedSwitch.stopLoading("");
                }
            }
            @Override
            public void errorResponse(VolleyError error)
            {
                lbCustomSpeedSwitch.stopLoading("");
                Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
            }
        });
        service.executeForSwitchWindStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, deviceDetail.attr.FanAirflowStatus == 0);
    }
    /**
     * Starting a stopped fan is sent at once; stopping a running one first needs the user to
     * confirm in a dialog.
     */
    private View.OnClickListener onSpeedSwitch = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (deviceDetail.attr.FanAirflowStatus == 0) {
                speedSwitch();
            } else {
                new AlertDialog.Builder(DeviceDetailActivity.this)
                        .setTitle(getResources().getString(R.string.Detail_Wind_Turn_Warning_Message_Title))
                        .setMessage(getResources().getString(R.string.Detail_Wind_Turn_Warning_Message_Content))
                        .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                speedSwitch();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.general_cancel), null)
                        .show();
            }
        }
    };

    private View.OnClickListener onClickSleepStatus = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(DeviceDetailActivity.this);
            builder.setTitle(getResources().getString(R.string.Detail_Wind_Turn_Warning_Message_Title));
            builder.setMessage(getResources().getString(R.string.Detail_Wind_Turn_Warning_Message_Content));
            // The sleep dialog uses the layout_sleep_edit view and shows the same warning title
            // and text as the fan stop dialog.
            builder.setView(R.layout.layout_sleep_edit);
            builder.setPositiveButton(getResources().getString(R.string.Detail_Sleep_OK), dialogClickSleeep);
            builder.setNegativeButton(getResources().getString(R.string.Detail_Sleep_Cancel), null);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // The input field is looked up only after show(), since the dialog's content view
            // exists only once the dialog is shown.
            etSleep = (EditText) alertDialog.findViewById(R.id.etValidateCode);
        }
    };
    private EditText etSleep;
    /**
     * Checks the typed code against the last six characters of the decoded device ID, then sends
     * it as the sleep request. The default dialog buttons close the dialog on any click, so after
     * a warning the user must open it again.
     */
    private DialogInterface.OnClickListener dialogClickSleeep = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String inputCode =  etSleep.getText().toString();
            final String deviceValification = deviceValification();
            // An empty input only shows the placeholder text as a warning; nothing is sent.
            if (inputCode.equals("")) {
                Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_verification_Code_TextFiled_PlaceHolder), Toast.LENGTH_SHORT, true).show();
            }
            else if (!deviceValification.equals(inputCode)) {
                Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_verification_Code_Error), Toast.LENGTH_SHORT, true).show();
            }
            else {
                // Only a code equal to deviceValification() reaches the server, and that same
                // typed code is sent.
                DeviceDataService service = new DeviceDataService();
                service.setResponseListener(new ResponseListener(){
                    @Override
                    public void response(ServiceResponse response)
                    {

                        if (((BooleanServiceResponse)response).result) {
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Sleep_Success), Toast.LENGTH_SHORT, true).show();
                            // On success the flag is set before back(), so the caller gets the
                            // model back and can reload the list.
                            isNeedToRefreshMain = true;
                            back();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Sleep_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                    @Override
                    public void errorResponse(VolleyError error)
                    {
                        lbIntellgence.stopLoading("");
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Sleep_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                    }
                });
                service.executeForSleepStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, inputCode);
            }

        }
    };

    /**
     * Reads the device once and checks, per action, whether the command took effect. Toggles
     * succeed when a value differs from the old deviceDetail; mode changes succeed when the new
     * range equals the requested one. A match replaces deviceDetail and redraws the views;
     * otherwise only a warning is shown, with no retry.
     */
    private void getResultForAction(final ActionType actionType) {
        final DeviceDataService service = new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse response)
            {
                GizDeviceInfoGeneral gizDeviceInfoGeneral = ((GizDeviceInfoGeneralServiceResponse)response).result;
                // ActionTypeRename and ActionTypeShare have no case here; only the seven device
                // commands reach this method.
                switch (actionType) {
                    case ActionTypeLight: {
                        lbLightSwitch.stopLoading("");
                        // The comparison is against the snapshot from before the command, which is
                        // why deviceDetail is replaced only inside this branch.
                        if (gizDeviceInfoGeneral.attr.ScreenControl != deviceDetail.attr.ScreenControl) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_Speed_Light_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Light_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                        break;
                    }
                    case ActionTypeHeat: {
                        lbHeatSwitch.stopLoading("");
                        if (!gizDeviceInfoGeneral.attr.PTCStatus.equals(deviceDetail.attr.PTCStatus)  ) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_Speed_Heat_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Hot_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                        break;
                    }
                    case ActionTypeSpeedIntelligence: {
                        lbIntellgence.stopLoading("");
                        // Intelligence counts as applied only when the new min and max equal
                        // fanTypeExt's intelligence range exactly; quiet below uses the quiet
                        // range in the same way.
                        if (gizDeviceInfoGeneral.attr.FanAirflowMin == fanTypeExt.intelligenceMin && gizDeviceInfoGeneral.attr.FanAirflowMax == fanTypeExt.intelligenceMax) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            handleForWindSwitch();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_Speed_Intelligence_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                        break;
                    }
                    case ActionTypeSpeedQuiet: {
                        lbQuiet.stopLoading("");
                        if (gizDeviceInfoGeneral.attr.FanAirflowMin == fanTypeExt.quietMin && gizDeviceInfoGeneral.attr.FanAirflowMax == fanTypeExt.quietMax) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            handleForWindSwitch();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_Speed_Quiet_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                        break;
                    }
                    case ActionTypeSpeedCustom: {
                        lbCustomSpeedOK.stopLoading("");
                        // currentMin and currentMax are read when the read-back arrives, so they
                        // must still hold the values that onChangeSpeedToCustom sent.
                        if (gizDeviceInfoGeneral.attr.FanAirflowMin == currentMin && gizDeviceInfoGeneral.attr.FanAirflowMax == currentMax) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            handleForWindSwitch();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_Speed_Custom_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                        break;
                    }
                    case ActionTypeSpeedSwitch: {
                        lbCustomSpeedSwitch.stopLoading("");
                        if (gizDeviceInfoGeneral.attr.FanAirflowStatus != deviceDetail.attr.FanAirflowStatus) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            handleForWindSwitch();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_FanStatus_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                        break;
                    }
                    // The slider is enabled again first, and the light value is sent before the
                    // check. Success needs ScreenDimmingSet to equal "Level" plus one, so level 3
                    // expects "Level4", the inverse of toScreenLevel.
                    case ActionTypeScreen: {
                        rsbScreen.setEnabled(true);
                        sampleLightSwitch(currentScreenLevel == 0);
                        if (gizDeviceInfoGeneral.attr.ScreenDimmingSet.equals("Level" + String.valueOf(currentScreenLevel + 1))) {
                            deviceDetail = gizDeviceInfoGeneral;
                            fillValue();
                            Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Message_Success_Speed_Light_Title), Toast.LENGTH_SHORT, true).show();
                        } else {
                            Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Light_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        }
                    }
                }
            }
            // A failed read-back ends the action's loading state, and the screen slider is usable
            // again.
            @Override
            public void errorResponse(VolleyError error) {
                switch (actionType) {
                    case ActionTypeLight: lbLightSwitch.stopLoading(""); break;
                    case ActionTypeHeat: lbHeatSwitch.stopLoading(""); break;
                    case ActionTypeSpeedIntelligence: lbIntellgence.stopLoading(""); break;
                    case ActionTypeSpeedQuiet: lbQuiet.stopLoading(""); break;
                    case ActionTypeSpeedCustom: lbCustomSpeedOK.stopLoading(""); break;
                    case ActionTypeSpeedSwitch: lbCustomSpeedSwitch.stopLoading(""); break;
                    case ActionTypeScreen: rsbScreen.setEnabled(true); break;
                }
            }
        });
        // The same detail read serves every action; the action only decides which fields are
        // compared.
        service.executeForGetGizDeviceDetail(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, 0);
    }

    /**
     * During the read the refresh button is swapped for the progress bar, and either outcome swaps
     * them back. A successful read replaces deviceDetail without comparing anything and redraws
     * both the values and the wind controls.
     */
    private View.OnClickListener onClickRefresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            btnHeaderRefresh.setVisibility(View.GONE);
            pbHeaderRefresh.setVisibility(View.VISIBLE);
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    btnHeaderRefresh.setVisibility(View.VISIBLE);
                    pbHeaderRefresh.setVisibility(View.GONE);
                    GizDeviceInfoGeneralServiceResponse res = (GizDeviceInfoGeneralServiceResponse)response;
                    deviceDetail = res.result;
                    fillValue();
                    handleForWindSwitch();
                }
                @Override
                public void errorResponse(VolleyError error) {
                    btnHeaderRefresh.setVisibility(View.VISIBLE);
                    pbHeaderRefresh.setVisibility(View.GONE);
                }
            });
            service.executeForGetGizDeviceDetail(_openId, deviceModeForList.DeviceId,deviceModeForList.PhysicalDeviceId,0);

        }
    };

    /**
     * Sends the edited name and, on success, stores it in deviceModeForList, redraws the views and
     * sets the refresh flag so back returns the renamed model.
     */
    private View.OnClickListener onClickRename = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lbRenameOK.startLoading("Loading...");
            // The name is captured before the request, so the reply is matched to the text that
            // was sent.
            final String newName = etDeviceName.getText().toString();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // toggleSoftInput flips the soft keyboard, which hides it when it is open after
            // typing.
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            DeviceDataService deviceDataService = new DeviceDataService();
            deviceDataService.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse response) {
                    BooleanServiceResponse res = (BooleanServiceResponse) response;
                    if (res.result) {
                        // The name kept locally is the one sent, even if the field was edited
                        // in between.
                        deviceModeForList.Name = newName;
                        fillValue();
                        isNeedToRefreshMain = true;
                        Toasty.success(DeviceDetailActivity.this, getResources().getString(R.string.Device_Detail_Rename_Successful), Toast.LENGTH_SHORT, true).show();
                    } else {
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Device_Detail_Rename_Failed), Toast.LENGTH_SHORT, true).show();
                    }
                    lbRenameOK.stopLoading("");
                }

                @Override
                public void errorResponse(VolleyError error) {
                    lbRenameOK.stopLoading("");
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Device_Detail_Rename_Failed), Toast.LENGTH_SHORT, true).show();
                }
            });
            deviceDataService.executeForReanme(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, newName);

        }
    };

    /**
     * Sends mode code "0" with the intelligence max and then min, the same max-before-min order
     * the quiet and custom calls use, plus the fan type's Identification.
     */
    private View.OnClickListener onChangeSpeedToIntelligence = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            lbIntellgence.startLoading("Loading...");
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener(){
                @Override
                public void response(ServiceResponse response)
                {
                    if (((BooleanServiceResponse)response).result) {

                        // The 4000 ms wait gives the device time to apply the range before
                        // getResultForAction reads it.
                        handler.postDelayed(new Runnable() {
                           @Override public void run(){
                               getResultForAction(ActionType.ActionTypeSpeedIntelligence);
                           }
                        }, inteval * 1000);
                    } else {
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        lbIntellgence.stopLoading("");
                    }
                }
                @Override
                public void errorResponse(VolleyError error)
                {
                    lbIntellgence.stopLoading("");
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();

                }
            });
            service.executeForChangeWindStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, "0", String.valueOf(fanTypeExt.intelligenceMax), String.valueOf(fanTypeExt.intelligenceMin), fanTypeExt.Identification);
        }
    };

    private View.OnClickListener onChangeSpeedToQuiet = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lbQuiet.startLoading("Loading...");
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener(){
                @Override
                public void response(ServiceResponse response)
                {

                    if (((BooleanServiceResponse)response).result) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run(){
                                getResultForAction(ActionType.ActionTypeSpeedQuiet);
                            }
                        }, inteval * 1000);
                    } else {
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        lbQuiet.stopLoading("");
                    }
                }
                @Override
                public void errorResponse(VolleyError error)
                {
                    lbQuiet.stopLoading("");
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                }
            });
            // Quiet uses mode code "3" and the quiet range. For a 150 type both limits are 150.
            service.executeForChangeWindStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, "3", String.valueOf(fanTypeExt.quietMax), String.valueOf(fanTypeExt.quietMin), fanTypeExt.Identification);
        }
    };

    /**
     * Sends mode code "1" with currentMax and currentMin, the last curve points the slider
     * accepted.
     */
    private View.OnClickListener onChangeSpeedToCustom = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lbCustomSpeedOK.startLoading("Loading...");
            DeviceDataService service = new DeviceDataService();
            service.setResponseListener(new ResponseListener(){
                @Override
                public void response(ServiceResponse response)
                {
                    if (((BooleanServiceResponse)response).result) {
                        handler.postDelayed(new Runnable() {
                            @Override public void run(){
                                getResultForAction(ActionType.ActionTypeSpeedCustom);
                            }
                        }, inteval * 1000);
                    } else {
                        Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                        lbCustomSpeedOK.stopLoading("");
                    }
                }
                @Override
                public void errorResponse(VolleyError error)
                {
                    lbCustomSpeedOK.stopLoading("");
                    Toasty.warning(DeviceDetailActivity.this, getResources().getString(R.string.Detail_Switch_Wind_Failed_Warning_Message), Toast.LENGTH_SHORT, true).show();
                }
            });
            service.executeForChangeWindStatus(_openId, deviceModeForList.DeviceId, deviceModeForList.PhysicalDeviceId, "1", String.valueOf(currentMax), String.valueOf(currentMin), fanTypeExt.Identification);
        }
    };

    /**
     * Fetches indoor and outdoor PM2.5 history for the city and builds one map per day, with
     * "inner", "outer" and "date" keys, for the history chart. Errors leave the chart as laid out.
     */
    private void getOutdoorInfo() {
        DeviceDataService service = new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse response) {
                List<HistoryPm.OneDay> oneDayList = ((HistoryServiceResponse)response).result;
                chartList = new ArrayList<>();
                String inner = "";
                String outer = "";
                String date = "";
                HashMap<Object, String> map;
                // Exactly the first seven days are used; a result with fewer than seven entries
                // makes get(i) throw IndexOutOfBoundsException.
                for (int i = 0;i < 7; i++) {
                    date = "";
                    HistoryPm.OneDay oneDay= oneDayList.get(i);
                    inner = oneDay.indoorPm25;
                    outer = oneDay.outdoorPm25;
                    // A fresh parser is needed each pass, because sdf is reassigned to the output
                    // pattern inside the loop.
                    SimpleDateFormat sdf= new SimpleDateFormat ("yyyy-MM-dd");
                    try {
                        // A date in "yyyy-MM-dd" form is shown as "MM/dd". A date that fails to
                        // parse leaves the label empty, and the day is still added.
                        Date d = sdf.parse(oneDay.date);
                        sdf= new SimpleDateFormat ("MM/dd");
                        date = sdf.format(d);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    map = new HashMap<Object, String>();
                    map.put("inner", inner);
                    map.put("outer", outer);
                    map.put("date", date);

                    chartList.add(map);

                }
                // The chart view is looked up only inside the callback and receives the whole
                // seven-day list at once.
                historyChartView = (HistoryChartView) findViewById(R.id.history_chart_view);
                historyChartView.setList(chartList);

            }

            @Override
            public void errorResponse(VolleyError error) {

            }
        });
        service.executeForHistory(currentCityName, _openId, deviceModeForList.PhysicalDeviceId);
    }


    /**
     * Selects the comparison branch in getResultForAction; the screen, light, heat, three speed
     * modes and fan switch each have their own branch.
     */
    public enum ActionType {
        ActionTypeRename, ActionTypeShare, ActionTypeScreen, ActionTypeLight, ActionTypeHeat, ActionTypeSpeedIntelligence, ActionTypeSpeedQuiet, ActionTypeSpeedCustom, ActionTypeSpeedSwitch
    }

    public enum SpeedMode {
        SpeedModeIntelligence, SpeedModeQuiet, SpeedModeCustom
    }

    /**
     * Set by FanTypeExt from the FanType string; it selects the intelligence and quiet ranges.
     */
    public enum DeviceType {
        DeviceType360, DeviceType350, DeviceType300, DeviceType260, DeviceType150
    }

    /**
     * Parses a curve such as "[100, 150, 200]" into [100, 150, 200], keeping the string's order.
     * Brackets and spaces are removed and the rest is split on commas.
     */
    private List<Integer> getCurve(String curve) {
        List<Integer> res = new ArrayList<>();
        curve = curve.replace("[", "").replace("]","").replace(" ", "");
        String[] pointStringList = curve.split(",");
        for (int i = 0; i < pointStringList.length; i++) {
            // Any empty or non-numeric entry, such as from a trailing comma, makes parseInt throw
            // NumberFormatException.
            res.add(Integer.parseInt(pointStringList[i]));
        }
        return res;
    }


    // Decodes the device ID: each two-digit pair minus 30 gives one digit; null if malformed.
    private String parseDeviceID() {
        String result = null;
        // An empty ID returns null before any pair is read.
        if (deviceDetail.attr.DeviceID.length() == 0) {
            return result;
        }
        // An odd length can't be split into pairs, so it also returns null.
        if (deviceDetail.attr.DeviceID.length() % 2 != 0) {
            return result;
        }
        result = "";
        for (int i = 0; i < deviceDetail.attr.DeviceID.length() / 2; i++) {
            String pair = deviceDetail.attr.DeviceID.substring(i * 2, i * 2 + 2);
            // Each pair must be numeric: a non-numeric pair throws NumberFormatException, and a
            // value below 30 returns null. "3132" gives "12", while a pair of 40 or more adds two
            // characters, so "45" gives "15".
            if (Integer.parseInt(pair) < 30) {
                return null;
            }
            result += String.valueOf(Integer.parseInt(pair) - 30);
        }
        return result;
    }

    /**
     * Returns the last six characters of the decoded ID, so a decoded "12345678" gives "345678".
     * The sleep dialog compares the typed code with this value, which needs a decoded ID of at
     * least six characters.
     */
    private String deviceValification() {
        String deviceID = parseDeviceID();
        return deviceID.substring(deviceID.length() - 6, deviceID.length());
    }
    /**
     * Returns the first four characters of the decoded ID, so "12345678" gives "1234". parseDevice
     * matches this against FanType.Identification, and it needs at least four characters.
     */
    private String deviceTypeCode() {
        String deviceID = parseDeviceID();
        return deviceID.substring(0, 4);
    }

    /**
     * Turns a ScreenDimmingSet of the form "LevelN" into N - 1, so "Level1" gives 0 and "Level11"
     * gives 10. A value of five characters or fewer gives 0.
     */
    private Integer toScreenLevel() {
        Integer result = 0;
        if (deviceDetail.attr.ScreenDimmingSet.length() > 5) {
            String level = deviceDetail.attr.ScreenDimmingSet.substring(5,deviceDetail.attr.ScreenDimmingSet.length());
            // The text after the first five characters must be an integer; otherwise parseInt
            // throws NumberFormatException.
            result = Integer.parseInt(level) - 1;
        }
        return result;
    }
}
