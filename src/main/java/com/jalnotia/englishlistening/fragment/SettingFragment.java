/*
 * Shows the settings page with the current language, reminder sound and reminder interval, each
 * opening a chooser when its row is tapped. updateUI reads the values from UtilLanguage and
 * ReferenceControl; it runs from onCreateView, again in onResume and after a language change. The
 * two dialogs write the chosen index straight back to ReferenceControl and update their label. The
 * sound setting is kept as a 0-based array index and the interval as a 1-based one, so both the
 * label lookup and the dialog shift the interval by one.
 */
package com.jalnotia.englishlistening.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalnotia.englishlistening.HomeActivity;
import com.jalnotia.englishreading.R;

import eaglecs.lib.common.AdsUtil;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.controler.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener {
    TextView tvLanguage;
    TextView tvSoundRemind;
    LinearLayout lnChooseLanguage;
    TextView tvIntervalReminder;
    TextView tvLanguageLearning;
    String arrSoundRemind[];
    String[] arrIntervalRemind;
    Toolbar toolbar;

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        toolbar = getActivity().findViewById(R.id.toolbar);
        try {
            // The toolbar title appends the installed versionName; if the package lookup throws
            // NameNotFoundException, only the settings label is shown.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            toolbar.setTitle(getString(com.eaglecs.library.R.string.menu_setting) + " - " + getString(com.eaglecs.library.R.string.version) + " " + version);
        } catch (PackageManager.NameNotFoundException e) {
            toolbar.setTitle(getString(com.eaglecs.library.R.string.menu_setting));
        }
        lnChooseLanguage = rootView.findViewById(R.id.ln_choose_language);
        tvLanguage = rootView.findViewById(R.id.tv_language);
        tvSoundRemind = rootView.findViewById(R.id.tv_sound_remind);
        tvIntervalReminder = rootView.findViewById(R.id.tv_interval_remind);
        // All three rows route to this fragment's onClick, which dispatches on the view id.
        lnChooseLanguage.setOnClickListener(this);
        rootView.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
        rootView.findViewById(R.id.ln_interval_remind).setOnClickListener(this);
        // updateUI uses the TextViews found above, so it must run after these lookups.
        updateUI();
        UtilFunction.fadeInView(rootView, 400);
        return rootView;
    }

    private void updateUI() {
        tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));

        // The stored sound value is used directly as an index into this array, so it must lie
        // within the array's bounds.
        arrSoundRemind = getResources().getStringArray(com.eaglecs.library.R.array.sound_remind);
        tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(getActivity())]);
        arrIntervalRemind = getResources().getStringArray(com.eaglecs.library.R.array.interval_remind);
        // Stored interval is 1-based, the array is 0-based
        tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1]);

        ViewGroup lnAdmod = rootView.findViewById(R.id.lnAdmob);
        // The cast requires HomeActivity as host; because updateUI also runs from onResume, this
        // ad block runs again on every resume.
        if (!((HomeActivity) getActivity()).isPurchased()) {
            AdsUtil.addAdMod(getActivity(), lnAdmod);
        } else {
            lnAdmod.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ln_choose_language:
                UtilLanguage.chooseLanguage(getActivity(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Runs once a language is picked: the new language is applied, labels
                        // refresh, then recreate rebuilds the activity and this fragment so all
                        // resource strings load in the new language.
                        UtilLanguage.updateLanguage(getActivity());
                        updateUI();
                        getActivity().recreate();
                    }
                }, true);
                break;
            case R.id.ln_sound_remind:
                chooseSoundRemind();
                break;
            case R.id.ln_interval_remind:
                chooseIntervalRemind();
                break;
            default:
                break;
        }
    }

    private void chooseSoundRemind() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The first builder is replaced in both branches; on Honeycomb and later the dialog gets
        // the light device-default theme.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(getActivity());
        else
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(com.eaglecs.library.R.string.sound_remind);
        // The stored value preselects its item, and the tapped index is saved as is, e.g. tapping
        // the second item stores 1.
        builder.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReferenceControl.setSoundRemind(getActivity(), which);
                tvSoundRemind.setText(arrSoundRemind[which]);
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Tapping outside the dialog closes it without changing the setting.
        dialog.setCanceledOnTouchOutside(true);
    }

    private void chooseIntervalRemind() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            builder = new AlertDialog.Builder(getActivity());
        else
            builder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(com.eaglecs.library.R.string.reminder_interval);
        // The stored 1-based interval is lowered by one to preselect, and which + 1 is saved, e.g.
        // tapping the third item stores 3, which updateUI later maps back to index 2.
        builder.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHaftHourReminder(getActivity()) - 1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ReferenceControl.setIntervalHaftHourReminder(getActivity(), which + 1);
                tvIntervalReminder.setText(arrIntervalRemind[which]);
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the labels in case settings changed while another screen was shown.
        updateUI();
    }
}
