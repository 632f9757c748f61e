package com.melrizo.specialalarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers to schedule the alarm, find recorded days and format the remaining time.
 */
public class clsComun {

    /**
     * Must match the stored date text, since getWhereData compares strings exactly.
     */
    public static SimpleDateFormat cpsdfDateFormate = new SimpleDateFormat("yyyy/MM/dd");

    public static String cpfunNextAlarmTime(Context cntContext){
        SharedPreferences myPrefs = cntContext.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE); //preferences

        //Get time
        String strTime = myPrefs.getString("Time", "");
        // Turn is stored as text; a value that is not a number throws NumberFormatException.
        int intTurn = Integer.parseInt(myPrefs.getString("Turn", "1"));

        int intHour = 6;
        int intMin = 0;
        // Time is read as "HH:mm"; e.g. "07:30" gives hour 7, minute 30. Empty keeps 06:00.
        if (!TextUtils.isEmpty(strTime)){

            //Get Hour time
            intHour = Integer.parseInt(strTime.substring(0,2));

            //Get min time
            intMin = Integer.parseInt(strTime.substring(3,5));
        }

        Intent intent = new Intent(cntContext, Alarm.class); //If alarm up, send to alarm class
        // Same intent and request code 0 as cpfunAlarmStop, so both refer to the same
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(cntContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT); //Pending intent

        Calendar cal = Calendar.getInstance(); //Create a calendar with the current time

        cal.setTimeInMillis(System.currentTimeMillis()); //Return the curren time in Unix time (Milliseconds)

        //Get the alarm date
        int intDays = clsComun.funGetNextAlarmDay(cntContext, 2 * intTurn,intHour,intMin);

        // The search covers 2 * Turn days, e.g. Turn 3 checks today through 5 days ahead; with no
        // recorded day the offset is -1 and no alarm is set. Days are added first, then the clock
        // fields are replaced.
        cal.add(Calendar.DAY_OF_YEAR,intDays); //Set the alarm time

        //Set the time of the alarm
        cal.set(Calendar.HOUR_OF_DAY,intHour);
        cal.set(Calendar.MINUTE,intMin);
        cal.set(Calendar.SECOND,0);
        cal.set(Calendar.MILLISECOND,0);

        AlarmManager alarmManager = (AlarmManager) cntContext.getSystemService(Context.ALARM_SERVICE); //AlarmManager Instance

        // Cancelling first leaves only one pending alarm.
        alarmManager.cancel(pendingIntent); //Delete all alarms if had anyone, to avoid   it play again

        if (intDays < 0) { //No recorded day ahead, e.g. the calculated year has ended
            return cntContext.getString(R.string.prg_no_next_date);
        }

        // From API 23 setExactAndAllowWhileIdle fires even in Doze; from API 19 plain set may be
        // delayed, so setExact is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Note: Added for use on level >= 23
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent); //Set the alarm when the phone is in sleep
        }else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent); //Set exact alarm time
            }else{
                alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent); //Set the alarm time
            }
        }

        return funGetNextAlarmTime(cal,cntContext); //return the remaining time as text
    }

    public static void cpfunAlarmStop(Context cntContext){

        //Cancel the service
        Intent intent = new Intent(cntContext, Alarm.class);
        // Flags 0 still matches the PendingIntent scheduled in cpfunNextAlarmTime, because the
        // intent and request code are the same.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(cntContext, 0, intent, 0);

        AlarmManager alarm = (AlarmManager)cntContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
    }

    /*
    * insDays: How many days, from today, are searched for a recorded day
    * intHour: The hour number of alarm time
    * intMin:: The minutes number of alarm time

    * */
    public static int funGetNextAlarmDay(Context cntContext, int insDays, int intHour, int intMin){
        // Returns the offset in days from today of the first recorded day within insDays, or -1 if
        // none. E.g. alarm 07:30 with today recorded: at 07:10 the result is 0; at 08:00 today is
        // skipped.
        Calendar cal = Calendar.getInstance(); //Return the curren time in Unix time (Milliseconds)
        cal.setTimeInMillis(System.currentTimeMillis());

        int intResult = -1; //To record the date position in every days
        int intPosition = 0; //To record the position

        clsSQLite dbManager = new clsSQLite(cntContext); //database
        Cursor cusResult = null; //cursor

        while (intPosition < insDays) { //Find the next alarm time in insDays
            String strDate = clsComun.cpsdfDateFormate.format(cal.getTime()); //Day in string to compare with database

            //Function to check day that user have been used
            cusResult = dbManager.getWhereData(strDate); //Access the database
            int intCount = cusResult.getCount();
            cusResult.close();
            if (intCount >= 1) {
                //Check if is today
                if (strDate.equals(clsComun.cpsdfDateFormate.format(new Date()))){

                    // In the alarm hour today only counts while the minute is strictly earlier; at
                    // 07:30 itself it is skipped.
                    if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) == intHour) { //Check if its the current hour
                        if (Calendar.getInstance().get(Calendar.MINUTE) < intMin){ // If now less than the alarm time, set the alarm
                            intResult = intPosition;
                            break;

                        }
                    }else if (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < intHour){ // If now less than the alarm time
                        intResult = intPosition;
                        break;
                    }

                }else {
                    intResult = intPosition; //Record the position
                    break;
                }
            }

            intPosition += 1;
            cal.add(Calendar.DATE, 1); //Next days
        }
        dbManager.close();

        return intResult;
    }


    /*
    * Similar to funGetNextAlarmDay
    *
    * In this function, return the next date
    * */
    public static Calendar funGetNextAlarmDayInCalendar(Context cntContext, int insDays){

        // Unlike funGetNextAlarmDay this starts from tomorrow and keeps the current time of day;
        // with no recorded day it returns now plus insDays days.
        Calendar cal = Calendar.getInstance();

        int intPosition = 0; //To record the position

        clsSQLite dbManager = new clsSQLite(cntContext); //database
        Cursor cusResult = null; //cursor

        while (intPosition < insDays) { //Find the next alarm time in insDays
            cal.add(Calendar.DATE, 1); //Next days

            String strDate = clsComun.cpsdfDateFormate.format(cal.getTime());


            //Function to check day that user have been used
            cusResult = dbManager.getWhereData(strDate); //Access the database
            int intCount = cusResult.getCount();
            cusResult.close();
            if (intCount >= 1) {
                break;
            }

            intPosition += 1;

        }
        dbManager.close();

        return cal;
    }


    public static String funGetNextAlarmTime(Calendar cal, Context cntContext){
        //get difference of two dates
        long lngDiff = cal.getTimeInMillis() - System.currentTimeMillis(); // Record the difference

        // A target time in the past is rejected rather than shown as a negative duration.
        if (lngDiff < 0) {
            throw new IllegalArgumentException(cntContext.getString(R.string.prg_biggest_than_zero));
        }

        return funCalendar2String(lngDiff,cntContext);
    }


    public static String funCalendar2String( long ilngTime, Context cntContext){

        // E.g. 90,061,000 ms gives 1 day, 1 hour, 1 minute, 1 second.
        long longDays = TimeUnit.MILLISECONDS.toDays(ilngTime); //Get day
        long longHours = TimeUnit.MILLISECONDS.toHours(ilngTime - TimeUnit.DAYS.toMillis(longDays)); //Get Hour
        long longMinute = TimeUnit.MILLISECONDS.toMinutes(ilngTime - TimeUnit.DAYS.toMillis(longDays) - TimeUnit.HOURS.toMillis(longHours)); //Get minute
        long intSeconds = TimeUnit.MILLISECONDS.toSeconds(ilngTime - TimeUnit.DAYS.toMillis(longDays) - TimeUnit.HOURS.toMillis(longHours) - TimeUnit.MINUTES.toMillis(longMinute)); //Get secound


        StringBuilder strReminingDays = new StringBuilder(64);

        //Calculate the day remaing
        if (longDays != 0) {//Skip if the day is 0
            strReminingDays.append(longDays); //Set value
            strReminingDays.append(cntContext.getString(R.string.chr_day) + " "); //Day and space
        }

        //Calculate the Hours remaing
        if (longHours != 0){//Skip if the hours is 0
            strReminingDays.append(longHours); //Set value
            strReminingDays.append(cntContext.getString(R.string.chr_hours) + " "); //Hours and space
        }

        //Calculate the minute remaing
        if (longMinute != 0){ //Skip if the minute is 0
            strReminingDays.append(longMinute); //Set value
            strReminingDays.append(cntContext.getString(R.string.chr_minute) + " "); //Minute and space
        }

        //Calculate the secounds remaing
        if (intSeconds != 0){ //Skip if the secounds is 0
            strReminingDays.append(intSeconds); //Set value
            strReminingDays.append(cntContext.getString(R.string.chr_second)); //Second
        }

        return strReminingDays.toString();
    }
}
