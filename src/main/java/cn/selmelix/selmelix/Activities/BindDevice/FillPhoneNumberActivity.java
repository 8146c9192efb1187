/*
 * Collects a phone number, then runs three server calls in a row to register the user and bind the
 * device. Step one saves the number under the openId from the intent. A true result runs insert(),
 * and insert's true result runs bind(). bind's true result opens MainActivity and closes this
 * screen. Each step builds its own DeviceDataService and listener, and the next step starts only
 * from inside the previous step's success callback. Any false result or network error shows a
 * warning and ends the chain.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import cn.selmelix.selmelix.Activities.BaseActivity;
import cn.selmelix.selmelix.Activities.MainActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.DeviceMainParamServiceResponse;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

import com.android.volley.VolleyError;

import es.dmoral.toasty.Toasty;

public class FillPhoneNumberActivity extends BaseActivity{
    MyApplication application;
    /**
     * Both come from intent extras; steps two and three use application.getOpenId() instead of
     * this openId.
     */
    private String openId;
    private String deviceId;
    private EditText etPhoneNumberValue;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_phone_number);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        topBar.setRightButtonVisibility(true);
        setTopBar(topBar);
        application=(MyApplication)getApplicationContext();
        etPhoneNumberValue=(EditText) findViewById(R.id.etPhoneNumberValue);
        Intent intent = getIntent();
        // With no intent both ids stay null and are passed on to the service calls as they are.
        if (intent != null){
            openId=intent.getStringExtra("openId");
            deviceId=intent.getStringExtra("deviceId");
        }
        // The field is focused and the keyboard is forced open so the user can type at once.
        etPhoneNumberValue.setFocusable(true);
        etPhoneNumberValue.setFocusableInTouchMode(true);
        etPhoneNumberValue.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    @Override
    protected void back() {
        finish();
    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "cn"));//切换为中文语言环境
    }
    @Override
    protected void rightClick() {
        // Only an empty field is rejected; any other text, spaces included, is sent exactly as
        // typed.
        if (etPhoneNumberValue.getText().toString().length()==0){
            Toasty.warning(this, this.getResources().getString(R.string.New_User_Number_PlaceHolder), Toast.LENGTH_SHORT, true).show();
            return;
        }
        // This dialog is hidden in step one's callbacks; insert() runs with no dialog, and bind()
        // shows a new one.
        showProgressDialog(FillPhoneNumberActivity.this.getResources().getString(R.string.General_Loading_Message));
        DeviceDataService deviceDataService = new DeviceDataService();
        deviceDataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                hideProgressDialog();
                // The cast assumes the service delivers a BooleanServiceResponse for this call;
                // any other type throws ClassCastException.
                BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse)serviceResponse;
                if (booleanServiceResponse.result) {
                    insert();
                }else{
                    Toasty.warning(FillPhoneNumberActivity.this, FillPhoneNumberActivity.this.getResources().getString(R.string.User_Info_Save_Failed), Toast.LENGTH_SHORT, true).show();
                }
            }

            @Override
            public void errorResponse(VolleyError error) {
                hideProgressDialog();
                Toasty.warning(FillPhoneNumberActivity.this, FillPhoneNumberActivity.this.getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        // The request is sent only after the listener is set, so its callbacks reach this
        // listener.
        deviceDataService.executeForSaveUserInfo(openId,etPhoneNumberValue.getText().toString());
    }
    /**
     * Second step. A false result ends the chain with a warning, and only a true result goes on
     * to bind().
     */
    private void insert(){
        DeviceDataService deviceDataService = new DeviceDataService();
        deviceDataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                // This call's response is cast to DeviceMainParamServiceResponse, and only its
                // result flag is read.
                DeviceMainParamServiceResponse deviceMainParamServiceResponse = (DeviceMainParamServiceResponse)serviceResponse;
                if (deviceMainParamServiceResponse.result) {
                    bind();
                }else{
                    Toasty.warning(FillPhoneNumberActivity.this, FillPhoneNumberActivity.this.getResources().getString(R.string.User_Info_Save_Failed), Toast.LENGTH_SHORT, true).show();
                }
            }
            @Override
            public void errorResponse(VolleyError error) {
                // No dialog is open during this step, so there is none to hide.
                Toasty.warning(FillPhoneNumberActivity.this, FillPhoneNumberActivity.this.getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        // Uses the application's openId, not the one read from the intent.
        deviceDataService.executeForInsertDeviceBound(application.getOpenId(),deviceId);
    }
    private void bind(){
        showProgressDialog(FillPhoneNumberActivity.this.getResources().getString(R.string.General_Loading_Message));
        DeviceDataService deviceDataService = new DeviceDataService();
        deviceDataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                hideProgressDialog();
                BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse)serviceResponse;
                // A false result leaves the user on this screen so they can tap the right button
                // again, which reruns all three steps.
                if (!booleanServiceResponse.result) {
                    Toasty.warning(FillPhoneNumberActivity.this, FillPhoneNumberActivity.this.getResources().getString(R.string.User_Info_Save_Failed), Toast.LENGTH_SHORT, true).show();
                }else{
                    Intent intent = new Intent();
                    intent.setClass(FillPhoneNumberActivity.this, MainActivity.class);
                    startActivity(intent);
                    // finish() removes this screen, so back from MainActivity does not return to
                    // the form.
                    finish();
                }

            }

            @Override
            public void errorResponse(VolleyError error) {
                hideProgressDialog();
                Toasty.warning(FillPhoneNumberActivity.this, FillPhoneNumberActivity.this.getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        deviceDataService.rebindDevice(application.getOpenId(),deviceId);
    }
    /**
     * Takes a View so it can act as a click handler. A tap while the keyboard is open hides it
     * again.
     */
    public void onClickToFocus(View view){
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // 切换软键盘的显示状态
        imm.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
