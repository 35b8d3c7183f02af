/*
 * Holds app-wide flags and loaded lists (songs, recent and favorite songs, videos, categories) in
 * one shared object reached through getInstance. Every field is public and unsynchronized, and the
 * accessors only read or replace the stored value. Lists start null until a setter runs, so
 * readers must check for null.
 */
package app.util2;

import com.quatetix.music.free.music.download.common.bean.Song;
import com.quatetix.music.free.music.download.common.bean.Video;

import app.util2.model.CategoryInfo;
import app.util2.model.FindMenuItem;

import java.util.ArrayList;

public class AppState {

    /**
     * The only flag that starts true; the other booleans start false.
     */
    public boolean youtubeEnabled = true;
    public boolean powerModeEnabled;
    public boolean upgradeEnabled;
    public boolean cancelled;
    public boolean adReview;
    public CategoryInfo crossPromo;
    /**
     * Getters return the stored list itself, not a copy, so changes made through it are seen by
     * every other reader.
     */
    public ArrayList<FindMenuItem> categories = null;
    public ArrayList<Song> songs = null;
    public ArrayList<Song> recentSongs = null;
    public ArrayList<Song> favoriteSongs = null;
    public ArrayList<Video> videos = null;
    public String apiVersion = "2";
    /**
     * Untyped slot; a reader must know what was stored and cast it.
     */
    public Object payload = null;



    /**
     * Returns whatever AppStateHolder.instance currently holds, which starts as one AppState built
     * when the holder class loads.
     */
    public static AppState getInstance() {
        return AppStateHolder.getInstance();
    }

    public void setYoutubeEnabled(boolean youtubeEnabled) {
        this.youtubeEnabled = youtubeEnabled;
    }

    public CategoryInfo getCrossPromo() {
        return crossPromo;
    }

    public ArrayList<FindMenuItem> getCategories() {
        return categories;
    }

    public ArrayList<Song> getRecentSongs() {
        return recentSongs;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public ArrayList<Video> getVideos() {
        return videos;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public Object getPayload() {
        return payload;
    }

    public ArrayList<Song> getFavoriteSongs() {
        return favoriteSongs;
    }

    public boolean isAdReview() {
        return adReview;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isPowerModeEnabled() {
        return powerModeEnabled;
    }

    public boolean isUpgradeEnabled() {
        return upgradeEnabled;
    }

    public boolean isYoutubeEnabled() {
        return youtubeEnabled;
    }

    public void setAdReview(boolean adReview) {
        this.adReview = adReview;
    }

    public void setCrossPromo(CategoryInfo crossPromo) {
        this.crossPromo = crossPromo;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public void setCategories(ArrayList<FindMenuItem> categories) {
        this.categories = categories;
    }

    public void setRecentSongs(ArrayList<Song> recentSongs) {
        this.recentSongs = recentSongs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    public void setVideos(ArrayList<Video> videos) {
        this.videos = videos;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setFavoriteSongs(ArrayList<Song> favoriteSongs) {
        this.favoriteSongs = favoriteSongs;
    }

    public void setPowerModeEnabled(boolean powerModeEnabled) {
        this.powerModeEnabled = powerModeEnabled;
    }

    public void setUpgradeEnabled(boolean upgradeEnabled) {
        this.upgradeEnabled = upgradeEnabled;
    }

    public static class AppStateHolder {
        public static AppState instance = new AppState();

        public static AppState getInstance() {
            return instance;
        }
    }
}
