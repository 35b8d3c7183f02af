/*
 * Wraps database queries and network requests behind callback interfaces for the UI. Database
 * methods run their work inside an RxJava chain on the io scheduler and deliver the result on the
 * Android main thread, so callbacks can update views directly. Network methods build a URL from
 * CommonParams and hand it to ApiClient. loadAllData also parses the home payload into the
 * AppSession instance. Every callback is null-checked, so passing null is allowed and simply drops
 * the result.
 */
package app.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import app.ui.effect.ViewUtils;
import app.util2.JsonUtil;
import app.music.database.MusicDatabase;
import app.util2.model.CategoryItem;
import app.util2.model.FindMenuItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * 业务仓库：封装数据库操作与网络请求，结果通过回调返回。
 */
public class MusicRepository {

    /* ============================================================
     * 基本回调接口定义
     * ============================================================ */
    public interface BooleanCallback {
        /**
         * Carries either a query answer or, for write operations, whether the change finished
         * without an exception.
         */
        void onResult(boolean result);
    }

    public interface DataCallback {
        /**
         * loadAllData always passes the marker "allDate" with null JSON and null menu items; the
         * parsed data is read from AppSession instead.
         */
        void onLoaded(String cacheJson, String netJson, ArrayList<FindMenuItem> findMenuItems);
        /**
         * loadAllData reports status "1" only on its already-loaded path.
         */
        void onStatus(String code);
        void onError();
    }

    /**
     * Shared by loadSongs and removeSongs; both deliver their resulting list through onSuccess.
     */
    public interface SongsCallback {
        void onSuccess(ArrayList<Song> songs);
        void onError();
    }

    public interface HotTagCallback {
        void onSuccess(ArrayList<String> tags);
        void onError();
    }

    /**
     * Receives the same list object that was passed to sortSongs, now sorted.
     */
    public interface SortCallback {
        void onSorted(ArrayList<Song> songs);
        void onError();
    }

    /**
     * One callback type serves song lists, video lists and errors; each method calls only the
     * branches it needs.
     */
    public interface SongListCallback {
        void onSongs(ArrayList<Song> songs);
        void onVideos(ArrayList<Video> videos);
        void onError();
    }

    public interface CategoryCallback {
        void onSuccess(ArrayList<CategoryItem> items);
        void onError();
    }

    /* ============================================================
     * 以下是各类业务方法
     * ============================================================ */

    /**
     * 检查指定歌曲是否已加入某个菜单
     */
    public static void checkEntry(Context context, String songId, String menuName, BooleanCallback callback) {
        // The emitted value is not used; the query reads the captured songId and menuName. The
        // callback fires only when the query returns, because no error handler passes failures to
        // it.
        Observable.just(songId)
                  .map(new Function<String, Boolean>() {
                      @Override
                      public Boolean apply(String name) throws Exception {
                          return MusicDatabase.getInstance(context).isSongInMenu(songId, menuName);
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Boolean>() {
                      @Override
                      public void accept(Boolean exists) throws Exception {
                          if (callback != null) {
                              callback.onResult(exists);
                          }
                      }
                  });
    }

    /**
     * Answers on the main thread whether the song id is marked as downloaded. Like checkEntry, it
     * has no error branch, so a failed query never reaches the callback.
     */
    public static void checkDownloaded(Context context, String songId, BooleanCallback callback) {
        Observable<String> idObservable = Observable.just(songId);
        idObservable.map(new Function<String, Boolean>() {
            @Override
            public Boolean apply(String id) throws Exception {
                return MusicDatabase.getInstance(context).isDownloaded(id);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isDownloaded) throws Exception {
                        if (callback != null) {
                            callback.onResult(isDownloaded);
                        }
                    }
                });
    }

    /**
     * Deletes the song from the named menu off the main thread and reports whether the delete ran
     * without an exception.
     */
    public static void removeFromMenu(Context context, String songId, String menuName, BooleanCallback callback) {
        Observable.just(songId)
                  .map(new Function<String, Boolean>() {
                      @Override
                      public Boolean apply(String name) throws Exception {
                          // Exceptions are turned into FALSE so the callback still gets an answer
                          // when the delete fails.
                          try {
                              MusicDatabase.getInstance(context).deleteSongFromMenuByName(songId, menuName);
                              return Boolean.TRUE;
                          } catch (Exception e) {
                              e.printStackTrace();
                              return Boolean.FALSE;
                          }
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Boolean>() {
                      @Override
                      public void accept(Boolean ok) throws Exception {
                          if (callback != null) {
                              callback.onResult(ok);
                          }
                      }
                  });
    }

    /**
     * 加载首页数据
     */
    public static void loadAllData(final Context context, final DataCallback callback) {
        // 如果已经加载过一次就直接返回
        if (AppSession.getInstance().dataLoaded) {
            // The data was already parsed into AppSession earlier in this process, so no request
            // is made. Only this path also reports status "1".
            if (callback != null) {
                callback.onLoaded("allDate", null, null);
                callback.onStatus("1");
            }
            return;
        }

        // The outer catch covers exceptions thrown while starting the request; parse failures are
        // handled inside onSuccess.
        try {
            // 请求网络，在回调里解析 JSON
            ApiClient.fetchAppContent(context, new ApiClient.ResultCallback() {
                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onError();
                    }
                }

                @Override
                public void onSuccess(String netJson) {
                    try {
                        // The root array is read by position. For media type "2", index 0 holds
                        // song sheets, 1 a data array and 2 the config array; otherwise 0 holds
                        // sheets and 1 the config. A shorter array or a missing "data" key throws
                        // JSONException and goes to onError.
                        JSONArray root = new JSONArray(netJson);
                        JSONArray findArray = null;
                        // The media type decides which layout is expected; the test preference in
                        // AppSession forces "2".
                        String mediaType =AppSession.getInstance().getMediaType();
                        if (mediaType.equals("2")) {
                            JSONObject sheetsPart = (JSONObject) root.get(0);
                            findArray = sheetsPart.getJSONArray("data");
                            AppSession.getInstance().setSongs( ViewUtils.parseSongSheets(findArray));

                            JSONObject radioPart = (JSONObject) root.get(1);
                            findArray = radioPart.getJSONArray("data");
                            // Only this branch sets the data array; for other media types it keeps
                            // whatever value it had before.
                            AppSession.getInstance().setDataArray(findArray);

                            JSONObject configPart = (JSONObject) root.get(2);
                            findArray = configPart.getJSONArray("data");
                            AppSession.getInstance().setConfigArray(findArray);
                        }else{

                            JSONObject sheetsPart = (JSONObject) root.get(0);
                            findArray = sheetsPart.getJSONArray("data");
                            AppSession.getInstance().setSongs( ViewUtils.parseSongSheets(findArray));

                            JSONObject configPart = (JSONObject) root.get(1);
                            findArray = configPart.getJSONArray("data");
                            AppSession.getInstance().setConfigArray(findArray);
                        }
                        if (callback != null) {
                            // dataLoaded is set inside the callback check. A call without a
                            // callback parses the data but leaves the next call to request it
                            // again.
                            callback.onLoaded("allDate", null, null);
                            AppSession.getInstance().dataLoaded = true;
                        }
                    } catch (JSONException e) {
                        if (callback != null) {
                            // A partial parse may already have updated AppSession before the
                            // exception, for example songs set but config not.
                            callback.onError();
                        }
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            if (callback != null) {
                callback.onError();
            }
            e.printStackTrace();
        }
    }

    /**
     * 查询菜单下的已下载歌曲
     */
    public static void loadSongs(final Context context, String menuName, final SongsCallback callback) {
        // Reads the downloaded songs of a menu on the io thread and reports them on the main
        // thread through onSuccess, or through onError if the query throws.
        Observable.just(menuName)
                  .map(new Function<String, ArrayList<Song>>() {
                      @Override
                      public ArrayList<Song> apply(String name) throws Exception {
                          return MusicDatabase.getInstance(context).getDownloadedSongs(name);
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<Song>>() {
                      @Override
                      public void accept(ArrayList<Song> songs) throws Exception {
                          if (callback != null) {
                              callback.onSuccess(songs);
                          }
                      }
                  });
    }

    /**
     * 获取热门标签
     */
    public static void loadHotTags(Context context, final HotTagCallback callback) {
        // The hotTag endpoint takes only the common parameters, so the query string follows
        // directly after the question mark.
        String url = "http://service.example/Publicapi/hotTag?"
                + app.api.CommonParams.buildQueryString(context);
        // The common parameters are appended unencoded, so spaces are patched here; a device model
        // "A B" becomes "A%20B", while other reserved characters pass through as they are.
        url = url.replace(" ", "%20");

        // ApiClient.fetchUrl performs the request; the anonymous callback passes its outcome on,
        // with failures going to onError.
        ApiClient.fetchUrl(url, new ApiClient.ResultCallback() {
            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess(String response) {
                if (callback != null) {
                    // The response is parsed only when a callback exists, since the tags have
                    // nowhere else to go.
                    ArrayList<String> tags = JsonUtil.parseStringArray(response);
                    callback.onSuccess(tags);
                }
            }
        });
    }

    /**
     * 从数据库加载某个菜单的歌曲列表
     */
    public static void loadSongList(final Context context, final String menuName,
                                    final SongListCallback callback) {

        // Loads every song saved in a menu. menuName is captured directly, and the stream value
        // only carries the chain.
        Observable.just(menuName)
                  .map(new Function<String, ArrayList<Song>>() {
                      @Override
                      public ArrayList<Song> apply(String name) throws Exception {
                          // Passes the application context to the database instance; the menu's
                          // song rows are delivered through onSongs.
                          MusicDatabase db = MusicDatabase.getInstance(context.getApplicationContext());
                          return db.getSongsInMenu(menuName);
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<Song>>() {
                      @Override
                      public void accept(ArrayList<Song> songs) throws Exception {
                          if (callback != null) {
                              callback.onSongs(songs);
                          }
                      }
                  });
    }

    public static void loadVideos(final Context context, final String menuName,
                                    final SongListCallback callback) {
        // Mirrors loadSongList but queries videos and reports through onVideos, so callers can
        // share one SongListCallback for both.
        Observable.just(menuName)
                  .map(new Function<String, ArrayList<Video>>() {
                      @Override
                      public ArrayList<Video> apply(String name) throws Exception {
                          MusicDatabase db = MusicDatabase.getInstance(context.getApplicationContext());
                          return db.getVideosInMenu(menuName);
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<Video>>() {
                      @Override
                      public void accept(ArrayList<Video> videos) throws Exception {
                          if (callback != null) {
                              callback.onVideos(videos);
                          }
                      }
                  });
    }

    /**
     * 加载歌曲菜单；type 为空时加载全部
     */
    public static void loadCategories(final Context context, final String type,
                                      final CategoryCallback callback) {
        // RxJava's just() rejects null, so a null type is turned into an empty string first, which
        // the map reads as "load every menu".
        Observable.just(type == null ? "" : type)
                  .map(new Function<String, ArrayList<CategoryItem>>() {
                      @Override
                      public ArrayList<CategoryItem> apply(String t) throws Exception {
                          // TextUtils.isEmpty treats an empty string like null: an empty type
                          // loads all menus, and any other value filters by that type.
                          if (TextUtils.isEmpty(t)) {
                              return MusicDatabase.getInstance(context.getApplicationContext()).getSongMenus();
                          } else {
                              return MusicDatabase.getInstance(context.getApplicationContext()).getSongMenusByType(t);
                          }
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<CategoryItem>>() {
                      @Override
                      public void accept(ArrayList<CategoryItem> list) throws Exception {
                          if (callback != null) {
                              callback.onSuccess(list);
                          }
                      }
                  });
    }

    /**
     * 加载“最近播放”列表
     */
    public static void loadRecentSongs(final Context context, final SongListCallback callback) {
        // "recently" only starts the chain; the map ignores it and reads all recent songs.
        Observable.just("recently")
                  .map(new Function<String, ArrayList<Song>>() {
                      @Override
                      public ArrayList<Song> apply(String ignore) throws Exception {
                          MusicDatabase db = MusicDatabase.getInstance(context);
                          return db.getRecentSongs();
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<Song>>() {
                      @Override
                      public void accept(ArrayList<Song> songs) throws Exception {
                          if (callback != null) {
                              callback.onSongs(songs);
                          }
                      }
                  });
    }

    /**
     * 基于关键字搜索歌曲
     */
    public static void searchSongs(Context context, String type, String keyword,
                                   final SongListCallback callback) {
        // Uri.encode already turns spaces in the keyword into "%20", so the later replace only
        // affects the common parameters.
        String url = "http://service.example/Publicapi/search?search=" + Uri.encode(keyword) + "&"
                + app.api.CommonParams.buildQueryString(context);
        url = url.replace(" ", "%20");

        // ApiClient.searchSongs carries the request; the response is parsed as a JSON array of
        // songs.
        ApiClient.searchSongs(url, new ApiClient.ResultCallback() {
            @Override
            public void onError() {
                if (callback != null) {
                    callback.onError();
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // Any exception here, including one thrown by the onSongs callback itself,
                    // ends in onError.
                    JSONArray array = new JSONArray(response);
                    if (callback != null) {
                        callback.onSongs(JsonUtil.parseSongs(array));
                    }
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * 将歌曲添加到指定菜单
     */
    public static void addSong(final Context context, Song song, String menuName,
                               final BooleanCallback callback) {
        // The song is the stream value, so the map works on s instead of the captured parameter.
        Observable.just(song)
                  .map(new Function<Song, Boolean>() {
                      @Override
                      public Boolean apply(Song s) throws Exception {
                          try {
                              // Checking membership first keeps a song from being added twice to
                              // one menu. An existing entry still counts as success and returns
                              // TRUE.
                              if (!MusicDatabase.getInstance(context).isSongInMenu(s.getId(), menuName)) {
                                  MusicDatabase.getInstance(context).addSongToMenuByName(s, menuName);
                              }
                              return Boolean.TRUE;
                          } catch (Exception e) {
                              // Any database exception becomes FALSE so the callback always gets a
                              // result.
                              e.printStackTrace();
                              return Boolean.FALSE;
                          }
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<Boolean>() {
                      @Override
                      public void accept(Boolean ok) throws Exception {
                          if (callback != null) {
                              callback.onResult(ok);
                          }
                      }
                  });
    }

    /**
     * 排序（名称 / 序号）
     */
    public static void sortSongs(final ArrayList<Song> songs, final boolean sortByName,
                                 final SortCallback callback) {
        // The flag travels through the stream, but the comparator reads the captured sortByName.
        Observable.just(sortByName)
                  .map(new Function<Boolean, ArrayList<Song>>() {
                      @Override
                      public ArrayList<Song> apply(Boolean flag) throws Exception {
                          // A null list makes map return null, which RxJava turns into a
                          // NullPointerException error, so the caller gets onError.
                          if (songs == null) {
                              return songs;
                          }
                          // Sorts the caller's list in place on the io thread and emits the same
                          // object, so onSorted receives the list the caller passed in.
                          Collections.sort(songs, new Comparator<Song>() {
                              @Override
                              public int compare(Song song1, Song song2) {
                                  if (sortByName) {
                                      // String.compareTo is case-sensitive, so "Zed" sorts before
                                      // "abc" because uppercase letters have lower char values.
                                      return song1.getName().compareTo(song2.getName());
                                  } else {
                                      // Subtracting orders gives ascending order; orders 3 and 5
                                      // compare as -2, so 3 comes first.
                                      return song1.getOrder() - song2.getOrder();
                                  }
                              }
                          });
                          return songs;
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<Song>>() {
                      @Override
                      public void accept(ArrayList<Song> list) throws Exception {
                          if (callback != null) {
                              callback.onSorted(list);
                          }
                      }
                  });
    }

    /**
     * 从列表中批量移除歌曲
     */
    public static void removeSongs(final ArrayList<Song> base, final ArrayList<Song> toRemove,
                                   final SongsCallback callback) {
        // "reset" only starts the chain; both lists are captured from the parameters.
        Observable.just("reset")
                  .map(new Function<String, ArrayList<Song>>() {
                      @Override
                      public ArrayList<Song> apply(String s) throws Exception {
                          // A null or empty toRemove, or an empty base, returns base untouched.
                          if (toRemove == null) {
                              return base;
                          }
                          if (toRemove.size() <= 0) {
                              return base;
                          }
                          if (base == null) {
                              return null;
                          }
                          if (base.size() <= 0) {
                              return base;
                          }
                          // ArrayList.remove(Object) drops only the first element equal to each
                          // song; base [A, B, A] with toRemove [A] becomes [B, A]. base is changed
                          // in place.
                          for (Song song : toRemove) {
                              base.remove(song);
                          }
                          return base;
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(new Consumer<ArrayList<Song>>() {
                      @Override
                      public void accept(ArrayList<Song> list) throws Exception {
                          if (callback != null) {
                              callback.onSuccess(list);
                          }
                      }
                  });
    }

    /**
     * 手工管理“最近播放”记录
     */
    public static void updateRecent(final Context context, Song song, final boolean add,
                                    final SongListCallback callback) {
        // Adds or removes the song in the recent list on the io thread, then reports the updated
        // list on the main thread.
        Observable.just(song)
                  .map(new Function<Song, ArrayList<Song>>() {
                      @Override
                      public ArrayList<Song> apply(Song s) throws Exception {
                          if (add) {
                              // trimRecent runs before the insert, so any trimming applies to the
                              // list as it was before this song is added.
                              MusicDatabase.getInstance(context).trimRecent();
                              MusicDatabase.getInstance(context).insertRecent(s);
                          } else {
                              MusicDatabase.getInstance(context).deleteRecent(s);
                          }
                          // Both branches end by reading the full recent list again, so onSongs
                          // gets the stored state after the change.
                          return MusicDatabase.getInstance(context).getRecentSongs();
                      }
                  })
                  .subscribeOn(Schedulers.io())
                  .observeOn(AndroidSchedulers.mainThread())
                  .doOnError(new Consumer<Throwable>() {
                      @Override
                      public void accept(Throwable throwable) throws Exception {
                          if (callback != null) {
                              callback.onError();
                          }
                      }
                  })
                  .subscribe(new Consumer<ArrayList<Song>>() {
                      @Override
                      public void accept(ArrayList<Song> songs) throws Exception {
                          if (callback != null) {
                              callback.onSongs(songs);
                          }
                      }
                  });
    }
}
