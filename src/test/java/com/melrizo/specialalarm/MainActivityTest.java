package com.melrizo.specialalarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTheYearAndDefaultTimeAndControlsOffWithoutDates() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR)),
                ((TextView) activity.findViewById(R.id.txvYear)).getText().toString());
        assertEquals("06:00", ((EditText) activity.findViewById(R.id.edtTime)).getText().toString());
        assertFalse(activity.findViewById(R.id.edtTime).isEnabled());
        assertFalse(((Button) activity.findViewById(R.id.btnStart)).isEnabled());
        assertFalse(((Button) activity.findViewById(R.id.btnList)).isEnabled());
    }
}
