/*
 * Opening screen of device binding. The top bar's right button opens SetWifiAndNextActivity, while
 * skipWifiSetting goes straight to NearDeviceListActivity. Back closes the screen, and the base
 * context is wrapped with the "cn" locale.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.selmelix.selmelix.Activities.BaseActivity;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

public class BindGuideActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_guide);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        // Set after setTopBar, so the right button ends up visible here.
        topBar.setRightButtonVisibility(true);
    }

    @Override
    protected void back() {
        finish();
    }

    @Override
    protected void rightClick() {
        Intent intent = new Intent(this, SetWifiAndNextActivity.class);
        startActivity(intent);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MyContextWrapper.wrap(newBase, "cn"));//切换为中文语言环境
    }

    /**
     * Takes a View so it can act as a click handler; the parameter is not read.
     */
    public void skipWifiSetting(View view){
        Intent intent = new Intent(BindGuideActivity.this, NearDeviceListActivity.class);
        startActivity(intent);
    }
}
