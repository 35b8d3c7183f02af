/*
 * Feeds a list of file paths to the system media scanner one at a time and reports each
 * completion. scanFiles builds a ScanClient per call and connects a MediaScannerConnection to it.
 * The connection's callbacks then drive the loop: connected scans the first path, and each
 * completed scan forwards to the caller's listener and scans the next. After the last path the
 * client disconnects itself.
 */
package app.scan;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

public class MediaScanner {
    /**
     * Created lazily by getInstance; the constructor is public, so other instances can still be
     * made.
     */
    public static MediaScanner instance = null;
    /**
     *
     * 单例工具类，方便管理及使用。
     *
     * */
    public synchronized static MediaScanner getInstance() {
        if (instance == null) {
            instance = new MediaScanner();
        }
        return instance;
    }

    public MediaScanner() {

    }

    /**
     *
     * 对文件进行扫描，paths对应音频文件的路径,mimeTypes对应音频文件的类型，listener为回调函数
     *
     * */
    public void scanFiles(Context context, String[] paths, String[] mimeTypes,
                          MediaScannerConnection.OnScanCompletedListener listener) {
        // A new client per call keeps each batch's index and connection separate, so overlapping
        // calls don't share progress.
        ScanClient client = new ScanClient(paths, mimeTypes, listener);
        try {
            // The application context is passed, so the connection does not hold the calling
            // component.
            client.connection = new MediaScannerConnection(context.getApplicationContext(), client);
            client.connection.connect();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * 创建一个MediaScannerConnection.MediaScannerConnectionClient用于连接系统的媒体库。通过这个连接，可以讲音频文件保存到系统、媒体库当中。
     *
     * */
    public class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
        public final String[] paths;
        public final String[] mimeTypes;
        public final MediaScannerConnection.OnScanCompletedListener listener;
        public MediaScannerConnection connection;
        public int index = 0;

        public ScanClient(String[] paths, String[] mimeTypes, MediaScannerConnection.OnScanCompletedListener listener) {
            this.paths = paths;
            this.mimeTypes = mimeTypes;
            this.listener = listener;
        }

        /**
         * Each call scans one path and advances index; the next call comes from onScanCompleted.
         * For two paths: connected scans 0, the first completion scans 1, and the second
         * completion finds index 2 and disconnects. An empty array disconnects right after
         * connecting.
         */
        public void scanNext() {
            if (index >= paths.length) {
                connection.disconnect();
                return;
            }
            String mimetype = mimeTypes != null ? mimeTypes[index] : null;
            connection.scanFile(paths[index], null);
            index++;
        }

        /**
         *
         * 实现MediaScannerConnection的回调函数onMediaScannerConnected（当系统媒体库可以访问的时候执行该回调函数）。
         *
         * */
        @Override
        public void onMediaScannerConnected() {
            scanNext();
        }

        /**
         *
         * 实现MediaScannerConnection的回调函数onScanCompleted（当扫入媒体库完成时执行该回调函数）。
         *
         * */
        @Override
        public void onScanCompleted(String url, Uri uri) {
            // The caller hears about each file before the next one starts.
            if (listener != null) {
                listener.onScanCompleted(url, uri);
            }
            scanNext();
        }
    }
}
