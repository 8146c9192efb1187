/*
 * Draws a grouped bar chart with a title, two legend dots, six labelled grid lines, and a pair of
 * rounded bars plus a date label for each list entry. Data arrive through setList as maps whose
 * "inner", "outer" and "date" values are strings, and onDraw parses the first two as integers on
 * every draw. onLayout derives margins, bar width and gap width from the view size and the pixel
 * size of one sp. onDraw scales bar heights against maxValue, which is rescanned whenever it is 0.
 * setList and onLayout both reset it to 0 so the next draw rescales.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryChartView extends View {

    private Paint mPaint;
    private Paint mChartPaint;
    private Paint mShadowPaint;
    private Rect mBound;
    private Paint leftPaint;
    private Paint rightPaint;
    // 控件宽度
    private int mWidth;
    // 控件 高度
    private int mHeight;
    // 间距
    private int mSpace;
    // 左右内边距
    private int margin;
    // 起始 x 坐标
    private int startPosition;
    private int mChartWidth;
    // 柱状图宽度
    private int mBarWidth;
    // 底部间距
    private int bottomMargin;
    private int topMargin;
    /**
     * Largest inner or outer value in the list. A value of 0 means it is not yet computed, or that
     * every value is zero, and onDraw rescans the list in either case.
     */
    private int maxValue;
    private int mSize;
    /**
     * Pixel size of one sp, set in onLayout; every margin and bar dimension is a multiple of it.
     */
    private double x;
    /**
     * Each map must hold "inner" and "outer" as numeric strings and "date" as a string. A missing
     * key or non-numeric text makes Integer.parseInt throw during drawing.
     */
    private List<HashMap> list = new ArrayList<>();
    private Rect rect;
    private int number = 1000;
    private int selectIndex = -1;
    /**
     * Indexes in this list take a solid selection colour on mChartPaint instead of rebuilt
     * gradients; only contains is read here.
     */
    private List<Integer> selectIndexRoles = new ArrayList<>();

    private int lineColor; // 线条颜色
    private int leftColor; // 左边渐变颜色（顶部）
    private int rightColor; // 右边渐变颜色（顶部）

    private int lefrColorBottom; // 左边渐变颜色（底部）
    private int rightColorBottom; // 右边渐变颜色（底部）

    private int selectLeftColor; // 选中的左边的颜色
    private int selectRightColor; // 选中的右边的颜色

    /**
     * Description: 自定义属性
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public HistoryChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Colours not set in XML stay 0.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.HistoryChartView, defStyleAttr, 0);
        // getIndexCount and getIndex visit only the attributes that were given a value, so each
        // case runs at most once.
        int n = typedArray.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = typedArray.getIndex(i);
            switch (attr) {
                case R.styleable.HistoryChartView_leftColor:
                    leftColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.HistoryChartView_leftColorBottom:
                    lefrColorBottom = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.HistoryChartView_rightColor:
                    rightColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.HistoryChartView_rightColorBottom:
                    rightColorBottom = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.HistoryChartView_selectLeftColor:
                    selectLeftColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.HistoryChartView_selectRightColor:
                    selectRightColor = typedArray.getColor(attr, Color.BLACK);
                    break;
                case R.styleable.HistoryChartView_lineColor:
                    lineColor = typedArray.getColor(attr, Color.BLACK);
                    break;
            }
        }
        // The TypedArray is returned to the pool only after every read, and before init builds the
        // paints.
        typedArray.recycle();
        init();
    }

    /**
     * Description: 设置数据
     *
     * @param list
     */
    public void setList(List<HashMap> list) {
        // The list is kept by reference, not copied. maxValue is reset, so the next draw scales to
        // the new list.
        this.list = list;
        maxValue = 0;
        // Both values come from the current width. Before the first layout getWidth() is 0, giving
        // 0 and -3. At width 1080: mSize = 27 and mChartWidth = 83 - 27 - 3 = 53.
        mSize = getWidth() / 39;
        mChartWidth = getWidth() / 13 - mSize - 3;
        // The redraw rescans the new list because maxValue was just zeroed.
        invalidate();
    }

    public HistoryChartView(Context context) {
        // Both shorter constructors chain to the three-argument one, so attribute parsing and init
        // run exactly once.
        this(context, null);
    }

    public HistoryChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        // Paints are built once here and reused by every onDraw; mShadowPaint starts white.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBound = new Rect();
        mChartPaint = new Paint();
        mChartPaint.setAntiAlias(true);
        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        mShadowPaint.setColor(Color.WHITE);
        leftPaint = new Paint();
        leftPaint.setAntiAlias(true);
        rightPaint = new Paint();
        rightPaint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size chosen by super is replaced by setMeasuredDimension below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specSizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specSizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width, height;
        if (specModeWidth == MeasureSpec.EXACTLY) {
            width = specSizeWidth;
        } else {
            // AT_MOST and UNSPECIFIED both take half the offered size. A wrap_content width in a
            // 1080 px parent gives 540, while an UNSPECIFIED size of 0 stays 0.
            width = specSizeWidth * 1 / 2;
        }

        if (specModeHeight == MeasureSpec.EXACTLY) {
            height = specSizeHeight;
        } else {
            height = specSizeHeight * 1 / 2;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        mWidth = getWidth();
        mHeight = getHeight();
        mSize = getWidth() / 39;
        x = CommonUtility.sp2px(getContext(), 1);
        // With x = 3 (1 sp = 3 px): topMargin is 135, bottomMargin 90, bar width 30, startPosition
        // 60 and margin 60.
        topMargin = (int) (45 * x);
        bottomMargin = (int) (30 * x);
        //  柱状图宽度
        mBarWidth = (int) (10 * x);
        //  起始x坐标
        startPosition = (int) (20 * x);
        //  间距
        margin = (int) (20 * x);
        //  柱间距
        mSpace = (mWidth - (margin * 2 + mBarWidth * 14 + startPosition)) / 6;
        // mSpace above fits 14 bar widths, which is seven pairs, into the width left after both
        // margins and the start offset, spread over 6 gaps. At width 1080 and x = 3: (1080 - (120
        // + 420 + 60)) / 6 = 80. mChartWidth here replaces the value set by setList.
        mChartWidth = margin + startPosition;
        // 最大值
        maxValue = 0;
    }

    /**
     * 获取最大值
     */
    private void calculateMaxValue() {
        // The scan starts from the current maxValue, so callers reset it first. An empty list
        // leaves 0. Entries (40, 65) and (80, 20) give 80.
        for (int i = 0; i < list.size(); i++) {
            Map item = list.get(i);
            int inner = Integer.parseInt((String) item.get("inner"));
            int outer = Integer.parseInt((String) item.get("outer"));
            int temp = inner >= outer ? inner : outer;
            maxValue = maxValue >= temp ? maxValue : temp;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取最大值
        if (maxValue == 0) {
            // A list whose values are all zero keeps maxValue at 0, so it is rescanned on every
            // draw.
            calculateMaxValue();
        }
        //  标题
        mPaint.setColor(lineColor);
        // The text paint is rebuilt on each draw. The title and legend positions are fixed pixel
        // offsets, not scaled by x.
        Paint mTitlePaint = new Paint();
        mTitlePaint.setAntiAlias(true);
        mTitlePaint.setTextSize(CommonUtility.sp2px(getContext(), 14));
        mTitlePaint.setColor(getResources().getColor(R.color.color_text_gray));
        mTitlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getResources().getString(R.string.Detail_History_Title), margin, 40, mTitlePaint);
        //  顶部颜色指示块
        mTitlePaint.setColor(getResources().getColor(R.color.color_text_light_gray));
        mPaint.setColor(getResources().getColor(R.color.skyBlueColor));
        // Legend dots and labels are placed by pixel offsets measured from the right edge, so they
        // shift with the view width.
        canvas.drawCircle(mWidth - startPosition + mBarWidth / 2 - 180 - 80, 25, 15, mPaint);
        mTitlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getResources().getString(R.string.Detail_Today_Chart_Indoor), mWidth - startPosition + mBarWidth / 2 - 180 - 50, 40, mTitlePaint);

        mPaint.setColor(getResources().getColor(R.color.orangeColor));
        canvas.drawCircle(mWidth - startPosition + mBarWidth / 2 - 60 - 40, 25, 15, mPaint);
        mTitlePaint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(getResources().getString(R.string.Detail_Today_Chart_Outdoor), mWidth - startPosition + mBarWidth / 2 - 70, 40, mTitlePaint);

        // 左边刻度
        mTitlePaint.setTextSize(CommonUtility.sp2px(getContext(), 12));
        // 格子的高度
        int lineHeight = (mHeight - topMargin - bottomMargin) / 5;
        // Lines run bottom-up for i = 0..5. Labels use integer division: maxValue 83 gives a step
        // of 16 and labels 0, 16 … 80, so the top label can be below the real maximum.
        for (int i = 0; i < 6; i++) {
            canvas.drawLine(startPosition + margin, topMargin + lineHeight * (5 - i), mWidth - margin,
                    topMargin + lineHeight * (5 - i), mTitlePaint);
            mTitlePaint.setTextSize(CommonUtility.sp2px(getContext(), 12));
            mTitlePaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(String.valueOf(maxValue / 5 * i), startPosition + margin, topMargin + lineHeight * (5 - i), mTitlePaint);
        }
        // 柱状图
        for (int i = 0; i < list.size(); i++) {
            // innerHeight feeds only the gradient end points, not the bar heights.
            int innerHeight = (mHeight - topMargin) / 120;
            Map item = list.get(i);
            int inner = Integer.parseInt((String) item.get("inner"));
            int outer = Integer.parseInt((String) item.get("outer"));
            // Selected indexes set a solid colour on mChartPaint by parity (even uses the left
            // colour, odd the right). For these indexes the left and right gradient shaders are
            // not rebuilt.
            if (selectIndexRoles.contains(i)) {
                mChartPaint.setShader(null);
                if (i % 2 == 0) {
                    mChartPaint.setColor(selectLeftColor);
                } else {
                    mChartPaint.setColor(selectRightColor);
                }
            } else {
                // Gradients are rebuilt per item from that item's inner and outer values, using
                // the sky-blue and orange colour resources.
                LinearGradient leftLinear = new LinearGradient(mChartWidth, mChartWidth + mSize, mHeight - topMargin - 100,
                        mHeight - topMargin - 100 - inner * innerHeight, getResources().getColor(R.color.skyBlueColor),
                        getResources().getColor(R.color.lightSkyBlueColor), Shader.TileMode.MIRROR);
                leftPaint.setShader(leftLinear);
                LinearGradient rightLinear = new LinearGradient(mChartWidth, mChartWidth + mSize, mHeight - 100,
                        mHeight - topMargin - 100 - innerHeight * outer, getResources().getColor(R.color.orangeColor),
                        getResources().getColor(R.color.lightOrangeColor), Shader.TileMode.MIRROR);
                rightPaint.setShader(rightLinear);

            }
            mChartPaint.setStyle(Paint.Style.FILL);
            if (i == number * 2 || i == number * 2 + 1) {
                mShadowPaint.setColor(Color.BLUE);
            } else {
                mShadowPaint.setColor(Color.WHITE);
            }
            // Each pair occupies two bar widths plus one gap. With the numbers above, i = 2 gives
            // 120 + 120 + 160 = 400, and startX2 = 430.
            int startX = startPosition + margin + mBarWidth * 2 * i + mSpace * i;
            int startX2 = startX + mBarWidth;

            mTitlePaint.setTextSize(CommonUtility.sp2px(getContext(), 12));
            mTitlePaint.setTextAlign(Paint.Align.LEFT);
            String text = (String) item.get("date");
            // The date is drawn 40 px below the chart baseline, left-aligned with the pair.
            canvas.drawText(text, startX, mHeight - bottomMargin + 40, mTitlePaint);
            //  高度
            // An all-zero list leaves maxValue at 0, and every bar then has no height.
            float mHeightLeft = maxValue == 0 ? 0 : (mHeight - bottomMargin - topMargin) * inner / maxValue;
            // Heights use int arithmetic before widening to float. With a plot height of 1000 -
            // 135 - 90 = 775, inner 40 and max 80: 775 * 40 / 80 = 387.
            float mHeightRight = maxValue == 0 ? 0 : (mHeight - bottomMargin - topMargin) * outer / maxValue;
            RectF rectF = new RectF();
            rectF.left = startX;
            rectF.right = startX + mBarWidth;
            rectF.bottom = mHeight - bottomMargin;
            // Tops are measured upward from the bottom margin, so a zero height gives a flat rect
            // at the baseline.
            rectF.top = mHeight - (mHeightLeft + bottomMargin);
            // Corner radii are 10 px in both directions.
            canvas.drawRoundRect(rectF, 10, 10, leftPaint);
            RectF rectF2 = new RectF();
            rectF2.left = startX2;
            rectF2.right = startX2 + mBarWidth;
            rectF2.bottom = mHeight - bottomMargin;
            rectF2.top = mHeight - (mHeightRight + bottomMargin);
            canvas.drawRoundRect(rectF2, 10, 10, rightPaint);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // On becoming visible, mSize and mChartWidth are recomputed with the same formulas as
        // setList.
        if (visibility == View.VISIBLE) {
            mSize = getWidth() / 39;
            mChartWidth = getWidth() / 13 - mSize - 3;
        }
    }

    public int getLeftColor() {
        return leftColor;
    }

    /**
     * These colour setters only store the value and do not call invalidate.
     */
    public void setLeftColor(int leftColor) {
        this.leftColor = leftColor;
    }


    public int getRightColor() {
        return rightColor;
    }

    public void setRightColor(int rightColor) {
        this.rightColor = rightColor;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getSelectLeftColor() {
        return selectLeftColor;
    }

    public void setSelectLeftColor(int selectLeftColor) {
        this.selectLeftColor = selectLeftColor;
    }

    public int getSelectRightColor() {
        return selectRightColor;
    }

    public void setSelectRightColor(int selectRightColor) {
        this.selectRightColor = selectRightColor;
    }

    public int getLefrColorBottom() {
        return lefrColorBottom;
    }

    public void setLefrColorBottom(int lefrColorBottom) {
        this.lefrColorBottom = lefrColorBottom;
    }

    public int getRightColorBottom() {
        return rightColorBottom;
    }

    public void setRightColorBottom(int rightColorBottom) {
        this.rightColorBottom = rightColorBottom;
    }

}
