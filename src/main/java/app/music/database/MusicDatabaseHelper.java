/*
 * Creates the app's six SQLite tables in musicplayer.db and then pulls rows in from an older
 * database. onCreate runs the CREATE TABLE statements and then calls migrateLegacyData, while
 * onUpgrade calls only migrateLegacyData. migrateLegacyData gets the Context held by
 * SQLiteOpenHelper through reflection and passes it to MusicDbMigrator. That class first copies an
 * external backup into place and, only if the copy was made, merges its tables into the database
 * being created or upgraded.
 */
package app.music.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.lang.reflect.Field;

public class MusicDatabaseHelper extends SQLiteOpenHelper {


    public MusicDatabaseHelper(Context context){
        super(context,"musicplayer.db", null,1);
    }
    
    /**
     * Both lifecycle callbacks pass in the database that SQLiteOpenHelper already has open, so
     * merged rows go through the same connection as the callback.
     */
    public final void migrateLegacyData(SQLiteDatabase db) {
        // 我们通过反射获取 SQLiteOpenHelper 内部存储的 mContext 私有成员。
        // SQLiteOpenHelper 的构造函数要求传入 Context，但它并未提供 getContext()，
        // 因此这里使用反射。
        try {
            // getClass() is the runtime class, so this reaches SQLiteOpenHelper only while the
            // instance is exactly MusicDatabaseHelper; a subclass would make getDeclaredField
            // throw NoSuchFieldException.
            Field mContextField = getClass().getSuperclass().getDeclaredField("mContext");
            mContextField.setAccessible(true);
            Context context = (Context) mContextField.get(this);

            // 从外部存储恢复旧数据库文件
            boolean restored = MusicDbMigrator.restoreFromExternal(context);
            // restoreFromExternal returns true only when it has just copied the backup into a new
            // file, so the merge runs once per restored copy and not on later calls.
            if (restored) {
                // 合并旧数据到当前数据库
                MusicDbMigrator.mergeLegacyData(context, db);
            }
        } catch (NoSuchFieldException e) {
            // Reflection failures are only printed, and the callback then returns normally with no
            // legacy rows merged.
            e.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        
        String createPlayListTable = "create table if not exists playList(id integer primary key autoincrement, " +
            "title varchar(100), " +
            "musicid varchar(100) UNIQUE, " +
            "singer varchar(1000), " +
            "path varchar(100), " +
            "cover varchar(100), " +
            "lrc varchar(100))";
 
        // songMenu has no primary key; the UNIQUE on name is what lets the merge skip a menu whose
        // name already exists.
        String createSongMenuTable = "create table if not exists songMenu(position integer, "+
            "name varchar(100) UNIQUE, " +
            "deleteStatus integer, "+
            "id varchar(100), "+
            "type varchar(20))";
        String createSongListTable = "create table if not exists songList(id integer primary key autoincrement," +
            "title varchar(100), " +
            "musicid varchar(100), " +
            "singer varchar(100), " +
            "path varchar(100), " +
            "cover varchar(100), " +
            "lrc varchar(100), " +
            "menuid varchar(100))";

        String createVideoListTable = "create table if not exists videoList(id integer primary key autoincrement,"+
            "title varchar(100), " +
            "musicid varchar(100), " +
            "publish varchar(100), "+
            "description varchar(100), " +
            "pic varchar(100), " +
            "menuid varchar(100))";      
        String createRecentlyTable = "create table if not exists recently(title varchar(100), " +
            "musicid varchar(100) UNIQUE, " +
            "singer varchar(100), " +
            "path varchar(100), " +
            "cover varchar(100), " +
            "lrc varchar(100), " +
            "stamp varchar(100) NOT NULL)";
            
        String createDownloadTable = "create table if not exists download(id varchar(100) UNIQUE, " +
            "title varchar(100), " +
            "singer varchar(100), " +
            "url varchar(100), " +
            "cover varchar(100), " +
            "lrc varchar(100), " +
            "state varchar(20)," +
            "isFinish varchar(20), "+
            "timestamp varchar(100))";
            
        db.execSQL(createPlayListTable);
        db.execSQL(createSongMenuTable);
        db.execSQL(createSongListTable);
        db.execSQL(createVideoListTable);
        db.execSQL(createRecentlyTable);
        db.execSQL(createDownloadTable);

        // onCreate runs inside the transaction SQLiteOpenHelper opens for it, so the tables and
        // the merged rows are committed together.
        migrateLegacyData(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Creates no tables; it only repeats the legacy merge, which does nothing unless
        // restoreFromExternal copies a fresh backup.
        migrateLegacyData(db);
    }
   
}
