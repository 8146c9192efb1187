/*
 * Collects a name, city and detailed address for binding the device whose id arrives as the
 * "deviceId" extra, then saves them and completes the binding through chained server calls. On
 * start it prefills the address from the server and the city from the application, and loads
 * nearby city suggestions into a grid. The save button runs the user info update, then a user
 * detail lookup; a false lookup opens FillPhoneNumberActivity, otherwise insert records the
 * binding and rebind completes it before MainActivity opens. Each step starts only from the
 * previous step's success callback, and a false result or error ends the chain with a warning
 * toast.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import cn.selmelix.selmelix.Activities.BaseActivity;
import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.ArrayServiceResponse;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.DeviceMainParamServiceResponse;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.Models.StringServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

import java.util.List;

public class UserInfoActivity extends BaseActivity {

    MyApplication application;
    EditText etNameValue;
    EditText etCityValue;
    EditText etAddressValue;
    NearCitiesPickerAdapter adapter;
    List<String> cityList;
    boolean isBinding;
    /**
     * Stays null when the intent carries no "deviceId" extra; it is passed unchanged to every
     * server call that uses it.
     */
    private String deviceId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        TopBar topBar = (TopBar)findViewById(R.id.topbar);
        topBar.setRightButtonVisibility(true);
        setTopBar(topBar);
        application = (MyApplication) getApplicationContext();
        isBinding = false;
        Intent intent = getIntent();
        if(intent != null){
            deviceId = intent.getStringExtra("deviceId");
        }
        etNameValue = (EditText)findViewById(R.id.etNameValue);
        etCityValue = (EditText)findViewById(R.id.etCityValue);
        etAddressValue = (EditText)findViewById(R.id.etAddressValue);
        // Both prefills run asynchronously, so the address request and the city lookup may answer
        // in either order.
        fillInUserAddress();
        fetchCityName();
        // Suggestions refresh only when the city field loses focus with non-empty text, so typing
        // alone sends no request.
        etCityValue.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    if(etCityValue.getText().toString().length() != 0)
                        bindCities(etCityValue.getText().toString());
                }
            }
        });
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped by MyContextWrapper with "cn" before the activity attaches
        // to it, so getResources in this activity reads through the wrapped context.
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "cn"));
    }

    @Override
    protected void rightClick() {
        // Name and address are required; the city may be empty and is sent exactly as typed.
        if(etNameValue.getText().length() == 0){
            Toasty.warning(this, getResources().getString(R.string.New_User_Info_Name_PlaceHolder), Toast.LENGTH_SHORT, true).show();
        }else if(etAddressValue.getText().length() == 0){
            Toasty.warning(this, getResources().getString(R.string.New_User_Info_Address_PlaceHolder), Toast.LENGTH_SHORT, true).show();
        }else{
            // The dialog is hidden in both callbacks of this request, before the next step begins.
            showProgressDialog(getResources().getString(R.string.Wifi_Setting_Loading_Message));
            DeviceDataService dataService = new DeviceDataService();
            dataService.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse serviceResponse) {
                    // The cast expects DeviceDataService to deliver a BooleanServiceResponse for
                    // this call; any other type throws ClassCastException.
                    BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse) serviceResponse;
                    hideProgressDialog();
                    if(booleanServiceResponse.result){
                        searchUserPhoneNumber();
                    }else{
                        Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.User_Info_Save_Failed), Toast.LENGTH_SHORT, true).show();
                    }
                }
                @Override
                public void errorResponse(VolleyError volleyError) {
                    hideProgressDialog();
                    Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
                }
            });
            // Arguments go in the order openId, address, city, name, deviceId.
            dataService.executeForUpdateUserInfo(application.getOpenId(), etAddressValue.getText().toString(), etCityValue.getText().toString(), etNameValue.getText().toString(), deviceId);
        }
    }
    private void insert(){
        // This step runs without a progress dialog; the next one, rebind, shows its own.
        DeviceDataService dataService = new DeviceDataService();
        dataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                DeviceMainParamServiceResponse response = (DeviceMainParamServiceResponse) serviceResponse;
                // If the result is false the chain stops here with a warning.
                if(response.result){
                    rebind();
                }else{
                    Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.User_Info_Save_Failed), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void errorResponse(VolleyError volleyError) {
                Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        dataService.executeForInsertDeviceBound(application.getOpenId(), deviceId);
    }
    private void rebind(){
        showProgressDialog(getResources().getString(R.string.General_Loading_Message));
        DeviceDataService dataService = new DeviceDataService();
        dataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse) serviceResponse;
                hideProgressDialog();
                if(!booleanServiceResponse.result){
                    Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.User_Info_Save_Failed), Toast.LENGTH_SHORT, true).show();
                }else{
                    // Success ends the chain: MainActivity is started and this activity finishes,
                    // so going back does not return to the form.
                    Intent intent = new Intent();
                    intent.setClass(UserInfoActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void errorResponse(VolleyError volleyError) {
                hideProgressDialog();
                Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        dataService.rebindDevice(application.getOpenId(), deviceId);
    }
    private void searchUserPhoneNumber() {
        DeviceDataService dataService = new DeviceDataService();
        dataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse) serviceResponse;
                // A false result sends openId and deviceId to FillPhoneNumberActivity while this
                // activity stays open underneath; a true result moves on to insert.
                if(!booleanServiceResponse.result){
                    Intent intent = new Intent(UserInfoActivity.this, FillPhoneNumberActivity.class);
                    intent.putExtra("openId", application.getOpenId());
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);
                }else{
                    insert();
                }
            }

            @Override
            public void errorResponse(VolleyError volleyError) {
                Toasty.warning(UserInfoActivity.this, getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        dataService.executeForSearchUserDetailInfo(application.getOpenId());
    }

    private void bindCities(String keywords){
        DeviceDataService dataService = new DeviceDataService();
        dataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                ArrayServiceResponse result = (ArrayServiceResponse) serviceResponse;
                // cityList is replaced together with the adapter, so the click listener below
                // reads the same list the grid shows.
                cityList = result.result;
                adapter = new NearCitiesPickerAdapter(UserInfoActivity.this, cityList);
                GridView gvCities = (GridView) findViewById(R.id.gvCities);
                gvCities.setAdapter(adapter);
                gvCities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        ((EditText)findViewById(R.id.etCityValue)).setText(cityList.get(position));
                        // Choosing a city fills the field and searches again with that name, so
                        // the grid then shows places near the chosen one.
                        bindCities(cityList.get(position));
                    }
                });
            }

            // Lookup failures are ignored and the previous suggestions stay on screen.
            @Override
            public void errorResponse(VolleyError volleyError) {

            }
        });
        dataService.executeForGetSearchNear(keywords);
    }

    private void fetchCityName(){
        // When the application holds no city name, nothing is prefilled and the grid stays empty
        // until the user types a city.
        if(application.cityName != null) {
            ((EditText) findViewById(R.id.etCityValue)).setText(application.cityName);
            bindCities(application.cityName);
        }
    }

    private void fillInUserAddress(){
        DeviceDataService dataService = new DeviceDataService();
        dataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                StringServiceResponse response = (StringServiceResponse) serviceResponse;
                // An empty result leaves whatever the address field already holds.
                if(response.result.length() != 0)
                    etAddressValue.setText(response.result);
            }

            // A failed address lookup is ignored, leaving the field for the user to fill.
            @Override
            public void errorResponse(VolleyError volleyError) {

            }
        });
        dataService.executeForSearchUserDetailAddress(application.getOpenId());
    }

    /**
     * Makes the field focusable in touch mode, focuses it and toggles the soft keyboard, which
     * shows it if hidden and hides it if shown; the two handlers below do the same for the address
     * and city fields.
     */
    public void onClickToDeviceName(View view){
        etNameValue.setFocusable(true);
        etNameValue.setFocusableInTouchMode(true);
        etNameValue.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onClickToDetailAddress(View view){
        etAddressValue.setFocusable(true);
        etAddressValue.setFocusableInTouchMode(true);
        etAddressValue.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public void onClickToCity(View view){
        etCityValue.setFocusable(true);
        etCityValue.setFocusableInTouchMode(true);
        etCityValue.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
