/*
 * Stores strings on disk under keys, one file per key, inside a cache directory. DiskCache
 * remembers when each file was last touched, plus the total byte size and file count. When a write
 * would pass the byte or count limit, it deletes the least recently touched files. readString
 * removes an optional expiry header and deletes entries whose lifetime has passed. The JSON
 * methods wrap the string read and write. The totals are first filled by a background scan that
 * the constructor starts.
 */
package app.util2;

import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public class DataCache {
    public DiskCache diskCache;

    public static DataCache getDefaultInstance(Context context) {
        return getNamedInstance(context, "ACache");
    }

    public static DataCache getNamedInstance(Context context, String tag) {
        // Defaults to 50,000,000 bytes, with the file count capped only by Integer.MAX_VALUE.
        return obtainInstance(new File(context.getCacheDir(), tag), 50000000, Integer.MAX_VALUE);
    }

    public static DataCache obtainInstance(File cacheDir, long byte_max_size, int int_max_count) {
        // Instances are reused per directory and process, so limits passed here apply only when
        // the instance is first made. The lookup and the put build the same key, for example
        // "<cacheDir>/ACache_1234", because an absolute File prints as its absolute path.
        DataCache cache = instances.get(cacheDir.getAbsoluteFile() + pidSuffix());
        if (cache == null) {
            cache = new DataCache(cacheDir, byte_max_size, int_max_count);
            instances.put(cacheDir.getAbsolutePath() + pidSuffix(), cache);
        }
        return cache;
    }

    public static String pidSuffix() {
        return "_" + Process.myPid();
    }

    public static Map<String, DataCache> instances = new HashMap<>();

    public DataCache(File cacheDir, long max_size, int max_count) {
        // An existing directory is reused with its files; one that can't be created is fatal.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        diskCache = new DiskCache(cacheDir, max_size, max_count);
    }

    public JSONArray getJsonArray(String key) {
        String data = readString(key);
        try {
            // A missing or expired key gives null text; that text and any unparsable text end in
            // the catch, so callers get null either way.
            return new JSONArray(data);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public String readString(String key) {
        // Touching updates the file's timestamp, so a read also counts as use when choosing what
        // to evict.
        File file = diskCache.touchFile(key);
        if (!file.exists()) {
            return null;
        }
        BufferedReader bfr = null;
        try {
            bfr = new BufferedReader(new FileReader(file));
            String line;
            String data = "";
            while ((line = bfr.readLine()) != null) {
                // Lines are joined without their line breaks, so a value written with newlines
                // reads back as one line.
                data += line;
            }
            if (ExpiryUtil.isExpiredEntry(data)) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An expired entry is deleted on read, so later reads find no file.
                remove(key);
                return null;
            }
            return ExpiryUtil.extractValue(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Removes the key's old file and its share of the totals, writes the new one, then records its
     * size and timestamp, even when writing failed.
     */
    public void writeString(String key, String data) {
        remove(key);
        File file = diskCache.fileFor(key);
        BufferedWriter bfw = null;
        try {
            // Opens the file for overwrite with a 1024-character buffer.
            bfw = new BufferedWriter(new FileWriter(file), 1024);
            bfw.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bfw != null) {
                try {
                    bfw.flush();
                    bfw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            diskCache.recordFile(file);
        }
    }


    public void putJsonArray(String key, JSONArray jsonArray) {
        writeString(key, jsonArray.toString());
    }

    public boolean remove(String key) {
        // Returns whether a file was actually deleted; a key with no file gives false.
        return diskCache.deleteEntry(key);
    }

    // An entry may start with a 13-digit save time, '-', a lifetime in seconds and a space.
    public static class ExpiryUtil {

        public static boolean isExpiredEntry(String data) {
            return isExpired(data);
        }

        public static String extractValue(String data) {
            return stripHeader(data);
        }

        public static String stripHeader(String complete) {
            if (complete != null && hasHeader(complete.getBytes())) {
                // Cuts at the first space only, so the value itself may contain spaces; for
                // example "0000000001000-60 a b" gives "a b".
                return complete.substring(complete.indexOf(' ') + 1, complete.length());
            }
            return complete;
        }

        /**
         * Copies bytes [from, to). A range that runs past the end leaves the remaining bytes zero,
         * and from > to throws.
         */
        public static byte[] copyRange(final byte[] original, final int from, final int to) {
            int newLength = to - from;
            if (newLength < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            final byte[] copy = new byte[newLength];
            System.arraycopy(original, from, copy, 0, Math.min(original.length - from, newLength));
            return copy;
        }

        /**
         * Returns the save time and lifetime as text; for example "0000000001000-60 x" gives
         * ["0000000001000", "60"]. Data with no header gives null.
         */
        public static String[] splitHeader(byte[] complete) {
            if (hasHeader(complete)) {
                int headerIdx = indexOfChar(complete, ' ');
                String expiration = new String(copyRange(complete, 0, 13));
                String ttl = new String(copyRange(complete, 14, headerIdx));
                return new String[]{expiration, ttl};
            }
            return null;
        }

        public static boolean hasHeader(byte[] complete) {
            // Needs more than 15 bytes, a '-' at index 13, and a first space after index 14, which
            // leaves room for at least one lifetime digit. The digits themselves are not checked
            // here.
            return complete != null && complete.length > 15 && complete[13] == '-' && indexOfChar(complete, ' ') > 14;
        }

        public static int indexOfChar(byte[] data, char ch) {
            for (int i = 0; i < data.length; i++) {
                if (data[i] == ch) {
                    return i;
                }
            }
            return -1;
        }

        public static boolean isExpired(String data) {
            return isExpiredBytes(data.getBytes());
        }

        public static boolean isExpiredBytes(byte[] data) {
            try {
                long now = System.currentTimeMillis();
                String[] split = splitHeader(data);
                if (split != null && split.length == 2) {
                    String saveTime = split[0];
                    // Leading zeros are stripped before parsing. An all-zero save time becomes
                    // empty, parsing throws, and the entry counts as not expired.
                    while (saveTime.startsWith("0")) {
                        saveTime = saveTime.substring(1, saveTime.length());
                    }
                    long time = Long.parseLong(saveTime);
                    long ttl = Long.parseLong(split[1]);
                    // The save time is in milliseconds and the lifetime in seconds. For
                    // "0000000001000-60", the entry expires once now passes 1000 + 60 * 1000 =
                    // 61000 ms.
                    if (now > time + ttl * 1000) {
                        return true;
                    }
                }
            } catch (NumberFormatException e) {
                // Non-numeric header fields are logged, and the entry is kept as not expired.
                e.printStackTrace();
            }
            return false;
        }
    }

    public class DiskCache {

        /**
         * Despite its name, maps each tracked file to its last-touch time in milliseconds;
         * eviction picks the smallest value.
         */
        public final Map<File, Long> sizes = Collections.synchronizedMap(new HashMap<File, Long>());
        public File directory;
        public final long maxSize;
        public final int maxCount;
        /**
         * Atomic because the startup scan thread and the callers' threads both update these
         * totals.
         */
        public final AtomicLong totalSize;


        public final AtomicInteger fileCount;


        public DiskCache(File directory, long max_size, int max_count) {
            this.directory = directory;
            this.maxSize = max_size;
            this.maxCount = max_count;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            scanExisting();
        }

        /**
         * Seeds the map with each existing file's own modified time, so files left from earlier
         * runs can be evicted oldest first. The counters are assigned with set, not added to.
         */
        public final void scanExisting() {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File[] fileList = directory.listFiles();
                    if (fileList != null) {
                        int tmpSize = 0;
                        int tmpCount = 0;
                        for(File file: fileList){
                            tmpSize += sizeOf(file);
                            tmpCount += 1;
                            sizes.put(file, file.lastModified());
                        }
                        totalSize.set(tmpSize);
                        fileCount.set(tmpCount);
                    }
                }
            }).start();
        }

        public final long sizeOf(File f) {
            // File.length is 0 for a file that does not exist.
            return f.length();
        }


        /**
         * Keys that have no file are not recorded, so eviction only meets files it can delete.
         */
        public final File touchFile(String key) {
            File file = fileFor(key);
            Long value = System.currentTimeMillis();
            file.setLastModified(value);
            if (file.exists()) {
                sizes.put(file, value);
            }
            return file;
        }

        public final File fileFor(String key) {
            // The file name is the key's hashCode in decimal, so keys with equal hash codes share
            // one file.
            return new File(directory, "" + key.hashCode());
        }

        /**
         * First evicts until one more file fits under maxCount, then evicts until the file's bytes
         * fit under maxSize, then adds the file. The new file enters the map only at the end, so
         * these evictions can never pick it. For example, with maxCount 3 and count 3, one file is
         * evicted and the count ends at 3 again.
         */
        public final void recordFile(File file) {
            int curFileCount = fileCount.get();
            while (curFileCount + 1 > maxCount) {
                long removedSize = evictOldest();
                // evictOldest leaves the counters alone, so its returned size is subtracted here.
                totalSize.addAndGet(-removedSize);
                curFileCount = fileCount.addAndGet(-1);
            }
            fileCount.addAndGet(1);
            long curFileSize = sizeOf(file);
            long curTotalSize = totalSize.get();
            // For example, with maxSize 50,000,000, a total of 49,990,000 and a new 20,000-byte
            // file, oldest files are removed until total + 20,000 is at most 50,000,000.
            while (curTotalSize + curFileSize > maxSize) {
                long removedSize = evictOldest();
                curTotalSize = totalSize.addAndGet(-removedSize);
            }
            totalSize.addAndGet(curFileSize);
            Long value = System.currentTimeMillis();
            file.setLastModified(value);
            sizes.put(file, value);
        }


        public final boolean deleteEntry(String key) {
            File file = fileFor(key);
            // The size is read before deleting, because a deleted file reports length 0.
            long size = sizeOf(file);
            boolean deleted = file.delete();
            // A tracked file that is deleted leaves the map and the totals.
            if (deleted && sizes.remove(file) != null) {
                totalSize.addAndGet(-size);
                fileCount.addAndGet(-1);
            }
            return deleted;
        }


        /**
         * Scans every entry for the smallest timestamp and deletes that file. It returns the
         * file's size for the caller to subtract, or 0 when nothing is tracked.
         */
        public final long evictOldest() {
            if (sizes.isEmpty()) {
                return 0;
            }
            File oldestFile = null;
            Long oldestValue = null;
            Set<Map.Entry<File, Long>> entries = sizes.entrySet();
            // Iterating a synchronizedMap view needs the map's own lock, so puts from other
            // threads wait until the scan ends.
            synchronized (sizes) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (oldestFile == null) {
                        oldestFile = entry.getKey();
                        oldestValue = entry.getValue();
                    } else {
                        Long entryValue = entry.getValue();
                        if (entryValue < oldestValue) {
                            oldestFile = entry.getKey();
                            oldestValue = entryValue;
                        }
                    }
                }
            }
            long fileSize = sizeOf(oldestFile);
            if (oldestFile.delete()) {
                sizes.remove(oldestFile);
            }
            return fileSize;
        }


    }

}
