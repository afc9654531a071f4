package com.example.joshua.firetest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    /** The form with its city list loaded from the server. */
    static MainActivity form() throws Exception {
        MainActivity form = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> form.spin2.getCount() > 1);
        return form;
    }

    /** The form filled in for 臺南市東區大學路{lane}12號5樓, a 大樓 of 35 坪, 12 floors, 10 years. */
    static MainActivity filled(String lane) throws Exception {
        MainActivity form = form();
        form.spin1.setSelection(2);
        form.spin2.setSelection(5, false);
        await(() -> form.spin3.getCount() > 1);
        form.spin3.setSelection(1);
        form.edtface.setText("35");
        form.edtfloor.setText("12");
        form.edtyear.setText("10");
        form.edtr1.setText("大學路");
        form.edtr2.setText(lane);
        form.edtno.setText("12");
        form.edtf.setText("5");
        return form;
    }

    /** What the form, filled and sent, starts. */
    static Intent sent(String lane) throws Exception {
        MainActivity form = filled(lane);
        form.findViewById(R.id.button).performClick();
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void citiesLoadAndACityLoadsItsDistricts() throws Exception {
        MainActivity form = form();
        assertEquals("所在城市", form.spin2.getItemAtPosition(0));
        assertEquals(8, form.spin2.getCount());
        form.spin2.setSelection(5, false);
        await(() -> form.spin3.getCount() > 1);
        assertEquals("臺南市", form.sel_city);
        assertEquals(Arrays.asList("所在區域", "東區", "中西區", "永康區"), form.area.subList(0, 4));
    }

    @Test
    public void fullFormOpensTheResultWithItsExtras() throws Exception {
        Intent it = sent("");
        assertEquals(Main2Activity.class.getName(), it.getComponent().getClassName());
        assertEquals("臺南市東區大學路12號5樓", it.getStringExtra("地址"));
        assertEquals("大樓", it.getStringExtra("建物類型"));
        assertEquals("35", it.getStringExtra("建物權狀登記面積"));
        assertEquals("", it.getStringExtra("巷"));
    }

    @Test
    public void clickWarnsOfMissingFieldsFloorsAndNetwork() throws Exception {
        MainActivity form = form();
        form.findViewById(R.id.button).performClick();
        assertEquals("建物類型 建物權狀登記面積 地上總樓層 屋齡 所在城市 所在區域 路段 門牌號碼 所在樓層 \n為必填資料", message(dialog()));

        form = filled("");
        form.edtf.setText("13");
        form.findViewById(R.id.button).performClick();
        assertEquals("所在樓層不可大於地上總樓層", message(dialog()));

        shadowOf((ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        form.findViewById(R.id.button).performClick();
        assertEquals("沒有網路", message(dialog()));
    }

    @Test
    public void longPressShowsTheFieldsName() throws Exception {
        MainActivity form = form();
        form.edtyear.performLongClick();
        assertEquals("屋齡", ShadowToast.getTextOfLatestToast());
    }
}
