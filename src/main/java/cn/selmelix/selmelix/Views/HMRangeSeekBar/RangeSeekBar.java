/*
 * Keeps the slider's bounds, mode and values, maps them to pixels, draws them and turns touches
 * into value changes. The track runs between lineLeft and lineRight, and valueToX and xToValue
 * convert between values and that span linearly. Every value passes through normalize, which holds
 * it in min..max and on a cell border when there are cells. In single mode only the left value
 * moves and the right one is kept at max. Nothing here stops min from being greater than max; the
 * conversions then pin everything to the left end.
 */
package cn.selmelix.selmelix.Views.HMRangeSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import cn.selmelix.selmelix.R;

import java.text.DecimalFormat;

/**
 * 区间滑动条: a horizontal slider with one thumb (mode 1) or two thumbs for a range (mode 2).
 * It draws the track, the chosen part of it, the thumb(s) and an indicator text above each thumb.
 * A drag reports onStartTrackingTouch, onRangeChanged(..., true) on every move and
 * onStopTrackingTouch; setValue reports onRangeChanged(..., false). Disabled, it ignores touches.
 */
public class RangeSeekBar extends View {

    private static final int SEEKBAR_MODE_SINGLE = 1;
    private static final int SEEKBAR_MODE_RANGE = 2;

    /**
     * Defaults give a continuous 0..100 slider in single mode until setRangeRules and
     * setSeekBarMode are called.
     */
    private float _minValue = 0;
    private float _maxValue = 100;
    private float _reserveValue = 0;
    private int _cells = 1;
    private int _seekBarMode = SEEKBAR_MODE_SINGLE;

    /**
     * The left value is the thumb in single mode; the right value is used only in range mode and
     * otherwise equals max.
     */
    private float _leftValue = 0;
    private float _rightValue = 100;

    // 指示文字; null shows the value through _decimalFormat
    private String _leftIndicatorText;
    private String _rightIndicatorText;
    private DecimalFormat _decimalFormat = new DecimalFormat("0");

    private OnRangeChangedListener _listener;

    /**
     * _isTrackingLeft is chosen on ACTION_DOWN and kept for the whole gesture, so a drag never
     * switches thumbs even when it passes the other one.
     */
    private boolean _isTracking;
    private boolean _isTrackingLeft;

    private final Paint _trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _rangePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _thumbBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint _textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF _rect = new RectF();

    private float _thumbRadius;
    private float _trackHeight;
    private float _textGap;
    /**
     * Sizes are set in pixels once in the constructor, from dp, so they follow the screen density
     * but do not change afterwards.
     */
    private float _sideInset;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        _thumbRadius = dp(10);
        _trackHeight = dp(3);
        _textGap = dp(4);
        // The side inset is wider than the thumb radius, so a thumb at either end of the track is
        // drawn wholly inside the view.
        _sideInset = dp(18);

        _trackPaint.setColor(Color.parseColor("#d7d7d7"));
        _rangePaint.setColor(getResources().getColor(R.color.skyBlueColor));
        _thumbPaint.setColor(Color.WHITE);
        _thumbBorderPaint.setStyle(Paint.Style.STROKE);
        _thumbBorderPaint.setStrokeWidth(dp(1));
        _thumbBorderPaint.setColor(Color.parseColor("#cccccc"));
        _textPaint.setTextAlign(Paint.Align.CENTER);
        _textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        _textPaint.setColor(Color.parseColor("#666666"));
    }

    //----------------------PUBLIC METHODS-------------------------------//

    /**
     * @param min     最小值
     * @param max     最大值
     * @param reserve 两个滑块间的最小间隔 (range mode)
     * @param cells   分段数: above 1 the thumbs stop only at the cell borders, 1 or less is continuous
     */
    public void setRangeRules(float min, float max, float reserve, int cells) {
        // The current values are normalized again under the new rules, so they move into the new
        // bounds and onto the new cell borders; no listener is told of this change.
        _minValue = min;
        _maxValue = max;
        _reserveValue = reserve;
        _cells = cells;
        _leftValue = normalize(_leftValue);
        _rightValue = normalize(_rightValue);
        if (_seekBarMode == SEEKBAR_MODE_SINGLE) {
            // Single mode keeps the right value at max, which is where the range bar would end.
            _rightValue = _maxValue;
        }
        invalidate();
    }

    /**
     * @param mode 1 单滑块, 2 区间
     */
    public void setSeekBarMode(int mode) {
        _seekBarMode = mode;
        if (_seekBarMode == SEEKBAR_MODE_SINGLE) {
            // Switching to range mode keeps the right value as it was, which is max if the bar was
            // single before.
            _rightValue = _maxValue;
        }
        invalidate();
    }

    public void setValue(float value) {
        // The right value is max, so in range mode this also moves the right thumb to the end.
        setValue(value, _maxValue);
    }

    public void setValue(float leftValue, float rightValue) {
        // The two values are put in order first, so setValue(80, 20) gives 20..80; both are
        // clamped and snapped like a drag.
        float left = normalize(Math.min(leftValue, rightValue));
        float right = normalize(Math.max(leftValue, rightValue));
        _leftValue = left;
        _rightValue = _seekBarMode == SEEKBAR_MODE_SINGLE ? _maxValue : right;
        invalidate();
        if (_listener != null) {
            // fromUser is false here, so a listener can tell this from a drag; it fires even when
            // nothing changed.
            _listener.onRangeChanged(this, _leftValue, _rightValue, false);
        }
    }

    /**
     * Text above the (left) thumb; it stays until it is set again.
     */
    public void setIndicatorText(String text) {
        _leftIndicatorText = text;
        invalidate();
    }

    public void setIndicatorText(String leftText, String rightText) {
        _leftIndicatorText = leftText;
        _rightIndicatorText = rightText;
        invalidate();
    }

    /**
     * Pattern of the value shown while no indicator text is set, e.g. "0".
     */
    public void setIndicatorTextDecimalFormat(String formatPattern) {
        // Applies only while no indicator text is set, e.g. "0.0" shows 37.5 as "37.5" instead of
        // "38".
        _decimalFormat = new DecimalFormat(formatPattern);
        invalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        _listener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        invalidate();
    }

    //----------------------OVERRIDE METHODS-------------------------------//

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = _textPaint.getFontMetrics();
        // The height stacks, from the top, the indicator text line, the gap and the thumb's
        // diameter, the same stack centerY uses: with 12sp text about 16px high, a 4px gap and a
        // 10px radius that is 16 + 4 + 20 = 40px plus padding.
        int height = (int) Math.ceil(getPaddingTop() + (fm.descent - fm.ascent) + _textGap
                + 2 * _thumbRadius + getPaddingBottom());
        // Width has no content-based size, so the layout must give the view a width; wrap_content
        // gets only the suggested minimum.
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float lineLeft = lineLeft();
        float lineRight = lineRight();
        float centerY = centerY();
        boolean isRange = _seekBarMode == SEEKBAR_MODE_RANGE;
        float leftX = valueToX(_leftValue);
        float rightX = valueToX(_rightValue);
        // Disabled, only the chosen range and the texts are dimmed; the track and thumbs keep full
        // colour.
        int alpha = isEnabled() ? 255 : 100;

        // 轨道
        _rect.set(lineLeft, centerY - _trackHeight / 2, lineRight, centerY + _trackHeight / 2);
        canvas.drawRoundRect(_rect, _trackHeight / 2, _trackHeight / 2, _trackPaint);

        // 已选区间: single mode from the start to the thumb
        _rangePaint.setAlpha(alpha);
        // In range mode the bar runs between the two thumbs; in single mode from the start of the
        // track to the one thumb.
        _rect.set(isRange ? leftX : lineLeft, centerY - _trackHeight / 2, isRange ? rightX : leftX,
                centerY + _trackHeight / 2);
        canvas.drawRoundRect(_rect, _trackHeight / 2, _trackHeight / 2, _rangePaint);

        // 滑块和指示文字
        _textPaint.setAlpha(alpha);
        // The left thumb is drawn first, so in range mode the right thumb lies on top when they
        // overlap.
        drawThumb(canvas, leftX, centerY, indicatorText(_leftIndicatorText, _leftValue));
        if (isRange) {
            drawThumb(canvas, rightX, centerY, indicatorText(_rightIndicatorText, _rightValue));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false when disabled lets the touch go on to the parent.
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                _isTracking = true;
                // The thumb is chosen before the first move, and the touch point jumps that thumb
                // there at once, so a tap away from a thumb moves it.
                _isTrackingLeft = pickLeftThumb(x);
                ViewParent parent = getParent();
                if (parent != null) {
                    // Stops a scrolling parent from taking the gesture once the finger moves
                    // sideways.
                    parent.requestDisallowInterceptTouchEvent(true);
                }
                if (_listener != null) {
                    _listener.onStartTrackingTouch(this, _isTrackingLeft);
                }
                moveThumbTo(x);
                // Returning true for ACTION_DOWN is what makes the view receive the rest of the
                // gesture.
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // Moves only count after a down was seen by this view.
                if (_isTracking) {
                    moveThumbTo(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The check makes a second up or cancel report nothing, so onStopTrackingTouch is
                // sent once per gesture.
                if (_isTracking) {
                    _isTracking = false;
                    ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(false);
                    }
                    if (_listener != null) {
                        _listener.onStopTrackingTouch(this, _isTrackingLeft);
                    }
                }
                return true;
            default:
                return true;
        }
    }

    //----------------------PRIVATE METHODS-------------------------------//

    private void drawThumb(Canvas canvas, float x, float centerY, String text) {
        canvas.drawCircle(x, centerY, _thumbRadius, _thumbPaint);
        canvas.drawCircle(x, centerY, _thumbRadius, _thumbBorderPaint);
        if (text != null) {
            // The baseline is placed so that the text's descent ends the gap above the thumb's
            // top, which keeps the whole text inside the height onMeasure gives.
            float baseline = centerY - _thumbRadius - _textGap - _textPaint.getFontMetrics().descent;
            canvas.drawText(text, x, baseline, _textPaint);
        }
    }

    private String indicatorText(String text, float value) {
        return text != null ? text : _decimalFormat.format(value);
    }

    /**
     * In range mode the thumb nearer to x is taken; when both sit on the same spot, the one that
     * can still move towards x.
     */
    private boolean pickLeftThumb(float x) {
        if (_seekBarMode != SEEKBAR_MODE_RANGE) {
            return true;
        }
        float leftX = valueToX(_leftValue);
        float rightX = valueToX(_rightValue);
        if (leftX == rightX) {
            // Both thumbs on one spot, with min 0 and max 100: touching left of it takes the left
            // thumb and right of it the right thumb; touching exactly on it takes the left thumb
            // only when both are at max, where only the left one can move.
            return x < leftX || (x == leftX && _leftValue >= _maxValue);
        }
        // A tie goes to the left thumb; e.g. thumbs at 100px and 200px with a touch at 150px take
        // the left one.
        return Math.abs(x - leftX) <= Math.abs(x - rightX);
    }

    private void moveThumbTo(float x) {
        // Touches outside the track are clamped to min or max first, so a drag past an end holds
        // the thumb there.
        float value = normalize(xToValue(x));
        if (_seekBarMode != SEEKBAR_MODE_RANGE) {
            _leftValue = value;
        } else if (_isTrackingLeft) {
            // The left thumb stays at least the reserve below the right one: with the right value
            // 60 and reserve 10, a drag to 70 leaves the left value at 50; the max against min
            // keeps it in bounds when the reserve is larger than right minus min.
            _leftValue = Math.min(value, _rightValue - _reserveValue);
            _leftValue = Math.max(_leftValue, _minValue);
        } else {
            // The right thumb keeps the same distance above the left one, then is held at or below
            // max.
            _rightValue = Math.max(value, _leftValue + _reserveValue);
            _rightValue = Math.min(_rightValue, _maxValue);
        }
        invalidate();
        if (_listener != null) {
            // Called on every move with fromUser true, even when the value did not change.
            _listener.onRangeChanged(this, _leftValue, _rightValue, true);
        }
    }

    /**
     * Keeps a value inside min..max and, with more than one cell, on a cell border.
     */
    private float normalize(float value) {
        float v = Math.max(_minValue, Math.min(_maxValue, value));
        // A cells value of 1 or less, or an empty range, leaves the value continuous.
        if (_cells > 1 && _maxValue > _minValue) {
            float step = (_maxValue - _minValue) / _cells;
            // Rounds to the nearest border: min 0, max 100 and 4 cells give a step of 25, so 37
            // goes to 25 (37/25 = 1.48 rounds to 1) and 38 goes to 50 (1.52 rounds to 2).
            v = _minValue + Math.round((v - _minValue) / step) * step;
        }
        return v;
    }

    private float lineLeft() {
        return getPaddingLeft() + _sideInset;
    }

    private float lineRight() {
        // Held at lineLeft so a view narrower than its padding and insets gets a zero-width track,
        // never a reversed one.
        return Math.max(lineLeft(), getWidth() - getPaddingRight() - _sideInset);
    }

    private float centerY() {
        Paint.FontMetrics fm = _textPaint.getFontMetrics();
        // The thumb's centre lies one radius below the text line and gap, matching onMeasure.
        return getPaddingTop() + (fm.descent - fm.ascent) + _textGap + _thumbRadius;
    }

    private float valueToX(float value) {
        // An empty or reversed range would divide by zero or flip the mapping, so every value is
        // drawn at the left end.
        if (_maxValue <= _minValue) {
            return lineLeft();
        }
        // With min 0, max 100 and a 300px track starting at 60px, the value 25 is drawn at 60 +
        // 0.25 × 300 = 135px.
        return lineLeft() + (value - _minValue) / (_maxValue - _minValue) * (lineRight() - lineLeft());
    }

    private float xToValue(float x) {
        float width = lineRight() - lineLeft();
        if (width <= 0) {
            // A zero-width track gives min, which also avoids dividing by zero before the view is
            // laid out.
            return _minValue;
        }
        // The inverse of valueToX: on the same track, x = 135px gives 0 + 75 / 300 × 100 = 25.
        return _minValue + (x - lineLeft()) / width * (_maxValue - _minValue);
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
