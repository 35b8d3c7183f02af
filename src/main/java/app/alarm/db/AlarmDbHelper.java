/*
 * Opens alarm.db at schema version 1 and creates the alarm table the DAO uses.
 */
package app.alarm.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDbHelper extends SQLiteOpenHelper {
    public AlarmDbHelper(Context context) {
        super(context, "alarm.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Serial is assigned automatically; id has no unique constraint, so two rows can share
        // one.
        sqLiteDatabase.execSQL("create table if not exists alarm(serial integer primary key autoincrement, id varchar(100), hour integer, min integer, title varchar(100), audio varchar(100), delay long, weekly varchar(50), state integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
