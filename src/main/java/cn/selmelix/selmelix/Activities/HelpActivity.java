package cn.selmelix.selmelix.Activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

import es.dmoral.toasty.Toasty;

/**
 * Help page whose button phones the fixed help number.
 */
public class HelpActivity extends BaseActivity {
    //---------------------SYSTEM METHODS---------------------//

        /*
        * ON CREATE
        * */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        TopBar _topBar = (TopBar)findViewById(R.id.topbar);   //TOP BAR
        setTopBar(_topBar);                                   //TOP BAR
        // There is no right-button action here, so the button is hidden and rightClick is empty.
        _topBar.setRightButtonVisibility(false);
    }




    //---------------------OVERRIDE METHODS---------------------//

        /*
        * BACK
        * */
    @Override
    protected void back(){
        this.finish();
    }

        /*
        * RIGHT BUTTON CLICK EVENT
        * */
    protected void rightClick(){

    }

        /*
        * ATTACH BASE CONTEXT FOR LANGUAGE
        * */
    @Override
    protected void attachBaseContext(Context newBase){
        super.attachBaseContext(MyContextWrapper.wrap(newBase,"cn"));
    }




    //---------------------BUTTON EVENT---------------------//


    /**
     * 打电话
     */
    public void callToHelp(View view){
        // onRequestPermissionsResult dials this same number, so change both together.
        callPhone("4001234567");
    }


        /*
        * CALL TO PHONE NUMBER
        * */
    public void callPhone(String phoneNumber){
        // READ_PHONE_STATE and CALL_PHONE are requested together with request code 60. The call
        // intent is built only once READ_PHONE_STATE is granted.
        if(ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED){      //未授权
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.CALL_PHONE},60);
        }else{
            Intent intent = new Intent(Intent.ACTION_CALL);
            Uri data = Uri.parse("tel:" + phoneNumber);
            intent.setData(data);
            // CALL_PHONE is asked for together with READ_PHONE_STATE. Without it a warning toast
            // is shown and no call is placed.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                Toasty.warning(this, "请打开拨打电话权限", Toast.LENGTH_SHORT, true).show();
                return;
            }
            startActivity(intent);
        }

    }



    /*
    * CHECK APP PERMISSION CALLBACK
    * */

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Tries the call again only once READ_PHONE_STATE is granted, so a denial asks no more.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            callPhone("4001234567");
        }

    }
}
