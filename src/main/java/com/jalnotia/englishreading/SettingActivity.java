package com.jalnotia.englishreading;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.jalnotia.englishreading.common.AdsUtil;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.fragment.SettingFragment;

/**
 * Hosts SettingFragment in the shared group-level layout with a back button and a banner ad.
 */
public class SettingActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Before setContentView, so a language chosen in the settings applies to the recreated
        // layout.
        UtilLanguage.updateLanguage(this);
        setContentView(R.layout.activity_group_level);
        findViewById(R.id.img_back).setOnClickListener(v -> {
            finish();
        });
        changeFragment(new SettingFragment());

        AdsUtil.addAdMob(this);
    }

    private void changeFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.main_fragment, fragment, "fragment")
                .setTransition(FragmentTransaction.TRANSIT_NONE)
                .commit();
    }


}
