/*
 * Stores and reads a music app's playlists ("menus"), the songs and videos in them, downloads and
 * recently played songs in SQLite, all through one helper held by a lazily created shared
 * instance. Callers get the instance from getInstance and then call a method. Each method opens
 * the writable database from that helper, runs one or two parameterized statements and closes any
 * cursor it opened. Videos are filed against rows of the same songMenu table that songs use. Most
 * methods print and swallow exceptions and return an empty list or false, while the ByName
 * variants let exceptions reach the caller.
 */
package app.music.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import app.util2.AppInfo;
import app.util2.model.CategoryItem;

import java.util.ArrayList;

public class MusicDatabase {

    /**
     * Shared instance published by getInstance; volatile so a thread that reads it outside the
     * lock sees a fully constructed object.
     */
    public static volatile MusicDatabase instance;
    /**
     * Opens the SQLite file that every query in this class runs against; each instance creates its
     * own helper.
     */
    public MusicDatabaseHelper dbHelper = null;

    public MusicDatabase(Context context) {
        if (dbHelper == null) {
            dbHelper = new MusicDatabaseHelper(context);
        }
    }

    /**
     * Double-checked locking builds the instance once; only the first caller's context is used,
     * and contexts passed later are ignored.
     */
    public static MusicDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (MusicDatabase.class) {
                if (instance == null) {
                    instance = new MusicDatabase(context);
                }
            }
        }

        return instance;
    }

    //插入歌单
    public void insertSongMenu(String name, String position, String type, String isDelete) {
        // The menu id is the string stored under "__default_music_set__" followed by the current
        // time in milliseconds, so two menus created in the same millisecond get the same id.
        String id = AppInfo.getString("__default_music_set__")+System.currentTimeMillis();
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // With "insert or ignore", a row that breaks a table constraint is skipped silently
        // instead of raising an error; the column list is ordered to match the argument array
        // below.
        String sql = "insert or ignore into songMenu(position, name, deleteStatus, id, type) values(?,?,?,?,?)";
        db.execSQL(sql,new String[]{position,name,isDelete,id,type});
    }

    //删除歌单
    public void deleteSongMenu(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only the menu row is removed; its songList and videoList rows stay until
        // deleteSongsByMenu or deleteVideosByMenu is called.
        String sql = "delete from songMenu where id=?";
        db.execSQL(sql,new String[]{id});
    }

    //添加歌曲到歌单
    public void addSongToMenu(Song song, String menuId) {
        // A null song or an empty menu id returns without touching the database.
        if (song == null || TextUtils.isEmpty(menuId)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Looks for the same musicid in the same menu so a song is stored at most once per
            // menu through this method.
            String sql = "select * from songList where musicid=? and menuid=?";
            cursor = db.rawQuery(sql, new String[]{song.getMusicId(), menuId});
            if (cursor != null) {
                // Inserts only when the lookup found no row; an existing entry is left as it is.
                if (cursor.getCount() <= 0) {
                    sql = "insert into songList(title, musicid, singer, path, cover, lrc, menuid) values(?,?,?,?,?,?,?)";
                    db.execSQL(sql, new String[]{song.getTitle(), song.getMusicId(), song.getSinger(), song.getPath(), song.getCover(), song.getLrc(), menuId});
                }
            } else {
                // When no cursor comes back, the row is inserted without the duplicate check.
                sql = "insert into songList(title, musicid, singer, path, cover, lrc, menuid) values(?,?,?,?,?,?,?)";
                db.execSQL(sql, new String[]{song.getTitle(), song.getMusicId(), song.getSinger(), song.getPath(), song.getCover(), song.getLrc(), menuId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Works like addSongToMenu but on videoList: the video id goes into the musicid column, the
     * author into publish and the cover into pic, and getVideosInMenu reads these columns back.
     */
    public void addVideoToMenu(Video video, String menuId) {
        if (video == null || TextUtils.isEmpty(menuId)) {
            return;
        }
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from videoList where musicid=? and menuid=?";
            cursor = db.rawQuery(sql, new String[]{video.getId(), menuId});
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    sql = "insert into videoList(title, musicid, publish, description, pic, menuid) values(?,?,?,?,?,?)";
                    db.execSQL(sql, new String[]{video.getTitle(), video.getId(), video.getAuthor(), video.getDescription(), video.getCover(), menuId});
                }
            } else {
                sql = "insert into videoList(title, musicid, publish, description, pic, menuid) values(?,?,?,?,?,?)";
                db.execSQL(sql, new String[]{video.getTitle(), video.getId(), video.getAuthor(), video.getDescription(), video.getCover(), menuId});
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //将歌曲添加到歌单（指定歌单名称）
    public void addSongToMenuByName(Song song, String menuName) throws Exception {
        // Unlike addSongToMenu, this inserts without checking for an existing entry, so calling it
        // twice adds the song twice; exceptions reach the caller, and a null song throws.
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where name=?";
            cursor = db.rawQuery(sql, new String[]{menuName});
            // Only the first menu with this name is used; when no menu matches, nothing is
            // inserted.
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                sql = "insert into songList(title, musicid, singer, path, cover, lrc, menuid) values(?,?,?,?,?,?,?)";
                db.execSQL(sql, new String[]{song.getTitle(), song.getMusicId(), song.getSinger(), song.getPath(), song.getCover(), song.getLrc(), id});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Video version of addSongToMenuByName: it resolves the name in songMenu, inserts into
     * videoList with no duplicate check and lets exceptions propagate.
     */
    public void addVideoToMenuByName(Video video, String menuName) throws Exception {
        Cursor cursor = null;
        SQLiteDatabase db;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where name=?";
            cursor = db.rawQuery(sql, new String[]{menuName});
            if (cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("id"));
                sql = "insert into videoList(title, musicid, publish, description, pic, menuid) values(?,?,?,?,?,?)";
                db.execSQL(sql, new String[]{video.getTitle(), video.getId(), video.getAuthor(), video.getDescription(), video.getCover(), id});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //插入下载的歌曲
    public void insertDownload(Song song, String isFinish, String timestamp) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // New rows always start with state "0", isFinish "0" and the current time in
            // milliseconds as text; the song's musicid is the row id and its path is stored as
            // url.
            String sql = "insert or ignore into download(id, title, singer, url, cover,lrc, state, isFinish, timestamp) values(?,?,?,?,?,?,?,?,?)";
            db.execSQL(sql, new String[]{song.getMusicId(), song.getTitle(), song.getSinger(),
                    song.getPath(), song.getCover(), song.getLrc(), "0", "0", "" + System.currentTimeMillis()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新下载的歌曲状态
    public void updateDownloadState(String url, String state) {
        // Matches rows by url rather than id, so every download row with that url gets the new
        // state.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "update download set state=? where url=?";
            db.execSQL(sql, new String[]{state, url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新下载的歌曲是否下载完成
    public void updateDownloadFinished(String url, String state) {
        // Sets the isFinish column that getDownloadedSongs filters on; rows are matched by url.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "update download set isFinish=? where url=?";
            db.execSQL(sql, new String[]{state, url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更新已下载歌曲的URL
    public void updateDownloadUrl(String url, String newUrl) {
        // Moves rows from the old url to newUrl, so later calls to updateDownloadState and
        // updateDownloadFinished must pass newUrl to reach them.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "update download set url=? where url=?";
            db.execSQL(sql, new String[]{newUrl, url});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //插入最近播放的歌曲
    public void insertRecent(Song song) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // stamp holds the insert time in milliseconds and sets the newest-first order used by
            // getRecentSongs and trimRecent.
            String sql = "insert or ignore into recently(title, musicid, singer, path, cover, lrc, stamp) values(?,?,?,?,?,?,?)";
            db.execSQL(sql, new String[]{song.getTitle(), song.getMusicId(), song.getSinger(),
                    song.getPath(), song.getCover(), song.getLrc(),
                    System.currentTimeMillis() + ""});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除最近播放过的歌
    public void deleteRecent(Song song) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Removes every recently row with this musicid.
            String sql = "delete from recently where musicid=?";
            db.execSQL(sql, new String[]{song.getMusicId()});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除歌单中的歌曲
    public void deleteSongFromMenu(String songId, String menuId) {
        // Only NullPointerException is caught here, so SQL errors propagate to the caller.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from songList where musicid=? and menuid=?";
            db.execSQL(sql, new String[]{songId, menuId});
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteSongFromMenu but on videoList, where the video id is stored in musicid.
     */
    public void deleteVideoFromMenu(String videoId, String menuId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from videoList where musicid=? and menuid=?";
            db.execSQL(sql, new String[]{videoId, menuId});
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the menu name to the id of the first matching songMenu row, then deletes by musicid
     * and that id; an unknown name deletes nothing, and exceptions propagate.
     */
    public void deleteSongFromMenuByName(String musicid, String menuName) throws Exception {
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where name=?";
            cursor = db.rawQuery(sql, new String[]{menuName});
            if (cursor.moveToFirst()) {
                String mid = cursor.getString(cursor.getColumnIndex("id"));
                sql = "delete from songList where musicid=? and menuid=?";
                db.execSQL(sql, new String[]{musicid, mid});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Video version of deleteSongFromMenuByName; the menu name is still looked up in songMenu.
     */
    public void deleteVideoFromMenuByName(String videoid, String menuName) throws Exception {
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where name=?";
            cursor = db.rawQuery(sql, new String[]{menuName});
            if (cursor.moveToFirst()) {
                String mid = cursor.getString(cursor.getColumnIndex("id"));
                sql = "delete from videoList where musicid=? and menuid=?";
                db.execSQL(sql, new String[]{videoid, mid});
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    //删除下载的歌曲
    public void deleteDownload(String musicid) {
        // Matches on the download id, which insertDownload fills with the song's musicid.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from download where id=?";
            db.execSQL(sql, new String[]{musicid});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //将最近播放的歌曲移出最近播放栏
    public void trimRecent() {
        // Caps the recently table at the 100 newest rows by stamp.
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // The outer count guard skips everything when there are 100 rows or fewer. Otherwise
            // the subquery sorts newest first and skips 100, and "limit count" lets it take all
            // the rest. Example: with 103 rows, offsets 100 to 102, the three oldest, are
            // selected. Rows are deleted by musicid, so a newer row that shares a musicid with a
            // selected old one is deleted as well.
            String sql = "delete from recently where (select count(musicid) from recently) > 100 and  musicid in (select musicid from recently order by stamp desc limit(select count(musicid) from recently) offset 100)";
            db.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //删除歌单中的所有歌曲
    public void deleteSongsByMenu(String menuId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes every song filed under this menu id, for example before or after
            // deleteSongMenu removes the menu itself.
            String sql = "delete from songList where menuid=?";
            db.execSQL(sql, new String[]{menuId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as deleteSongsByMenu but for videoList.
     */
    public void deleteVideosByMenu(String menuId) {
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "delete from videoList where menuid=?";
            db.execSQL(sql, new String[]{menuId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //获取所有最近播放的歌曲
    public ArrayList<Song> getRecentSongs() {
        ArrayList<Song> songList = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Newest first by stamp, the same order trimRecent uses to decide what to keep.
            String sql = "select * from recently order by stamp DESC";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                Song song = new Song();
                // Columns are read by position, so this depends on the recently table storing
                // title, musicid, singer, path, cover and lrc as its first six columns in that
                // order.
                song.setTitle(cursor.getString(0));
                song.setMusicId(cursor.getString(1));
                song.setSinger(cursor.getString(2));
                song.setPath(cursor.getString(3));
                song.setCover(cursor.getString(4));
                song.setLrc(cursor.getString(5));
                songList.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songList;
    }

    //获取已下载的歌曲
    public ArrayList<Song> getDownloadedSongs(String state) {
        ArrayList<Song> songs = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // state is compared with isFinish, not with the state column; for example, passing "0"
            // returns the rows insertDownload created that updateDownloadFinished has not yet
            // changed.
            String sql = "select * from download where isFinish=? order by timestamp DESC";
            cursor = db.rawQuery(sql, new String[]{state});
            while (cursor.moveToNext()) {
                Song s = new Song();
                // Positional reads assume the download table's column order matches
                // insertDownload's list: id, title, singer, url, cover, lrc, state. The url goes
                // into the song's path and the state column into its download state.
                s.setMusicId(cursor.getString(0));
                s.setTitle(cursor.getString(1));
                s.setSinger(cursor.getString(2));
                s.setPath(cursor.getString(3));
                s.setCover(cursor.getString(4));
                s.setLrc(cursor.getString(5));
                s.setDownloadState(cursor.getString(6));
                songs.add(s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songs;
    }

    //获取指定歌单中的所有歌曲
    public ArrayList<Song> getSongsInMenu(String menuId) {
        ArrayList<Song> songList = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Sorted by the songList id column, which the inserts here never set, in descending
            // order; columns are found by name, so the table's column order does not matter here.
            String sql = "select * from songList where menuid=? order by id DESC";
            cursor = db.rawQuery(sql, new String[]{menuId});
            while (cursor.moveToNext()) {
                Song song = new Song();
                song.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                song.setMusicId(cursor.getString(cursor.getColumnIndex("musicid")));
                song.setSinger(cursor.getString(cursor.getColumnIndex("singer")));
                song.setPath(cursor.getString(cursor.getColumnIndex("path")));
                song.setCover(cursor.getString(cursor.getColumnIndex("cover")));
                song.setLrc(cursor.getString(cursor.getColumnIndex("lrc")));
                songList.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songList;
    }

    //获取所有歌单
    public ArrayList<CategoryItem> getSongMenus() {
        ArrayList<CategoryItem> songMenu = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Returns every menu, song and video menus alike, in ascending position order, with
            // deleteStatus and type copied as stored.
            String sql = "select * from songMenu order by position ASC";
            cursor = db.rawQuery(sql, null);
            while (cursor.moveToNext()) {
                CategoryItem item = new CategoryItem();
                item.setId(cursor.getString(cursor.getColumnIndex("id")));
                item.setDeleteStatus(cursor.getString(cursor.getColumnIndex("deleteStatus")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                item.setType(cursor.getString(cursor.getColumnIndex("type")));
                songMenu.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songMenu;
    }

    /**
     * Same as getSongMenus but filtered by the type given when the menu was created with
     * insertSongMenu.
     */
    public ArrayList<CategoryItem> getSongMenusByType(String type) {
        ArrayList<CategoryItem> songMenu = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where type=? order by position ASC";
            cursor = db.rawQuery(sql, new String[]{type});
            while (cursor.moveToNext()) {
                CategoryItem item = new CategoryItem();
                item.setId(cursor.getString(cursor.getColumnIndex("id")));
                item.setDeleteStatus(cursor.getString(cursor.getColumnIndex("deleteStatus")));
                item.setName(cursor.getString(cursor.getColumnIndex("name")));
                item.setPosition(cursor.getString(cursor.getColumnIndex("position")));
                item.setType(cursor.getString(cursor.getColumnIndex("type")));
                songMenu.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return songMenu;
    }

    public ArrayList<Video> getVideosInMenu(String menuId) {
        ArrayList<Video> videos = new ArrayList<>();
        SQLiteDatabase db;
        Cursor cursor = null;
        try {
            db = dbHelper.getWritableDatabase();
            // Reads back what addVideoToMenu stored: musicid becomes the video's music id, publish
            // its author and pic its picture.
            String sql = "select * from videoList where menuid=? order by id DESC";
            cursor = db.rawQuery(sql, new String[]{menuId});
            while (cursor.moveToNext()) {
                Video video = new Video();
                video.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                video.setMusicId(cursor.getString(cursor.getColumnIndex("musicid")));
                video.setAuthor(cursor.getString(cursor.getColumnIndex("publish")));
                video.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                video.setPic(cursor.getString(cursor.getColumnIndex("pic")));
                videos.add(video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return videos;
    }

    //判断音乐是否已下载
    public boolean isDownloaded(String musicid) {
        Cursor cursor = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from download where id=?";
            cursor = db.rawQuery(sql, new String[]{musicid});
            // Any row with this id counts as downloaded, whatever its isFinish value.
            int res = cursor.getCount();
            //若已下载则返回true
            if (res > 0) {
                return true;
            }
        } catch (Exception e) {
            // A failed query falls through to return false.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        //未下载返回false
        return false;
    }

    //判断音乐是否在歌单中
    public boolean isSongInMenu(String musicid, String menuName) {
        // Two cursors are kept so the finally block can close both; it runs even on the early
        // return of true.
        Cursor cursor = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where name=?";
            c = db.rawQuery(sql, new String[]{menuName});
            // Only the first menu with this name is checked; an unknown name gives false.
            if (c.moveToFirst()) {
                String menuId = c.getString(c.getColumnIndex("id"));
                sql = "select * from songList where menuid=? and musicid=?";
                cursor = db.rawQuery(sql, new String[]{menuId, musicid});
                // Any matching row in that menu gives true; a duplicate entry also gives true.
                int res = cursor.getCount();
                //若在歌单中则返回true
                if (res > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(c != null) {
                c.close();
            }
        }
        //未添加返回false
        return false;
    }

    /**
     * Video version of isSongInMenu; it resolves the name in songMenu and then checks videoList,
     * where musicid holds the video id.
     */
    public boolean isVideoInMenu(String musicid, String menuName) {
        Cursor cursor = null;
        Cursor c = null;
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String sql = "select * from songMenu where name=?";
            c = db.rawQuery(sql, new String[]{menuName});
            if (c.moveToFirst()) {
                String menuId = c.getString(c.getColumnIndex("id"));
                sql = "select * from videoList where menuid=? and musicid=?";
                cursor = db.rawQuery(sql, new String[]{menuId, musicid});
                int res = cursor.getCount();
                //若在歌单中则返回true
                if (res > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(c != null) {
                c.close();
            }
        }
        //未添加返回false
        return false;
    }

}
