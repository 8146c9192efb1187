/*
 * Splash screen. It hides the system bars, checks the INTERNET permission and, once that
 * permission is held, queues FINISH_LAUNCHER on MyHandler with a 3000 ms delay. When that message
 * runs, the handler opens MainActivity and finishes the splash. onDestroy removes the pending
 * message. If the permission is denied, nothing is queued and the splash stays.
 */
package cn.selmelix.selmelix.Activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import cn.selmelix.selmelix.R;

public class LaunchActivity extends AppCompatActivity {

    /**
     * Created as the activity is built on the main thread, so messages run on the main looper and
     * may start activities.
     */
    private Handler UiHandler = new MyHandler();           //UI HANDLER
    private static final int FINISH_LAUNCHER = 0;          //INTENT TO OTHER PAGE
    /**
     * Also used as the permission request code. The handler does nothing for it.
     */
    private static final int GET_LOCATION = 1;             //GET LOCATION

        /*
        * ON CREATE
        * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        // The bars are hidden before the permission check, so the splash is full screen during the
        // wait.
        this.hideBottomUIMenu();
        this.initPermission();
    }


        /*
        * INIT PERMISSION
        * */
    private void initPermission(){
        //INTERNET PERMISON
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED){        //未授权
                // The request code is GET_LOCATION (1). The result is handled in
                // onRequestPermissionsResult, which does not check the code.
                ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.INTERNET},GET_LOCATION);
        }else{
            // 3000 ms is the splash delay before MainActivity opens.
            UiHandler.sendEmptyMessageDelayed(FINISH_LAUNCHER,3000);
        }
    }


        /*
        * CHECK APP PERMISSION CALLBACK
        * */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for(int i = 0; i < permissions.length; i++){
            if(permissions[i].equals(Manifest.permission.INTERNET)){
                // grantResults[0] is read whatever i is. Only one permission is requested here, so
                // index 0 is its result.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    UiHandler.sendEmptyMessageDelayed(FINISH_LAUNCHER,3000);
                }
            }

            if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)){
                int checkResult = grantResults[0];
           }
        }
    }


        /*
        * ON DESTROY
        * */
    @Override
    protected void onDestroy() {
        // A splash closed or recreated during its wait opens no main page of its own.
        UiHandler.removeMessages(FINISH_LAUNCHER);
        super.onDestroy();
    }


        /*
        * HIDE BOTTOM MENU
        * */
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            View v = this.getWindow().getDecorView();
            // Between HONEYCOMB and KITKAT only the navigation bar and the status bar are hidden.
            // At HONEYCOMB or below nothing is hidden.
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe show the bars for a short time without undoing the
            // hidden state.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //--------------INNER CLASS (UI HANDLER)------------------------//

    class MyHandler extends Handler {
        public MyHandler(){

        }

        public void handleMessage(Message msg){
            switch (msg.what){
                case FINISH_LAUNCHER :     //INTENT TO MAIN PAGE
                    Intent intent = new Intent();
                    intent.setClass(LaunchActivity.this,MainActivity.class);
                    // The splash finishes right after starting MainActivity, so Back does not
                    // return to it.
                    startActivity(intent);
                    LaunchActivity.this.finish();
                    break;
                case GET_LOCATION :        //GET LOCATION
                    break;
            }
        }
    }
}
