/*
 * Inflates a layout with one image and loads a rotation animation once. start shows the image and
 * runs that animation; stop hides the image and clears it. The same Animation instance is reused
 * on every start.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.selmelix.selmelix.R;

public class RotateWatting extends RelativeLayout {
    private ImageView _ivCircle;
    private Animation _animation;

    public RotateWatting(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_loading_circle_rotate, this);

        _ivCircle = (ImageView) findViewById(R.id.img);

        _animation = AnimationUtils.loadAnimation(context, R.anim.rotate_animation);
    }

    public void start() {
        _ivCircle.setVisibility(VISIBLE);
        _ivCircle.startAnimation(_animation);
    }


    public void stop() {
        // GONE also removes the image from layout, not just from view.
        _ivCircle.setVisibility(GONE);
        _ivCircle.clearAnimation();
    }
}
