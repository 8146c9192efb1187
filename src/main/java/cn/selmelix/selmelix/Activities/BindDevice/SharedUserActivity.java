/*
 * Lists the users a device is shared with, lets the owner remove one, and hands the edited list
 * back to the caller. The list and the device's pId arrive in the starting intent. Each removal
 * asks the server through DeviceDataService, and the local list changes only after a true reply.
 * back() returns the list with RESULT_OK.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.selmelix.selmelix.Activities.BaseActivity;
import cn.selmelix.selmelix.Activities.DeviceDetailActivity;
import cn.selmelix.selmelix.DataAccess.DeviceDataService;
import cn.selmelix.selmelix.DataAccess.ResponseListener;
import cn.selmelix.selmelix.Models.BooleanServiceResponse;
import cn.selmelix.selmelix.Models.ServiceResponse;
import cn.selmelix.selmelix.Models.SharedUser;
import cn.selmelix.selmelix.Models.SharedUsers;
import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.MyContextWrapper;
import cn.selmelix.selmelix.Views.TopBar;

import com.android.volley.VolleyError;

public class SharedUserActivity extends BaseActivity {

    private SharedUserListAdapter adapter;
    private ListView lv;
    private String pId;
    /**
     * Holds the list from the "items" extra. That extra must be present, because onCreate reads
     * sharedUser from it at once; the list is then shown through the adapter and shortened on each
     * confirmed delete.
     */
    private SharedUsers sharedUsers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared_user);
        TopBar topBar = (TopBar) findViewById(R.id.topbar);
        setTopBar(topBar);
        topBar.setRightButtonVisibility(false);


        Intent intent = getIntent();
        sharedUsers = (SharedUsers)intent.getSerializableExtra("items");
        // pId identifies the device whose shares are listed and is sent with every delete request.
        pId = intent.getStringExtra("pId");

        adapter=new SharedUserListAdapter(this,sharedUsers.sharedUser);
        lv=(ListView)findViewById(R.id.lvUsers);
        lv.setAdapter(adapter);
        // The adapter reports a row action by its position, which opens a confirm dialog; choosing
        // cancel leaves everything as it is.
        adapter.setItemActionListener(new ItemActionListener() {

            @Override
            public void actionForItem(final int position) {
                // Taken now, so the dialog and the server reply act on the tapped row's user even
                // when another delete changes the list in between.
                final SharedUser sharedUser = sharedUsers.sharedUser.get(position);

                AlertDialog deleteDialog = new AlertDialog.Builder(SharedUserActivity.this)
                        .setTitle(getResources().getString(R.string.Shared_Device_Manager_Remove_Title))
                        .setMessage(getResources().getString(R.string.Shared_Device_Manager_Remove_Content))
                        .setPositiveButton(getResources().getString(R.string.general_ok), new DialogInterface.OnClickListener() {// 添加"确定"按钮
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // 响应删除事件
                                // The share is deleted by the shared user's id together with this
                                // screen's pId.
                                final DeviceDataService deviceDataService = new DeviceDataService();
                                deviceDataService.setResponseListener(new ResponseListener() {
                                    @Override
                                    public void response(ServiceResponse response) {
                                        // The cast assumes this request is answered with a
                                        // BooleanServiceResponse.
                                        BooleanServiceResponse res = (BooleanServiceResponse)response;
                                        if (res.result) {
                                            // remove(sharedUser) matches the captured object
                                            // rather than an index, and setting the adapter again
                                            // redraws the rows. On a false reply the list is left
                                            // unchanged.
                                            sharedUsers.sharedUser.remove(sharedUser);
                                            lv=(ListView)findViewById(R.id.lvUsers);
                                            lv.setAdapter(adapter);
                                        }
                                    }

                                    @Override
                                    public void errorResponse(VolleyError error) {

                                    }
                                });
                                deviceDataService.executeForDeleteCustomerShareInfo(sharedUser.beSharedOpendId,pId);
                            }
                        }).setNegativeButton(getResources().getString(R.string.general_cancel),null).show();


            }
        });



    }

    @Override
    protected void rightClick() {

    }

    @Override
    protected void back() {
        // The intent only carries the result back; DeviceDetailActivity is not started here.
        Intent intent = new Intent(SharedUserActivity.this, DeviceDetailActivity.class);
        // The possibly shortened list goes back with RESULT_OK so the caller can replace its copy.
        intent.putExtra("items",sharedUsers);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources for this activity are read through the context that MyContextWrapper builds
        // from newBase and "cn".
        super.attachBaseContext(MyContextWrapper.wrap(newBase,"cn"));
    }


}
