/*
 * Runs the app's main screen: a toolbar, a slide-out menu sized to the display, and a content area
 * whose fragment is swapped as menu entries are picked. Most menu taps toggle the menu through the
 * helper, then schedule a task on a shared timer. About 300 ms later that task either opens
 * another screen directly, or stores a code in typeChangeFragment and pings a handler, which maps
 * the code to a fragment or a dictionary lookup on the main thread. Finishing the activity also
 * starts a background task that downloads a zip archive into a storage directory chosen by free
 * space.
 */
package com.jalnotia.englishlistening;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalnotia.englishlistening.common.Util;
import com.jalnotia.englishlistening.entry.GeneralEntry;
import com.jalnotia.englishlistening.fragment.FavoriteFragment;
import com.jalnotia.englishlistening.fragment.LessonFragment;
import com.jalnotia.englishlistening.fragment.SettingFragment;
import com.jalnotia.englishreading.R;

import eaglecs.lib.awabeapp.JalnotiaAppActivity;
import eaglecs.lib.base.BaseMainActivity;
import eaglecs.lib.common.UtilFunction;
import eaglecs.lib.common.UtilLanguage;
import eaglecs.lib.common.UtilStorage;
import eaglecs.lib.materialdesign.menu.MaterialMenuDrawable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import other.extras.toolbar.BaseActivityHelper;
import other.extras.toolbar.MaterialMenuIconToolbar;

public class HomeActivity extends BaseMainActivity implements OnClickListener {

  GeneralEntry Entry = new GeneralEntry();
  LinearLayout menu_app_jalnotia;
  LinearLayout menu_level1;
  LinearLayout menu_fav;
  LinearLayout menu_rating;
  LinearLayout menu_email;
  LinearLayout menuSetting;
  LinearLayout menuRemoveAds;
  ArrayList<GeneralEntry> lstcategory;
  ListView list;
  /**
   * Code read by the handler: 1 to 7 select the lesson fragment with that number, 8 favorites, 9
   * settings and 10 the dictionary lookup; any other value does nothing. Timer tasks write it just
   * before they message the handler.
   */
  int typeChangeFragment = 1;
  /**
   * Set by downloadDbZip before the task is executed; doInBackground opens this path for writing.
   */
  String destPath;
  DownloadFile downloadDbTask;
  /**
   * Length the server reports for the download, used as the divisor when progress is published.
   */
  int fileLength;
  /**
   * Running count of bytes copied, kept as a long so that total * 100 is computed without int
   * overflow before the division.
   */
  long total = 0;
  // One timer thread, created once, runs the delayed action of every menu tap.
  private static final Timer MENU_TIMER = new Timer();

  public int getTypeChangeFragment() {
    return typeChangeFragment;
  }

  public void setTypeChangeFragment(int typeChangeFragment) {
    this.typeChangeFragment = typeChangeFragment;
  }

  /**
   * Built when the activity object is constructed, so it is bound to the main thread's looper;
   * timer tasks send it an empty message so that fragment transactions happen on the UI thread
   * rather than on the timer thread.
   */
  Handler handerChangeFragment = new Handler(new Handler.Callback() {
    @Override
    public boolean handleMessage(Message message) {
      switch (getTypeChangeFragment()) {
        case 1:
          changeFragment(LessonFragment.newInstance(1));
          break;
        case 2:
          changeFragment(LessonFragment.newInstance(2));
          break;
        case 3:
          changeFragment(LessonFragment.newInstance(3));
          break;
        case 4:
          changeFragment(LessonFragment.newInstance(4));
          break;
        case 5:
          changeFragment(LessonFragment.newInstance(5));
          break;
        case 6:
          changeFragment(LessonFragment.newInstance(6));
          break;
        case 7:
          changeFragment(LessonFragment.newInstance(7));
          break;
        case 8:
          changeFragment(new FavoriteFragment());
          break;
        case 9:
          changeFragment(new SettingFragment());
          break;
        case 10:
          UtilFunction.transEnglishWithDict(HomeActivity.this, "");
          break;
      }

      // Returning false lets the Handler also call its own handleMessage, which does nothing
      // unless overridden.
      return false;
    }
  });

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    UtilLanguage.updateLanguage(this);
    UtilFunction.changeSystemStatusBarColorId(R.color.main_jalnotia_status_bar, this);

    // Makes the hardware volume keys adjust media playback volume while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);

    // Every findViewById below depends on this layout being set first.
    setContentView(R.layout.activity_home);
    toolbar = findViewById(R.id.toolbar);

    menu_app_jalnotia = findViewById(R.id.menu_app_jalnotia);
    menu_level1 = findViewById(R.id.menu_level1);
    menu_fav = findViewById(R.id.menu_fav);
    menu_rating = findViewById(R.id.menu_rating);
    menu_email = findViewById(R.id.menu_mail);
    menuSetting = findViewById(R.id.menu_setting);
    menuRemoveAds = findViewById(R.id.menu_remove_ads);

    menu_app_jalnotia.setOnClickListener(this);
    menu_level1.setOnClickListener(this);
    menu_fav.setOnClickListener(this);
    menu_rating.setOnClickListener(this);
    menu_email.setOnClickListener(this);
    menuSetting.setOnClickListener(this);
    menuRemoveAds.setOnClickListener(this);

    findViewById(R.id.ln_menu_header).setOnClickListener(this);
    findViewById(R.id.menu_share).setOnClickListener(this);
    findViewById(R.id.menu_level2).setOnClickListener(this);
    findViewById(R.id.menu_level3).setOnClickListener(this);
    findViewById(R.id.menu_group4).setOnClickListener(this);
    findViewById(R.id.menu_group5).setOnClickListener(this);
    findViewById(R.id.menu_group6).setOnClickListener(this);
    findViewById(R.id.menu_group7).setOnClickListener(this);

    findViewById(R.id.menu_english_dictionary).setOnClickListener(this);

    // setUpMenu creates the helper that the toolbar's navigation listener uses; this is safe
    // because that listener only runs on a tap, after both calls have finished.
    setUpHeader();
    setUpMenu();
    initFragment();

    Util.setAlarmLearnDaily(this, 1);
    Util.setAlarmLearnWordFav(this);

    initAds(true, true, false);
    initImageLoader(this);

  }

  private void initFragment() {
    // With no extra, the default of -1 opens a plain lesson list; any other value opens favorites
    // at that entry position.
    int phraseEntryPos = getIntent().getIntExtra("EXTRA_PHRASE_ENTRY_POS", -1);
    if (phraseEntryPos == -1) {
      changeFragment(new LessonFragment());
    } else {
      changeFragment(FavoriteFragment.newInstance(phraseEntryPos));
    }
  }

  protected BaseActivityHelper helper;
  private MaterialMenuIconToolbar materialMenu;

  Toolbar toolbar;


  private void setUpHeader() {
    setSupportActionBar(toolbar);
    toolbar.setNavigationOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Passes the helper its own current state, so each tap on the navigation icon flips the
        // menu between open and closed.
        helper.changeStatus(helper.getState());
      }
    });

    findViewById(R.id.img_search).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(HomeActivity.this, SearchActivity.class);
        startActivity(intent);
      }
    });

    findViewById(R.id.img_dictionary).setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        UtilFunction.startComboTranslate(HomeActivity.this);
      }
    });
  }

  /**
   * Creates the animated menu icon, hands it and the window's root view to the helper, then sizes
   * the slide-out menu to a share of the screen width.
   */
  private void setUpMenu() {
    TextView tvNumCoin = findViewById(R.id.tv_num_coin);
    tvNumCoin.setText("+100");
    materialMenu = new MaterialMenuIconToolbar(this, Color.WHITE, MaterialMenuDrawable.Stroke.THIN) {
      @Override
      public int getToolbarViewId() {
        return R.id.toolbar;
      }
    };
    materialMenu.setNeverDrawTouch(false);

    helper = new BaseActivityHelper();
    helper.init(this.getWindow().getDecorView(), materialMenu);

    DisplayMetrics metrics = this.getResources().getDisplayMetrics();
    View menu = findViewById(R.id.menu);
    // The cast requires the menu's parent to be a RelativeLayout; another parent type throws
    // ClassCastException here.
    ViewGroup.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) menu.getLayoutParams());
    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

    // Landscape uses 55% of the width, portrait tablets 66%, other portrait devices 77%; a
    // 1080-pixel-wide phone in portrait gets (int)(1080 * 0.77) = 831 pixels.
    if (UtilFunction.isLandScape(this)) {
      layoutParams.width = (int) (metrics.widthPixels * 0.55);
    } else {
      if (UtilFunction.isTablet(this)) {
        layoutParams.width = (int) (metrics.widthPixels * 0.66);
      } else {
        layoutParams.width = (int) (metrics.widthPixels * 0.77);
      }
    }
    menu.setLayoutParams(layoutParams);
  }

  /**
   * Replaces whatever is in the main container, so only one content fragment is shown at a time,
   * under the tag "fragment", with a fade transition.
   */
  private void changeFragment(Fragment newFragment) {
    getFragmentManager().beginTransaction().replace(R.id.main_fragment, newFragment, "fragment").setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
  }

  @Override
  public void onClick(View view) {

    switch (view.getId()) {
      // Header taps are consumed here so they do nothing.
      case R.id.ln_menu_header:
        break;
      case R.id.menu_english_dictionary:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {

            setTypeChangeFragment(10);
            handerChangeFragment.sendEmptyMessage(0);

          }
        }, 300);
        break;
      case R.id.menu_level1:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(1);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_level2:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(2);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_level3:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(3);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_group4:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(4);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_group5:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(5);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_group6:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(6);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_group7:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(7);
            handerChangeFragment.sendEmptyMessage(0);
          }
        }, 300);
        break;
      case R.id.menu_app_jalnotia:

        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            // Started directly from the timer thread, without going through the handler, since no
            // fragment is changed.
            Intent intent = new Intent(HomeActivity.this, JalnotiaAppActivity.class);
            startActivity(intent);
          }
        }, 300);

        break;
      case R.id.menu_fav:
        helper.changeStatus(helper.getState());
        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(8);
            handerChangeFragment.sendEmptyMessage(0);

          }
        }, 300);
        break;

      case R.id.menu_setting:
        helper.changeStatus(helper.getState());

        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            setTypeChangeFragment(9);
            handerChangeFragment.sendEmptyMessage(0);

          }
        }, 300);
        break;

      case R.id.menu_rating:
        helper.changeStatus(helper.getState());

        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            UtilFunction.gotoAppMarket(HomeActivity.this, getPackageName());
          }
        }, 300);

        break;
      case R.id.menu_mail:
        helper.changeStatus(helper.getState());

        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            UtilFunction.sendFeedback(HomeActivity.this, getString(com.eaglecs.library.R.string.app_name), getString(com.eaglecs.library.R.string.email_deverloper));
          }
        }, 300);
        break;
      // Unlike the other entries, this one leaves the menu as it is and acts at once: it offers
      // the purchase dialog, or shows a toast if the app is already purchased.
      case R.id.menu_remove_ads:

        if (!isPurchased()) {
          showDialogUpgradeApp();
        } else {
          showToast(getResources().getString(R.string.string_app_purchased));
        }

        break;
      case R.id.menu_share:
        helper.changeStatus(helper.getState());

        MENU_TIMER.schedule(new TimerTask() {
          @Override
          public void run() {
            UtilFunction.share(HomeActivity.this, getString(com.eaglecs.library.R.string.app_name), getString(R.string.app_des));
          }
        }, 300);
        break;
      default:
        break;
    }

  }

  /**
   * Copies the archive from a fixed URL to destPath in 8 KB chunks and returns null, or the
   * message of an exception raised while copying. Its pre, post and progress callbacks only call
   * the base class.
   */
  private class DownloadFile extends AsyncTask<String, Integer, String> {

    @Override
    protected String doInBackground(String... sUrl) {

      // Creates the missing parent directories first, because FileOutputStream does not create
      // them.
      File destFile = new File(destPath);
      if (!destFile.getParentFile().exists()) {
        destFile.getParentFile().mkdirs();
      }
      String error = null;
      InputStream inputStream = null;
      try {
        URL url = new URL("http://203.0.113.10/appdata/app/englishreading/data/english_reading.zip");

        // The length comes from this connection, while the bytes are read from a second stream
        // that url.openStream() opens below.
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();

        // this will be useful so that you can show a typical 0-100% progress bar
        fileLength = urlConnection.getContentLength();
        // download the file
        inputStream = new BufferedInputStream(url.openStream());

      } catch (Exception e) {

      }

      // If opening the stream failed, no file is written and null is returned as if nothing went
      // wrong.
      if (inputStream != null) {
        OutputStream output = null;
        try {

          output = new FileOutputStream(destPath);

          byte data[] = new byte[8192];
          int count = -1;

          // read returns -1 only at end of stream; count can be less than 8192, so only the first
          // count bytes are written.
          while ((count = inputStream.read(data)) != -1) {

            // Progress is total * 100 / fileLength as a whole percent; with fileLength 2,000,000
            // and total 500,000 it publishes 25.
            total += count;

            // publishing the progress....
            publishProgress((int) (total * 100 / fileLength));

            output.write(data, 0, count);

          }
          // flushing output
          output.flush();

          // closing streams
          output.close();
          inputStream.close();

        } catch (Exception e) {
          // The message becomes the task's result; both streams are then closed, and any error
          // raised while closing them is dropped.
          error = e.getMessage();
          try {
            if (output != null) {
              output.close();
            }
            inputStream.close();
          } catch (Exception ignored) {
          }
        }
      }
      // null both on success and when the stream was never opened.
      return error;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();

    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(String error) {
      super.onPostExecute(error);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
      super.onProgressUpdate(progress);
    }
  }

  /**
   * Asks for a storage directory with at least 2097152 bytes (2 MiB) free, and starts the download
   * only when the device is online and such a directory exists. The target path is that directory,
   * then a data subfolder, then english_reading.zip.
   */
  private void downloadDbZip() {
    File mainDir = UtilStorage.getStorageDirByMinFreeSpace(this, ".jalnotia.englishreadning",
      2097152L, true);
    if (UtilFunction.isOnline(this) && mainDir != null) {
      String dirData = mainDir.getAbsolutePath() + File.separator + "data";
      destPath = new File(dirData, "english_reading.zip").getAbsolutePath();
      downloadDbTask = new DownloadFile();
      downloadDbTask.execute();
    }
  }

  @Override
  public void finish() {
    // The download starts before the activity finishes, so the AsyncTask keeps running in the
    // background after the screen closes.
    downloadDbZip();
    super.finish();
  }

  /**
   * Shows a full-screen, untitled dialog from dialog_buy_app with a close button and a buy button.
   */
  private void showDialogUpgradeApp() {
    final Dialog dialog = new Dialog(this);

    // A window feature must be requested before content is set, so this comes before
    // setContentView.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

    dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    dialog.setContentView(R.layout.dialog_buy_app);

    dialog.findViewById(R.id.btnCloseBuyApp).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.findViewById(R.id.btn_buy_app).setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        // Starts the purchase flow, then closes the dialog whichever way that flow ends.
        purchaseApp();
        dialog.dismiss();
      }
    });

    dialog.show();
  }
}
