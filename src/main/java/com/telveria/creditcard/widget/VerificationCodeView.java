/*
 * Builds six bordered digit boxes in a row and lays a full-size EditText with invisible text and
 * cursor over them, so taps reach the number field while the digits appear in the boxes. After
 * every edit, afterTextChanged copies the text into the boxes one character each. When six digits
 * are present, it hands the code to the listener set through setOnCodeFinishListener.
 */
package com.telveria.creditcard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Entry for a 6-digit SMS code: one box per digit, typed through a transparent EditText laid over
 * the boxes. The listener gets the code each time the last digit is typed.
 */
public class VerificationCodeView extends FrameLayout {
    /**
     * Sets both the number of boxes and the input's length limit, so every typed character has a
     * box.
     */
    private static final int DIGITS = 6;

    private final TextView[] boxes = new TextView[DIGITS];
    private OnCodeFinishListener listener;

    public VerificationCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < DIGITS; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(20);
            box.setTextColor(0xFF252525);
            GradientDrawable border = new GradientDrawable();
            // The border is one dp truncated to whole pixels, e.g. a density of 2.75 gives 2 px.
            border.setStroke((int) density, 0xFFD2D2D2);
            box.setBackground(border);
            // Zero width with weight 1 splits the row evenly among the boxes; the height is 44 dp.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, (int) (44 * density), 1);
            lp.setMargins((int) (4 * density), 0, (int) (4 * density), 0);
            row.addView(box, lp);
            boxes[i] = box;
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter stops input at six characters, so the loop below never meets more text than
        // boxes.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        // The real text, background and cursor are hidden; only the boxes show what was typed.
        input.setTextColor(Color.TRANSPARENT);
        input.setBackgroundColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                for (int i = 0; i < DIGITS; i++) {
                    // Boxes past the text's end are cleared, so deleting a digit blanks the last
                    // filled box.
                    boxes[i].setText(i < s.length() ? String.valueOf(s.charAt(i)) : "");
                }
                // Fires on every edit that leaves six digits, e.g. deleting one and typing it
                // again calls the listener again; with no listener set, nothing is called.
                if (s.length() == DIGITS && listener != null) {
                    listener.onComplete(s.toString());
                }
            }
        });
        // Added after the row so it is drawn on top and takes the touches.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setOnCodeFinishListener(OnCodeFinishListener listener) {
        this.listener = listener;
    }

    public interface OnCodeFinishListener {
        void onComplete(String content);
    }
}
