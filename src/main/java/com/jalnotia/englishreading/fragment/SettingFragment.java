/*
 * Lets the user pick the app language, a reminder sound and a reminder interval, each stored
 * through ReferenceControl or UtilLanguage and shown in a text label. updateUI loads the two
 * option arrays and fills the labels; it runs from onCreateView and from onResume. Because the
 * arrays are loaded there, they are already set when a dialog opens. Choosing a language reloads
 * the activity. On Android 13 and later, onResume also shows a row that opens the system
 * notification settings when the notification permission is missing.
 */
package com.jalnotia.englishreading.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.jalnotia.englishreading.R;
import com.jalnotia.englishreading.common.Util;
import com.jalnotia.englishreading.common.UtilLanguage;
import com.jalnotia.englishreading.controller.ReferenceControl;

public class SettingFragment extends Fragment implements View.OnClickListener {
    LinearLayout lnChooseLanguage;
    TextView tvLanguage;
    TextView tvSoundRemind;
    TextView tvIntervalReminder;
    View rootView;
    String[] arrSoundRemind;
    /**
     * Filled in updateUI and used both as the dialog items and as the label lookup tables.
     */
    String[] arrIntervalRemind;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting, container, false);
        TextView tv_title = requireActivity().findViewById(R.id.tv_title);
        try {
            String versionName = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName;
            // Shows the installed version next to the title; if the package lookup throws, the
            // plain title is used instead.
            tv_title.setText(getString(R.string.menu_setting) + " - " + getString(R.string.version) + " " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            tv_title.setText(getString(R.string.menu_setting));
        }

        lnChooseLanguage = rootView.findViewById(R.id.ln_choose_language);
        tvLanguage = rootView.findViewById(R.id.tv_language);
        tvSoundRemind = rootView.findViewById(R.id.tv_sound_remind);
        tvIntervalReminder = rootView.findViewById(R.id.tv_interval_remind);

        lnChooseLanguage.setOnClickListener(this);
        rootView.findViewById(R.id.ln_sound_remind).setOnClickListener(this);
        rootView.findViewById(R.id.ln_interval_remind).setOnClickListener(this);

        updateUI();

        return rootView;
    }

    private void updateUI() {
        tvLanguage.setText(UtilLanguage.getLanguage(getActivity()));
        arrSoundRemind = getResources().getStringArray(R.array.sound_remind);
        // The stored sound setting is used directly as a 0-based index into the sound_remind
        // array.
        tvSoundRemind.setText(arrSoundRemind[ReferenceControl.getSoundRemind(requireActivity())]);
        arrIntervalRemind = getResources().getStringArray(R.array.interval_remind);
        // The interval is stored 1-based while the array is 0-based, so a stored 1 shows item 0
        // and a stored 3 shows item 2.
        tvIntervalReminder.setText(arrIntervalRemind[ReferenceControl.getIntervalHalfHourReminder(requireActivity()) - 1]);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ln_sound_remind) {
            chooseSoundRemind();
        } else if (id == R.id.ln_interval_remind) {
            chooseIntervalRemind();
        } else if (id == R.id.ln_choose_language) {
            UtilLanguage.chooseLanguage(getActivity(), view -> {
                UtilLanguage.updateLanguage(getActivity());
                updateUI();

                // Recreating the activity redraws every screen with the new language. updateUI has
                // already refreshed this fragment's labels just before.
                requireActivity().recreate();

            }, true);
        }
    }

    private void chooseSoundRemind() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle(R.string.sound_remind);


        // The current setting pre-checks its item in the dialog; picking an item stores its index,
        // updates the label and closes the dialog.
        alertDialogBuilder.setSingleChoiceItems(arrSoundRemind, ReferenceControl.getSoundRemind(getActivity()), (dialog, which) -> {
            ReferenceControl.setSoundRemind(getActivity(), which);
            tvSoundRemind.setText(arrSoundRemind[which]);
            dialog.cancel();
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        // Tapping outside the dialog closes it without changing the setting.
        alertDialog.setCanceledOnTouchOutside(true);
    }

    private void chooseIntervalRemind() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        alertDialogBuilder.setTitle(R.string.reminder_interval);

        // The stored value minus one pre-checks the matching 0-based item.
        alertDialogBuilder.setSingleChoiceItems(arrIntervalRemind, ReferenceControl.getIntervalHalfHourReminder(requireActivity()) - 1, (dialog, which) -> {
            // Converts the 0-based choice back to the stored 1-based form; for example, picking
            // the third item (which = 2) stores 3.
            ReferenceControl.setIntervalHalfHourReminder(getActivity(), which + 1);
            // Runs after the new interval has been stored.
            Util.setAlarmLearnWordFav(getActivity());
            tvIntervalReminder.setText(arrIntervalRemind[which]);
            dialog.cancel();
        });


        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        alertDialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUI();

        // Below Android 13 this block is skipped, so the row keeps the visibility the layout gives
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                rootView.findViewById(R.id.ln_enable_notify).setVisibility(View.VISIBLE);
                rootView.findViewById(R.id.ln_enable_notify).setOnClickListener(view -> openNotificationSettings());
            } else {
                rootView.findViewById(R.id.ln_enable_notify).setVisibility(View.GONE);
            }
        }
    }

    private void openNotificationSettings() {
        // Returns without opening anything once the fragment is no longer attached, because the
        // package name comes from its activity.
        if (!isAdded()) return;
        Intent intent = new Intent();
        // From Android 8.0 the app's own notification page is opened by package extra; older
        // versions fall back to the app details page through a package URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, requireActivity().getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
        }
        startActivity(intent);
    }
}
