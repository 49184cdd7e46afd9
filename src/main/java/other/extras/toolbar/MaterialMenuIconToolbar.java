package other.extras.toolbar;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuBase;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable;

/**
 * Material menu icon shown as the navigation icon of a Toolbar. There is no ActionBar to set up;
 * subclasses name the Toolbar with getToolbarViewId.
 */
public abstract class MaterialMenuIconToolbar extends MaterialMenuBase {

    public MaterialMenuIconToolbar(Activity activity, int color, MaterialMenuDrawable.Stroke stroke) {
        super(activity, color, stroke);
    }

    @Override
    protected void setActionBarSettings(Activity activity) {
        // Runs from the base constructor, so only getToolbarViewId and the drawable are used here.
        Toolbar toolbar = activity.findViewById(getToolbarViewId());
        toolbar.setNavigationIcon(getDrawable());
    }

    @Override
    protected boolean providesActionBar() {
        return false;
    }

    @Override
    protected View getActionBarHomeView(Activity activity) {
        // A Toolbar has no ActionBar home view.
        return null;
    }

    @Override
    protected View getActionBarUpView(Activity activity) {
        // A Toolbar has no ActionBar up view.
        return null;
    }

    public abstract int getToolbarViewId();
}
