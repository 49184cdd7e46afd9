/*
 * Hosts a FavoriteFragment in the shared group-level layout, passing it the lesson position from
 * the intent, or -1 when the extra is absent. The back image closes the activity,
 * UtilLanguage.updateLanguage runs after the layout is set, and an ad is added through AdsUtil.
 */
package com.jalnotia.englishreading;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnotia.englishreading.common.AdsUtil;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.fragment.FavoriteFragment;

public class FavoriteLessonActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_level);
        UtilLanguage.updateLanguage(this);
        findViewById(R.id.img_back).setOnClickListener(v -> {
            finish();
        });
        changeFragment(FavoriteFragment.newInstance(getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS_LESSON",-1)));

        AdsUtil.addAdMob(this);
    }

    /**
     * replace removes whatever fragment sits in main_fragment, and no back stack entry is added,
     * so back closes the activity.
     */
    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commit();
    }


}
