/*
 * Main screen of a shift-cycle alarm. The user enters a cycle length in days (Turn) and the cycle
 * days that should ring (Set, dot-separated numbers such as "1.3"). The calculate handler turns
 * these into every matching date of the shown year and stores them through clsSQLite. Start saves
 * the time and an "Activated" flag and asks clsComun to schedule the next alarm, and Stop cancels
 * it. All settings live in the "MyPrefs" SharedPreferences file, and the controls enforce an
 * order: calculate first, then Start. Any edit to Turn or Set greys out Start, Stop and List again
 * until the dates are recalculated.
 */
package com.melrizo.specialalarm;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private static BroadcastReceiver tickReceiver;
    /**
     * -1 in both fields means no alarm time has been chosen yet; onCreate replaces it with 06:00.
     */
    private int mHour = -1;
    private int mMinute = -1;
    private TimePicker mTimePicker;
    SharedPreferences myPrefs;
    /**
     * Holds the "Day n" labels for the day-picker dialog, and is rebuilt each time that dialog
     * opens.
     */
    List<CharSequence> lstLista = new ArrayList<>();
    /**
     * Request code for the ringtone picker, matched again in onActivityResult.
     */
    final int MelriZo_CODE = 920;
    Button btnnCalcule;
    Button  btnnStart;
    Button  btnnStop;
    Button  btnnList;
    /**
     * Cycle day numbers taken from Set, kept as strings so Write2LST can match them with indexOf;
     * they must match exactly, so "1" matches but "01" does not.
     */
    List<String> lstSet = new ArrayList<String>();
    TextView  txvnYear;
    clsSQLite dbWrite;
    EditText edtnTurn;
    EditText  edtnSet;
    EditText           edtnTime;
    /**
     * Moving date cursor that the calculation walks one day at a time from January 1 of the shown
     * year.
     */
    Calendar clnDate;
    /**
     * Saved alarm sound; an empty saved string parses to an empty Uri, which ShowRingtoneList
     * treats the same as null.
     */
    Uri uriSound = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //region Seccion Barra Superior
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setLogo(R.mipmap.ic_launcher);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setSubtitle(getString(R.string.creator_info));

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.colorDarkCharcoal));
        }

        //endregion

        //AdD
        ShowAds();

        //EvaluaCantidadVecesUsuarioUsaApp
        UserUseTime();

        //region Controles
        btnnCalcule = findViewById(R.id.btnCalcule);
        btnnStart = findViewById(R.id.btnStart);
        btnnStop = findViewById(R.id.btnStop);
        btnnList = findViewById(R.id.btnList);
        dbWrite = new clsSQLite(this);
        txvnYear  = findViewById(R.id.txvYear);
        edtnTurn  = findViewById(R.id.edtTurn);
        edtnSet  = findViewById(R.id.edtSet);
        edtnTime  = findViewById(R.id.edtTime);
        edtnSet .setOnClickListener(ledtnOnClick);
        edtnTurn.setOnKeyListener(ledtnOnKey);
        // The watcher is attached before the saved values are restored, so setting Turn below
        // clears Set; Set must therefore be restored after Turn, as it is.
        edtnTurn.addTextChangedListener(textWatcherEditText);
        myPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        // Year of the last calculation, checked below against the current year.
        String strYear = myPrefs.getString("Year", "");
        edtnTurn .setText(myPrefs.getString("Turn", ""));
        edtnSet.setText(myPrefs.getString("Set", ""));
        edtnTime.setText(myPrefs.getString("Time", ""));
        uriSound = Uri.parse(myPrefs.getString("Alarm", ""));
        // Sets Start and Stop from the saved "Activated" flag; it needs the buttons found above.
        DetectActivate();

        //Detectamos Hora de Alarma
        if(!TextUtils.isEmpty(edtnTime.getText())){
            String strTime = String.valueOf(edtnTime.getText());
            // The time is stored as "HH:mm", the format written at onCreate's default and in
            // onTimeSet, so "06:30" gives hour 6 from characters 0–1 and minute 30 from characters
            // 3–4.
            mHour = Integer.parseInt(strTime.substring(0,2));
            mMinute = Integer.parseInt(strTime.substring(3,5));
        }

        //detectanding new turn
        Calendar calendar =  Calendar.getInstance();
        int yearNumber = calendar.get(Calendar.YEAR);
        //Formatea Año
        txvnYear.setText(String.valueOf(yearNumber));

        // The table only holds dates of the year it was calculated for, so a saved year that
        // differs from the current one (for example 2023 saved, 2024 now) triggers a reminder to
        // recalculate.
        if (!TextUtils.isEmpty(strYear)) {
            if (!strYear.equals(String.valueOf(yearNumber))) {
                showMessage(getString(R.string.chr_remind), String.format(getString(R.string.prg_list_recalculate), strYear));
            }
        }

        //Valida Tiempo Seleccionado
        if(mHour==-1 && mMinute==-1){
            mHour = 6;
            mMinute = 0;
            edtnTime.setText(String.format("%02d", mHour) + ":" + String.format("%02d", mMinute));
        }

        //Valida si Existe Data en la Tabla
        Cursor cusData = dbWrite.getAllData();
        int intCount = cusData.getCount();
        cusData.close();
        if(intCount<1){
            //No existe Data
            edtnTime.setEnabled(false);
            btnnList.setEnabled(false);
            btnnStart.setEnabled(false);
            btnnStop.setEnabled(false);
        }

        // EVALUA SI TIENE PERMISO WAKE_LOCK
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.WAKE_LOCK) != PackageManager.PERMISSION_GRANTED) {
            // The request uses code 23, which onRequestPermissionsResult has no branch for, so its
            // outcome produces no message.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.WAKE_LOCK)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WAKE_LOCK},
                        23);
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                String packageName = getPackageName();
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

                // isIgnoringBatteryOptimizations is called through reflection, and any failure is
                // caught and only printed, so onCreate carries on.
                boolean isIgnoringBatteryOptimizations = (boolean) pm.getClass()
                        .getMethod("isIgnoringBatteryOptimizations", String.class)
                        .invoke(pm, getPackageName());

                // If the app is still under battery optimisation, the system dialog to exempt this
                // package is opened.
                if (!isIgnoringBatteryOptimizations) {
                    try {
                        final Intent batteryIntent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        batteryIntent.setData(Uri.parse("package:" + packageName));
                        batteryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(batteryIntent);
                    } catch (Exception ignored) {
                        ignored.printStackTrace();
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        } else {
            // Below Android M the one-time settings tutorial is shown instead; only "Yes" stores
            // Init=true, so choosing "No" brings the dialog back on the next launch.
            boolean bSettingInit = myPrefs.getBoolean("Init", false);
            if (!bSettingInit) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.prg_setting_tutorial))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.chr_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                SharedPreferences.Editor et = myPrefs.edit();
                                et.putBoolean("Init", true);
                                et.commit();
                            }
                        })

                        .setNegativeButton(getString(R.string.chr_no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.setTitle(getString(R.string.prg_init_setting));
                alert.show();
            }
        }

        // This runs after DetectActivate and overrides it: with Turn or Set empty, both Start and
        // Stop stay greyed out.
        if(TextUtils.isEmpty(edtnTurn.getText())  || TextUtils.isEmpty(edtnSet .getText())){
            ItemEnable(btnnStart, false);
            ItemEnable(btnnStop, false);
        }

        //Permisos Para Android Version superior 23
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            // Both branches issue the same request with code 1, the code handled in
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        1);
            }
        }
        //endregion
    }

    /**
     * Loads the banner ad; every exception is swallowed, so an ad failure never stops onCreate.
     */
    private void ShowAds() {
        try
        {
            String strIDAppPublicity = "ca-app-pub-0000000000000000~0000000000";
            AdView mAdView = findViewById(R.id.adsBanner);

            MobileAds.initialize(this, strIDAppPublicity);

            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }
        catch (Exception ex) {
        }
    }

    private void UserUseTime() {
        clsSharedPreferences objclsSharedPreferences = new clsSharedPreferences(getApplicationContext());
        // The prompt only appears when the returned count equals 100, 1000 or 10000 exactly; any
        // other value does nothing.
        int intUsoVecesApp = objclsSharedPreferences.fncAumentUseTime();

        //Al llegar a 100, 1000 o 10000 usos se invita a calificar o compartir la app.
        switch (intUsoVecesApp) {
            case 100:
                UseTimeAlert();
                break;
            case 1000:
                UseTimeAlert();
                break;
            case 10000:
                UseTimeAlert();
                break;
        }
    }

    /**
     * Offers three choices: Cancel closes the dialog, Rate opens the app's store page through
     * ACTION_VIEW, and Share hands over to ShareApp.
     */
    private void UseTimeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.para_want_share_app))
                .setCancelable(false)
                .setNeutralButton(getResources().getString(R.string.char_cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.char_rate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melrizo.specialalarm"));
                        startActivity(intent);
                        dialog.cancel();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.char_share), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ShareApp();
                        dialog.cancel();
                    }
                });

        // Create the AlertDialog object and show it
        AlertDialog alert = builder.create();
        alert.setTitle(getResources().getString(R.string.frase_rate_and_share));
        alert.show();
    }

    /**
     * Sends plain text made of the app name as subject and a message plus the store link as body,
     * through a system chooser; exceptions, for example no matching app, are swallowed.
     */
    private void ShareApp() {
        //Intent que se encarga de abrir un Chooser que muestra las
        //aplicaciones que pueden manejar la acción.
        //En este caso se va a usar para compartir la aplicación.
        //Definimos acción de enviar texto.
        try
        {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            //Definimos tipo texto plano
            sendIntent.setType("text/plain");
            //Definimos subject del cuerpo del mensaje
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            //Definimos cuerpo del mensaje
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.para_about_share_app) + "https://play.google.com/store/apps/details?id=com.melrizo.specialalarm");
            //Definimos string que aparecerá en el chooser
            String title = getString(R.string.frase_choose_app);
            //Creamos el chooser
            Intent chooser = Intent.createChooser(sendIntent, title);

            startActivity(chooser);
        }
        catch (Exception ex) {

        }
    }

    //Codigo de Verificacion de Ingreso de Permiso Android V23
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 (storage) is handled; an empty result array, which a cancelled
        // request gives, counts as not granted.
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED) {

                        Toast.makeText(this,"Permission granted", Toast.LENGTH_SHORT).show();

                    }

                } else {

                    Toast.makeText(this, "Permission not granted", Toast.LENGTH_LONG).show();
                }
                return;
            }
        }
    }

    //region CreaMenu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About opens AboutActivity with a transition, and Settings opens the alarm sound picker;
        // other items go to the superclass.
        switch (item.getItemId()) {
            //region Acerca
            case R.id.itmAbout:
                ShowAboutWithAnimation();
                return true;
            //endregion

            //region Settings
            case R.id.itmSetting:
                ShowRingtoneList();
                return true;
            //endregion

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void ShowAboutWithAnimation() {
        Intent intnMyIntent = new Intent(MainActivity.this, AboutActivity.class);
        MainActivity.this.startActivity(intnMyIntent);
        overridePendingTransition(R.anim.open_enter_intent, R.anim.open_exit_intent);
    }

    private void ShowRingtoneList() {
        // The picker preselects the saved sound, falling back to the system default alarm sound;
        // silent is hidden and a "default" entry is offered. The choice returns in
        // onActivityResult under MelriZo_CODE.
        Uri uriDef = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_ALARM);
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.frs_select_alarm));
        if (uriSound == null || TextUtils.isEmpty(uriSound.toString())) { //No sound saved yet
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriDef);
        } else {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, uriSound);
        }
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        startActivityForResult(intent, MelriZo_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent nIntent) {
        super.onActivityResult(requestCode, resultCode, nIntent);
        if (requestCode == MelriZo_CODE && resultCode == RESULT_OK) {
            // The picked sound is kept both in memory and under "Alarm", and commit writes it
            // synchronously before the toast.
            uriSound = (Uri) nIntent.getExtras().get(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            SharedPreferences.Editor et = myPrefs.edit();
            et.putString("Alarm", uriSound.toString());
            et.commit();
            Toast.makeText(this, getString(R.string.frs_alarm_setting_success), Toast.LENGTH_SHORT).show();
        }
    }

    //endregion

    private void SetActivate(){
        // Habilita el receptor de arranque solo si la alarma esta activada
        boolean activate = DetectActivate();
        if(activate==true){
            // The boot receiver is enabled only while the alarm is on, so after Stop it is not run
            // at device start.
            enableBroadcastReceiver(StartMyServiceAtBootReceiver.class);
        }else{
            disableBroadcastReceiver(StartMyServiceAtBootReceiver.class);
        }
    }

    /**
     * Re-reads "Activated" from MyPrefs, updates Start and Stop to match (one enabled, the other
     * greyed) and returns the flag, so SetActivate gets the button refresh as a side effect.
     */
    private boolean DetectActivate(){
        myPrefs = getSharedPreferences("MyPrefs", MODE_PRIVATE);
        boolean bActivated = myPrefs.getBoolean("Activated", false);
        if(bActivated){
            ItemEnable(btnnStart, false);
            ItemEnable(btnnStop, true);
            return true;
        }else{
            ItemEnable(btnnStart, true);
            ItemEnable(btnnStop, false);
            return false;
        }
    }

    private void showMessage(String sTitle, String sDetails) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setTitle(sTitle);
        builder.setMessage(sDetails);
        builder.show();
    }

    /**
     * Pairs the enabled state with a text colour, black when enabled and gray when disabled, so
     * the state is visible.
     */
    private void ItemEnable(Button mItem, boolean pFlag)
    {
        if (pFlag==true) {
            mItem.setEnabled(true);
            mItem.setTextColor(getResources().getColor(R.color.colorBlack));
        }else
        {
            mItem.setEnabled(false);
            mItem.setTextColor(getResources().getColor(R.color.colorGray));
        }
    }

    TextWatcher textWatcherEditText = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        // A new cycle length can leave old days out of range, for example Set "1.4" after Turn
        // changes from 4 to 3, so every change to Turn empties Set.
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            //Aqui vaciamos el otro campo
            edtnSet.setText("");
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Attached to the Turn field: any key release means the stored dates no longer match, so time,
     * List, Start and Stop are disabled until recalculation.
     */
    View.OnKeyListener ledtnOnKey =
            new View.OnKeyListener() {
                public boolean onKey(View v,
                                     int keyCode,
                                     KeyEvent keyEvent)
                {
                    //Al soltar una tecla se deshabilitan la hora y los botones.
                    if(keyEvent.getAction() == KeyEvent.ACTION_UP) {
                        if(btnnStop.isEnabled()==true){
                        }
                        edtnTime.setEnabled(false);
                        ItemEnable(btnnList, false);
                        ItemEnable(btnnStart, false);
                        ItemEnable(btnnStop, false);
                    }
                    // Returning false lets the field still handle the key normally.
                    return false;
                }
            };

    View.OnTouchListener edtSetShowAlert = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            //Se usa On Touch para que detecte un toque sea largo o corto
            funSetShowAlert();
            return false;
        }
    };

    /**
     * Attached to the Set field: a tap opens the day-picker dialog.
     */
    View.OnClickListener ledtnOnClick  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            funSetShowAlert();
        }
    };

    /**
     * pDay is the position within the current cycle, starting at 1; if it is one of the chosen
     * days, the current clnDate is returned formatted, otherwise an empty string.
     */
    private String Write2LST(int pDay){
        // DETERMINA SI DEBE DE CARGAR
        if(lstSet.indexOf(String.valueOf(pDay))!=-1){
            //GUARDA LA FECHA
            return clsComun.cpsdfDateFormate.format(clnDate.getTime());
        }
        return "";
    }

    public void BTNonClick(View view) {

        //Valida la entrada
        if(TextUtils.isEmpty(edtnTurn.getText()) ||  TextUtils.isEmpty(edtnSet .getText())){
            Toast.makeText(this, getString(R.string.prg_fill_all_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // Cancels any alarm already scheduled through a broadcast to Alarm with request code 0,
        // because recalculating leaves the alarm off.
        Intent intent = new Intent(getApplicationContext(), Alarm.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Anula alarma.
        alarmManager.cancel(pendingIntent);

        // Every input and button is locked while the dates are rebuilt.
        edtnTurn.setEnabled(false);
        edtnSet .setEnabled(false);
        edtnTime.setEnabled(false);
        ItemEnable(btnnList, false);
        ItemEnable(btnnStart, false);
        ItemEnable(btnnStop, false);
        ItemEnable(btnnCalcule, false);

        onClickHideKeyborad(btnnStop);

        // Posting with a 50 ms delay lets the click handler return before the calculation runs on
        // the main thread.
        Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                int yearNumber = Integer.parseInt(txvnYear  .getText().toString());
                // Getting the day of year for 31 December gives the length of the shown year, 365
                // or 366 in a leap year.
                int DiasEnElAño = new GregorianCalendar(yearNumber, Calendar.DECEMBER, 31).get(GregorianCalendar.DAY_OF_YEAR);

                // Old dates are wiped first, so the table only ever holds one calculation.
                dbWrite.resetTable();
                clnDate = new GregorianCalendar(yearNumber, Calendar.JANUARY, 1);
                int piValueTurn = Integer.parseInt(edtnTurn  .getText().toString());
                lstSet = Arrays.asList(edtnSet.getText().toString().split("\\."));

                // Each outer step covers one full cycle of piValueTurn days. With Turn 4 and Set
                // "1.3", January 1 and 3 are stored, then 5 and 7, and so on. With 365 days the
                // last step starts at i=364, so it also walks 3 days into the next year.
                for (int i = 0; i <= (DiasEnElAño - 1); i = i + piValueTurn) {
                    for (int i2 = 1; i2 <= piValueTurn; i2++) {
                        String strData = Write2LST(i2);
                        if (!TextUtils.isEmpty(strData)) {
                            // The text before the first "/" is read as the year, so dates that ran
                            // past December 31 in the last cycle are dropped here.
                            int value =  Integer.parseInt(strData.split("/")[0]);
                            if (yearNumber == value) {
                                //Se inserta la Data en la tabla.
                                dbWrite.insertData(strData);
                            }
                        }
                        clnDate.add(Calendar.DATE, 1);
                    }
                }

                SharedPreferences.Editor et = myPrefs.edit();
                et.putString("Year", txvnYear  .getText().toString());
                et.putString("Turn", edtnTurn  .getText().toString());
                et.putString("Set", edtnSet.getText().toString());
                // The alarm was cancelled above, so it is saved as off and the boot receiver is
                // disabled.
                et.putBoolean("Activated", false);
                et.commit();
                disableBroadcastReceiver(StartMyServiceAtBootReceiver.class);

                // Stop is not re-enabled, because the alarm was saved as off above.
                edtnTurn.setEnabled(true);
                edtnSet .setEnabled(true);
                edtnTime.setEnabled(true);
                ItemEnable(btnnList, true);
                ItemEnable(btnnStart, true);
                ItemEnable(btnnCalcule, true);

                Toast.makeText(MainActivity.this, getString(R.string.prg_setting_success_can_active), Toast.LENGTH_LONG).show();
            }
        };
        Handler mHandler = new Handler();
        mHandler.postDelayed(mRunnable, 50);
    }

    public void EDTonClickTime(View view) {
        // Process to get Current Time
        final Calendar c = Calendar.getInstance();

        // With an empty field the picker opens at the current time; otherwise it opens at the last
        // chosen hour and minute.
        if(TextUtils.isEmpty(edtnTime.getText())){
            mHour = c.get(Calendar.HOUR_OF_DAY);
            mMinute = c.get(Calendar.MINUTE);
        }

        // Launch Time Picker Dialog
        TimePickerDialog timePickerDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        // An active alarm, shown by an enabled Stop button, is stopped first, so
                        // the new time only takes effect after Start is pressed again.
                        if(btnnStop.isEnabled()==true){
                            //DesActivamos Alarma.
                            BTNonClickStop(btnnStop);
                        }
                        mHour=hourOfDay;
                        mMinute=minute;
                        edtnTime.setText(String.format("%02d",hourOfDay) + ":" + String.format("%02d",minute));
                    }
                }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    public void BTNonClickStart(View view) {
        //Valida si Existe Data en la Tabla
        Cursor cusData = dbWrite.getAllData();
        int intCount = cusData.getCount();
        cusData.close();
        if(intCount<1){
            //No existe Data
            Toast.makeText(this, getString(R.string.prg_calculate_this_year_can_active), Toast.LENGTH_SHORT).show();
            return;
        }

        SharedPreferences.Editor et = myPrefs.edit();
        et.putString("Time", edtnTime.getText().toString());
        et.putBoolean("Activated", true);
        et.commit();

        // Called after the commit, so the saved Time and Activated values are already in place
        // when the next alarm is scheduled.
        clsComun.cpfunNextAlarmTime(this);

        SetActivate();

        //Obtiene Horario de 24 a 12 Horas.
        String strTime = "AM";
        // This converts the hour to 12-hour form: 15 shows as 03 PM, 12 as 12 PM, and 0 as 12 AM.
        int vlHour = mHour;
        if (vlHour >= 12) {
            strTime = "PM";
            if (vlHour > 12) {
                vlHour = vlHour - 12 ;
            }
        } else if (vlHour == 0) {
            vlHour = 12;
        }

        Toast.makeText(this, getString(R.string.prg_setting_success_time_is) + " " + String.format("%02d", vlHour) + ":" + String.format("%02d", mMinute) + " " + strTime, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stops the alarm through clsComun, saves the flag as off, then SetActivate disables the boot
     * receiver and switches Start on and Stop off.
     */
    public void BTNonClickStop(View view) {
        //Para  el Servicio
        clsComun.cpfunAlarmStop(this);

        SharedPreferences.Editor et = myPrefs.edit();
        et.putBoolean("Activated", false);
        et.commit();

        SetActivate();

        Toast.makeText(this, getString(R.string.frs_alarm_desactive), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens ListActivity in a new task, with the same transition as the About screen.
     */
    public void BTNonClickList(View view) {
        Intent intnList = new Intent(getApplicationContext(),ListActivity.class);
        intnList.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intnList.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intnList);
        overridePendingTransition(R.anim.open_enter_intent, R.anim.open_exit_intent);
    }

    /**
     * Any view attached to this window works, because only its window token is used.
     */
    public void onClickHideKeyborad(View v) {
        InputMethodManager mInputMethod = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        mInputMethod.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Does nothing while Turn is empty. It builds one "Day n" entry per cycle day, 1..Turn, and
     * prechecks the days already listed in Set.
     */
    private void funSetShowAlert() {
        if(!TextUtils.isEmpty(edtnTurn.getText())) {
            lstLista.clear();

            int intTurno = Integer.parseInt(edtnTurn.getText().toString());
            final boolean[] selectedDias =  new boolean[intTurno];
            List<String> lstUserDias = Arrays.asList(edtnSet.getText().toString().split("\\."));

            for (int intI = 0; intI < intTurno; intI++) {
                lstLista.add(String.format(getString(R.string.frs_day_number), String.valueOf(intI + 1)));
                if(lstUserDias.indexOf(String.valueOf(intI + 1))!=-1){
                    selectedDias[intI] = true;
                }
            }

            final CharSequence[] dias = lstLista.toArray(new
                    CharSequence[lstLista.size()]);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.prg_select_day_for_alarm));

            builder.setMultiChoiceItems(dias, selectedDias,
                    new DialogInterface.OnMultiChoiceClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which,
                                            boolean isChecked) {
                        }
                    });

            builder.setNeutralButton(getString(R.string.chr_clear), null);

            builder.setPositiveButton(getString(R.string.chr_acept), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    // The checked state is read from the dialog's ListView, not from selectedDias.
                    // Checking days 1 and 3 of 4 gives "1.3".
                    final ListView list = ((AlertDialog) dialog).getListView();
                    StringBuilder strTexto = new StringBuilder();

                    for(int index=0; index<list.getCount(); index++)
                        if (list.isItemChecked(index)){
                            if (strTexto.length() > 0) {
                                strTexto.append(".");
                            }
                            strTexto.append(index+1);
                        }

                    // If nothing is checked, Set keeps its previous text.
                    if (strTexto.toString().trim().equals("")) {
                        strTexto.setLength(0);
                    }else{
                        edtnSet.setText(strTexto);
                    }

                    // A new selection makes the stored dates stale, so any active alarm is stopped
                    // and time, List, Start and Stop are disabled until recalculation.
                    if(btnnStop.isEnabled()==true){
                        //DesActivamos Alarma.
                        BTNonClickStop(btnnStop);
                    }
                    edtnTime.setEnabled(false);
                    ItemEnable(btnnList, false);
                    ItemEnable(btnnStart, false);
                    ItemEnable(btnnStop, false);
                }
            });

            builder.setNegativeButton(getString(R.string.chr_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            // The buttons only exist once the dialog is shown, so the neutral button can be taken
            // over only after show().
            final AlertDialog alert = builder.create();
            alert.show();

            // This overrides the "Neutral" button so "Clear" does not dismiss the dialog
            final Button clearBtn = alert.getButton(AlertDialog.BUTTON_NEUTRAL);
            clearBtn.setTextColor(getResources().getColor(android.R.color.holo_green_dark)); // change text color
            // This listener replaces the dialog's default, so Clear unchecks every day in both the
            // list and selectedDias and keeps the dialog open.
            clearBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    final ListView list = alert.getListView();
                    for(int index=0; index<list.getCount(); index++) {
                        list.setItemChecked(index, false);
                        selectedDias[index] = false;
                    }

                }
            });
        }
    }

    public void EDTonClickSet(View view) {
        funSetShowAlert();
    }

    /**
     * DONT_KILL_APP changes the component state without stopping the running app process.
     */
    public void enableBroadcastReceiver(Class<?> classBroad) {
        ComponentName componentName = new ComponentName(this, classBroad);
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Same as enableBroadcastReceiver but sets the component to disabled, so the receiver gets no
     * broadcasts until it is enabled again.
     */
    public void disableBroadcastReceiver(Class<?> classBroad) {
        ComponentName componentName = new ComponentName(this, classBroad);
        PackageManager pm = this.getPackageManager();
        pm.setComponentEnabledSetting(componentName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

}
