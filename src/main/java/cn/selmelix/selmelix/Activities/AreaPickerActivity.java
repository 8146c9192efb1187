/*
 * Lets the user choose a monitoring station for a city and save that choice. The city and any
 * earlier station come in as intent extras. initView asks the service for the city's station list,
 * marks the earlier station if it is in the list, and fills the grid. Grid clicks and the remove
 * icon change _stationCode and _stationName, and setDidSelectedStatus shows or hides the matching
 * views. rightClick sends the city, station and openId to the server and, once the server answers
 * true, returns them to the caller with RESULT_OK.
 */
package cn.selmelix.selmelix.Activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.FullVariable.MyApplication;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.Models.Station;
import cn.selmelix.selmelix.Models.StationServiceResponse;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

import com.android.volley.VolleyError;

import java.util.Iterator;
import java.util.List;

public class AreaPickerActivity extends BaseActivity {
    /**
     * _cityName comes only from the extras. The two station fields hold the current choice, are
     * changed by a grid click or the remove icon, and are what rightClick sends.
     */
    String _cityName;
    String _stationName,_stationCode;

    private TextView _tvStaionName;
    private ImageView _ivNoStationWarning;
    private ImageView _ivRemoveStation;
    private ImageView _ivStationBg;
    private View _viewStationLine;

    private GridView _gridView;
    private AreaPickerStationAdapter _areaPickerStationAdapter;
    /**
     * Stays null until the station list response arrives, and is replaced on each response. Grid
     * clicks index into it by position.
     */
    private List<Station> _dataList;

    //----------------------SYSTEM METHODS-------------------------------//

        /*
        * ON CREATE
        * */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById below, or every lookup returns null.
        setContentView(R.layout.activity_area_picker);
        //  CUSTOM TOP BAR
        TopBar _topBar = (TopBar)findViewById(R.id.topbar);   //TOP BAR
        setTopBar(_topBar);                                   //TOP BAR
        // The right button is the save action, handled by rightClick.
        _topBar.setRightButtonVisibility(true);

        _ivStationBg = findViewById(R.id.ivStationBg);
        _tvStaionName = (TextView)findViewById(R.id.tvStaionName);
        _ivNoStationWarning = (ImageView)findViewById(R.id.ivNoStationWarning);
        _ivRemoveStation = (ImageView)findViewById(R.id.ivRemoveStation);
        _viewStationLine = findViewById(R.id.viewStationLine);
        // Clearing sets the station code and name to "" rather than null, so a later save sends
        // them empty.
        _ivRemoveStation.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                setDidSelectedStatus(false);
                _stationCode = "";
                _stationName = "";
                _tvStaionName.setText(R.string.Area_Picker_Select_station);
            }
        });

        _gridView = findViewById(R.id.stationGridView);
        // Runs after all views are found, because its callbacks and setDidSelectedStatus use those
        // fields.
        initView();
    }


        /*
        * ATTACH BASE CONTEXT FOR LANGUAGE
        * */
    @Override
    protected void attachBaseContext(Context newBase){
        // Every resource lookup in this activity goes through the context that
        // MyContextWrapper.wrap returns for "cn".
        super.attachBaseContext(MyContextWrapper.wrap(newBase,"cn"));
    }



    //----------------------OVERRIDE METHODS-------------------------------//

        /*
        * BACK BUTTON
        * */
    protected void back(){
        finish();
    }

        /*
        * RIGHT BUTTON
        * */
    protected void rightClick(){
        DeviceDataService service = new DeviceDataService();        //DeviceDataService CLASS
        service.setResponseListener(new ResponseListener() {
            @Override
            public void response(ServiceResponse serviceResponse) {
                // The cast assumes the update call answers with a BooleanServiceResponse.
                BooleanServiceResponse response = (BooleanServiceResponse)serviceResponse;
                boolean result = response.result;
                if(result){
                    Intent intent = new Intent(AreaPickerActivity.this,MainActivity.class);
                    Bundle bundle = new Bundle();
                    // Null fields are sent back as "". For example, a _stationCode that was never
                    // set comes back as "".
                    bundle.putString("cityName",_cityName != null ? _cityName:"");
                    bundle.putString("stationName",_stationName != null ? _stationName:"");
                    bundle.putString("stationCode",_stationCode != null ? _stationCode:"");
                    intent.putExtras(bundle);
                    // RESULT_OK and the extras reach the caller only when the server returns true.
                    setResult(RESULT_OK,intent);
                    finish();
                }else{
                    // On a false result the activity stays open, so the user can press save again.
                    Toast.makeText(AreaPickerActivity.this,R.string.save_failed_try_again,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void errorResponse(VolleyError error) {
                Toast.makeText(AreaPickerActivity.this,R.string.save_failed_try_again,Toast.LENGTH_SHORT).show();
            }
        });

        MyApplication myApplication = (MyApplication)getApplicationContext();
        // The station values may be "" after the remove icon is used, or null if the extras lacked
        // them.
        service.executeForUpdateCustomerAreaStation(_cityName, _stationCode, _stationName, myApplication.getOpenId());
    }

    //----------------------PRIVATE METHODS-------------------------------//
        /*
        * INIT VIEW
        * */
    private void initView(){
        // The extras bundle is read without a null check, so callers must pass cityName,
        // stationName and stationCode extras.
        if(getIntent() != null){        //INTENT NOT NULL
            Bundle bundle = getIntent().getExtras();
            this._cityName = bundle.getString("cityName");                  //GET CITY NAME
            ((TextView)findViewById(R.id.tvCityName)).setText(_cityName);
            this._stationName = bundle.getString("stationName");
            // Kept so the list response below can mark the station that was chosen before.
            this._stationCode = bundle.getString("stationCode");

            DeviceDataService service = new DeviceDataService();        //DeviceDataService CLASS
            service.setResponseListener(new ResponseListener() {            //SET RESPONSE LISTENER
                @Override
                public void response(ServiceResponse serviceResponse) {    //SUCCESS WITH DATA
                    StationServiceResponse response = (StationServiceResponse)serviceResponse;
                    _dataList = response.response;

                // A null code, an empty code and the literal text "null" all count as no station
                // chosen.
                if(_stationCode == null || _stationCode.length() == 0 || _stationCode.equals("null") ){
                    setDidSelectedStatus(false);
                }else{
                    // The first station whose code matches shows its position name and the chosen
                    // look. If none matches, the name text and the views keep their current state.
                    for (Station st : _dataList)
                    {
                        if (st.getStationCode().equals(_stationCode))
                        {
                            TextView stationText = findViewById(R.id.tvStaionName);
                            stationText.setText(st.getPositionName());
                            setDidSelectedStatus(true);
                            break;
                        }
                    }
                }

                // The adapter is only built when the list arrives, so the grid stays empty until
                // then.
                _areaPickerStationAdapter = new  AreaPickerStationAdapter(AreaPickerActivity.this,_dataList);
                _gridView.setAdapter(_areaPickerStationAdapter);
             }


                // On error the station list stays unset, the grid gets no adapter and a toast says so.
                @Override
                public void errorResponse(VolleyError error) {
                    Toast.makeText(AreaPickerActivity.this,R.string.General_server_error,Toast.LENGTH_SHORT).show();
                    }
                });

            // The request is asynchronous, so the click listener below is set before any station
            // data exists.
            service.executeForAQIWithCity(this._cityName);  //GET AIRQUALITY

        _gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Copies the tapped station's code and name into the fields that rightClick
                    // sends.
                    _stationCode = _dataList.get(position).getStationCode();
                    _stationName = _dataList.get(position).getPositionName();
                   ((TextView)findViewById(R.id.tvStaionName)).setText(_dataList.get(position).getPositionName());
                    setDidSelectedStatus(true);
                    Log.d("gredview itemClick:",_dataList.get(position).getPositionName() + " " + _stationCode);
            }
        });
    }
}

    /*
    * SET DID SELECTED STATUS
    * */
    private void setDidSelectedStatus(Boolean isSelected){
        // Chosen shows the remove icon and the divider line and hides the warning and the
        // background. Not chosen shows the reverse. Only these four views change.
        if(isSelected){     //SELECED
            _ivRemoveStation.setVisibility(View.VISIBLE);
            _ivNoStationWarning.setVisibility(View.GONE);
            _ivStationBg.setVisibility(View.GONE);
            _viewStationLine.setVisibility(View.VISIBLE);
        }else{              //NO STATION
            _ivRemoveStation.setVisibility(View.GONE);
            _ivNoStationWarning.setVisibility(View.VISIBLE);
            _ivStationBg.setVisibility(View.VISIBLE);
            _viewStationLine.setVisibility(View.GONE);
        }
    }


}
