/*
 * Process-wide hub that relays scan events from ScanTask to any registered ScanListener. Listeners
 * are held in a copy-on-write list, so iteration in the notify methods never sees a change made
 * mid-loop. Each notify method calls every listener on the caller's thread. ScanTask sends folder,
 * file, count and progress events from its background thread, and the finished event from the UI
 * thread.
 */
package app.scan;

import java.util.concurrent.CopyOnWriteArrayList;

public class ScanNotifier {
    /**
     * Returns the holder's single shared instance; events on instances built with the public
     * constructor reach only their own listeners.
     */
    public static ScanNotifier getInstance(){
        return ScanNotifierHolder.getInstance();
    }

   public ScanNotifier(){

    }

    public interface ScanListener{
         void onProgress(int progress);
         void onFileScanned(String path);
         void onFolderScanned(String path);
         void onScanFinished();
         void onScanStopped();
         void onSongCounted(int number);
    }

    /**
     * Copied on each change, so a scan thread can walk it while the UI thread adds or removes
     * listeners.
     */
    public CopyOnWriteArrayList<ScanListener>listeners=new CopyOnWriteArrayList<>();

    /**
     * Called synchronously; a listener that throws stops delivery to the listeners after it.
     */
    public void notifyProgress(int progress){
        for (ScanListener l:listeners){
            l.onProgress(progress);
        }
    }

    public void notifyFileScanned(String path){
        for (ScanListener l:listeners){
            l.onFileScanned(path);
        }
    }

    public void notifyFolderScanned(String path){
        for (ScanListener l:listeners){
            l.onFolderScanned(path);
        }
    }

    public void notifyScanFinished(){
        for (ScanListener l:listeners){
            l.onScanFinished();
        }
    }

    public void notifyScanStopped(){
        for (ScanListener l:listeners){
            l.onScanStopped();
        }
    }

    public void notifySongCounted(int number){
        for (ScanListener l:listeners){
            l.onSongCounted(number);
        }
    }

    /**
     * Duplicates are detected with equals, so registering the same listener twice delivers each
     * event once.
     */
    public void addListener(ScanListener listener){
        if (listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }

    /**
     * Removing a listener that is not registered does nothing.
     */
    public void removeListener(ScanListener listener){
        listeners.remove(listener);
    }

    public static class ScanNotifierHolder {
        /**
         * Created when the holder class is first initialized, which happens on first use of
         * getInstance.
         */
        public static ScanNotifier INSTANCE=new ScanNotifier();

        public static ScanNotifier getInstance(){
            return INSTANCE;
        }
    }
}
