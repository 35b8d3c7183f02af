/*
 * Runs a search screen: keystrokes in a text field are debounced into suggestion requests that
 * fill a suggestion list, and a keyword submitted from the keyboard, a suggestion, a hot tag or a
 * history row always ends in search(). search() records the keyword in history, shows a loading
 * overlay and asks MusicRepository for songs or videos. Those callbacks move to the UI thread and
 * fill result adapters that are reused across searches. Three layers share one area and swap
 * visibility: the pre-search layout with history and hot tags, the suggestion list, and the result
 * list. Result rows start playback or open a per-item options dialog.
 */
package com.quatetix.music.free.music.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.quatetix.music.free.music.download.base.BaseActivity;
import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;
import com.quatetix.music.free.music.download.common.service.DownloadService;
import com.quatetix.music.free.music.download.tool.MyLinearLayoutManager;
import com.quatetix.music.free.music.download.view.MyFlowLayout;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import app.ui.adapter.ReferenceAdapter;
import app.ui.adapter.SongVideoAdapter;
import app.media.tools.Dialogs;
import app.media.tools.MediaSharer;
import app.api.ApiClient;
import app.api.AppSession;
import app.api.CommonParams;
import app.api.MusicRepository;
import app.util2.AdTracker;
import app.util2.AppState;
import app.util2.SearchHistory;
import app.util2.JsonUtil;
import app.util2.MainHandler;
import app.util2.Prefs;
import app.music.database.MusicDatabase;
import app.event.PlaybackHub;
import app.event.SongStateHub;
import app.event.TimerHub;
import app.util2.model.CategoryItem;
import download.manager.core.Downloader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchActivity
  extends BaseActivity
{
  public RecyclerView referenceRecyclerView;
  public ReferenceAdapter referenceAdapter = null;
  /**
   * Latest suggestion strings. The list is created on the first suggestion response and afterwards
   * cleared and refilled in place, so the ReferenceAdapter built from it keeps pointing at the
   * same list.
   */
  public ArrayList<String> suggestions = null;
  /**
   * Holds the keyword last placed into the field by code. The text watcher skips suggestion
   * requests while the field text equals it, so setText from a chosen suggestion, tag or history
   * row does not reopen the suggestion list.
   */
  public String selectedKeyword = null;
  /**
   * Passed to MusicRepository.searchSongs. bindViews replaces it with the API version from
   * AppState, and only the value "1" lets video results be shown.
   */
  public String searchMode = "2";
  public EditText searchEditText;
  public RecyclerView resultRecyclerView;
  public FrameLayout loadingLayout;
  public LinearLayout preDataLayout;
  public RecyclerView historyRecyclerView;
  public LinearLayout playerBarContainer;
  public SongVideoAdapter resultAdapter = null;
  public ViewStub historyStub = null;
  public ArrayList<String> historyList = null;
  public SearchHistoryAdapter historyAdapter = null;
  /**
   * Guards the one-time inflation of the history ViewStub in showHistory.
   */
  public boolean historyShown = false;
  /**
   * Result lists reused across searches: each success clears and refills them, and the same
   * instance is handed to the result adapter.
   */
  public ArrayList<Song> songs = new ArrayList<>();
  public ArrayList<Video> videos = new ArrayList<>();
  /**
   * Created lazily by scheduleSuggestion and then reused, so removeCallbacks can cancel the
   * pending run before a new one is posted.
   */
  public SearchSuggestTask suggestTask = null;
  
  /**
   * Called by search() for each keyword that gets past the test-command checks. It inflates the
   * history section on the first keyword, because loadHistory skips inflation when stored history
   * is empty.
   */
  public final void addToHistory(String keyword)
  {
    // SearchHistory.addHistory returns the list to keep, so the field is reassigned from its result.
    this.historyList = SearchHistory.addHistory(this, this.historyList, keyword);
    if (!this.historyShown) {
      showHistory();
    }
    updateHistoryView();
  }
  
  /**
   * Deletes a keyword from the current list and redraws it. The history section stays visible even
   * after the last entry is removed.
   */
  public final void removeFromHistory(String keyword)
  {
    SearchHistory.removeHistory(this, this.historyList, keyword);
    updateHistoryView();
  }
  
  public final void bindViews()
  {
    // The mode is read here rather than in the field initializer, so the default "2" holds only
    // until onCreate calls this method.
    this.searchMode = AppState.getInstance().getApiVersion();
    this.searchEditText = findViewById(R.id.searchEditText);
    this.resultRecyclerView = findViewById(R.id.searchResultRecyclerView);
    this.loadingLayout = findViewById(R.id.layoutLoading);
    this.preDataLayout = findViewById(R.id.layoutPreData);
    this.playerBarContainer = findViewById(R.id.playerBarContainer);
    this.referenceRecyclerView = findViewById(R.id.searchReferenceRecyclerView);
  }
  
  public final void bindListeners()
  {
    // The empty listener makes the loading overlay consume taps, so views beneath it are not
    // clicked while a search is running.
    this.loadingLayout.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view) {}
    });
    findViewById(R.id.searchClear).setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        try
        {
          SearchActivity.this.searchEditText.setText("");
          // Clearing the text returns to the pre-search layout and hides results and suggestions.
          SearchActivity.this.preDataLayout.setVisibility(View.VISIBLE);
          SearchActivity.this.resultRecyclerView.setVisibility(View.GONE);
          SearchActivity.this.referenceRecyclerView.setVisibility(View.GONE);
          return;
        }
        catch (NullPointerException e)
        {
          e.printStackTrace();
        }
      }
    });
    this.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
    {
      @Override
      public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
      {
        // Any of these IME actions starts a search and returns true to consume the action; other
        // actions fall through to default handling.
        if ((actionId != EditorInfo.IME_ACTION_SEARCH) && (actionId != EditorInfo.IME_ACTION_DONE) && (actionId != EditorInfo.IME_ACTION_GO) && (actionId != EditorInfo.IME_ACTION_NEXT) && (actionId != EditorInfo.IME_ACTION_SEND)) {
          return false;
        }
        try
        {
          String keyword = SearchActivity.this.searchEditText.getText().toString();
          SearchActivity.this.search(keyword);
        }
        catch (NullPointerException e)
        {
          e.printStackTrace();
        }
        // True is returned even when search threw, so a matching IME action is always consumed.
        return true;
      }
    });
    this.searchEditText.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable text)
      {
        // Example: tapping hot tag "x" sets selectedKeyword to "x" and then calls setText("x").
        // This watcher sees "x", finds a match and sends no request. Typing one more letter makes
        // the text differ, and suggestions resume.
        if (text.toString().equals(SearchActivity.this.selectedKeyword)) {
          return;
        }
        SearchActivity.this.requestSuggestion(text.toString());
      }
      
      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}
      
      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count) {}
    });
  }
  
  // Debounces suggestion requests while the user is typing
  public final void scheduleSuggestion(String keyword)
  {
    // Null and empty keywords are dropped, so clearing the field sends no request. The old
    // suggestions stay until the clear button hides them.
    if (keyword == null) {
      return;
    }
    if (keyword.length() == 0) {
      return;
    }
    if (this.suggestTask == null) {
      this.suggestTask = new SearchSuggestTask();
    }
    // Setting the keyword, removing any pending run and reposting with a 200 ms delay means only
    // the last keystroke of a burst fires. Typing "a", "ab", "abc" with under 200 ms between keys
    // cancels the first two posts, and one request for "abc" runs 200 ms after the last key.
    this.suggestTask.setKeyword(keyword);
    MainHandler.getInstance().removeCallbacks(this.suggestTask);
    MainHandler.getInstance().postDelayed(this.suggestTask, 200L);
  }
  
  /**
   * Sole entry point used by the text watcher; it forwards the text to the debouncer unchanged.
   */
  public final void requestSuggestion(String keyword)
  {
    scheduleSuggestion(keyword);
  }
  
  /**
   * Used by history rows. selectedKeyword is set before setText so the watcher suppresses
   * suggestions, and then the search runs as if the keyword had been submitted.
   */
  public final void setQueryAndSearch(String keyword)
  {
    try
    {
      this.selectedKeyword = keyword;
      this.searchEditText.setText(keyword);
      search(keyword);
      return;
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }
  
  // Hidden keywords that switch a test flag instead of searching
  public final boolean handleTestCommand(String keyword)
  {
    // A true return makes search() stop before it shows the overlay or touches history. These
    // keywords are only stored in Prefs under "_test_tag_" and are never searched.
    if (keyword.equals("audio_open"))
    {
      Prefs.putValue(this, "_test_tag_", "audio_open");
      return true;
    }
    if (keyword.equals("audio_close"))
    {
      Prefs.putValue(this, "_test_tag_", "audio_close");
      return true;
    }
    return false;
  }
  
  public final void hideKeyboard()
  {
    // getCurrentFocus() can return null when no view has focus. The resulting NullPointerException
    // is caught and the keyboard is left as it is.
    try
    {
      ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      return;
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }
  
  public final void loadHistory()
  {
    this.historyList = SearchHistory.getHistory(this);
    // The history section is inflated only when stored history has entries. Otherwise it appears
    // later, through addToHistory, on the first search.
    if ((this.historyList != null) && (this.historyList.size() > 0))
    {
      showHistory();
      updateHistoryView();
    }
  }
  
  public final void loadHotTags()
  {
    MusicRepository.loadHotTags(this, new MusicRepository.HotTagCallback()
    {
      @Override
      public void onError() {}
      
      @Override
      public void onSuccess(final ArrayList<String> tags)
      {
        try
        {
          SearchActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              // Null or empty tag lists leave the hot-tag stub uninflated. Because onError does
              // nothing, a failed request simply shows no tags.
              if (tags == null) {
                return;
              }
              if (tags.size() <= 0) {
                return;
              }
              SearchActivity.this.showHotTags(tags);
            }
          });
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }
  
  public final void search(final String keyword)
    throws NullPointerException
  {
    // Null or empty keywords return before the keyboard is hidden, so an empty submit leaves the
    // screen untouched.
    if (TextUtils.isEmpty(keyword)) {
      return;
    }
    hideKeyboard();
    if (handleTestCommand(keyword)) {
      return;
    }
    // Unlike the test commands above, these two keywords only set the "_download_test_" flag and
    // then go on to be searched and stored in history.
    if (keyword.equals("_download_test_open_")) {
      Prefs.putValue(this, "_download_test_", Boolean.valueOf(true));
    } else if (keyword.equals("_download_test_close_")) {
      Prefs.putValue(this, "_download_test_", Boolean.valueOf(false));
    }
    // The overlay stays up until a callback hides it. Each error and empty-result path below hides
    // it as well.
    this.loadingLayout.setVisibility(View.VISIBLE);
    // History is written before the request starts, so keywords that return nothing or fail still
    // appear in the list.
    addToHistory(keyword);
    MusicRepository.searchSongs(this, this.searchMode, keyword, new MusicRepository.SongListCallback()
    {
      @Override
      public void onError()
      {
        try
        {
          SearchActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                SearchActivity.this.showToastText(SearchActivity.this.getString(R.string.noSearchResult));
                SearchActivity.this.loadingLayout.setVisibility(View.GONE);
                return;
              }
              catch (NullPointerException e)
              {
                e.printStackTrace();
              }
            }
          });
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onSongs(final ArrayList<Song> results)
      {
        try
        {
          SearchActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                // Null and empty lists both show the no-result toast and only hide the overlay, so
                // any earlier results stay on screen.
                if (results == null)
                {
                  SearchActivity.this.showToastText(SearchActivity.this.getString(R.string.noSearchResult));
                  SearchActivity.this.loadingLayout.setVisibility(View.GONE);
                  return;
                }
                if (results.size() <= 0)
                {
                  SearchActivity.this.showToastText(SearchActivity.this.getString(R.string.noSearchResult));
                  SearchActivity.this.loadingLayout.setVisibility(View.GONE);
                  return;
                }
                // The field list is cleared and refilled rather than replaced, because the result
                // adapter may already hold this same list instance.
                SearchActivity.this.songs.clear();
                SearchActivity.this.songs.addAll(results);
                SearchActivity.this.showSearchResults(true, null, SearchActivity.this.songs);
                return;
              }
              catch (NullPointerException e)
              {
                e.printStackTrace();
              }
            }
          });
          return;
        }
        catch (NullPointerException e)
        {
          e.printStackTrace();
        }
      }
      
      @Override
      public void onVideos(final ArrayList<Video> results)
      {
        try
        {
          SearchActivity.this.runOnUiThread(new Runnable()
          {
            @Override
            public void run()
            {
              try
              {
                // Video results are used only when searchMode is "1". With any other mode this
                // callback returns without changing the screen.
                if (SearchActivity.this.searchMode.equals("1"))
                {
                  if (results == null)
                  {
                    SearchActivity.this.showToastText(SearchActivity.this.getString(R.string.noSearchResult));
                    SearchActivity.this.loadingLayout.setVisibility(View.GONE);
                    return;
                  }
                  if (results.size() <= 0)
                  {
                    SearchActivity.this.showToastText(SearchActivity.this.getString(R.string.noSearchResult));
                    SearchActivity.this.loadingLayout.setVisibility(View.GONE);
                    return;
                  }
                  SearchActivity.this.videos.clear();
                  SearchActivity.this.videos.addAll(results);
                  SearchActivity.this.showSearchResults(false, SearchActivity.this.videos, null);
                }
                return;
              }
              catch (NullPointerException e)
              {
                e.printStackTrace();
              }
            }
          });
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    // The event is tracked for every keyword that reaches the repository call, whatever the
    // outcome of the search.
    AdTracker.trackEvent(getApplicationContext(), "搜索内容", keyword);
  }
  
  public final void showHistory()
  {
    // ViewStub.inflate can run only once, so later calls return early. historyRecyclerView exists
    // only after inflation, which is why updateHistoryView depends on this method having run.
    if (this.historyShown) {
      return;
    }
    this.historyStub = findViewById(R.id.stubSearchHistory);
    this.historyStub.inflate();
    this.historyShown = true;
    this.historyRecyclerView = findViewById(R.id.searchHistoryRecyclerView);
  }
  
  public final void showHotTags(final ArrayList<String> tags)
  {
    try
    {
      ((ViewStub)findViewById(R.id.stubSearchHotTip)).inflate();
      MyFlowLayout flowLayout = findViewById(R.id.flowLayout);
      flowLayout.setAdapter(new TagAdapter<String>(tags)
      {
        @Override
        public View getView(FlowLayout parent, int position, String tag)
          throws NullPointerException
        {
          View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.layout_hot_label_item, null);
          ((TextView)view.findViewById(R.id.tagView)).setText(tag);
          return view;
        }
      });
      flowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener()
      {
        @Override
        public boolean onTagClick(View view, int position, FlowLayout parent)
        {
          try
          {
            // The tag is taken by the tapped position from the list captured when this adapter was
            // built.
            String tag = tags.get(position);
            SearchActivity.this.selectedKeyword = tag;
            SearchActivity.this.searchEditText.setText(tag);
            SearchActivity.this.search(tag);
            AdTracker.trackEvent(SearchActivity.this.getApplicationContext(), "搜索内容--热门标签", "" + tag);
          }
          catch (NullPointerException e)
          {
            e.printStackTrace();
          }
          return false;
        }
      });
      return;
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
      return;
    }
    catch (IllegalStateException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * showSongs selects which of the two lists is used; each caller passes null for the other one.
   */
  public final void showSearchResults(final boolean showSongs, final ArrayList<Video> videoList, final ArrayList<Song> songList)
    throws NullPointerException
  {
    // Any shown result hides the pre-search layout, the suggestion list and the overlay, so only
    // the results are visible.
    this.preDataLayout.setVisibility(View.GONE);
    this.referenceRecyclerView.setVisibility(View.GONE);
    this.resultRecyclerView.setVisibility(View.VISIBLE);
    this.loadingLayout.setVisibility(View.GONE);
    // On the first call the adapter and its listener are built and the RecyclerView is configured.
    // The listener keeps the showSongs flag and the lists from this first call. Later calls only
    // hand new data to the existing adapter.
    if (this.resultAdapter == null)
    {
      if (showSongs) {
        this.resultAdapter = new SongVideoAdapter(this, songList);
      } else {
        this.resultAdapter = new SongVideoAdapter(this, videoList, false);
      }
      this.resultAdapter.setListener(new SongVideoAdapter.SongVideoListener()
      {
        @Override
        public void onItemClick(int position, Song song, Video video)
        {
          if (showSongs)
          {
            try
            {
              // The whole result list becomes the playlist and playback starts at the tapped
              // index. For example, tapping row 3 of 20 songs plays index 3 of a 20-item playlist.
              App.getInstance().initPlayerManager().setPlaylist(songList);
              App.getInstance().initPlayerManager().playItem(position);
              // Music playback stops the video timer. When AppState reports cancelled, a previous
              // event is dispatched, and the flag is then reset to false.
              TimerHub.getInstance().dispatchVideoTimerStop();
              if (AppState.getInstance().isCancelled()) {
                PlaybackHub.getInstance().dispatchPrevious();
              }
              AppState.getInstance().setCancelled(false);
              AdTracker.trackEvent(SearchActivity.this.getApplicationContext(), "搜索", "音乐搜索点击");
              return;
            }
            catch (NullPointerException e)
            {
              e.printStackTrace();
              return;
            }
          }
          try
          {
            // The video path stops the music timer and dispatches previous when cancelled. It then
            // hands the captured video list and the tapped position to the bound video player.
            TimerHub.getInstance().dispatchMusicTimerStop();
            if (AppState.getInstance().isCancelled()) {
              PlaybackHub.getInstance().dispatchPrevious();
            }
            App.getInstance().bindVideoPlayer().setPlayList(videoList);
            App.getInstance().bindVideoPlayer().playSpecifiedItem(position);
            return;
          }
          catch (NullPointerException e)
          {
            e.printStackTrace();
          }
        }
        
        @Override
        public void onMenuClick(int position, final Song song, final Video video)
        {
          if (showSongs) {
            try
            {
              // The third argument is true only when the session media type is "2".
              Dialogs.showSongOptionsDialog(SearchActivity.this, false, AppSession.getInstance().getMediaType().equals("2"), new Dialogs.SongOptionsCallback()
              {
                @Override
                public void onDelete() {}
                
                @Override
                public void onNewMuster()
                {
                  Dialogs.showDefaultInputDialog(SearchActivity.this, "2", false, null);
                }
                
                @Override
                public void onShare()
                {
                  MediaSharer.shareSong(SearchActivity.this, song);
                }
                
                @Override
                public void onError()
                {
                  try
                  {
                    // This callback starts a download. If the song is not yet recorded as
                    // downloaded, it starts DownloadService, inserts a row with the two values
                    // "0", starts the downloader on the song URL and tells listeners the downloads
                    // changed. A song already downloaded is left alone.
                    MusicRepository.checkDownloaded(SearchActivity.this.getApplicationContext(), song.getId(), new MusicRepository.BooleanCallback()
                    {
                      @Override
                      public void onResult(boolean downloaded)
                      {
                        if (downloaded) {
                          return;
                        }
                        SearchActivity.this.startService(new Intent(SearchActivity.this, DownloadService.class));
                        MusicDatabase.getInstance(SearchActivity.this.getApplicationContext()).insertDownload(song, "0", "0");
                        Downloader.start(song.getUrl());
                        SongStateHub.getInstance().dispatchDownloadsChanged();
                      }
                    });
                    return;
                  }
                  catch (NullPointerException e)
                  {
                    e.printStackTrace();
                  }
                }
                
                @Override
                public void onResult(CategoryItem item)
                {
                  // Stores the song under the chosen menu's id, then notifies listeners of that
                  // menu so they can refresh.
                  MusicDatabase.getInstance(SearchActivity.this.getApplicationContext()).addSongToMenu(song, item.getId());
                  SongStateHub.getInstance().dispatchMusterChanged(item.getId());
                }
              });
              return;
            }
            catch (WindowManager.BadTokenException e)
            {
              SearchActivity.this.onOverlayPermissionNeeded();
              return;
            }
            catch (SecurityException e)
            {
              SearchActivity.this.onOverlayPermissionNeeded();
              return;
            }
          }
          try
          {
            // The video dialog has no download action: its onError and onDelete do nothing, and
            // choosing a menu stores the video under that menu's id.
            Dialogs.showVideoActionsDialog(SearchActivity.this, false, false, new Dialogs.VideoActionsCallback()
            {
              @Override
              public void onDelete() {}
              
              @Override
              public void onNewMuster()
              {
                Dialogs.showDefaultInputDialog(SearchActivity.this, "1", false, null);
              }
              
              @Override
              public void onShare()
              {
                MediaSharer.shareVideo(SearchActivity.this, video);
              }
              
              @Override
              public void onError() {}
              
              @Override
              public void onResult(CategoryItem item)
              {
                try
                {
                  MusicDatabase.getInstance(SearchActivity.this.getApplicationContext()).addVideoToMenu(video, item.getId());
                  SongStateHub.getInstance().dispatchMusterChanged(item.getId());
                  return;
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                }
              }
            });
            return;
          }
          catch (WindowManager.BadTokenException e)
          {
            SearchActivity.this.onOverlayPermissionNeeded();
            return;
          }
          catch (SecurityException e)
          {
            SearchActivity.this.onOverlayPermissionNeeded();
          }
        }
      });
      MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
      this.resultRecyclerView.setHasFixedSize(false);
      this.resultRecyclerView.setNestedScrollingEnabled(false);
      this.resultRecyclerView.setLayoutManager(layoutManager);
      this.resultRecyclerView.setAdapter(this.resultAdapter);
      return;
    }
    if (showSongs) {
      this.resultAdapter.setSongs(songList);
    } else {
      this.resultAdapter.setVideos(videoList, false);
    }
  }
  
  public final void updateHistoryView()
  {
    try
    {
      // The first call builds the adapter, which reads historyList directly, so later changes only
      // need notifyDataSetChanged. If the history stub was never inflated, historyRecyclerView is
      // null and the NullPointerException is caught.
      if (this.historyAdapter == null)
      {
        this.historyAdapter = new SearchHistoryAdapter();
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        this.historyRecyclerView.setLayoutManager(layoutManager);
        this.historyRecyclerView.setHasFixedSize(false);
        this.historyRecyclerView.setNestedScrollingEnabled(false);
        this.historyRecyclerView.setAdapter(this.historyAdapter);
        return;
      }
      this.historyAdapter.notifyDataSetChanged();
      return;
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }
  
  public final void updateReferenceView()
  {
    try
    {
      // Null or empty suggestions bring back the pre-search layout. A failed or unparsable
      // suggestion response also ends here.
      if (this.suggestions == null)
      {
        this.resultRecyclerView.setVisibility(View.GONE);
        this.referenceRecyclerView.setVisibility(View.GONE);
        this.preDataLayout.setVisibility(View.VISIBLE);
        return;
      }
      if (this.suggestions.size() <= 0)
      {
        this.resultRecyclerView.setVisibility(View.GONE);
        this.referenceRecyclerView.setVisibility(View.GONE);
        this.preDataLayout.setVisibility(View.VISIBLE);
        return;
      }
      this.resultRecyclerView.setVisibility(View.GONE);
      this.referenceRecyclerView.setVisibility(View.VISIBLE);
      this.preDataLayout.setVisibility(View.GONE);
      // The adapter is created once; later responses pass the same refilled list to setItems.
      if (this.referenceAdapter == null)
      {
        this.referenceAdapter = new ReferenceAdapter(this.suggestions);
        this.referenceAdapter.setListener(new ReferenceAdapter.ReferenceListener()
        {
          @Override
          public void onItemSelected(String text)
          {
            try
            {
              // The same selectedKeyword-before-setText order as for hot tags keeps the watcher
              // from requesting suggestions for the chosen text.
              SearchActivity.this.selectedKeyword = text;
              SearchActivity.this.searchEditText.setText(text);
              SearchActivity.this.search(text);
              return;
            }
            catch (NullPointerException e)
            {
              e.printStackTrace();
            }
          }
        });
        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this);
        this.referenceRecyclerView.setLayoutManager(layoutManager);
        this.referenceRecyclerView.setHasFixedSize(false);
        this.referenceRecyclerView.setNestedScrollingEnabled(false);
        this.referenceRecyclerView.setAdapter(this.referenceAdapter);
        return;
      }
      this.referenceAdapter.setItems(this.suggestions);
      return;
    }
    catch (NullPointerException e)
    {
      e.printStackTrace();
    }
  }
  
  public void onBackButton(View view)
  {
    onBackPressed();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Views are bound before hot tags, history and listeners are set up, since all of those read
    // the view fields. Calling scheduleSuggestion with null returns at once and posts nothing.
    setContentView(R.layout.activity_search);
    bindViews();
    loadHotTags();
    loadHistory();
    bindListeners();
    scheduleSuggestion(null);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();
    // The player bar is attached to its container on every resume, not only on create.
    attachPlayerBar(this.playerBarContainer);
  }
  
  /**
   * Reads SearchActivity.historyList directly instead of keeping a copy, so that field must be
   * current before notifyDataSetChanged is called.
   */
  public class SearchHistoryAdapter
    extends RecyclerView.Adapter<SearchHistoryAdapter.HistoryViewHolder>
  {
    @Override
    public int getItemCount()
    {
      if (SearchActivity.this.historyList == null) {
        return 0;
      }
      return SearchActivity.this.historyList.size();
    }
    
    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position)
    {
      // Null entries show as empty text and their clicks are ignored. Listeners are rebound on
      // every bind, so a recycled row acts on the keyword it now shows.
      final String keyword = SearchActivity.this.historyList.get(position);
      holder.historyText.setText(keyword == null ? "" : keyword);
      holder.deleteButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (keyword != null) {
            SearchActivity.this.removeFromHistory(keyword);
          }
        }
      });
      holder.rootView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (keyword != null) {
            SearchActivity.this.setQueryAndSearch(keyword);
          }
        }
      });
    }
    
    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_history_item, parent, false);
      return new HistoryViewHolder(itemView);
    }
    
    public class HistoryViewHolder
      extends RecyclerView.ViewHolder
    {
      public LinearLayout rootView;
      public TextView historyText;
      public ImageView deleteButton;
      
      public HistoryViewHolder(View itemView)
      {
        super(itemView);
        this.rootView = itemView.findViewById(R.id.rootView);
        this.historyText = itemView.findViewById(R.id.history);
        this.deleteButton = itemView.findViewById(R.id.delete);
      }
    }
  }
  
  /**
   * One instance is reused by the debouncer. keyword is read when run() executes, so the request
   * uses the last value set before the delay ran out.
   */
  public class SearchSuggestTask
    implements Runnable
  {
    public String keyword = null;
    
    @Override
    public void run()
    {
      try
      {
        // The keyword is URL-encoded into the query, followed by the shared parameters from
        // CommonParams.
        ApiClient.fetchUrlEncoded("http://mus1.search-service.example/Publicapi/associative_search?search=" + Uri.encode(keyword) + "&" + CommonParams.buildQueryString(SearchActivity.this.getApplicationContext()), new ApiClient.ResultCallback()
        {
          @Override
          public void onError()
          {
            try
            {
              SearchActivity.this.runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  try
                  {
                    // On error the list is emptied, so updateReferenceView falls back to the
                    // pre-search layout instead of showing stale suggestions.
                    if (SearchActivity.this.suggestions == null)
                    {
                      SearchActivity.this.suggestions = new ArrayList<>();
                    }
                    else
                    {
                      SearchActivity.this.suggestions.clear();
                    }
                    SearchActivity.this.updateReferenceView();
                    return;
                  }
                  catch (NullPointerException e)
                  {
                    e.printStackTrace();
                  }
                }
              });
              return;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
          
          @Override
          public void onSuccess(final String response)
          {
            try
            {
              SearchActivity.this.runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  try
                  {
                    // The list is cleared before parsing. If new JSONArray(response) throws, for
                    // example on a body that is not a JSON array, the list is already empty and
                    // the catch below shows the pre-search layout.
                    if (SearchActivity.this.suggestions == null)
                    {
                      SearchActivity.this.suggestions = new ArrayList<>();
                    }
                    else
                    {
                      SearchActivity.this.suggestions.clear();
                    }
                    SearchActivity.this.suggestions.addAll(JsonUtil.parseStrings(new JSONArray(response)));
                    SearchActivity.this.updateReferenceView();
                    return;
                  }
                  catch (JSONException e)
                  {
                    SearchActivity.this.updateReferenceView();
                    return;
                  }
                  catch (NullPointerException e)
                  {
                    e.printStackTrace();
                  }
                }
              });
              return;
            }
            catch (Exception e)
            {
              e.printStackTrace();
            }
          }
        });
        return;
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
    
    public void setKeyword(String keyword)
    {
      this.keyword = keyword;
    }
  }
}
