package com.quatetix.music.free.music.download.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plain base for screens that take none of BaseActivity's theme, ad or hub handling (splash, lock
 * screen, rating).
 */
public class PlainBaseActivity extends AppCompatActivity {
}
