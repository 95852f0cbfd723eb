package com.telveria.creditcard.widget.reveallayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Bottom-menu button: an icon over a title. android:src and android:text give the entry shown
 * before the menu is loaded; the selected button is drawn in full colour.
 */
public class CircularRevealButton extends LinearLayout {
    private static final int COLOR_SELECTED = 0xFF3149FD;
    private static final int COLOR_NORMAL = 0xFF999999;

    private final ImageView icon;
    private final TextView text;

    public CircularRevealButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        icon = new ImageView(context);
        addView(icon, new LayoutParams((int) (24 * density), (int) (24 * density)));
        text = new TextView(context);
        text.setTextSize(11);
        addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // Sorted ids, as obtainStyledAttributes needs: src 0x01010119 before text 0x0101014f.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.src, android.R.attr.text});
        icon.setImageDrawable(a.getDrawable(0));
        text.setText(a.getText(1));
        a.recycle();
        markSelected(false);
    }

    public void setIcon(String url) {
        Glide.with(getContext()).load(url).into(icon);
    }

    public void setText(String title) {
        text.setText(title);
    }

    /** Marks the current page's button: full colour when selected, greyed out otherwise. */
    public void markSelected(boolean selected) {
        setSelected(selected);
        text.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL);
        icon.setAlpha(selected ? 1f : 0.5f);
    }
}
