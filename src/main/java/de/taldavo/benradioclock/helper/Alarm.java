/*
 * Models one alarm, with its time, the weekdays it repeats on, a date for a one-off alarm, the
 * stream to play and weekly and active flags, and provides the ordering and display text used to
 * list alarms. compareTo sorts by active state, then weekly against one-off, then by date, weekday
 * and time, or by name, with three static switches choosing the branches for every Alarm at once.
 * getNewId reads the stored alarms through Z_HelperClass to pick an unused id, and the text
 * methods read resources and the 24-hour setting through the held context.
 */
package de.taldavo.benradioclock.helper;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.ArrayList;
import java.util.Calendar;

public class Alarm implements Comparable{
    
    /**
     * Static and mutable, so changing any of these three switches changes every later sort of
     * alarms, not one instance.
     */
    public static boolean DEACTIVATED_TO_BOTTOM = true;
    public static boolean BY_TIME = true;
    public static boolean WEEKLY_FIRST = true;
    
    public final Context context;
    public int id;
    /**
     * Index 0 is Monday through index 6 Sunday, as the full constructor fills it; the short
     * constructor leaves it null, so getDaysAsText, toString and the weekday branch of compareTo
     * need it set first.
     */
    public boolean[] days;
    public Calendar date;
    public String name;
    public int hrs;
    public int mins;
    public String streamName;
    public String streamUrl;
    public boolean weekly;
    public boolean active;
    
    /**
     * Sets only context and time; id, days, date, name and the stream fields keep their defaults.
     */
    public Alarm(Context context, int hrs, int mins) {
        this.context = context;
        this.hrs = hrs;
        this.mins = mins;
    }
    
    public Alarm(Context context, int id, String name, int hrs, int mins, String streamName, String streamUrl, boolean mon, boolean tue, boolean wed, boolean thu, boolean fri, boolean sat, boolean sun, Calendar date, boolean weekly, boolean active) {
        this.context = context;
        this.id = id;
        this.name = name;
        this.hrs = hrs;
        this.mins = mins;
        this.days = new boolean[7];
        this.date = date;
        this.streamName = streamName;
        this.streamUrl = streamUrl;
        this.days[0] = mon;
        this.days[1] = tue;
        this.days[2] = wed;
        this.days[3] = thu;
        this.days[4] = fri;
        this.days[5] = sat;
        this.days[6] = sun;
        this.weekly = weekly;
        this.active = active;
    }
    
    /**
     * Starts at 10001 and, once per stored id, steps up by one when the candidate is taken, e.g.
     * stored ids 10002 and 10001 give 10001 taken, then 10002 taken, result 10003. A failed read
     * leaves the list empty and yields 10001.
     */
    public static int getNewId(Context context){
        ArrayList<Alarm> alarms = new ArrayList<Alarm>();
        ArrayList<Integer> ids = new ArrayList<Integer>();
        try{
            alarms = Z_HelperClass.getAlarmsFromFile(context);
        } catch(Exception ignored) {
        }
        
        for(Alarm alarm : alarms){
            ids.add(alarm.getId());
        }
        
        int id = 10001;
        for(int i=0;i<ids.size();i++){
            if(ids.contains(id)){
                id++;
            }
        }
        
        return id;
    }
    
    @Override
    public int compareTo(Object compareTo) {
        Alarm compareAlarm = (Alarm) compareTo;
        
        // Active alarms come before inactive ones only while the switch is on; otherwise activity
        // is ignored.
        if(DEACTIVATED_TO_BOTTOM){
            if(this.isActive() != compareAlarm.isActive()){
                return this.isActive() ? -1 : 1;
            }
        }
        
        if(this.isWeekly() != compareAlarm.isWeekly()){
            // With WEEKLY_FIRST a weekly alarm sorts before a one-off one, and after it when the
            // switch is off.
            return WEEKLY_FIRST ? (this.isWeekly() ? -1 : 1) : (this.isWeekly() ? 1 : -1);
        }
        else if(!this.isWeekly() && ! compareAlarm.isWeekly()){
            Calendar myDate = this.getDate();
            Calendar compareDate = compareAlarm.getDate();
            
            // Both are one-off here: earlier dates first, ties broken by name. The millisecond
            // difference is reduced to its sign rather than cast, so large gaps cannot overflow an
            // int. Both dates and names must be non-null.
            if(BY_TIME){
                if(myDate.getTimeInMillis() - compareDate.getTimeInMillis() == 0){
                    return this.getName().compareTo(compareAlarm.getName());
                }
                else{
                    return (myDate.getTimeInMillis() - compareDate.getTimeInMillis()) > 0 ? 1 : -1;
                }
            }
            else{
                return this.getName().compareTo(compareAlarm.getName());
            }
            
        }
        else if(BY_TIME){
            
            // Both weekly: the first weekday on which they differ decides, and the alarm that
            // includes that day comes first, e.g. a Monday-only alarm sorts before a Tuesday-only
            // one at days[0].
            if(this.days[0] != compareAlarm.days[0]){
                return this.days[0] ? -1 : 1;
            }
            else if(this.days[1] != compareAlarm.days[1]){
                return this.days[1] ? -1 : 1;
            }
            else if(this.days[2] != compareAlarm.days[2]){
                return this.days[2] ? -1 : 1;
            }
            else if(this.days[3] != compareAlarm.days[3]){
                return this.days[3] ? -1 : 1;
            }
            else if(this.days[4] != compareAlarm.days[4]){
                return this.days[4] ? -1 : 1;
            }
            else if(this.days[5] != compareAlarm.days[5]){
                return this.days[5] ? -1 : 1;
            }
            else if(this.days[6] != compareAlarm.days[6]){
                return this.days[6] ? -1 : 1;
            }
            else{
                // Same day pattern: earlier hour first, then earlier minute, e.g. 7:05 against
                // 7:30 gives 5 - 30 = -25.
                if(this.hrs == compareAlarm.hrs){
                    return this.mins - compareAlarm.mins;
                }
                else{
                    return this.hrs - compareAlarm.hrs;
                }
            }
        }
        else{
            // Reached for two weekly alarms when BY_TIME is off.
            return this.getName().compareTo(compareAlarm.getName());
        }
    }
    
    public Calendar getDate() {
        return date;
    }
    
    public void setDate(Calendar date) {
        this.date = date;
    }
    
    public boolean[] getDays() {
        return days;
    }
    
    public void setDays(boolean[] days) {
        this.days = days;
    }
    
    /**
     * Joins the text of each selected day with ", " and drops the trailing separator, so two
     * selected days give "A, B" and no selected day gives an empty string.
     */
    public String getDaysAsText() {
        StringBuilder days = new StringBuilder();
        if (this.days[0]) {
            days.append(context.getText(2131624140).toString()).append(", ");
        }
        if (this.days[1]) {
            days.append(context.getText(2131624346).toString()).append(", ");
        }
        if (this.days[2]) {
            days.append(context.getText(2131624360).toString()).append(", ");
        }
        if (this.days[3]) {
            days.append(context.getText(2131624322).toString()).append(", ");
        }
        if (this.days[4]) {
            days.append(context.getText(2131624093).toString()).append(", ");
        }
        if (this.days[5]) {
            days.append(context.getText(2131624244).toString()).append(", ");
        }
        if (this.days[6]) {
            days.append(context.getText(2131624307).toString()).append(", ");
        }
        // The length check keeps the trim from running on an empty builder.
        if (days.length() > 2) {
            days.deleteCharAt(days.length() - 1);
            days.deleteCharAt(days.length() - 1);
        }
        return days.toString();
    }
    
    public int getId() {
        return id;
    }
    
    public void setId(int id) {
        this.id = id;
    }
    
    public int getHrs() {
        return hrs;
    }
    
    public void setHrs(int hrs) {
        this.hrs = hrs;
    }
    
    public int getMins() {
        return mins;
    }
    
    public void setMins(int mins) {
        this.mins = mins;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public String getStreamName() {
        return streamName;
    }
    
    public void setStreamName(String streamName) {
        this.streamName = streamName;
    }
    
    public String getStreamUrl() {
        return streamUrl;
    }
    
    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }
    
    public boolean isWeekly() {
        return weekly;
    }
    
    public void setWeekly(boolean weekly) {
        this.weekly = weekly;
    }
    
    public boolean isActive() {
        return active;
    }
    
    public void setActive(boolean active) {
        this.active = active;
    }
    
    /**
     * Hours always show two digits. In 12-hour mode hour 0 becomes 12 and hours above 12 lose 12,
     * e.g. 0:05 gives "12:05 am" and 13:07 gives "01:07 pm", while 24-hour mode gives "13:07".
     */
    public String getTimeAsText() {
        int hour = this.getHrs();
        DateFormat df = new DateFormat();
        boolean is24HourFormat = df.is24HourFormat(context);
        
        if (!is24HourFormat) {
            if (hour == 0) {
                hour = 12;
            }
            else if (hour > 12) {
                hour = hour - 12;
            }
        }
        
        // The am/pm suffix follows the stored hour, not the adjusted one, so 12:30 reads "12:30
        // pm".
        return (hour < 10 ? "0"+hour : hour)+":"+(this.getMins() < 10 ? "0"+this.getMins() : this.getMins())+(!is24HourFormat ? (this.getHrs() < 12 ? " am" : " pm") : "");
    }
    
    @Override
    public String toString() {
        // Debug text. Minutes are not padded, so 7:05 prints as 7:5, and the month is shifted by
        // one because Calendar months start at 0. Days and date must be non-null.
        return "\n" +
                "*****************************************\n" +
                "Alarm ID: " + id + "\n" +
                "Name: " + name + "\n" +
                "Time: " + hrs + ":" + mins + "\n" +
                "Days (mo-su): mo=" + days[0] + " tu=" + days[1] + " we=" + days[2] + " th=" + days[3] + " fr=" + days[4] + " sa=" + days[5] + " su=" + days[6] + "\n" +
                "Date=" + (date.get(Calendar.DATE)) + "." + (date.get(Calendar.MONTH) + 1) + "." + (date.get(Calendar.YEAR)) + "\n" +
                "Stream Name: " + streamName + "\n" +
                "Stream Url: " + streamUrl + "\n" +
                "Weekly? " + weekly + "\n" +
                "Active? " + active;
    }
}
