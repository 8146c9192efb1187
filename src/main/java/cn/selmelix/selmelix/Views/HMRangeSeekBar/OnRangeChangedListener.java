/*
 * Callback contract for a RangeSeekBar: value changes carry both ends and whether the user caused
 * them, plus the start and stop of dragging either side.
 */
package cn.selmelix.selmelix.Views.HMRangeSeekBar;

public interface OnRangeChangedListener {
    /**
     * 数值改变的监听器
     */
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    /**
     * 开始拖动区域
     *
     * @param isLeft 是否为左区域
     */
    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    /**
     * 结束拖动区域
     */
    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
