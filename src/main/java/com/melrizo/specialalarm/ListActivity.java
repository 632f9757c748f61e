package com.melrizo.specialalarm;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Lists every recorded date and shows the first date after now as the next one.
 */
public class ListActivity extends AppCompatActivity {

    SharedPreferences myPrefs;
    TextView txvnNextDate;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        ActionBar myActionBar= getSupportActionBar();
        myActionBar.setLogo(R.mipmap.ic_launcher);
        myActionBar.setDisplayShowHomeEnabled(true);
        myActionBar.setDisplayUseLogoEnabled(true);
        myActionBar.setDisplayHomeAsUpEnabled(true); //Set the back option in the left

        myActionBar.setSubtitle(getString(R.string.creator_info));

        ShowAds();

        txvnNextDate = findViewById(R.id.txvNextDate); //Next date text view
        ListView lvwList = findViewById(R.id.lvwList); //List

        //Get data
        clsSQLite db = new clsSQLite(ListActivity.this);
        // The first row later than now is taken as the next date, so this relies on rows arriving
        // in date order.
        Cursor cusResult = db.getAllData(); //User history in the SQLite database

        //Set the adapter for list
        ArrayList<String> arrayList = new ArrayList<String>();
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this,android.R.layout.simple_list_item_1,arrayList);
        lvwList.setAdapter(arrayAdapter);

        SimpleDateFormat sdfDateFormat = new SimpleDateFormat("yyyy/MM/dd");
        SimpleDateFormat sdfFrientlyDateFormat = new SimpleDateFormat(getResources().getString(R.string.frt_date));
        Calendar calToday = Calendar.getInstance(); //Today
        String strToday = sdfFrientlyDateFormat.format(calToday.getTime()); //Today format

        // -1 means no later date has been found yet; once set, the intPosition < 0 test stops
        // later rows from changing it.
        int intPosition = -1; //Record the position


        if (cusResult != null){
            if (cusResult.moveToFirst()){ //Move to first
                do {
                    try {
                        Calendar calCompare = Calendar.getInstance(); //Compare data

                        // Dates are stored as "yyyy/MM/dd" text; a row that fails to parse is
                        // dropped by the empty catch and never listed.
                        calCompare.setTime(sdfDateFormat.parse(cusResult.getString(cusResult.getColumnIndex(clsSQLite.COL_2))));

                        String strCompareDate = sdfFrientlyDateFormat.format(calCompare.getTime()); //date to compare


                        // calCompare is midnight of the stored day while calToday holds the
                        // current time, so today's own row is never after today. It is caught one
                        // row later as the previous entry, or after the loop when it is the last.
                        // E.g. rows today and tomorrow: tomorrow gives position 1, entry 0 equals
                        // strToday, so position drops to 0 and the label shows today.
                        if (calCompare.after(calToday) && intPosition < 0){
                            intPosition = arrayList.size(); //List size
                            if (intPosition > 0 && strToday.equals(arrayList.get(intPosition - 1))){ //If selected today
                                txvnNextDate.setText(arrayList.get(intPosition - 1)); //Let the text show today
                                intPosition--; //Skip today

                            }else{ //If not today
                                txvnNextDate.setText(strCompareDate); //Show the compare date
                            }
                        }
                        arrayList.add(strCompareDate);
                    }catch (Exception e){
                    }
                } while (cusResult.moveToNext());
            }
            cusResult.close();
        }
        db.close();

        // A table that ends today has no later row to catch today, so the last entry is checked.
        if (intPosition < 0 && !arrayList.isEmpty() && strToday.equals(arrayList.get(arrayList.size() - 1))) {
            intPosition = arrayList.size() - 1;
            txvnNextDate.setText(strToday); //Let the text show today
        }

        // Position 0 is already the top of the list, so scrolling is only needed from 1.
        if (intPosition >= 1){
            lvwList.setSelection(intPosition);
        }

    }


    //Show ads
    private void ShowAds(){
        // Any ad failure is swallowed so the list still opens without a banner.
        try {
            AdView adsBanner = findViewById(R.id.adsBanner);
            MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000"); //APPID
            AdRequest adrRequest = new AdRequest.Builder().build();
            adsBanner.loadAd(adrRequest); //Send the request
        }catch (Exception e){
        }
    }



    //Press system back button
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.close_enter_intent, R.anim.close_exit_intent);
    }



    //Press the action bar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home){
            finish(); //Back
            // Same close animation as the system back button.
            overridePendingTransition(R.anim.close_enter_intent, R.anim.close_exit_intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
