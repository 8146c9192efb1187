/*
 * Callback pair for a dialog: one method for the confirm action and one for cancel.
 */
package cn.selmelix.selmelix.Utils.BaseUtils;

public interface DialogActionCallBack {
    void onOkAction();
    void onCancelAction();
}
