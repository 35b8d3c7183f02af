/*
 * Shows each Alarm as a row with its zero-padded time, title, repeat days and an on/off switch.
 * Binding reads the alarm's weekly flags to build the days label. Tapping the switch asks the
 * static AlarmScheduler helpers to disable or schedule the alarm, and flips the stored state and
 * both selected views only when that call reports success. Row and trash taps are forwarded to the
 * AlarmActionListener, which is dropped when the adapter is detached.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AlarmScheduler;
import com.android.alarm.bean.Alarm;
import com.quatetix.music.free.music.download.R;

import java.util.ArrayList;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmViewHolder> {

    public AlarmActionListener actionListener = null;
    public ArrayList<Alarm> alarms = null;
    /**
     * Indexed like the weekly flags: position 0 is Sunday, matching Calendar's DAY_OF_WEEK minus
     * one.
     */
    public int[] dayNames = new int[]{R.string.sunday, R.string.monday, R.string.tuesday,
            R.string.wednesday, R.string.thursday, R.string.friday, R.string.saturday};

    public AlarmListAdapter(ArrayList<Alarm> alarms) {
        this.alarms = alarms;
    }


    public ArrayList<Alarm> getAlarms() {
        return alarms;
    }

    @Override
    public void onBindViewHolder(@NonNull AlarmViewHolder holder, int position) {
        Alarm alarm = alarms.get(position);
        String hourText;
        // Pads single digits, so hour 7 and minute 5 show as "07:05".
        hourText = (alarm.getHour() < 10 ? "0" + alarm.getHour() : "" + alarm.getHour()) + ":";
        hourText += alarm.getMinute() < 10 ? "0" + alarm.getMinute() : "" + alarm.getMinute();
        holder.timeText.setText(hourText);
        holder.audioText.setText(alarm.getTitle());
        // All-zero flags mean a one-shot alarm and all-one flags mean daily; any other pattern
        // lists the enabled days.
        if(alarm.getWeekly().equals("0,0,0,0,0,0,0")){
            holder.dateText.setText(R.string.today);
        }else if(alarm.getWeekly().equals("1,1,1,1,1,1,1")){
            holder.dateText.setText(R.string.everyDay);
        }else{
            String daysText = "";
            String[] dayFlags = alarm.getWeekly().split(",");
            for(int i = 0; i<dayFlags.length; i++){
                if(dayFlags[i].equals("1")) {
                    // Adds a comma only between names, so flags "0,1,0,1,0,0,0" give the Monday
                    // and Wednesday strings in the device's language.
                    daysText += (daysText.isEmpty() ? "" : ",");
                    daysText += holder.dateText.getContext().getString(dayNames[i]);
                }
            }
            holder.dateText.setText(daysText);
        }
        // Both views mirror the alarm's on state so the layout's selected styling shows it.
        holder.slideView.setSelected(alarm.getState());
        holder.rootView.setSelected(alarm.getState());
        holder.slideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click reads the alarm captured at bind time; rebinding the holder replaces
                // this listener with one for the new row.
                if(alarm.getState()){
                    // If the helper returns false, the state and views stay as they were.
                    if(AlarmScheduler.disableAlarm(v.getContext(), alarm.getAlarmId())){
                        alarm.setState(false);
                        holder.slideView.setSelected(false);
                        holder.rootView.setSelected(false);
                    }
                }else {
                    if(AlarmScheduler.scheduleAlarm(v.getContext(), alarm)) {
                        alarm.setState(true);
                        holder.slideView.setSelected(true);
                        holder.rootView.setSelected(true);
                    }
                }
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(actionListener != null) actionListener.onAlarmClick(alarm);
            }
        });
        holder.trashView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLayoutPosition gives the row's position at click time rather than the
                // position captured when it was bound.
                if(actionListener != null) actionListener.onAlarmDelete(alarm, holder.getLayoutPosition());
            }
        });
    }

    @NonNull
    @Override
    public AlarmViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlarmViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.alarm_item, parent, false));
    }

    public void setActionListener(AlarmActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Replaces the list and redraws every row; a null list shows no rows through getItemCount.
     */
    public void setAlarms(ArrayList<Alarm> alarms) {
        this.alarms = alarms;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return alarms == null ? 0 : alarms.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // After detaching, row and trash taps do nothing until setActionListener is called again.
        actionListener = null;
    }

    public class AlarmViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout rootView;
        public TextView timeText;
        public ImageView slideView;
        public TextView dateText;
        public TextView audioText;
        public ImageView trashView;

        public AlarmViewHolder(@NonNull View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.rootView);
            timeText = itemView.findViewById(R.id.timer);
            slideView = itemView.findViewById(R.id.slide);
            dateText = itemView.findViewById(R.id.date);
            audioText = itemView.findViewById(R.id.audio);
            trashView = itemView.findViewById(R.id.trash);
        }
    }

    public interface AlarmActionListener {
        void onAlarmClick(Alarm alarm);
        void onAlarmDelete(Alarm alarm, int index);
    }
}
