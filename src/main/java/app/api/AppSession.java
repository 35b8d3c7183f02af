/*
 * Holds process-wide session state in one lazily created instance: the song sheet list, two JSON
 * arrays, and flags for load state, media type and unlock. Network loading code fills it through
 * the setters, and request builders read the media type from it. Several getters check stored
 * preferences first, so a test flag or a saved unlock overrides the in-memory fields. reset()
 * empties the state and drops the instance, so the next getInstance() builds a fresh one.
 */
package app.api;

import com.quatetix.music.free.music.download.App;

import app.util2.Prefs;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 全局会话数据（单例）
 */
public final class AppSession<T> {

    /* ------------------------------------------------------------------ */
    /* 单例                                                                 */
    /* ------------------------------------------------------------------ */

    public static AppSession instance;

    /** 双检锁获取单例 */
    public static AppSession getInstance() {
        if (instance == null) {
            synchronized (AppSession.class) {
                if (instance == null) {
                    instance = new AppSession();
                }
            }
        }
        return instance;
    }

    /**
     * 清空数据并释放单例。
     */
    public void reset() {


        // The list is cleared before the field is dropped because getSongs() hands out the live
        // list, and anyone still holding it then sees it empty.
        if (songs != null) {
            songs.clear();
            songs = null;
        }
        if (dataArray != null) {
            dataArray = null;
        }
        if (configArray != null) {
            configArray = null;
        }
        instance = null;         // 允许再次调用 getInstance() 重新创建
    }

    /** 歌单列表 */
    public   ArrayList songs =new ArrayList<>();


    public  JSONArray getConfigArray() {
        return configArray;
    }

    public ArrayList getSongs() {
        return songs;
    }

    public  String getMediaType() {
        // The test preference forces media type "2" whatever the stored field says.
        if(Prefs.getBoolean(App.getInstance(),"_download_test_",false)) {
            return "2";
        }

        return mediaType;
    }

    public  JSONArray getDataArray() {

        return dataArray;
    }

    public  boolean isUnlocked() {
        if(Prefs.getBoolean(App.getInstance(),"_download_test_",false)) {
            return true;
        }
        // An unlock saved by setUnlocked keeps the session unlocked after a restart, even though
        // the field starts false.
        if(Prefs.getBoolean(App.getInstance(),"_download_key_opened_",false)) {
            return true;
        }
        return unlocked;
    }

    public  void setConfigArray(JSONArray ary) {
        configArray = ary;
    }

    public  void setSongs(ArrayList array) {
        // Copies into the existing list instead of replacing it, so lists obtained earlier from
        // getSongs() see the new contents.
        songs.clear();
        songs.addAll(array);
    }

    public void setMediaType(String type) {
        if(Prefs.getBoolean(App.getInstance(),"_download_test_",false)) {
            mediaType="2";
            getInstance().setUnlocked(true);
        }
        mediaType = type;
    }

    public void setDataArray(JSONArray ary) {
        dataArray = ary;
    }

    public void setUnlocked(boolean ok) {
        unlocked = ok;
        if(unlocked) {
            // The "download_key" preference defaults to true, so unless it is explicitly false an
            // unlock is saved and later reported by isUnlocked.
            boolean isMustKey= Prefs.getBoolean(App.getInstance(),"download_key",true);
            if(isMustKey){
                Prefs.putValue(App.getInstance(), "_download_key_opened_", true);
            }
        }
    }
    /** 接口返回的数据数组 */
    public   JSONArray dataArray = null;

    /** 配置数组 */
    public   JSONArray configArray = new JSONArray();

    /** 首页数据是否已加载 */
    public   boolean dataLoaded =false;

    /** 媒体类型 */
    public   String mediaType = "1";

    /** 下载解锁标记 */
    public   boolean unlocked = false;

}
