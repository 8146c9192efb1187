/*
 * Lays a content view and an action view side by side and lets the user drag them left together to
 * reveal the action view, whose measured width sets the drag distance. Touch events go through a
 * ViewDragHelper whose callback clamps each child's horizontal range and moves the other child by
 * the same dx so the two stay joined. On release the content is slid either to minus the drag
 * distance (open) or to zero (closed), and computeScroll keeps that slide running frame by frame.
 */
package cn.selmelix.selmelix.Activities.BindDevice;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

public class SwipeLayout extends LinearLayout {

    private View contentView;
    private View actionView;
    private ViewDragHelper viewDragHelper;//把触摸事件处理委托给这个类

    private int dragDistance;//操作View的宽度
    private final double AUTO_OPEN_SPEED_LIMIT = 800.0;//自动开合的速度，单位是像素/s
    private int draggedX;//当前的位置

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewDragHelper = ViewDragHelper.create(SwipeLayout.this, new DragHelperCallback());//第一个参数是上层布局，第二个是回调类
    }

    @Override
    protected void onFinishInflate() {
        //在XML加载完成后，初始化子View
        contentView = getChildAt(0);
        // The XML must supply at least two children: index 0 is the content and index 1 the action
        // view, which stays hidden until the first position change.
        actionView = getChildAt(1);
        actionView.setVisibility(GONE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //测量完成后，获得操作View的宽度
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Re-read on every measure pass, so the open position follows the action view's current
        // width.
        dragDistance = actionView.getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //返回true，把触摸事件交给ViewDragHelper处理
        if(viewDragHelper.shouldInterceptTouchEvent(ev))
            return true;
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //把触摸事件交给ViewDragHelper处理
        viewDragHelper.processTouchEvent(event);
        // Returning true claims the whole gesture, so later MOVE and UP events keep arriving here
        // for the helper.
        return true;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        //在这里获取数值并改变View的位置，实现动画
        if (viewDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            //当手指接触子View时，捕获子View
            //两个子View都需要处理，所以都支持
            return child == contentView || child == actionView;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            //当子View位置改变的时候，这个方法被执行
            //这个方法在动画执行、手指滑动的时候会被调用
            //这里要根据当前位置，改变另一个子View的位置。例如，当前滑动的是contentView，那么同时actionView应该被移动。以便保持actionView的左端总是与contentView的右端接触
            // draggedX is the content's left edge, whichever child is dragged.
            draggedX = changedView == contentView ? left : left - contentView.getMeasuredWidth();

            if (changedView == contentView) {
                // Offsetting by dx instead of setting an absolute position keeps the distance
                // between the two children fixed.
                actionView.offsetLeftAndRight(dx);
            } else {
                contentView.offsetLeftAndRight(dx);
            }
            if(actionView.getVisibility() == GONE)
                actionView.setVisibility(VISIBLE);
            invalidate();//请求重绘
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            //这个方法是用来决定子View在左右方向上可以移动的范围。此处表现为，contentView只能向左移动操作View的宽度，而actionView只能在contentView右侧相应的范围内移动
            if (child == contentView) {
                // The content's left edge is kept between -paddingLeft - dragDistance and 0; with
                // no padding and dragDistance 200, a requested left of -250 becomes -200 and a
                // requested left of 30 becomes 0.
                return Math.min(Math.max(-getPaddingLeft() - dragDistance, left), 0);
            } else {
                // The action view may travel from the content's width minus dragDistance, where it
                // is fully shown, to just past the right padding, where it is hidden.
                final int leftBound = getPaddingLeft() + contentView.getMeasuredWidth() - dragDistance;
                final int rightBound = getPaddingLeft() + contentView.getMeasuredWidth() + getPaddingRight();
                return Math.min(Math.max(left, leftBound), rightBound);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            // A positive range lets the helper begin a horizontal drag once the touch slop is
            // passed.
            return dragDistance;
        }//这个是水平拖拽的范围

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            //手指抬起的时候被这个方法执行
            //这里实现自动开合的相关功能
            boolean isOpen = false;
            // Fast releases are decided by direction alone: more than 800 px/s to the right closes
            // and more than 800 px/s to the left opens.
            if(xvel > AUTO_OPEN_SPEED_LIMIT){
                isOpen = false;
            }else if(xvel < -AUTO_OPEN_SPEED_LIMIT){
                isOpen = true;
            }else{
                // Slower releases are decided by position: with dragDistance 200, a draggedX of
                // -120 is past -100 and opens, while -80 closes.
                if(draggedX > -dragDistance / 2){
                    isOpen = false;
                }else{
                    isOpen = true;
                }
            }
            int finalX = isOpen? -dragDistance:0;
            // The content view is the one slid even when the action view was released;
            // onViewPositionChanged then carries the action view along.
            viewDragHelper.smoothSlideViewTo(contentView, finalX, 0);
            ViewCompat.postInvalidateOnAnimation(SwipeLayout.this);//这个方法会导致computeScroll()方法被调用，也就是会让动画继续执行
        }
    }
}
