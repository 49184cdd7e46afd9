package other.extras.toolbar;

import android.animation.ObjectAnimator;
import android.view.View;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.materialdesign.menu.MaterialMenuDrawable.IconState;

/**
 * Ties the drawer view R.id.menu to the toolbar menu icon: BURGER while the drawer is closed,
 * ARROW while it is open.
 */
public class BaseActivityHelper {

    private static final int SLIDE_DURATION = 250;

    private View menuView;
    private MaterialMenuIconToolbar materialMenu;

    public void init(View decorView, MaterialMenuIconToolbar materialMenu) {
        this.materialMenu = materialMenu;
        this.menuView = decorView.findViewById(R.id.menu);
    }

    public IconState getState() {
        return materialMenu.getState();
    }

    /**
     * Given the current state: BURGER opens the drawer, any other state closes it.
     */
    public void changeStatus(IconState state) {
        if (state == IconState.BURGER) {
            // The drawer is GONE while closed, so its width comes from the LayoutParams set by the activity.
            int width = menuView.getLayoutParams().width > 0 ? menuView.getLayoutParams().width : menuView.getWidth();
            menuView.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(menuView, "translationX", -width, 0f).setDuration(SLIDE_DURATION).start();
            materialMenu.animateState(IconState.ARROW);
        } else {
            menuView.setTranslationX(0f);
            menuView.setVisibility(View.GONE);
            materialMenu.animateState(IconState.BURGER);
        }
    }
}
