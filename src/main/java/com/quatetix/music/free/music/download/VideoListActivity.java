/*
 * Declares a screen that adds nothing to BaseActivity.
 */
package com.quatetix.music.free.music.download;

import com.quatetix.music.free.music.download.base.BaseActivity;

public class VideoListActivity extends BaseActivity {}
