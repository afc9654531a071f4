/*
 * Robolectric tests that drive Main2Activity and Main3Activity against the server and await helper
 * that AppTest provides. result builds a Main2Activity from an Intent that MainActivityTest
 * prepares and waits until its first reply has arrived. reply then feeds chosen bodies straight
 * into handler_Success, so each check does not have to wait on another round trip. The last two
 * tests follow the link to Main3Activity and check both the list it fills and the toast it shows
 * when the server is stopped.
 */
package com.example.joshua.firetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ResultTest extends AppTest {

    /** The result screen for a form that MainActivityTest sent, once the price has come back. */
    static Main2Activity result(Intent sent) throws InterruptedException {
        // setup() runs the lifecycle through onCreate, which starts the worker thread. The
        // activity's views are set only when handler_Success runs.
        Main2Activity result = Robolectric.buildActivity(Main2Activity.class, sent).setup().get();
        // Checks jp_max because it is set only once a reply has been handled.
        await(() -> result.jp_max != null);
        return result;
    }

    /** Hands the result screen a reply as its worker thread would. */
    static void reply(Main2Activity result, String body) {
        Message msg = new Message();
        Bundle data = new Bundle();
        data.putString("key", body);
        msg.setData(data);
        // Calls handleMessage directly on the test thread, with no Looper queue, so the views are
        // updated before reply returns.
        result.handler_Success.handleMessage(msg);
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void resultShowsTheServersFigures() throws Exception {
        Main2Activity result = result(MainActivityTest.sent(""));
        // A plain address gives lane 1.0. Below, passing "5巷" to sent gives lane 0.0.
        assertEquals(1.0, result.lane, 0);
        assertEquals("不動產總價：732 萬元", text(result.total_price));
        assertEquals("建坪單價：20.91 萬元/坪", text(result.single_price));
        assertEquals("總價範圍：714 ~ 750 萬元", text(result.t_price_range));
        assertEquals("單價範圍：20.39 ~ 21.43 萬元/坪", text(result.s_price_range));
        assertEquals("27", text(result.txv_max));
        assertEquals("18", text(result.txv_min));
        assertEquals("21  您的指標", text(result.txv_you4));

        assertEquals(0.0, result(MainActivityTest.sent("5巷")).lane, 0);
    }

    @Test
    public void indicatorLabelSplitsTheRange() throws Exception {
        Main2Activity result = result(MainActivityTest.sent(""));
        // builarea 35; jp_max 30, jp_min 20, so the middle is 25.
        Object[][] cases = {{35.0, result.txv_you}, {30.0, result.txv_you}, {27.0, result.txv_you2},
                {25.0, result.txv_you3}, {22.0, result.txv_you4}, {20.0, result.txv_you5}, {15.0, result.txv_you5}};
        for (Object[] c : cases) {
            double unit = (Double) c[0];
            // p is the unit figure times the floor area of 35, for example 27.0 × 35 = 945.0. Each
            // case should then land on the label the table names: 30 goes to txv_you, 27 to
            // txv_you2, and 20 to txv_you5.
            reply(result, "{\"p\":\"" + unit * 35 + "\",\"jp_max\":\"30\",\"jp_min\":\"20\"}");
            // The label shows the rounded unit figure, for example Math.round(27.0) gives "27".
            assertEquals(Math.round(unit) + "  您的指標", text((TextView) c[1]));
        }
    }

    @Test
    public void unknownAddressAndABadReplyKeepTheResultOpen() throws Exception {
        Main2Activity result = result(MainActivityTest.sent("").putExtra("地址", "臺南市北區公園路1號2樓"));
        assertNull(result.lat);
        assertEquals("不動產總價：732 萬元", text(result.total_price));

        // A body that is not JSON should produce the "無資料" toast and leave the earlier figures in
        // place, as the next line checks.
        reply(result, "<br />Warning: division by zero");
        assertEquals("無資料", ShadowToast.getTextOfLatestToast());
        assertEquals("不動產總價：732 萬元", text(result.total_price));
    }

    @Test
    public void similarCasesListsTheRecordedSales() throws Exception {
        Main2Activity result = result(MainActivityTest.sent(""));
        result.findViewById(R.id.button4).performClick();
        Intent it = shadowOf(result).getNextStartedActivity();
        // The coordinates and floor area are handed on to Main3Activity as strings.
        assertEquals("22.98", it.getStringExtra("lat"));
        assertEquals("35.0", it.getStringExtra("建物權狀登記面積"));

        Main3Activity cases = Robolectric.buildActivity(Main3Activity.class, it).setup().get();
        // An adapter exists only after handler_Success has run on a reply.
        await(() -> cases.listView.getAdapter() != null);
        assertEquals("地址：臺南市東區大學路12號5樓", text(cases.txv_add));
        assertEquals(2, cases.listView.getCount());
        String nearest = (String) cases.listView.getItemAtPosition(0);
        // The message passed to assertTrue is the row itself, so a failure prints what was
        // actually shown.
        assertTrue(nearest, nearest.startsWith("臺南市東區林森路一段88號9樓\n交易日期：2026-07-21\n總價：1150 萬元"));
    }

    @Test
    public void serverDownShowsConnectionFailure() throws Exception {
        Intent it = new Intent().putExtra("城市", "臺南市").putExtra("區域", "東區").putExtra("lat", "22.98").putExtra("lng", "120.224");
        // With the server stopped, execute throws inside runnable, which leads to the
        // handler_Error path.
        server.stop(0);
        Robolectric.buildActivity(Main3Activity.class, it).setup();
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("連線失敗", ShadowToast.getTextOfLatestToast());
    }
}
