/*
 * Runs the app's main screen: a list of the signed-in user's devices under a header that shows the
 * location, air quality, language switch and refresh control. In onCreate, account data saved by
 * an earlier WeChat sign-in is restored and re-sent to the server. If MyApplication then has an
 * openId, the server-side area, device types and devices are fetched; otherwise the city comes
 * from an AMap location fix. Sign-in runs through ShareSDK callbacks that UIHandler hands to
 * handleMessage, which stores the account and reloads the same data. The fields for city, station,
 * AQI and fan types are shared by these async callbacks and passed on to the detail screen when a
 * row is tapped.
 */
package cn.selmelix.selmelix.Activities;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.selmelix.selmelix.Activities.BindDevice.BindGuideActivity;
import cn.selmelix.selmelix.Activities.BindDevice.OnlySetWifiActivity;
import cn.selmelix.selmelix.Activities.BindDevice.ScanDeviceActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.FullVariable.MyApplication.DeviceShareType;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.CustomerAreaStationInfo;
import cn.selmelix.selmelix.Models.CustomerAreaStationInfoServiceResponse;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.Models.DeviceModelForListExt;
import cn.selmelix.selmelix.Models.DeviceModelForListServiceResponse;
import cn.selmelix.selmelix.Models.FanTypeList;
import cn.selmelix.selmelix.Models.FanTypesServiceResponse;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneral;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.Models.User;
import cn.selmelix.selmelix.Models.Weather;
import cn.selmelix.selmelix.Models.WeatherServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.DownToUpDialog;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Utils.BaseUtils.SPDao;
import cn.selmelix.selmelix.Utils.BaseUtils.ShareSDKUtil;
import cn.selmelix.selmelix.Views.MainHeader;
import cn.selmelix.selmelix.Views.TopBar;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.VolleyError;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.mob.tools.utils.UIHandler;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * PlatformActionListener receives the ShareSDK sign-in callbacks, and Handler.Callback lets
 * UIHandler deliver them to handleMessage on the main thread.
 */
public class MainActivity extends BaseActivity implements PlatformActionListener,Handler.Callback{
    /**
     * ButterKnife.bind in onCreate fills this before any use. The header is added as row 0, so
     * adapter indexes are list positions minus one.
     */
    @BindView(R.id.device_list)ListView lvDevice;
    TopBar topBar;
    MainHeader _mainHeader;
    /**
     * Kept as a field because the share-level callback in the item click listener reads it after
     * the network reply. A second tap before that reply replaces it.
     */
    private Intent detailIntent;
    /**
     * Stays null until the first device response arrives. After that it holds only devices with
     * PRODUCT_KEY_150, in the same order the adapter was built from, so one index serves both.
     */
    private List<DeviceModelForList> deviceGeneralInfoList;
    private MainListViewAdapter _deviceAdapter;
    private Dialog mShareDialog;
    private RelativeLayout llWechatPanel;
    /**
     * SharedPreferences keys for the WeChat account. handleMessage writes them after a successful
     * sign-in and onCreate reads them back.
     */
    private final String EXSIT_ACCOUNT_INFO_KEY="EXSIT_ACCOUNT_INFO";
    private final String ACCOUNT_INFO_OPENID_KEY="ACCOUNT_INFO_OPENID";
    private final String ACCOUNT_INFO_UNIONID_KEY="ACCOUNT_INFO_UNIONID";
    private final String ACCOUNT_INFO_NICKNAME_KEY="ACCOUNT_INFO_NICKNAME";
    private final String ACCOUNT_INFO_ICONURL_KEY="ACCOUNT_INFO_ICONURL";
    /**
     * Keys for the chosen city and station. They are written after the area picker returns and
     * after a location fix.
     */
    private static final String LOCAL_SAVED_CITY_KEY="LOCAL_SAVED_CITY_KEY";
    private static final String LOCAL_SAVED_STATION_NAME_KEY="LOCAL_SAVED_STATION_NAME_KEY";
    private static final String LOCAL_SAVED_STATION_CODE_KEY="LOCAL_SAVED_STATION_CODE_KEY";
    /**
     * Fallback city, used when none has been chosen and a location fix yields no city.
     */
    private final String DEFAULT_CITY="北京";
    private final String PRODUCT_SECRET_300="YOUR_PRODUCT_SECRET_300";
    private final String PRODUCT_KEY_300="YOUR_PRODUCT_KEY_300";
    private final String APP_SECRET="YOUR_GIZWITS_APP_SECRET";
    private final String APP_ID="YOUR_GIZWITS_APP_ID";
    private final String PRODUCT_SECRET_150="YOUR_PRODUCT_SECRET_150";
    private final String PRODUCT_KEY_150="YOUR_PRODUCT_KEY_150";
    /**
     * Has the same value as the camera request code used in rightClick. onRequestPermissionsResult
     * therefore tells the two requests apart by permission name.
     */
    private static final int REQUEST_PERMISSION_LOCATION=1;
    private String userId;
    private String userName;
    private String userIcon;
    private String userGender;
    private String unionid;
    private String openid;
    private String _openId;
    /**
     * Set true only by a fresh sign-in in handleMessage. The next device response clears it after
     * opening the bind guide once, and only when the list is empty.
     */
    private Boolean _ifNeedToEnterGuide;
    /**
     * The "what" code for all three ShareSDK callbacks. handleMessage branches on arg1 (1 success,
     * 2 error, 3 cancel), not on this value.
     */
    private static final int MSG_ACTION_CCALLBACK = 0;
    private MyApplication _application;
    private String _cityName;
    private String _stationName;
    private String _stationCode;
    /**
     * AQI text from the last weather reply. A tapped device gets "0" while this is still null.
     */
    private String _currentAQI;
    /**
     * Stays null until initDeviceTypes gets a reply. It is passed unchanged to the detail screen
     * as "types".
     */
    private FanTypeList fanTypesList;

    /**
     * Left empty because onCreate hides the top bar's left button.
     */
    @Override
    protected void back() {

    }

    /**
     * The base context is wrapped with the fixed code "cn" before super is called, so every
     * resource lookup goes through the wrapper.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String language="cn";
        Context context = MyContextWrapper.wrap(newBase,language);
        super.attachBaseContext(context);
    }

    /**
     * Order matters here. ButterKnife must bind lvDevice before it is used, the header must exist
     * before the language icon is set, and the header view is added before any adapter is set on
     * the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setLeftButtonVisibility(false);
        _ifNeedToEnterGuide=false;
        llWechatPanel=(RelativeLayout)findViewById(R.id.llWechatPanel);
        _application=(MyApplication) getApplicationContext();

        // A saved sign-in is re-sent to the server through login. MyApplication.user and
        // MyApplication.openId are then filled so later screens can read them.
        SPDao dao=new SPDao(this);
        //恢复本地保存的微信账户信息并登陆
        Boolean isLogin =(Boolean)dao.get(EXSIT_ACCOUNT_INFO_KEY,false);
        if (isLogin){
            String openId=(String) dao.get(ACCOUNT_INFO_OPENID_KEY,"");
            String unionId=(String) dao.get(ACCOUNT_INFO_UNIONID_KEY,"");
            String nickName=(String) dao.get(ACCOUNT_INFO_NICKNAME_KEY,"");
            String iconUrl=(String) dao.get(ACCOUNT_INFO_ICONURL_KEY,"");
            login(openId,unionId,nickName,iconUrl);
            User user=new User(openId,unionId,nickName,iconUrl);
            _application.user=user;
            _application.openId=openId;
        }


        _mainHeader=new MainHeader(MainActivity.this,null);
        _mainHeader.setOnRefreshClickListener(new MainHeader.OnRefreshClickListener() {
            @Override
            public void OnRefreshButtonClick() {
                // Refresh only reloads devices when a user is known. Without an openId the header
                // button does nothing.
                if (_openId!=null){
                    initDevices(_openId);
                }
            }
        });
        _mainHeader.OnGoPickerAreaClickListener(new MainHeader.OnGoPickerAreaClickListener() {
            @Override
            public void OnGoPickerAreaClick() {
                Intent intent=new Intent(MainActivity.this,AreaPickerActivity.class);
                Bundle bundle=new Bundle();
                // The picker starts from the current selection, or from DEFAULT_CITY and empty
                // station fields when nothing is set. Its reply comes back under request code 1.
                bundle.putString("cityName",_cityName!=null?_cityName:DEFAULT_CITY);
                bundle.putString("stationName",_stationName!=null?_stationName:"");
                bundle.putString("stationCode",_stationCode!=null?_stationCode:"");
                intent.putExtras(bundle);
                startActivityForResult(intent,1);
            }
        });
        _mainHeader.setOnSwitchLanguageClickListener(new MainHeader.OnSwitchLanguageClickListener() {
            @Override
            public void OnSwitchLanguageClick() {
                language();
            }
        });
        lvDevice.addHeaderView(_mainHeader);


        _openId=_application.getOpenId();
        // The scan button is shown only to a signed-in user. With no user, the city comes from the
        // device location and the WeChat sign-in panel stays visible.
        topBar.setRightButtonVisibility(_openId!=null);
        if (_openId!=null){
            searchLocationInfoByOpenId(_openId);
            initDeviceTypes(_openId);
            llWechatPanel.setVisibility(View.GONE);
        }else{
            getLocation();
        }

        if (_openId!=null){
            initDevices(_openId);
        }else{
            // With no user, the list gets an empty adapter so the header row still shows.
            _deviceAdapter=new MainListViewAdapter(MainActivity.this,new ArrayList<DeviceModelForList>());
            lvDevice.setAdapter(_deviceAdapter);
        }
        initGiz();
        initLanguageUI();
        setOnClickDeviceItem();

    }

    @Override
    protected void rightClick() {
        // Needs camera permission to open the scanner. If permission is missing, the request goes
        // out with code 1 and onRequestPermissionsResult opens the scanner once it is granted.
        // Scan results come back under code 3.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            //申请用户权限对话框
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA,}, 1);
        }
        else {
            Intent scanIntent=new Intent(MainActivity.this,ScanDeviceActivity.class);
            startActivityForResult(scanIntent,3);
        }

    }

    /**
     * Request codes: 1 is the area picker, 2 is device detail, 3 is the scanner. Results other
     * than RESULT_OK are ignored, so a null data intent from a cancelled screen is never read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //城市选择界面返回参数
        if (resultCode==RESULT_OK){
            if (requestCode==1){
                Bundle bundle=data.getExtras();
                _cityName=bundle.getString("cityName");
                _stationName=bundle.getString("stationName");
                _stationCode=bundle.getString("stationCode");
                setLocation(_cityName,_stationName);
                // The label and weather are updated first. Only non-empty values are saved
                // afterwards, so a blank field in the reply does not overwrite a stored one.
                getWeatherInfo(_cityName,_stationCode);
                SPDao dao=new SPDao(this);
                if (_cityName!=null && !_cityName.equals("")){
                    dao.saveData(LOCAL_SAVED_CITY_KEY,_cityName);
                }
                if (_stationName!=null && !_stationName.equals("")){
                    dao.saveData(LOCAL_SAVED_STATION_NAME_KEY,_stationName);
                }
                if (_stationCode!=null && !_stationCode.equals("")){
                    dao.saveData(LOCAL_SAVED_STATION_CODE_KEY,_stationCode);
                }
            }
            if (requestCode==2){
                // The device list is reloaded only when the detail screen returns a device object.
                DeviceModelForList returnResult= (DeviceModelForList) data.getSerializableExtra("deviceGeneralInfo");
                if (returnResult!=null){
                    initDevices(_openId);
                }
            }
            if (requestCode==3){
                if (_openId!=null){
                    initDevices(_openId);
                }
            }
        }

    }

    /**
     * Flips the stored language code and restarts. A stored "en" becomes "cn"; a stored "cn" or
     * any other value, including empty, becomes "en". For example, with "cn" stored, the en icon
     * is set, "en" is saved, and relaunchActivity restarts the app.
     */
    public void language(){
        String language="";
        SPDao dao =new SPDao(this);
        if(((String) dao.get("CURRENT_LANGUAGE_KEY","")).equals("en")){
            _mainHeader.setLanguageMard(R.drawable.btn_switch_cn_language);
            language="cn";
        }else if(((String) dao.get("CURRENT_LANGUAGE_KEY","")).equals("cn")){
            _mainHeader.setLanguageMard(R.drawable.btn_switch_en_language);
            language="en";
        }else{
            _mainHeader.setLanguageMard(R.drawable.btn_switch_en_language);
            language="en";
        }
        dao.saveData("CURRENT_LANGUAGE_KEY",language);
        relaunchActivity();
    }

    /**
     * The icon shown here follows the stored code: "en" shows the en icon, and anything else,
     * including no stored value, shows the cn icon.
     */
    private void initLanguageUI(){
        SPDao dao=new SPDao(this);
        String language=(String)dao.get("CURRENT_LANGUAGE_KEY","");
        if (language.equals("en")){
            _mainHeader.setLanguageMard(R.drawable.btn_switch_en_language);
        }else{
            _mainHeader.setLanguageMard(R.drawable.btn_switch_cn_language);
        }
    }

    /**
     * Starts a fresh MainActivity, then kills the current process. The restarted app rebuilds
     * every screen and reads the stored language again.
     */
    private void relaunchActivity(){
        Intent mainIntent=new Intent(this.getApplicationContext(),MainActivity.class);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mainIntent.putExtra("isShow",false);
        startActivity(mainIntent);
        Process.killProcess(Process.myPid());
    }

    /**
     * Registers the app id and secret, plus one product entry (the 150 key and secret), with the
     * Gizwits SDK. That is the same key initDevices filters the list by.
     */
    private void initGiz(){
        ConcurrentHashMap<String, String> cloudServiceInfo = new ConcurrentHashMap<String, String>();
        cloudServiceInfo.put("appId",APP_ID);
        cloudServiceInfo.put("appSecret",APP_SECRET);
        ConcurrentHashMap<String, String> products=new ConcurrentHashMap<String, String>();
        products.put("productKey",PRODUCT_KEY_150);
        products.put("productSecret",PRODUCT_SECRET_150);
        List<ConcurrentHashMap<String, String>> productInfoList=new ArrayList<ConcurrentHashMap<String, String>>();
        productInfoList.add(products);
        GizWifiSDK.sharedInstance().startWithAppInfo(MainActivity.this,cloudServiceInfo,
                productInfoList, null, false);
    }

    /**
     * Called from a layout click attribute. Each call builds a new bottom-up dialog, which
     * ShareSDKUtil fills with a screenshot share panel before it is shown.
     */
    public void actionForShare(View view){
        mShareDialog=null;
        if (mShareDialog ==null){
            mShareDialog = new DownToUpDialog(this);
            mShareDialog.setContentView(R.layout.activity_share);
            ShareSDKUtil.shareScreenshot(mShareDialog,this,null);
        }
        mShareDialog.show();
    }
    //绑定按钮的回调事件
    public void actionForGoGuide(View view){
        if (_openId!=null){
            Intent bindGuideIntent=new Intent(MainActivity.this,BindGuideActivity.class);
            startActivity(bindGuideIntent);
        }
        else{
            //获得用户权限
            Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
            wechat.setPlatformActionListener(this);
            wechat.SSOSetting(false);
            authorize(wechat,1);
        }

    }
    public void actionForOnlySetWifi(View view){
        Intent onlySetWifiIntent = new Intent(MainActivity.this,OnlySetWifiActivity.class);
        startActivity(onlySetWifiIntent);

    }
    public void actionFoHelp(View view){
        Intent intentToHelp=new Intent(MainActivity.this,HelpActivity.class);
        startActivity(intentToHelp);
    }

    /**
     * Row taps open DeviceDetailActivity under request code 2. The share level is passed as a
     * DeviceShareType ordinal.
     */
    private void setOnClickDeviceItem(){
        lvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //列表第一行是头部视图，设备索引需要减一
                if (position==0){
                    return;
                }
                // Example: tapping list position 3 reads adapter item 2 and deviceGeneralInfoList
                // entry 2. Rows whose adapter item has no gizDeviceInfoGeneral yet do not open.
                DeviceModelForListExt deviceModelForListExt= (DeviceModelForListExt)_deviceAdapter.getItem(position-1);
                if (deviceModelForListExt.gizDeviceInfoGeneral==null){
                    return;
                }
                GizDeviceInfoGeneral gizDeviceInfoGeneral =deviceModelForListExt.gizDeviceInfoGeneral;
                DeviceModelForList deviceGeneralInfo=deviceGeneralInfoList.get(position-1);
                detailIntent=new Intent(MainActivity.this,DeviceDetailActivity.class);
                detailIntent.putExtra("deviceDetailInfo", gizDeviceInfoGeneral);
                detailIntent.putExtra("deviceGeneralInfo", deviceGeneralInfo);
                detailIntent.putExtra("cityName",_cityName!=null?_cityName:DEFAULT_CITY);
                detailIntent.putExtra("AQI",_currentAQI!=null?_currentAQI:"0");
                detailIntent.putExtra("types",fanTypesList);
                // The owner gets the owner level at once. For a device shared with the user, the
                // detail screen waits for the server: a true result means full share, false means
                // read-only. If that request fails, nothing opens.
                if (deviceGeneralInfo.Owner.equals("False")){
                    DeviceDataService deviceDataService=new DeviceDataService();
                    deviceDataService.setResponseListener(new ResponseListener() {
                        @Override
                        public void response(ServiceResponse br) {
                            BooleanServiceResponse response=(BooleanServiceResponse)br;
                            Boolean result=response.result;
                            DeviceShareType shareLevel=result?DeviceShareType.DeviceShareTypeFullShare:DeviceShareType.DeviceShareTypeOnlyRead;
                            detailIntent.putExtra("shareLevel",shareLevel.ordinal());
                            startActivityForResult(detailIntent,2);
                        }
                        @Override
                        public void errorResponse(VolleyError ve) {

                        }
                    });
                    deviceDataService.executeForSearchShareLevel(_openId,deviceGeneralInfo.PhysicalDeviceId);
                }else{
                    detailIntent.putExtra("shareLevel",DeviceShareType.DeviceShareTypeOwner.ordinal());
                    startActivityForResult(detailIntent,2);
                }

            }
        });
    }
    /**
     * The header shows loading until either a reply or an error arrives. Both paths reset it to
     * stop.
     */
    private void initDevices(String openId){
        _mainHeader.setStatus(MainHeader.RefreshStatus.RefreshStatusLoading);
        DeviceDataService service=new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse br) {
                _mainHeader.setStatus(MainHeader.RefreshStatus.RefreshStatusStop);
                DeviceModelForListServiceResponse response=(DeviceModelForListServiceResponse) br;
                //只保留当前产品型号的设备
                deviceGeneralInfoList=response.result;
                // Keeps only devices with the configured product key. Example: a reply of 5
                // devices, 2 of them with another key, gives 3 rows.
                List<DeviceModelForList> newDeviceGeneralInfoList=new ArrayList<DeviceModelForList>();
                for(DeviceModelForList deviceModelForList:deviceGeneralInfoList){
                    if (deviceModelForList.Product_Key.equals(PRODUCT_KEY_150)){
                        newDeviceGeneralInfoList.add(deviceModelForList);
                    }
                }
                deviceGeneralInfoList=newDeviceGeneralInfoList;
                // The replaced list stops polling.
                if (_deviceAdapter!=null){
                    _deviceAdapter.cancelTimer();
                }
                // A new adapter is built for every reply rather than updating the old one.
                _deviceAdapter=new MainListViewAdapter(MainActivity.this,deviceGeneralInfoList);
                lvDevice.setAdapter(_deviceAdapter);
                // The bind guide opens automatically only when the first reply after a fresh
                // sign-in contains no devices.
                if (deviceGeneralInfoList.size()==0 && _ifNeedToEnterGuide){
                    Intent bindGuideIntent=new Intent(MainActivity.this,BindGuideActivity.class);
                    startActivity(bindGuideIntent);
                    _ifNeedToEnterGuide=false;
                }
            }
            @Override
            public void errorResponse(VolleyError ve) {
                _mainHeader.setStatus(MainHeader.RefreshStatus.RefreshStatusStop);
            }
        });
        service.executeForGetDevices(openId);
    }

    /**
     * Fetches the fan type list passed to the detail screen. A failure keeps the previous value,
     * which may still be null.
     */
    private void initDeviceTypes(String openId){
        DeviceDataService service=new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse br) {
                FanTypesServiceResponse fanTypesServiceResponse = (FanTypesServiceResponse)br;
                fanTypesList=new FanTypeList();
                fanTypesList.result=fanTypesServiceResponse.result;
            }

            @Override
            public void errorResponse(VolleyError ve) {

            }
        });
        service.executeForGetDeviceTypies(openId);
    }

    /**
     * Loads the user's saved area and station from the server. A null result or an empty Area
     * falls back to a device location fix. A null station name or code is replaced with "" before
     * display and the weather request. Errors change nothing.
     */
    private void searchLocationInfoByOpenId(String openId){
        DeviceDataService service=new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse br) {
                CustomerAreaStationInfoServiceResponse response=(CustomerAreaStationInfoServiceResponse) br;
                CustomerAreaStationInfo result=response.result;
                if (result==null){
                    getLocation();
                }else{
                    _cityName=result.Area;
                    _stationName=result.PositionName;
                    _stationCode=result.StationCode;
                    if (_cityName==null || _cityName.equals("")){
                        getLocation();
                    }else{
                        _application.cityName=_cityName;
                        setLocation(result.Area,result.PositionName==null?"":result.PositionName );
                        getWeatherInfo(result.Area,
                                result.StationCode==null?"":result.StationCode);
                    }
                }
            }
            @Override
            public void errorResponse(VolleyError ve) {

            }
        });
        service.executeForSearchCustomerAreaStationInfo(openId);
    }
    /**
     * Kept as a field so the listener can stop it after one fix and a later getLocation call can
     * release it.
     */
    private AMapLocationClient locationClient=null;
    public AMapLocationClientOption mLocationOption =null;
    /**
     * Both coarse and fine location must be granted. If either is missing, both are requested and
     * this call ends; onRequestPermissionsResult calls it again once fine location is granted.
     */
    private void getLocation(){
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //没有权限，申请权限。
            List<String> permissions=new ArrayList<String>();
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            String[] requestPermissions=permissions.toArray(new String[permissions.size()]);
            ActivityCompat.requestPermissions(MainActivity.this, requestPermissions, REQUEST_PERMISSION_LOCATION);
        }else{
            // A client left from an earlier call is released before it is replaced.
            if (locationClient!=null){
                locationClient.onDestroy();
            }
            locationClient = new AMapLocationClient(getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setNeedAddress(true);
            locationClient.setLocationOption(mLocationOption);
            locationClient.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    // A name that contains the city suffix character loses its final character, so
                    // the short form is stored and displayed.
                    String city=aMapLocation.getCity();
                    if(city!=null && city.indexOf("市")!=-1){
                        //将市字符串去掉
                        city=city.substring(0,city.length()-1);
                    }
                    _application.cityName=city;
                    // Stopping here makes each getLocation call deliver one fix. The header
                    // indicator turned on after startLocation is turned off again.
                    locationClient.stopLocation();
                    _mainHeader.setRefreshLocation(false,false);
                    // Only a non-empty city is saved locally. Otherwise DEFAULT_CITY is shown and
                    // used for weather but not saved.
                    if (city!=null && !city.isEmpty()){
                        SPDao dao=new SPDao(MainActivity.this);
                        dao.saveData(LOCAL_SAVED_CITY_KEY,city);
                        _cityName=city;
                        getWeatherInfo(_cityName,"");
                        setLocation(_cityName,"");
                    }else{
                        _cityName=DEFAULT_CITY;
                        getWeatherInfo(_cityName,"");
                        setLocation(_cityName,"");
                    }
                }
            });
            //启动定位
            locationClient.startLocation();
            _mainHeader.setRefreshLocation(true,false);
        }
    }

    /**
     * Appends the station when it is non-null and not the literal text "null". Example: ("CityA",
     * "S1") gives "CityA S1" and ("CityA", null) gives "CityA". An empty station leaves a trailing
     * space.
     */
    private void setLocation(String cityName,String stationName){
        String location=stationName!=null && !stationName.equals("null")?cityName+" "+stationName:cityName;
        _mainHeader.setLocation(location);

    }
    /**
     * Shows AQI and value from the reply and caches the AQI for the detail screen.
     * MyApplication.cityName is set right away, before any reply, whenever cityName is non-null.
     */
    private void getWeatherInfo(String cityName,String stationCode){
        DeviceDataService service=new DeviceDataService();
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse br) {
                WeatherServiceResponse sr=(WeatherServiceResponse)br;
                Weather weather=sr.weather;
                _mainHeader.setAQI(weather.getAqi().toString());
                _mainHeader.setValue(weather.getValue().toString());
                _currentAQI=weather.getAqi().toString();
            }

            @Override
            public void errorResponse(VolleyError ve) {

            }
        });
        service.executeForGetWeather(cityName,stationCode);
        if (cityName!=null){
            _application.cityName=cityName;
        }
    }

    /**
     * Shows a progress dialog that handleMessage hides. showUser(null) starts authorization and
     * fetches the user's profile, reporting back through onComplete, onError or onCancel.
     */
    private void authorize(Platform plat,int id) {
        showProgressDialog(getResources().getString(R.string.Main_Check_User_Info_Login));
        plat.showUser(null);
    }
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        //通过Handler线程把处理结果抛给当前得主线程
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // A value of 1 marks success, and the Platform rides along so handleMessage can read its
        // stored user data.
        msg.arg1 = 1;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        //通过Handler线程把处理结果抛给当前得主线程
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        // A value of 2 marks failure and carries the Throwable, which handleMessage does not read.
        msg.arg1 = 2;
        msg.arg2 = android.R.attr.action;
        msg.obj = throwable;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        //通过Handler线程把处理结果抛给当前得主线程
        Message msg = new Message();
        msg.what = MSG_ACTION_CCALLBACK;
        msg.arg1 = 3;
        msg.arg2 = android.R.attr.action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * On success, the account is registered with the server, saved for the next launch, and placed
     * in MyApplication and this activity. Then devices, saved area and fan types are reloaded, and
     * the sign-in panel is hidden. Returning false leaves the message to any other handling
     * UIHandler does.
     */
    @Override
    public boolean handleMessage(Message msg) {
        //此处可以根据返回得内容做一系列自定义得UI更新操作
        hideProgressDialog();

        switch (msg.arg1){
            case 1:{
                Platform platform=(Platform)msg.obj;
                userId = platform.getDb().getUserId();
                userName = platform.getDb().getUserName();
                unionid = platform.getDb().get("unionid");
                openid = platform.getDb().get("openid");
                userIcon = platform.getDb().getUserIcon();
                userGender = platform.getDb().getUserGender();

                login(openid,unionid,userName,userIcon);
                //存储到sharepreference
                SPDao dao=new SPDao(this);
                dao.saveData(EXSIT_ACCOUNT_INFO_KEY,true);
                dao.saveData(ACCOUNT_INFO_OPENID_KEY,openid);
                dao.saveData(ACCOUNT_INFO_UNIONID_KEY,unionid);
                dao.saveData(ACCOUNT_INFO_NICKNAME_KEY,userName);
                dao.saveData(ACCOUNT_INFO_ICONURL_KEY,userIcon);
                User user=new User(openid,unionid,userName,userIcon);
                _application.user=user;
                _application.openId=openid;
                _openId=openid;
                // Lets the upcoming device reply open the bind guide once if this new account has
                // no devices.
                _ifNeedToEnterGuide=true;
                topBar.setRightButtonVisibility(_openId!=null);
                initDevices(openid);
                searchLocationInfoByOpenId(_openId);
                initDeviceTypes(_openId);
                llWechatPanel.setVisibility(View.GONE);
            }
            break;
            case 2:{
                Toasty.warning(MainActivity.this, "微信授权登陆失败", Toast.LENGTH_SHORT, true).show();
            }
            break;
            case 3:{
                Toasty.warning(MainActivity.this, "取消微信授权登陆", Toast.LENGTH_SHORT, true).show();
            }
            break;
            default:
                break;
        }
        return false;
    }

    /**
     * Sends the WeChat identity to the server. Both the reply and any error are ignored, so this
     * is fire-and-forget.
     */
    private void login(String openid,String unionid,String userName,String userIcon){
        DeviceDataService deviceDataService=new DeviceDataService();
        deviceDataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse br) {

            }
            @Override
            public void errorResponse(VolleyError ve) {
            }
        });
        deviceDataService.executeForLogin(openid,unionid,userName,userIcon);
    }
    @Override
    protected void onDestroy() {
        // The list's polling timer would otherwise outlive the screen.
        if (_deviceAdapter!=null){
            _deviceAdapter.cancelTimer();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int grantResults[]) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 covers both the camera request from rightClick and the location request from
        // getLocation. The permission name decides the branch.
        if (requestCode == 1) {
            for (int i = 0; i < permissions.length; i++) {
                //相机权限
                if (permissions[i].equals(Manifest.permission.CAMERA)){
                    // The camera request lists only the camera permission, so index 0 is its
                    // result. A grant opens the scanner with code 3, as rightClick would.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        Intent scanIntent=new Intent(MainActivity.this,ScanDeviceActivity.class);
                        startActivityForResult(scanIntent,3);
                    }
                    else {
                        //用户拒绝申请权限
                    }
                }
                //定位权限
                else if(permissions[i].equals(Manifest.permission.ACCESS_COARSE_LOCATION)){
                }
                else if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                    // Only the fine-location result triggers a retry. getLocation checks both
                    // location permissions again and asks once more if coarse is still missing.
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        getLocation();

                    }
                    else {
                        //用户拒绝申请权限
                    }
                }
            }
        }


    }
}
