/*
 * Holds one alarm's settings and moves them across Android Parcels so they can pass between
 * components. writeToParcel and the Parcel constructor must use the same nine fields in the same
 * order and types, because a Parcel carries no field names. CREATOR calls that constructor
 * whenever the platform rebuilds an Alarm. Fields are public and can also be reached through plain
 * getters and setters.
 */
package com.android.alarm.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.TokenGenerator;

public class Alarm implements Parcelable {
    public int serial;
    public String alarmId;
    public int hour;
    public int minute;
    public String title;
    public String audio;
    public long delay;
    public String weekly;
    public boolean state;

    public Alarm() {
        // A new alarm gets its id from TokenGenerator when it is built. setAlarmId can replace
        // that id, and every other field keeps its Java default (0, null or false) until it is
        // set.
        setAlarmId(TokenGenerator.generate());
    }

    /**
     * The read order here mirrors writeToParcel. Reordering one side without the other shifts
     * every later value into the wrong field.
     */
    public Alarm(Parcel in) {
        serial = in.readInt();
        alarmId = in.readString();
        hour = in.readInt();
        minute = in.readInt();
        title = in.readString();
        audio = in.readString();
        delay = in.readLong();
        weekly = in.readString();
        // state travels as a single byte, 1 for true and 0 for false. Any nonzero byte reads back
        // as true.
        state = in.readByte() != 0;
    }

    /**
     * Parcelable requires this so the platform can rebuild single Alarm objects and arrays of them
     * from a Parcel.
     */
    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            return new Alarm(in);
        }

        @Override
        public Alarm[] newArray(int size) {
            return new Alarm[size];
        }
    };

    public String getAudio() {
        return audio;
    }

    public long getDelay() {
        return delay;
    }

    public int getHour() {
        return hour;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public int getMinute() {
        return minute;
    }

    public int getSerial() {
        return serial;
    }

    public boolean getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public String getWeekly() {
        return weekly;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setWeekly(String weekly) {
        this.weekly = weekly;
    }

    @Override
    public String toString() {
        // The output labels alarmId as "id" and minute as "min", not by their field names.
        return "Alarm{" +
                "serial=" + serial +
                ", id='" + alarmId + '\'' +
                ", hour=" + hour +
                ", min=" + minute +
                ", title='" + title + '\'' +
                ", audio='" + audio + '\'' +
                ", delay=" + delay +
                ", weekly='" + weekly + '\'' +
                ", state=" + state +
                '}';
    }

    @Override
    public int describeContents() {
        // Returning 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must stay identical to the read order in Alarm(Parcel).
        dest.writeInt(serial);
        dest.writeString(alarmId);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(title);
        dest.writeString(audio);
        dest.writeLong(delay);
        dest.writeString(weekly);
        dest.writeByte((byte) (state ? 1 : 0));
    }
}
