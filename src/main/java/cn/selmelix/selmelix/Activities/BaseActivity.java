/*
 * Joins a screen's TopBar buttons to its own back() and rightClick(), and gives every screen one
 * modal progress dialog. showProgressDialog and hideProgressDialog may be called in any order and
 * any number of times: the dialog is built lazily on first show, reused afterwards, and hiding
 * before any show does nothing.
 */
package cn.selmelix.selmelix.Activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import cn.selmelix.selmelix.Views.TopBar;

/**
 * Base of every screen except the launch screen. The screen's TopBar is joined to back() (left
 * button) and rightClick() (right text) through setTopBar.
 */
@SuppressWarnings("deprecation")
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Built on the first showProgressDialog and kept for the screen's lifetime; null until then.
     */
    private ProgressDialog _progressDialog;

    /**
     * 顶部栏左侧按钮
     */
    protected abstract void back();

    /**
     * 顶部栏右侧文字
     */
    protected abstract void rightClick();

    /**
     * Must be called by each screen with its TopBar, or the bar's buttons reach neither back() nor
     * rightClick().
     */
    protected void setTopBar(TopBar topBar) {
        topBar.setOnLeftAndRightClickListener(new TopBar.OnLeftAndRightClickListener() {
            @Override
            public void OnLeftButtonClick() {
                back();
            }

            @Override
            public void OnRightButtonClick() {
                rightClick();
            }
        });
    }

    /**
     * 创建一个遮罩层
     */
    public void showProgressDialog(String message) {
        // One dialog per screen; a second call only changes the message.
        if (_progressDialog == null) {
            _progressDialog = new ProgressDialog(this);
            // Only an outside touch is blocked here; the back key can still cancel the dialog, and
            // a later showProgressDialog shows it again.
            _progressDialog.setCanceledOnTouchOutside(false);
        }
        _progressDialog.setMessage(message);
        if (!_progressDialog.isShowing()) {
            _progressDialog.show();
        }
    }

    /**
     * 隐藏遮罩层
     */
    public void hideProgressDialog() {
        // The null check lets screens call this before any dialog was ever shown.
        if (_progressDialog != null && _progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }
}
