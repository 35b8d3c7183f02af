/*
 * Copies the app database file to and from a folder on external storage, and merges a restored
 * copy into the live database. backupDatabase writes musicplayer.db out as
 * data/.musicplayer/music.db. restoreFromExternal copies that file back as music.db beside
 * musicplayer.db, but only if no music.db exists there yet. mergeLegacyData then opens music.db
 * through this helper, and copyAllTables replays five tables into the target with insert or
 * ignore, so rows that clash with a UNIQUE or primary key already in the target are skipped.
 */
package app.music.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class MusicDbMigrator extends SQLiteOpenHelper {
	/**
	 * Opens music.db, the restored copy; onCreate and onUpgrade are empty, so this helper adds no
	 * schema of its own.
	 */
	public MusicDbMigrator(Context context) {
		super(context, "music.db", null , 6);
	}
	/**
	 * Returns silently when musicplayer.db does not exist; any earlier backup is deleted before
	 * copying, so the new file holds only this copy.
	 */
	public static void backupDatabase(Context ctx){
		try{
			File rawDbFile = ctx.getDatabasePath("musicplayer.db");
			if(rawDbFile == null || !rawDbFile.exists()){
				return;
			}
			
			File external = Environment.getExternalStorageDirectory();
			File backupFolder = new File(external.getAbsolutePath(), "data/.musicplayer");
			if(!backupFolder.exists()){
				backupFolder.mkdirs();
			}
			
			File backup = new File(backupFolder.getAbsolutePath(), "music.db");
			if(backup.exists()){
				backup.delete();
			}
			
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try{
				fis = new FileInputStream(rawDbFile);
				fos = new FileOutputStream(backup);
				byte[] buffer = new byte[2048];
				int len = 0;
				// Copies in 2048-byte chunks and writes only len bytes each time: a 5000-byte file
				// goes out as 2048, 2048 and 904 bytes.
				while((len = fis.read(buffer))!= -1){
					fos.write(buffer, 0, len);
				}
			}catch(Exception e){
				// A failed copy is only printed; the finally block still closes both streams.
				e.printStackTrace();
			}finally{
				if(fis != null){
					try{
						fis.close();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
				}
				if(fos != null){
					try{
						fos.close();
					}catch(IOException ioe2){
						ioe2.printStackTrace();
					}
				}
			}
		}catch(Exception ee){
			ee.printStackTrace();
		}
	}
	
	/**
	 * Returns true only when the backup exists, no music.db is yet beside musicplayer.db, and the
	 * copy finished without an exception.
	 */
	public static boolean restoreFromExternal(Context ctx){
		File backup = new File(Environment.getExternalStorageDirectory().getAbsolutePath(),
				"data/.musicplayer/music.db");
		if(backup.exists()){
			File targetFolder = ctx.getDatabasePath("musicplayer.db").getParentFile();
			File target = new File(targetFolder.getAbsolutePath(),"music.db");
			// An existing music.db means a backup was already restored, so returning false here
			// keeps the caller from merging the same rows again.
			if(target.exists()){
				return false;
			}
			FileInputStream fis = null;
			FileOutputStream fos = null;
			try{
				fis = new FileInputStream(backup);
				fos = new FileOutputStream(target);
				byte[] buffer = new byte[2048];
				int len;
				while((len = fis.read(buffer)) != -1){
					fos.write(buffer, 0, len);
				}
			}catch(Exception e){
				e.printStackTrace();
				// The return in catch still runs the finally block, so both streams are closed
				// before false reaches the caller.
				return false;
			}finally{
				if(fis != null){
					try{
						fis.close();
					}catch(IOException ioe){
						ioe.printStackTrace();
					}
				}
				if(fos != null){
					try{
						fos.close();
					}catch(IOException ioe2){
						ioe2.printStackTrace();
					}
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Synchronized on the class, so two merges cannot run at once; fromDb is always reached for
	 * closing because each copy method catches its own exceptions.
	 */
	public static synchronized void mergeLegacyData(Context ctx,SQLiteDatabase toDb){
		MusicDbMigrator migrator = new MusicDbMigrator(ctx);
		SQLiteDatabase fromDb = migrator.getReadableDatabase();
		migrator.copyAllTables(toDb, fromDb);
		fromDb.close();
	}
	public void copySongList(SQLiteDatabase toDb,SQLiteDatabase fromDb){
		Cursor cursor = null;
		try{
			String sql = "select * from songList";
			cursor = fromDb.rawQuery(sql, null);
			while(cursor.moveToNext()){
				String[] values = new String[]{
					cursor.getString(cursor.getColumnIndexOrThrow("id")),
					cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("musicid")),
					cursor.getString(cursor.getColumnIndexOrThrow("singer")),
					cursor.getString(cursor.getColumnIndexOrThrow("path")),
					cursor.getString(cursor.getColumnIndexOrThrow("cover")),
					cursor.getString(cursor.getColumnIndexOrThrow("lrc")),
					cursor.getString(cursor.getColumnIndexOrThrow("menuid"))
				};
				// id is copied as well, so rows keep their legacy ids; a row whose id is already
				// in the target's songList is skipped.
				String destSq = "insert or ignore into songList(id, title, musicid, singer, path, cover, lrc, menuid) values(?,?,?,?,?,?,?,?)";
				toDb.execSQL(destSq, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	/**
	 * Each table is copied in its own try, so an exception ends only that table's loop; a column
	 * missing from music.db makes getColumnIndexOrThrow throw on the first row, which copies none
	 * of that table and still runs the later ones.
	 */
	public final void copyAllTables(SQLiteDatabase toDb,SQLiteDatabase fromDb){
		copySongMenuTable(toDb, fromDb);
		copySongList(toDb, fromDb);
		copyVideoListTable(toDb, fromDb);
		copyDownloadTable(toDb, fromDb);
		copyRecentlyTable(toDb, fromDb);
	}
	public void copyDownloadTable(SQLiteDatabase toDb,SQLiteDatabase fromDb){
		Cursor cursor = null;
		try{
			String sq = "select * from download";
			cursor = fromDb.rawQuery(sq, null);
			while(cursor.moveToNext()){
				String[] values = new String[]{
					cursor.getString(cursor.getColumnIndexOrThrow("id")),
					cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("singer")),
					cursor.getString(cursor.getColumnIndexOrThrow("url")),
					cursor.getString(cursor.getColumnIndexOrThrow("cover")),
					cursor.getString(cursor.getColumnIndexOrThrow("lrc")),
					cursor.getString(cursor.getColumnIndexOrThrow("state")),
					cursor.getString(cursor.getColumnIndexOrThrow("isFinish")),
					cursor.getString(cursor.getColumnIndexOrThrow("timestamp"))
				};
				// download.id is UNIQUE in the target, so a download already recorded there keeps
				// its own state and the legacy row is dropped.
				String destSq = "insert or ignore into download(id, title, singer, url, cover, lrc, state, isFinish, timestamp) values(?,?,?,?,?,?,?,?,?)";
				toDb.execSQL(destSq, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	public void copyRecentlyTable(SQLiteDatabase toDb,SQLiteDatabase fromDb){
		Cursor cursor = null;
		try{
			String sq = "select * from recently";
			cursor = fromDb.rawQuery(sq, null);
			while(cursor.moveToNext()){
				String[] values = new String[]{
					cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("musicid")),
					cursor.getString(cursor.getColumnIndexOrThrow("singer")),
					cursor.getString(cursor.getColumnIndexOrThrow("path")),
					cursor.getString(cursor.getColumnIndexOrThrow("cover")),
					cursor.getString(cursor.getColumnIndexOrThrow("lrc")),
					cursor.getString(cursor.getColumnIndexOrThrow("stamp"))
				};
				// musicid is UNIQUE in recently, so the target's existing entry and its stamp win
				// over the legacy one.
				String destSq = "insert or ignore into recently(title, musicid, singer, path, cover, lrc, stamp) values(?,?,?,?,?,?,?)";
				toDb.execSQL(destSq, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	public void copySongMenuTable(SQLiteDatabase toDb,SQLiteDatabase fromDb){
		Cursor cursor = null;
		try{
			String sql = "select * from songMenu";
			cursor = fromDb.rawQuery(sql, null);
			while(cursor.moveToNext()){
				// position is read as an int and then bound as text through pos+""; the target
				// column's integer affinity turns "3" back into 3.
				int pos = cursor.getInt(cursor.getColumnIndexOrThrow("position"));
				String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
				String del = cursor.getString(cursor.getColumnIndexOrThrow("deleteStatus"));
				String id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
				String type = cursor.getString(cursor.getColumnIndexOrThrow("type"));
				// name is UNIQUE in the target, so a menu whose name is already there is skipped.
				String sq = "insert or ignore into songMenu(position, name, deleteStatus, id, type) values (?,?,?,?,?)";
				String[] args = new String[]{
						pos+"",
						name,
						del,
						id,
						type
				};
				toDb.execSQL(sq, args);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}
	public void copyVideoListTable(SQLiteDatabase toDb,SQLiteDatabase fromDb){
		Cursor cursor = null;
		try{
			String sql = "select * from videoList";
			cursor = fromDb.rawQuery(sql, null);
			while(cursor.moveToNext()){
				String[] values = new String[]{
					cursor.getString(cursor.getColumnIndexOrThrow("id")),
					cursor.getString(cursor.getColumnIndexOrThrow("title")),
					cursor.getString(cursor.getColumnIndexOrThrow("musicid")),
					cursor.getString(cursor.getColumnIndexOrThrow("publish")),
					cursor.getString(cursor.getColumnIndexOrThrow("description")),
					cursor.getString(cursor.getColumnIndexOrThrow("pic")),
					cursor.getString(cursor.getColumnIndexOrThrow("menuid"))
				};
				// id is the target's primary key, so legacy ids are kept and a clashing id skips
				// the row.
				String destSq = "insert or ignore into videoList(id, title, musicid, publish, description, pic,menuid) values(?,?,?,?,?,?,?)";
				toDb.execSQL(destSq, values);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null){
				cursor.close();
			}
		}
	}

	/**
	 * Left empty because music.db arrives as a copied file; this helper creates no tables in it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
