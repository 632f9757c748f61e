package com.melrizo.specialalarm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wrapper over one preferences file; every write uses commit, which writes before returning.
 */
public class clsSharedPreferences {

    private Context cntContext; //To make the relation between the app context and SharedPreferences
    /**
     * This file is "LA-Preferences", not the "MyPrefs" file used by clsComun and PlayerService, so
     * values written here are not seen there.
     */
    private SharedPreferences sprSetting; //SharePreferences for save the preference settings

    //Name of SharePreferences file
    private String strPreferences = "LA-Preferences"; //SharePreferences always have set the same

    //Key of the use counter
    private String strUsetTime = "LA-UseTime"; //Have been used for how many times

    //Constructor
    public clsSharedPreferences(Context icntContext){
        cntContext = icntContext;
        sprSetting = cntContext.getSharedPreferences(strPreferences, Context.MODE_PRIVATE); //Get preferences file
    }

    //Write in boolean SharePreferences
    public boolean fncWriteBoolean(String instrKey, boolean inbValue) {
        //Access to the editing class
        SharedPreferences.Editor edt = sprSetting.edit();

        //Add element, if it already exist a element with the
        // same name, it would be replaced by modifying its content
        edt.putBoolean(instrKey, inbValue);

        //Validate and save changes
        //It's important to use commit instead of apply, the apply
        // sometime update after, example when read after
        // write it still giving the old values
        edt.commit();
        // The result of commit is not passed on; callers always get true.
        return true;
    }

    //Write in string SharePreferences
    public boolean fncWriteString(String instrKey, String instrValue) {
        //Access to the editing class
        SharedPreferences.Editor edt = sprSetting.edit();

        //Add element, if it already exist a element with the
        // same name, it would be replaced by modifying its content
        edt.putString(instrKey, instrValue);

        //Validate and save changes
        //It's important to use commit instead of apply, the apply
        // sometime update after, example when read after
        // write it still giving the old values
        edt.commit();
        return true;
    }

    //Write in int SharePreferences
    public boolean fncWriteInt(String instrKey, int inbValue) {
        //Access to the editing class
        SharedPreferences.Editor edt = sprSetting.edit();

        //Add element, if it already exist a element with the
        // same name, it would be replaced by modifying its content
        edt.putInt(instrKey, inbValue);

        //Validate and save changes
        //It's important to use commit instead of apply, the apply
        // sometime update after, example when read after
        // write it still giving the old values
        edt.commit();
        return true;
    }

    //Write a double as long bits in SharePreferences
    public boolean fncWriteDouble(String instrKey, double dblValue) {
        //Access to the editing class
        SharedPreferences.Editor edt = sprSetting.edit();

        //Add element, if it already exist a element with the
        // same name, it would be replaced by modifying its content
        edt.putLong(instrKey, Double.doubleToRawLongBits(dblValue));

        //Validate and save changes
        //It's important to use commit instead of apply, the apply
        // sometime update after, example when read after
        // write it still giving the old values
        edt.commit();
        return true;
    }

    //Get boolean in the SharePreferences
    public boolean fncReadBoolean(String instrKey, boolean instrDefaultValue) {

        return sprSetting.getBoolean(instrKey, instrDefaultValue);
    }

    //Get string in the SharePreferences
    public String fncReadString(String instrKey, String instrDefaultValue) {

        return sprSetting.getString(instrKey, instrDefaultValue);
    }

    //Get Int in the SharePreferences
    public int fncReadInt(String instrKey, int instrDefaultValue) {

        // Reading a key that holds a different type throws ClassCastException.
        return sprSetting.getInt(instrKey, instrDefaultValue);
    }

    //Get double in the SharePreferences
    public double fncReadDouble(String instrKey, double instrDefaultValue) {

        // Doubles are kept as long bits, since preferences have no double type; e.g. 1.0 is stored
        // as 4607182418800017408. The default is converted the same way, so a missing key returns
        // instrDefaultValue unchanged.
        return Double.longBitsToDouble(sprSetting.getLong(instrKey, Double.doubleToLongBits(instrDefaultValue)));
    }


    //AumentUseTime
    public int fncAumentUseTime() {

        // The counter starts at 0, so the first call returns 1.
        int intValue = fncReadInt(strUsetTime, 0);

        intValue += 1; //Aument use

        fncWriteInt(strUsetTime, intValue);

        return intValue;
    }
}
