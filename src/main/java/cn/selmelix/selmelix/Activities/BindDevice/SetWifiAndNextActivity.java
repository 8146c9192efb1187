/*
 * Sends the current Wi-Fi name and a typed password to a nearby device through the GizWifi SDK's
 * AirLink onboarding. onCreate reads and unquotes the SSID into a field, shows it, and fills the
 * password box from the value SPDao holds under that name. onClickToConnect sends that field with
 * the box's text. The SDK answers through a listener installed just before the deploy call. That
 * listener hides the loading dialog, and on success it saves the password under the shown name and
 * opens NearDeviceListActivity.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.content.Context;
import android.content.Intent;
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

/**
 * 此类与同包的OnlySetWifiActivity相似,区别在于此类设置好Wi-Fi后跳转到设备搜索页,而OnlySetWifiActivity直接返回
 */
@SuppressWarnings("deprecation")
public class SetWifiAndNextActivity extends BaseActivity {

    /**
     * Unquoted Wi-Fi name, set only when onCreate finds Wi-Fi. It stays null otherwise, and the
     * form panel and connect view are then hidden.
     */
    private String SSID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_wifi_and_next);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setRightButtonVisibility(false);

        // 获取Wi-Fi名称
        TextView tvWifiName = (TextView)findViewById(R.id.tvWifiName);
        // Without Wi-Fi there is no name to send, so the alert text takes the name's place and the
        // form is hidden.
        if (CommonUtility.isWifi(this)) {
            WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getSSID() returns a readable name in double quotes. The two substrings below change
            // "\"Home\"" to "Home"; a name without them, such as "<unknown ssid>", stays whole.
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
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            // "nopassword" is the default the code reads as no saved entry, so the box stays empty
            // for a network not seen before.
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
        // from newBase and "cn".
        super.attachBaseContext(MyContextWrapper.wrap(newBase,"cn"));
    }

    /**
     * 配置设备,使设备连接上公共网络
     */
    public void onClickToConnect(View view) {
        //判断是否在WIFI情况下才可以设置设备
        ConnectivityManager cm= (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni=cm.getActiveNetworkInfo();
        // A missing network warns at once. When ni is non-null, the else-if reduces to type !=
        // TYPE_MOBILE. So Wi-Fi and other non-mobile networks start onboarding, while mobile data
        // gets the last warning.
        if (ni==null) {
            Toasty.warning(this,getResources().getString(R.string.Wifi_Setting_Alert_Message),Toast.LENGTH_SHORT,true).show();
        } else if (ni!=null&&ni.getType()==ConnectivityManager.TYPE_WIFI||ni==null||ni.getType()!=ConnectivityManager.TYPE_MOBILE){

            // 显示遮罩层
            showProgressDialog(getResources().getString(R.string.General_Loading_Message));

            // GizGAgentHF is the single module type offered to the SDK.
            List<GizWifiGAgentType> types=new ArrayList<GizWifiGAgentType>();
            types.add(GizWifiGAgentType.GizGAgentHF);

            // Set before the deploy call, this replaces any earlier SDK listener so the result
            // comes back to this screen.
            GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
                @Override
                public void didSetDeviceOnboarding(GizWifiErrorCode result, GizWifiDevice device) {
                    super.didSetDeviceOnboarding(result, device);
                    // showProgressDialog and hideProgressDialog here are BaseActivity's, since
                    // this class does not override them.
                    hideProgressDialog();
                    if(result==GizWifiErrorCode.GIZ_SDK_SUCCESS){
                        TextView tv = (TextView)findViewById(R.id.tvWifiName);
                        EditText et = (EditText)findViewById(R.id.etPasswordValue);
                        // Saved under the shown name, which equals SSID on this path, so the next
                        // visit prefills the password.
                        new SPDao(SetWifiAndNextActivity.this).saveData(tv.getText().toString(), et.getText());
                        Toasty.success(SetWifiAndNextActivity.this,getResources().getString(R.string.Wifi_Setting_Alert_When_Success),Toast.LENGTH_SHORT, true).show();
                        Intent intent = new Intent(SetWifiAndNextActivity.this, NearDeviceListActivity.class);
                        // finish() is not called, so Back from the device list returns to this
                        // screen.
                        startActivity(intent);
                    }
                    else{
                        Toasty.warning(SetWifiAndNextActivity.this,getResources().getString(R.string.Wifi_Setting_Alert_When_Failed),Toast.LENGTH_SHORT,true).show();
                    }
                }
            });
            EditText etPassword = (EditText)findViewById(R.id.etPasswordValue);
            String ssidPassword = etPassword.getText().toString();
            // Starts AirLink onboarding with 60 as the SDK's timeout argument, no soft-AP prefix
            // and binding off. The result arrives in didSetDeviceOnboarding above.
            GizWifiSDK.sharedInstance().setDeviceOnboardingDeploy(SSID, ssidPassword, GizWifiConfigureMode.GizWifiAirLink, null, 60, types, false);

        }
        else {
            Toasty.warning(this,getResources().getString(R.string.Wifi_Setting_Alert_Message),Toast.LENGTH_SHORT,true).show();
        }
    }

    public void onClickToFocus(View view) {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flips the keyboard between shown and hidden.
        inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

}
