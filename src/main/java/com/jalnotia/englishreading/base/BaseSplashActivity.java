package com.jalnotia.englishreading.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the splash screen.
 */
public class BaseSplashActivity extends AppCompatActivity {
}
