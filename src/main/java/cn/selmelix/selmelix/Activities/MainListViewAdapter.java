/*
 * Backs a list of devices and keeps each row's device detail up to date. Each device is wrapped
 * with its index. The constructor asks for every device's detail once, then a Timer polls one
 * device at a time, round-robin, at an interval set by the device count. Each tick sends the
 * current index to a main-thread handler. The handler skips the tick while a request is in flight
 * (_running) and otherwise asks for that row's detail. The response stores the detail and advances
 * _currentIndex, and getView draws either the detail or an offline placeholder. cancelTimer stops
 * the polling.
 */
package cn.selmelix.selmelix.Activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.DeviceModelForList;
import cn.selmelix.selmelix.Models.DeviceModelForListExt;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneral;
import cn.selmelix.selmelix.Models.GizDeviceInfoGeneralServiceResponse;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;
import cn.selmelix.selmelix.Utils.Managers.HttpManager.VolleyErrorExt;
import cn.selmelix.selmelix.Views.RotateWatting;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainListViewAdapter extends BaseAdapter {      //BaseAdapter


    private LayoutInflater inflater;

    private RotateWatting _rotateWaitting;

    private TextView _tvDeviceName;

    private Activity activity;                              //CURRENT ACTIVITY
    /**
     * The list index equals the row position and the index stored in each wrapper. Each wrapper
     * also holds its row view, its in-flight flag and its latest detail.
     */
    private List<DeviceModelForListExt> itemsExt;                  //DEVICE LIST

    private String _openId;

    /**
     * Set true when any detail request starts and false when any response arrives. Startup loads
     * and polling share it.
     */
    private Boolean _running;

    /**
     * Next row to poll. The timer thread reads it, and checkIndex on the main thread advances it.
     */
    private int _currentIndex;

    private Timer timer;

    public MainListViewAdapter(){

    }

    //INIT
    public MainListViewAdapter(Activity activity, List<DeviceModelForList> items){
        // Spreads 10 seconds over the devices, at least 1 s per device, in milliseconds. For 4
        // devices 10/4 = 2.5, giving 2500 ms. For 20 devices 0.5 is raised to 1, giving 1000 ms.
        // With no devices the interval is 10000, but the timer is never scheduled.
        int count = items.size();
        double interval = 10000;
        if(count != 0){
            interval = (10.0/ count);
            if(interval < 1) interval = 1;
            interval *= 1000;
        }

        _running = false;
        this.activity = activity;

        this.itemsExt = new ArrayList<>();
        int index = 0;
        for (DeviceModelForList item : items)
        {
           // The stored index lets an async response find its row again.
           this.itemsExt.add(new DeviceModelForListExt(item, null, false, index));
           index++;
        }

        _openId = ((MyApplication)activity.getApplicationContext()).getOpenId();
        for(int i = 0;i < items.size();i++){
           // One request per device is sent at once, without waiting for the others.
           getDeviceDetailWhenLoaded(i);
        }

        _currentIndex = 0;

        // The timer thread only posts the current index. Fetching and redrawing happen in the
        // handler on the main thread. It runs until cancelTimer().
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                // msg.what carries the row index to the handler.
                message.what = _currentIndex;
                handler.sendMessage(message);
            }
        };

        if(items.size() != 0){
            // The first tick fires at once (delay 0). Nothing is scheduled for an empty list.
            timer.schedule(task,0,(int)interval);
        }
    }


        /*
        * GET COUNT (NUMBER OF ROWS TO DISPLAY)
        * */
    @Override
    public int getCount() {

        return itemsExt.size();
    }


        /*
        * GET ITEM (RETURNS THE DATA AT POSITION)
        * */
    @Override
    public DeviceModelForList getItem(int position) {
        // The wrapper is returned through its DeviceModelForList type.
        return itemsExt.get(position);
    }


        /*
        * GET ITEM ID (RETURN THE ROW ID OF THE ITEM)
        * */
    @Override
    public long getItemId(int i) {
        return i;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The tick is dropped while a request is pending. The index only advances on a
            // response, so the next tick tries the same row.
            if(_running) return;

            DeviceModelForListExt item = itemsExt.get(msg.what);
            if(item == null) return;

            // A row with no view yet is not requested, and the index is not advanced here, so
            // later ticks ask for the same row again.
            if(item.viewCell == null) return;

            getDeviceDetail(msg.what);
        }
    };


        /*
        * GET VIEW
        * */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if(inflater == null){
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        if(convertView == null){
            convertView = inflater.inflate(R.layout.main_list_item,null);
            // Only a freshly inflated view is recorded here. A recycled view is recorded just
            // below if the row has none yet.
            itemsExt.get(position).viewCell = convertView;
        }

        this.notifyDataSetChanged();
        if(itemsExt.get(position).viewCell == null){
            itemsExt.get(position).viewCell = convertView;
        }

        _tvDeviceName = (TextView)convertView.findViewById(R.id.tvDeviceName);
        DeviceModelForList item = getItem(position);

        ProgressBar progressBar = (ProgressBar)convertView.findViewById(R.id.pbRefresh);
        progressBar.setVisibility(View.VISIBLE);

        // The spinner shows only while this row's polling request runs.
        if(itemsExt.get(position).isRunning){
            progressBar.setVisibility(View.VISIBLE);
        }else{
            progressBar.setVisibility(View.INVISIBLE);
        }

        //UPDATE THE VIEW NOW
        _tvDeviceName.setText(item.Name);


        TextView tvPMValue = (TextView)convertView.findViewById(R.id.tvPMValue);
        TextView tvPMUnit = (TextView)convertView.findViewById(R.id.tvPMUnit);
        TextView tvOfflineDesc = (TextView)convertView.findViewById(R.id.tvOfflineDesc);
        TextView tvWindValue = (TextView)convertView.findViewById(R.id.tvWindValue);
        TextView tvCo2 = (TextView)convertView.findViewById(R.id.tvCo2);
        TextView tvHumidity = (TextView)convertView.findViewById(R.id.tvHumidity);
        TextView tvHeat = (TextView)convertView.findViewById(R.id.tvHeat);
        View viewMark = convertView.findViewById(R.id.viewMark);
        GizDeviceInfoGeneral info = itemsExt.get(position).gizDeviceInfoGeneral;

        if(info != null){       //ON LINE
            tvPMValue.setText(String.valueOf(info.attr.PM25Data));
            tvWindValue.setText(String.valueOf(info.attr.FanAirflowStatus));
            tvCo2.setText(String.valueOf(info.attr.CO2Data));
            tvHumidity.setText(info.attr.IndoorHumidity +"%");
            // A PTCStatus of "Off" shows Off, and any other value shows On.
            tvHeat.setText(info.attr.PTCStatus.equals("Off") ?"Off" : "On");

            tvPMValue.setVisibility(View.VISIBLE);
            tvPMUnit.setVisibility(View.VISIBLE);
            tvOfflineDesc.setVisibility(View.GONE);

            // The marker color is chosen from the PM2.5 value by
            // CommonUtility.getDescriptionColor.
            int color = CommonUtility.getDescriptionColor(info.attr.PM25Data);
            viewMark.setBackgroundColor(color);
        }else{              //OFF LINE
            // With no detail the row counts as offline. It shows dashes, hides the PM value and
            // unit, shows the offline text and paints the marker white.
            tvWindValue.setText("-");
            tvCo2.setText("-");
            tvHumidity.setText("-%");
            tvHeat.setText("off");

            tvPMValue.setVisibility(View.GONE);
            tvPMUnit.setVisibility(View.GONE);
            tvOfflineDesc.setVisibility(View.VISIBLE);
            viewMark.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }

    private void getDeviceDetail(final int index){
        _running = true;
        Log.d("request index",".........." + index);
        DeviceModelForListExt item = itemsExt.get(index);
        item.isRunning = true;
        // Redrawn at once so the row's spinner appears while the request runs.
        this.notifyDataSetChanged();

        DeviceDataService service = new DeviceDataService();        //DeviceDataService CLASS
        // The index goes with the request, so both callbacks find the row through response.index
        // or errorExt.index.
        service.index = index;
        service.setResponseListener(new ResponseListener() {            //SET RESPONSE LISTENER
            @Override
            public void response(ServiceResponse serviceResponse) {    //SUCCESS WITH DATA
                GizDeviceInfoGeneralServiceResponse response = (GizDeviceInfoGeneralServiceResponse)serviceResponse;
                DeviceModelForListExt item = itemsExt.get(response.index);
                item.isRunning = false;
                item.gizDeviceInfoGeneral = response.result;
                // The index moves on before _running is cleared, so the next tick asks for the
                // next row.
                checkIndex();
                _running = false;
            }

            @Override
            public void errorResponse(VolleyError error) {
                // The cast assumes this service reports errors as VolleyErrorExt.
                VolleyErrorExt errorExt = (VolleyErrorExt)error;
                DeviceModelForListExt item = itemsExt.get(errorExt.index);
                item.isRunning = false;
                // A failed poll clears the detail, so the row then shows as offline.
                item.gizDeviceInfoGeneral = null;
                checkIndex();
                _running = false;
            }
        });
        service.executeForGetGizDeviceDetail(_openId, item.DeviceId, item.PhysicalDeviceId, index);
    }

    private void checkIndex(){
       this.notifyDataSetChanged();
       // Wraps round. With 3 devices the order is 0, 1, 2, 0.
       if(_currentIndex < itemsExt.size() -1){
          _currentIndex++;
       }else{
           _currentIndex = 0;
       }
    }

    /**
     * The startup load does not set isRunning, so no spinner shows for it. On error the row keeps
     * its initial null detail.
     */
    private void getDeviceDetailWhenLoaded(final int index){
        _running = true;
        DeviceModelForListExt item = itemsExt.get(index);

        DeviceDataService service = new DeviceDataService();        //DeviceDataService CLASS
        service.index = index;
        service.setResponseListener(new ResponseListener() {            //SET RESPONSE LISTENER
            @Override
            public void response(ServiceResponse serviceResponse) {    //SUCCESS WITH DATA
                GizDeviceInfoGeneralServiceResponse response = (GizDeviceInfoGeneralServiceResponse)serviceResponse;
                DeviceModelForListExt item = itemsExt.get(response.index);
                item.gizDeviceInfoGeneral = response.result;
                refresh();
                _running = false;
            }

            @Override
            public void errorResponse(VolleyError error) {
                _running = false;
            }
        });
        service.executeForGetGizDeviceDetail(_openId, item.DeviceId, item.PhysicalDeviceId, index);
    }

    private void refresh(){
        this.notifyDataSetChanged();
    }

    /**
     * Stops the polling once the list is replaced or its screen is gone.
     */
    public void cancelTimer(){
        // Stops future ticks and drops queued tick messages. Requests already sent still call
        // back.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
    }
}
