/*
 * Reads its styleable attributes from XML and recycles the array immediately, so it lays out and
 * draws like a plain View.
 */
package cn.selmelix.selmelix.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import cn.selmelix.selmelix.R;

public class MainListItem extends View {
    public MainListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.main_list_item_style);
        array.recycle();
    }
}
