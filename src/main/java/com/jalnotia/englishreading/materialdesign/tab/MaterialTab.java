/*
 * Wraps one tab: a TextView that draws a 3 dp underline while selected, plus its listener and
 * position. setSelected keeps the flag, text colour and typeface in step, then invalidates so
 * onDraw redraws the underline.
 */
package com.jalnotia.englishreading.materialdesign.tab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.jalnotia.englishreading.R;

/**
 * One tab of a MaterialTabHost, shown as a clickable TextView on the main-coloured bar. The selected
 * tab is bold, white and underlined; the others are a lighter blue.
 */
public class MaterialTab {

    private final TextView view;
    private final Paint underlinePaint = new Paint();
    private final int underlineHeight;
    private final int selectedColor;
    private final int unselectedColor;
    private MaterialTabListener listener;
    private boolean selected;
    /**
     * This is package-private and assigned by MaterialTabHost.addTab as the tab's index in the
     * host; it is 0 until the tab is added.
     */
    int position;

    MaterialTab(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // For example, density 2 gives 6 px.
        underlineHeight = (int) (3 * density);
        selectedColor = ContextCompat.getColor(context, R.color.text_on_main_jalnotia);
        unselectedColor = ContextCompat.getColor(context, R.color.tab_unselected_on_main_jalnotia);
        underlinePaint.setColor(selectedColor);

        view = new TextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (selected) {
                    // The underline spans the full width, including the padding, over the bottom
                    // underlineHeight pixels.
                    canvas.drawRect(0, getHeight() - underlineHeight, getWidth(), getHeight(), underlinePaint);
                }
            }
        };
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * density);
        view.setPadding(padding, 0, padding, 0);
        view.setMinHeight((int) (48 * density));
        view.setAllCaps(true);
        view.setClickable(true);
        // New tabs start styled as unselected until the host selects one.
        setSelected(false);
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    MaterialTabListener getTabListener() {
        return listener;
    }

    View getView() {
        return view;
    }

    boolean isSelected() {
        return selected;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
        view.setSelected(selected);
        view.setTextColor(selected ? selectedColor : unselectedColor);
        view.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // invalidate is needed because the underline depends on the selected field, which the
        // TextView does not track itself.
        view.invalidate();
    }
}
