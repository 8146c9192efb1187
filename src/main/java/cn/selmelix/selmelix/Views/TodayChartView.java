/*
 * Draws a two-row horizontal bar chart. Each row has a grey rounded track, covered by a gradient
 * fill whose length is a percentage of the track, and the chart carries a heading, row labels and
 * the numbers as text. setData stores the two percentages. onLayout turns sp-based sizes into
 * pixels and the track width. onDraw reads both, so layout has to run before the first draw gives
 * sensible positions.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import cn.selmelix.selmelix.R;
import cn.selmelix.selmelix.Utils.BaseUtils.CommonUtility;

public class TodayChartView extends View {
    private Paint mPaint;
    private Paint mInnerChartPaint;
    private Paint mInnerValueChartPaint;
    private Paint mOuterChartPaint;
    private Paint mOuterValueChartPaint;
    private Paint mInnerBgChartPaint;

    /**
     * The spacing fields below are pixels set in onLayout; x is what sp2px returns for 1 sp, and
     * every spacing is a multiple of it.
     */
    private int mWidth;
    private double x;
    private int marginLeft;
    private int marginRight;
    private int marginVer;
    private int titleHeight;
    private int itemTitleWidth;
    private int space;
    private int barHeight;
    private int barWidth;


    private int number;
    private int leftColor;
    /**
     * innerValue and outValue are percentages of barWidth for the upper and lower rows; they are
     * also printed as text next to each fill.
     */
    private int innerValue;
    private int lineColor;
    private int outValue;

    public TodayChartView(Context context) {
        this(context, null);
    }

    public TodayChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only stores the two percentages; they are read on the next onDraw.
     */
    public void setData(int innerValue, int outValue){
        this.innerValue = innerValue;
        this.outValue = outValue;
    }

    public TodayChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    /**
     * 初始化操作
     */
    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);

        mInnerChartPaint = new Paint();
        mInnerChartPaint.setAntiAlias(true);

        mInnerValueChartPaint = new Paint();
        mInnerValueChartPaint.setAntiAlias(true);

        mOuterChartPaint = new Paint();
        mOuterChartPaint.setAntiAlias(true);

        mOuterValueChartPaint = new Paint();
        mOuterValueChartPaint.setAntiAlias(true);

        number = 90;
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Any mode other than EXACTLY (AT_MOST or UNSPECIFIED) gets half the offered size, e.g.
        // AT_MOST 800 px yields 400; EXACTLY keeps the size as given.
        int width = widthSize *1/2;
        int height = heightSize *1/2;

        if(widthMode == MeasureSpec.EXACTLY ){
            width = widthSize;
        }
        if(heightMode == MeasureSpec.EXACTLY){
            height = heightSize;
        }

        setMeasuredDimension(width,height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        mWidth = getWidth();

        x = CommonUtility.sp2px(getContext(), 1.0F);
        marginLeft = (int)(20*x);
        marginRight = (int)(40*x);
        marginVer = (int)(15*x);
        titleHeight = (int)(20*x);
        itemTitleWidth = (int)(50*x);
        space = (int)(20*x);
        barHeight = (int)(14*x);

        // The track is what remains after both margins and the label column, e.g. width 1080 with
        // x = 3 gives 1080 - 60 - 120 - 150 = 750 px.
        barWidth = mWidth - marginLeft - marginRight - itemTitleWidth;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mInnerChartPaint.setColor(leftColor);
        mInnerChartPaint.setStyle(Paint.Style.FILL);
        mInnerValueChartPaint.setStyle(Paint.Style.FILL);
        mOuterValueChartPaint.setStyle(Paint.Style.FILL);
        //绘制底层颜色
        mInnerChartPaint.setColor(Color.parseColor("#cccccc"));
        mOuterChartPaint.setColor(Color.parseColor("#cccccc"));

        // The upper track runs from the label column's right edge for barWidth, just below the
        // heading band; the lower track is the same shape moved down by space, and since space (20
        // sp) exceeds barHeight (14 sp) a 6 sp gap separates them.
        RectF bgInnerRect = new RectF();
        bgInnerRect.top = marginVer+titleHeight;
        bgInnerRect.bottom = (marginVer+titleHeight + barHeight);
        bgInnerRect.left = marginLeft+itemTitleWidth ;
        bgInnerRect.right = marginLeft+itemTitleWidth + barWidth;

        // The corner radius is a fixed 30 px and is not scaled by x.
        canvas.drawRoundRect(bgInnerRect,30,30,mInnerChartPaint);

        RectF bgOuteRect = new RectF();
        bgOuteRect.top = marginVer+titleHeight+space;
        bgOuteRect.bottom = (marginVer+titleHeight+space + barHeight);
        bgOuteRect.left = marginLeft+itemTitleWidth ;
        bgOuteRect.right = marginLeft+itemTitleWidth + barWidth;

        canvas.drawRoundRect(bgOuteRect,30,30,mOuterChartPaint);

        //画变色条上面的
        int newInnerW = barWidth * innerValue / 100 ;
        // Integer math truncates, and values above 100 are capped at the full track, e.g. barWidth
        // 750 with innerValue 40 gives 300 px, while innerValue 120 gives 750.
        if(newInnerW>barWidth){
            newInnerW = barWidth;
        }

        //设置渐变
        Shader innerShader = new LinearGradient(marginLeft+itemTitleWidth,marginVer+titleHeight,
                (marginLeft+itemTitleWidth+newInnerW)*2,marginVer+titleHeight+barHeight,
                getResources().getColor(R.color.skyBlueColor),getResources().getColor(R.color.lightSkyBlueColor),Shader.TileMode.MIRROR
                );//创建一个线性渐变

        // The gradient starts at the track's left edge and ends at twice the fill's right-edge x
        // coordinate; MIRROR repeats it reflected past that end.
        mInnerValueChartPaint.setShader(innerShader);

        // The fill shares the track's top, bottom and left, so only its right edge reflects the
        // value.
        RectF innerRect = new RectF();
        innerRect.top = marginVer+titleHeight;
        innerRect.bottom = (marginVer+titleHeight + barHeight);
        innerRect.left = marginLeft+itemTitleWidth ;
        innerRect.right = marginLeft+itemTitleWidth + newInnerW;

        canvas.drawRoundRect(innerRect,30,30,mInnerValueChartPaint);

        //画变色条下面的
        int newOutW = barWidth * outValue / 100 ;
        // The lower row is capped the same way, using outValue.
        if(newOutW>barWidth){
            newOutW = barWidth;
        }
        //设置渐变
        Shader outerShader = new LinearGradient(marginLeft+itemTitleWidth,marginVer+titleHeight,
                (marginLeft+itemTitleWidth+newOutW)*2,marginVer+titleHeight+barHeight,
                getResources().getColor(R.color.orangeColor),getResources().getColor(R.color.lightOrangeColor),Shader.TileMode.MIRROR
        );//创建一个线性渐变

        mOuterValueChartPaint.setShader(outerShader);

        RectF outRect = new RectF();
        outRect.top = marginVer+titleHeight+space;
        outRect.bottom = (marginVer+titleHeight+space + barHeight);
        outRect.left = marginLeft+itemTitleWidth ;
        outRect.right = marginLeft+itemTitleWidth + newOutW;

        canvas.drawRoundRect(outRect,30,30,mOuterValueChartPaint);

        //绘制文字
        Paint txtP = new Paint();
        txtP.setAntiAlias(true);
        txtP.setTextSize(CommonUtility.sp2px(getContext(),14.0F));
        txtP.setColor(getResources().getColor(R.color.color_text_gray));

        txtP.setColor(getResources().getColor(R.color.color_text_gray));
        txtP.setTextAlign(Paint.Align.LEFT); // 设置文本始终居左
        canvas.drawText(getResources().getString(R.string.Detail_Params_Title), marginLeft, marginVer, txtP);

        txtP.setTextSize(CommonUtility.sp2px(getContext(),12.0F));
        txtP.setColor(getResources().getColor(R.color.color_text_light_gray));
        txtP.setTextAlign(Paint.Align.LEFT); // 设置文本始终居左
        // Row labels sit in the label column with their baseline 8 px above the bottom edge of
        // their track.
        canvas.drawText(getResources().getString(R.string.Detail_Today_Chart_Indoor), marginLeft, marginVer+titleHeight+barHeight-8, txtP);

        txtP.setTextSize(CommonUtility.sp2px(getContext(),12.0F));
        txtP.setTextAlign(Paint.Align.LEFT); // 设置文本始终居左
        canvas.drawText(getResources().getString(R.string.Detail_Today_Chart_Outdoor), marginLeft, marginVer+titleHeight+barHeight+space-8, txtP);


        txtP.setTextSize(CommonUtility.sp2px(getContext(),12.0F));
        txtP.setColor(getResources().getColor(R.color.skyBlueColor));
        txtP.setTextAlign(Paint.Align.LEFT); // 设置文本始终居左
        // Each number is printed 10 px right of its fill's end in the fill's start colour, so it
        // follows the bar; at 100 percent it starts 10 px past the track, inside marginRight.
        canvas.drawText(String.valueOf(innerValue), marginLeft+itemTitleWidth+newInnerW+10, marginVer+titleHeight+barHeight-8, txtP);

        txtP.setColor(getResources().getColor(R.color.orangeColor));
        txtP.setTextAlign(Paint.Align.LEFT); // 设置文本始终居左
        canvas.drawText(String.valueOf(outValue), marginLeft+itemTitleWidth+newOutW+10, marginVer+titleHeight+barHeight+space-8, txtP);

    }

}
