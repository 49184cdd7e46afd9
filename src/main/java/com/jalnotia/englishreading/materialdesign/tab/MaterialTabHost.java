package com.jalnotia.englishreading.materialdesign.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal row of MaterialTab, sharing the row equally. The first tab added starts selected.
 */
public class MaterialTabHost extends LinearLayout {

    private final List<MaterialTab> tabs = new ArrayList<>();

    public MaterialTabHost(Context context) {
        this(context, null);
    }

    public MaterialTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    // the tabs here carry text only
    public void setHasIcons(boolean hasIcons) {
    }

    public MaterialTab newTab() {
        return new MaterialTab(getContext());
    }

    public void addTab(final MaterialTab tab) {
        tab.position = tabs.size();
        tabs.add(tab);
        tab.getView().setOnClickListener(v -> onTabClick(tab));
        addView(tab.getView(), new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        if (tabs.size() == 1) {
            tab.setSelected(true);
        }
    }

    /**
     * Marks the tab at this position as selected without telling the listeners (used when the
     * page was changed by other means).
     */
    public void setSelectedNavigationItem(int position) {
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
}
