/*
 * Sends the phone's current Wi-Fi name and a typed password to a nearby device through the GizWifi
 * SDK's AirLink onboarding, then closes the screen on success. onCreate reads and unquotes the
 * SSID into the SSID field and shows it. It also fills the password box from the value SPDao holds
 * under that SSID. onClickToConnect later sends that field and the box's text. The SDK answers
 * through a listener set just before the deploy call: it hides the progress dialog, and on success
 * it stores the password under the shown name and finishes the activity.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.selmelix.selmelix.Activities.BaseActivity;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Utils.BaseUtils.SPDao;
import cn.selmelix.selmelix.Views.TopBar;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiConfigureMode;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.enumration.GizWifiGAgentType;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class OnlySetWifiActivity extends BaseActivity {

    /**
     * Unquoted name of the connected Wi-Fi. It is set only in onCreate's Wi-Fi branch and stays
     * null otherwise; in that case the form panel and the connect view are hidden.
     */
    private String SSID;
    /**
     * The dialog most recently made by showProgressDialog; hideProgressDialog dismisses only this
     * one.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_only_set_wifi);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setRightButtonVisibility(false);

        // 获取Wi-Fi名称
        TextView tvWifiName = (TextView)findViewById(R.id.tvWifiName);
        // Without Wi-Fi there is no network name to send, so the else branch puts the alert text
        // in the name's place and hides the form.
        if (CommonUtility.isWifi(this)) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID() wraps a readable name in double quotes. The two substrings below turn
            // "\"Home\"" into "Home"; a name without them, such as "<unknown ssid>", stays whole.
            SSID = wifiInfo.getSSID();
            // 去掉SSID两端的引号
            if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
                SSID = SSID.substring(0,SSID.length()-1);
                SSID = SSID.substring(1,SSID.length());
            }
            tvWifiName.setText(SSID);
            GizWifiSDK.sharedInstance().getSSIDList();
            EditText etPassword = (EditText)findViewById(R.id.etPasswordValue);
            etPassword.setFocusable(true);
            etPassword.setFocusableInTouchMode(true);
            etPassword.requestFocus();
            // Together with requestFocus above, this opens the keyboard on the password box as
            // soon as the screen appears.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            // The code reads "nopassword" as meaning no password was saved for this SSID, so the
            // box stays empty for a network not seen before.
            String savedPassword = (String)new SPDao(this).get(SSID, "nopassword");
            if (!savedPassword.equals("nopassword")) {
                etPassword.setText(savedPassword);
            }
        }
        else {
            tvWifiName.setText(getResources().getString(R.string.Wifi_Setting_Alert_Message));
            RelativeLayout panel = (RelativeLayout)findViewById(R.id.rlPanel);
            panel.setVisibility(View.INVISIBLE);
            TextView connect = (TextView)findViewById(R.id.tvConnect);
            connect.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void rightClick() {

    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are read through the context that MyContextWrapper builds
        // from newBase and "cn", since the wrapping happens before onCreate.
        super.attachBaseContext(MyContextWrapper.wrap(newBase,"cn"));
    }

    /**
     * 配置设备,使设备连接上公共网络
     */
    public void onClickToConnect(View view) {
        // 判断是否在WIFI情况下才可以设置设备
        ConnectivityManager cm= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni=cm.getActiveNetworkInfo();
        // No active network ends in a warning at once. When ni is non-null, the else-if below
        // reduces to ni.getType() != TYPE_MOBILE. So TYPE_WIFI, or any other non-mobile type,
        // starts onboarding, while TYPE_MOBILE falls to the last else and gets the same warning.
        if (ni==null) {
            Toasty.warning(this,getResources().getString(R.string.Wifi_Setting_Alert_Message),Toast.LENGTH_SHORT,true).show();
        } else if (ni!=null&&ni.getType()==ConnectivityManager.TYPE_WIFI||ni==null||ni.getType()!=ConnectivityManager.TYPE_MOBILE){

            // 显示遮罩层
            showProgressDialog(getResources().getString(R.string.General_Loading_Message));

            // GizGAgentHF is the single module type offered to the SDK for this configuration.
            List<GizWifiGAgentType> types=new ArrayList<GizWifiGAgentType>();
            types.add(GizWifiGAgentType.GizGAgentHF);

            // This replaces the SDK's shared listener before the deploy call below, so the
            // onboarding result comes back to this activity.
            GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
                @Override
                public void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
                    super.didSetDeviceOnboarding(result, device);
                    hideProgressDialog();
                    if(result==GizWifiErrorCode.GIZ_SDK_SUCCESS){
                        Toasty.success(OnlySetWifiActivity.this,getResources().getString(R.string.Wifi_Setting_Alert_When_Success),Toast.LENGTH_SHORT, true).show();
                        TextView tv = (TextView)findViewById(R.id.tvWifiName);
                        EditText et = (EditText)findViewById(R.id.etPasswordValue);
                        // The key is the shown Wi-Fi name, which equals SSID on this path, so
                        // onCreate can prefill this password on the next visit.
                        new SPDao(OnlySetWifiActivity.this).saveData(tv.getText().toString(), et.getText());
                        finish();
                    }
                    else{
                        Toasty.warning(OnlySetWifiActivity.this,getResources().getString(R.string.Wifi_Setting_Alert_When_Failed),Toast.LENGTH_SHORT,true).show();
                    }
                }
            });
            EditText etPassword = (EditText)findViewById(R.id.etPasswordValue);
            String ssidPassword = etPassword.getText().toString();
            // Starts AirLink onboarding with SSID and the typed password, 60 as the SDK's timeout
            // argument, no soft-AP prefix and binding off. The outcome arrives in
            // didSetDeviceOnboarding above.
            GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy(SSID, ssidPassword, GizWifiConfigureMode.GizWifiAirLink, null, 60, types, false);

        }
        else {
            Toasty.warning(this,getResources().getString(R.string.Wifi_Setting_Alert_Message),Toast.LENGTH_SHORT,true).show();
        }
    }

    public void onClickToFocus(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the keyboard: it opens when hidden and closes when shown.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 创建一个遮罩层
     */
    @Override
    public void showProgressDialog(String message) {
        // Each call makes a new dialog and overwrites the field. The dialog is cancelable, so the
        // user can close it with Back before the SDK answers.
        progressDialog = new ProgressDialog(OnlySetWifiActivity.this);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 隐藏遮罩层
     */
    @Override
    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

}
