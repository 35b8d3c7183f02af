package app.scan;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;

/**
 * Background walk of a folder tree that counts non-empty audio files and reports each step through
 * ScanNotifier. doInBackground checks the root and calls scanFolder. scanFolder uses File.list
 * with a filter as a visitor: the filter does the work for every entry, recurses into subfolders
 * and always returns false. Folder, file, count and progress events are sent from the worker
 * thread. A normal end sends a finished event on the UI thread; cancelling or a missing root sends
 * a stopped event instead.
 */
public class ScanTask extends AsyncTask<File, Void, Void> {

    /**
     * Non-empty audio files found so far, reported through notifySongCounted.
     */
    public int songCount = 0;
    /**
     * Grows in step with songCount and is reported as progress.
     */
    public int foundCount = 0;

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // The counters are reset on each run.
        songCount = 0;
        foundCount = 0;
    }

    @Override
    public Void doInBackground(File... files) {
        // Only the first argument is used as the root.
        File root = files[0];
        // A null or missing root sends a stopped event from the background thread, and
        // onPostExecute still follows with a finished event.
        if (root == null) {
            ScanNotifier.getInstance().notifyScanStopped();
            return null;
        }
        if (!root.exists()) {
            ScanNotifier.getInstance().notifyScanStopped();
            return null;
        }
        // A root that exists but is a file lists as null, so no entries are visited and the scan
        // simply finishes.
        scanFolder(root);
        return null;
    }

    /**
     *
     * 读取文件中可读取的字节数，文件不存在时返回0。
     *
     * */
    public final long readAvailableBytes(File file) throws Exception {
        long n = 0;
        if (file.exists()) {
            FileInputStream fin = new FileInputStream(file);
            n = fin.available();
            fin.close();
        }
        return n;
    }

    /**
     *
     * Runs once the background walk is done and reports the end of the scan through notifyScanFinished.
     *
     * */
    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        ScanNotifier.getInstance().notifyScanFinished();
    }

    // cancel() skips onPostExecute: the stop reaches the listeners here
    @Override
    public void onCancelled() {
        super.onCancelled();
        ScanNotifier.getInstance().notifyScanStopped();
    }

    /**
     *
     * 对所有文件夹下的音频文件进行扫描。
     *
     * */
    public final void scanFolder(File folder) {
        // The array returned by list() is ignored; every entry is handled inside accept.
        folder.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                // After cancel, each remaining entry is rejected at once, so the walk unwinds
                // quickly.
                if (isCancelled()) {
                    return false;
                }
                File entry = new File(dir.getAbsolutePath(), name);
                // Hidden entries and anything named android, in any letter case and at any depth,
                // are skipped along with their contents.
                if (name.startsWith(".") || name.toLowerCase().equals("android")) {
                    return false;
                }
                if (entry.isDirectory()) {
                    File[] children = entry.listFiles();
                    // A folder with a .nomedia file among its direct children is reported but not
                    // entered.
                    boolean nomedia = false;
                    if (children != null) {
                        for (File child : children) {
                            if (child.getName().toLowerCase().equals(".nomedia")) {
                                nomedia = true;
                                break;
                            }
                        }
                    }
                    // The folder event is sent before the .nomedia check, so skipped folders are
                    // still reported.
                    ScanNotifier.getInstance().notifyFolderScanned(entry.getAbsolutePath());
                    if (!nomedia) {
                        scanFolder(entry);
                    }
                } else {
                    String lowerCase = name.toLowerCase();
                    // The extension match is case-insensitive; for example, Song.FLAC counts.
                    if (lowerCase.endsWith(".mp3")
                            || lowerCase.endsWith(".wav")
                            || lowerCase.endsWith(".ogg")
                            || lowerCase.endsWith(".aac")
                            || lowerCase.endsWith(".ape")
                            || lowerCase.endsWith(".flac")
                            || lowerCase.endsWith(".m4a")) {
                        try {
                            long size = readAvailableBytes(entry);
                            // Zero-byte files, and files whose stream fails to open, are not
                            // counted.
                            if (size > 0) {
                                songCount++;
                                ScanNotifier.getInstance().notifySongCounted(songCount);
                                ScanNotifier.getInstance().notifyFileScanned(entry.getAbsolutePath());
                                foundCount++;
                                ScanNotifier.getInstance().notifyProgress(foundCount);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Returning false keeps list() from building a result array of entries.
                return false;
            }
        });
    }
}
