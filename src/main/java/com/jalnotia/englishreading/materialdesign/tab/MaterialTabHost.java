package com.jalnotia.englishreading.materialdesign.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of MaterialTab. Without icons the tabs share the row equally; with icons each
 * tab is 48 dp wide. The first tab added starts selected.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<>();
    private boolean hasIcons;

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setHasIcons(boolean hasIcons) {
        this.hasIcons = hasIcons;
        for (MaterialTab tab : tabs) {
            tab.getView().setLayoutParams(tabParams());
        }
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.getView().setOnClickListener(v -> onTabClick(tab));
        addView(tab.getView(), tabParams());
        if (tabs.size() == 1) {
            tab.setSelected(true);
        }
    }

    /**
     * Marks the tab at this position as selected without telling the listeners (used when the
     * page was changed by other means).
     */
    public void setSelectedNavigationItem(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        for (MaterialTab tab : tabs) {
            tab.setSelected(tab.getPosition() == position);
        }
    }

    private void onTabClick(MaterialTab tab) {
        MaterialTabListener listener = tab.getTabListener();
        if (tab.isSelected()) {
            if (listener != null) {
                listener.onTabReselected(tab);
            }
            return;
        }
        for (MaterialTab other : tabs) {
            if (other.isSelected()) {
                other.setSelected(false);
                if (other.getTabListener() != null) {
                    other.getTabListener().onTabUnselected(other);
                }
            }
        }
        tab.setSelected(true);
        if (listener != null) {
            listener.onTabSelected(tab);
        }
    }

    private LayoutParams tabParams() {
        if (hasIcons) {
            int size = (int) (48 * getResources().getDisplayMetrics().density);
            return new LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
    }
}
