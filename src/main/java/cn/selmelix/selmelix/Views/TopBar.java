/*
 * A composite title bar inflated from a layout that holds a left button, a title and a right text
 * view. The constructor routes both clicks to one listener interface and applies the left
 * background, title, right text and title colour from XML attributes. Clicks that arrive before a
 * listener is set do nothing.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.selmelix.selmelix.R;

public class TopBar extends RelativeLayout {
    private Button leftButton;
    private TextView rightButton;
    private TextView titleTextView;

    public void setOnLeftAndRightClickListener(OnLeftAndRightClickListener listener) {
        this.listener = listener;
    }

    /**
     * A single listener for both buttons; while it is null, clicks are ignored.
     */
    private OnLeftAndRightClickListener listener;

    /**
     * GONE rather than INVISIBLE, so a hidden button gives its space back to the layout.
     */
    public void setLeftButtonVisibility(boolean isShow){
        if (isShow){
            leftButton.setVisibility(VISIBLE);
        }else{
            leftButton.setVisibility(GONE);
        }
    }

    public void setRightButtonVisibility(boolean isShow){
        if (isShow){
            rightButton.setVisibility(VISIBLE);
        }else{
            rightButton.setVisibility(GONE);
        }
    }

    public interface OnLeftAndRightClickListener {
        void OnLeftButtonClick();

        void OnRightButtonClick();
    }

    /**
     * This is the only constructor, so the bar is always built with an AttributeSet. Inflating
     * with this as root attaches the layout's children to the bar itself, which the findViewById
     * calls depend on.
     */
    public TopBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.layout_topbar, this);

        leftButton = (Button) this.findViewById(R.id.leftButton);
        rightButton = (TextView) this.findViewById(R.id.rightButton);
        titleTextView = (TextView) this.findViewById(R.id.titleText);

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnLeftButtonClick();
                }
            }
        });

        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnRightButtonClick();
                }
            }
        });

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopBar);
        // A missing drawable gives 0, which clears the background.
        int drawable = a.getResourceId(R.styleable.TopBar_leftBackground, 0);
        String title = a.getString(R.styleable.TopBar_topTitle);
        String rightText = a.getString(R.styleable.TopBar_rightText);
        // Without topTitleColor the title falls back to the fixed ARGB value shown.
        int titleTextColor = a.getColor(R.styleable.TopBar_topTitleColor, 0xff38ad5a);
        // recycle returns the TypedArray, so every attribute is read into locals before it.
        a.recycle();

        leftButton.setBackgroundResource(drawable);
        titleTextView.setText(title);
        rightButton.setText(rightText);
        titleTextView.setTextColor(titleTextColor);


    }


}
