/*
 * Inflates a layout holding a text view, a progress bar and a cover view, styling them from XML
 * attributes that are read before inflation. startLoading and stopLoading toggle the enabled state
 * and show or hide the progress bar and cover together. Setters update both the stored field and
 * the matching child view at once. setButtonStatus switches between a grey outlined look and the
 * stored background, and setDeviceStaturs picks a blue or orange resource with its own label.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.selmelix.selmelix.R;

public class LoadingButton extends LinearLayout {

    // text size always ends up as this value
    private static final int TEXT_DIFF = 14;

    /**
     * inflate with this as root returns the root, so mRootView is this button itself and its
     * background calls act on this view.
     */
    View mRootView;
    private TextView mTextButton;
    private ProgressBar mProgressBar;

    private String text;
    private int textColor;
    private int textSize;
    private int backgroundColor;
    private Drawable background;
    private int progressColor;
    /**
     * Overlay shown together with the progress bar while loading.
     */
    private View viewConver;

    public LoadingButton(Context context) {
        // Without attributes getAttributes is skipped, so every field stays 0 or null and init
        // applies none of them.
        super(context);
        init(context);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before init, which applies the fields it finds set.
        getAttributes(context, attrs);
        init(context);
    }

    public LoadingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttributes(context, attrs);
        init(context);
    }

    private void getAttributes(Context context, AttributeSet attrs) {
        // Missing attributes fall back to black text, the dark background colour and a black
        // progress tint. The text size falls back to 0.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.LoadingButton, 0, 0);
        text = ta.getString(R.styleable.LoadingButton_loadingText);
        textColor = ta.getColor(R.styleable.LoadingButton_loadingTextColor,
                getResources().getColor(android.R.color.black));
        textSize = ta.getDimensionPixelOffset(R.styleable.LoadingButton_loadingFontSize, 0);
        backgroundColor = ta.getColor(R.styleable.LoadingButton_loadingBackgroundColor,
                getResources().getColor(android.R.color.background_dark));
        background = ta.getDrawable(R.styleable.LoadingButton_loadingBackground);
        progressColor = ta.getColor(R.styleable.LoadingButton_loadingProgressColor,
                getResources().getColor(android.R.color.black));
        ta.recycle();
    }

    private void init(Context context) {
        mRootView = inflate(context, R.layout.loading_button_layout, this);
        mTextButton = (TextView) mRootView.findViewById(R.id.button);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress);
        viewConver = mRootView.findViewById(R.id.view_conver);

        if (!TextUtils.isEmpty(text)) {
            // Attribute text is upper-cased only here; setText shows its argument as given.
            mTextButton.setText(text.toUpperCase());
        }
        if (textColor != 0) {
            mTextButton.setTextColor(textColor);
        }
        if (textSize != 0) {
            mTextButton.setTextSize(textSize - (textSize - TEXT_DIFF));
        }
        if (backgroundColor != 0) {
            mRootView.setBackgroundColor(backgroundColor);
        }
        if (background != null) {
            // The drawable is applied after the colour, so it replaces the colour when both are
            // set.
            mRootView.setBackground(background);
        }
        if (progressColor != 0) {
            // MULTIPLY tints the progress bar's indeterminate drawable with the chosen colour.
            mProgressBar.getIndeterminateDrawable().setColorFilter(progressColor,
                    PorterDuff.Mode.MULTIPLY);
        }
    }

    public void startLoading(String text) {
        // Disables this view and shows the spinner and cover; stopLoading reverses all three
        // steps.
        this.setEnabled(false);
        mProgressBar.setVisibility(View.VISIBLE);
        viewConver.setVisibility(View.VISIBLE);
    }

    public void stopLoading(String text) {
        this.setEnabled(true);
        mProgressBar.setVisibility(View.GONE);
        viewConver.setVisibility(View.GONE);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        mTextButton.setTextColor(textColor);
    }

    public String getText() {
        return text;
    }

    public void setText(@NonNull String text) {
        this.text = text;
        mTextButton.setText(text);
    }

    public int getCustomBackgroundColor() {
        return backgroundColor;
    }

    public void setCustomBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        mRootView.setBackgroundColor(backgroundColor);
    }

    public Drawable getCustomBackground() {
        return background;
    }

    public void setCustomBackground(@NonNull Drawable background) {
        this.background = background;
        mRootView.setBackground(background);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
        mTextButton.setTextSize(textSize - (textSize - TEXT_DIFF));
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        mProgressBar.getIndeterminateDrawable().setColorFilter(progressColor,
                PorterDuff.Mode.MULTIPLY);
    }

    public void setButtonStatus(int status) {
        if (status == 0) {
            // Status 0 gives grey text on a white rounded shape with a 1 px grey stroke. Any other
            // value gives white text and the stored background, which is null if none was set.
            this.textColor = Color.parseColor("#cccccc");
            mTextButton.setTextColor(this.textColor);
            GradientDrawable myGrad = new GradientDrawable();
            myGrad.setCornerRadius(8);
            myGrad.setStroke(1, Color.parseColor("#cccccc"));
            myGrad.setColor(Color.parseColor("#ffffff"));
            setBackground(myGrad);
        } else {
            this.textColor = Color.parseColor("#ffffff");
            mTextButton.setTextColor(this.textColor);
            mRootView.setBackground(background);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        // Every background assignment, including those in init, setCustomBackground and
        // setButtonStatus, goes through setBackgroundDrawable.
        setBackgroundDrawable(background);
    }

    /**
     * isOrange false selects the blue background with blueStr. true selects orange with orangeStr.
     */
    public void setDeviceStaturs(boolean isOrange, String blueStr, String orangeStr) {
        if (!isOrange) {
            // setBackgroundResource does not change the stored background field, so a later
            // setButtonStatus(1) restores the stored drawable.
            setBackgroundResource(R.drawable.big_light_blue);
            setText(blueStr);
        } else {
            setBackgroundResource(R.drawable.big_light_orange);
            setText(orangeStr);
        }
    }
}
