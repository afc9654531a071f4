package com.example.joshua.firetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomTest extends AppTest {

    Welcom start(String status) throws Exception {
        Files.write(settings, status.getBytes("UTF-8"));
        Welcom welcom = Robolectric.buildActivity(Welcom.class).setup().get();
        await(() -> !welcom.v_no.isEmpty());
        return welcom;
    }

    @Test
    public void startFetchesTheStatusAndOpensTheForm() throws Exception {
        Welcom welcom = start("v_no=1.0\noperation=normal");
        assertEquals("normal", welcom.operation);
        welcom.findViewById(R.id.start).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(welcom).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void abnormalStatusShowsMaintenance() throws Exception {
        Welcom welcom = start("v_no=1.0\noperation=abnormal");
        welcom.findViewById(R.id.start).performClick();
        assertEquals("系統維護中~", message(dialog()));
        assertNull(shadowOf(welcom).getNextStartedActivity());
    }

    @Test
    public void checknewComparesTheVersion() throws Exception {
        start("v_no=1.0\noperation=normal").findViewById(R.id.check_new).performClick();
        assertEquals("1.0", message(dialog()));

        Welcom welcom = start("v_no=2.0\noperation=normal");
        welcom.findViewById(R.id.check_new).performClick();
        assertEquals("已有新版本，請前往官網更新", message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent site = shadowOf(welcom).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://realestate.example/", site.getDataString());
    }

    @Test
    public void aboutUsShowsTheDialog() {
        Welcom welcom = Robolectric.buildActivity(Welcom.class).setup().get();
        welcom.findViewById(R.id.about_us).performClick();
        assertTrue(message(dialog()).contains("Good價網"));
    }
}
