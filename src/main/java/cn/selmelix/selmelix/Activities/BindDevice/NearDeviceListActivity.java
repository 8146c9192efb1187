/*
 * Lists nearby devices that are not bound yet, and binds the one the user taps. Discovery results
 * from GizWifiSDK start a round that checks each device's MAC address with the server, one request
 * at a time. Each next request starts inside the previous one's callback. finishRound shows the
 * unbound addresses and starts another round if a newer result arrived meanwhile. hasComplate
 * keeps rounds from overlapping. A tap calls executeForInsertDeviceBound and, on true,
 * rebindDevice; the outcome opens UserInfoActivity or MainActivity.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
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
import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

public class NearDeviceListActivity extends BaseActivity{
    ListView lv;
    MyApplication application;
    /**
     * The list the current round walks; the item index passed along the chain points into it.
     */
    private List<GizWifiDevice> tempDeviceList;
    /**
     * The newest discovery result. A result that arrives during a round is checked once that
     * round is over.
     */
    private List<GizWifiDevice> discoveredDeviceList;
    /**
     * Unbound addresses gathered by the current round; it is handed to the adapter when the round
     * ends.
     */
    private List<String> deviceList;
    /**
     * Last tapped address. The callbacks read it when they run, so a second tap before a response
     * changes which address bind uses.
     */
    private String selectedMacAddress;
    /**
     * True while no round is running; it starts true so the first result starts a round at once.
     */
    Boolean hasComplate;
    /**
     * Counts failed checks of every device except the last one in the round.
     */
    private int errorCount;
    private int hasBindCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near_device_list);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        topBar.setRightButtonVisibility(false);
        setTopBar(topBar);
        application=(MyApplication)getApplicationContext();
        lv=(ListView)findViewById(R.id.lvDevice);
        lv.setOnItemClickListener(clickListener);
        hasComplate=true;
        GizWifiSDK.sharedInstance().setListener(new GizWifiSDKListener() {
            @Override
            public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
                // Empty results are dropped, so the screen keeps the previous round's list and a
                // round never starts on an empty list.
                if (deviceList.size()==0){
                    return;
                }
                discoveredDeviceList=deviceList;

                // 上一轮绑定检查结束后才开始新一轮
                if (hasComplate){
                handleForHasBindedDevice();}
            }
        });
        // The listener is set before this call so the discovery callbacks that follow are handled.
        GizWifiSDK.sharedInstance().getBoundDevices("","");
    }
    /**
     * Starts a round at the first device of the newest result. The round fills a new list, so the
     * list on screen keeps its adapter's data until the round is over.
     */
    private void handleForHasBindedDevice(){
        // Cleared before the first request, so results arriving mid-round are only stored in
        // discoveredDeviceList.
        hasComplate=false;
        // Keeps the reference itself; finishRound compares references, not contents.
        tempDeviceList=discoveredDeviceList;
        deviceList=new ArrayList<String>();
        int item=0;
        // Index 0 always exists because didDiscovered drops empty results.
        String macAddress=tempDeviceList.get(item).getMacAddress();
        checkIsExistBindWith(macAddress,item);
   }
    /**
     * Shows the round's list, then starts the next round if a newer result came in meanwhile.
     */
    private void finishRound(){
        NearDeviceListAdapter adapter=new NearDeviceListAdapter(NearDeviceListActivity.this,deviceList);
        // The next round fills a fresh list, so this adapter's data is not changed under it.
        lv.setAdapter(adapter);
        hasComplate=true;
        // Any new list object counts as newer, even one with the same devices. Example: round on A
        // runs while B, then C arrive; C != A starts one round on C, and B is never checked.
        if (discoveredDeviceList!=tempDeviceList){
            handleForHasBindedDevice();
        }
    }
    // 依次检查每台设备是否已被绑定，未绑定的加入列表
    private void checkIsExistBindWith(final String macAddress, final int item){
        DeviceDataService deviceDataService = new DeviceDataService();
        deviceDataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse)serviceResponse;
                Boolean alreadyListed=false;
                // A MAC that appears twice in one result is added only once.
                for (String listedAddress:deviceList
                     ) {
                    if (listedAddress.equals(macAddress)){
                        alreadyListed=true;
                        break;
                    }
                }
                // The address is listed only when the server's result is false, that is, not
                // bound.
                if(!alreadyListed&&!booleanServiceResponse.result){
                    deviceList.add(macAddress);
                }
                // Example with 3 devices: items 0 and 1 start the next check, and at item 2, 2 < 2
                // is false, so the round ends.
                if (item<tempDeviceList.size()-1){
                    checkIsExistBindWith(tempDeviceList.get(item+1).getMacAddress(),item+1);
                }else{
                    finishRound();
                }
            }

            @Override
            public void errorResponse(VolleyError error) {
                // A failed check leaves that device off the list and moves on; a failure on the
                // last device still ends the round, so hasComplate is reset.
                if (item<tempDeviceList.size()-1){
                    checkIsExistBindWith(tempDeviceList.get(item+1).getMacAddress(),item+1);
                    errorCount++;
                }else{
                    finishRound();
                }
            }
        });
        deviceDataService.executeForCheckIsDeviceBoundPath(macAddress);
    }
    /**
     * rebindDevice uses the macAddress argument, but a false result passes selectedMacAddress to
     * UserInfoActivity. The two hold the same value when this is called from the click handler.
     */
    private void bind(final String macAddress){
        showProgressDialog(NearDeviceListActivity.this.getResources().getString(R.string.Wifi_Setting_Loading_Message));
        DeviceDataService deviceDataService = new DeviceDataService();
        deviceDataService.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                BooleanServiceResponse booleanServiceResponse = (BooleanServiceResponse)serviceResponse;
                hideProgressDialog();
                // On false this screen stays open under UserInfoActivity. On true it closes after
                // opening MainActivity.
                if (!booleanServiceResponse.result){
                    Intent intent = new Intent(NearDeviceListActivity.this, UserInfoActivity.class);
                    intent.putExtra("deviceId",selectedMacAddress);
                    startActivity(intent);
                }else{
                    Intent intent = new Intent();
                    intent.setClass(NearDeviceListActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void errorResponse(final VolleyError error) {
                hideProgressDialog();
                Toasty.warning(NearDeviceListActivity.this, NearDeviceListActivity.this.getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
            }
        });
        deviceDataService.rebindDevice(application.getOpenId(),macAddress);
    }
    private AdapterView.OnItemClickListener clickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The dialog is hidden in the first callback, and bind() then shows a new one.
            showProgressDialog(NearDeviceListActivity.this.getResources().getString(R.string.Wifi_Setting_Loading_Message));
            // The address is the tapped row's, from the list on screen.
            String macAddress=(String)parent.getItemAtPosition(position);
            selectedMacAddress=macAddress;
            DeviceDataService deviceDataService = new DeviceDataService();
            deviceDataService.setResponseListener(new ResponseListener() {
                @Override
                public void response(ServiceResponse serviceResponse) {
                    hideProgressDialog();
                    DeviceMainParamServiceResponse deviceMainParamServiceResponse = (DeviceMainParamServiceResponse)serviceResponse;
                    // A false result opens MainActivity directly and never calls rebindDevice.
                    if (deviceMainParamServiceResponse.result) {
                        bind(selectedMacAddress);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(NearDeviceListActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
                @Override
                public void errorResponse(VolleyError error) {
                    hideProgressDialog();
                    Toasty.warning(NearDeviceListActivity.this, NearDeviceListActivity.this.getResources().getString(R.string.General_server_error), Toast.LENGTH_SHORT, true).show();
                }
            });
            deviceDataService.executeForInsertDeviceBound(application.getOpenId(),selectedMacAddress);
        }
    };
    @Override
    protected void back() {
        finish();
    }
    /**
     * The right button is hidden in onCreate, so nothing reaches this method.
     */
    @Override
    protected void rightClick() {

    }
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "cn"));//切换为中文语言环境
    }
}
