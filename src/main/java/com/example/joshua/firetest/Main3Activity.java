/*
 * Shows the address passed in by Intent extras and lists recorded sales returned by case.php.
 * onCreate copies the extras into fields, then starts a worker thread running runnable. runnable
 * posts those fields as a UTF-8 form and reports back by sending a Message whose Bundle holds one
 * string under "key". A body goes to handler_Success, a missing entity to handler_Nodata, and any
 * exception to handler_Error. Those Handlers are built with the activity on the main thread, so
 * their handleMessage runs there and can touch the views.
 */
package com.example.joshua.firetest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the recorded sales close to the property passed in by Intent extras, fetched from case.php
 * on a worker thread.
 */
public class Main3Activity extends AppCompatActivity {

    TextView txv_add;
    ListView listView;
    String city, area, type, builarea, dhcls, add, lat, lng;

    /**
     * The host comes from the "app_link" system property, with the literal as the default, and the
     * case.php path is always appended to it.
     */
    final String url = System.getProperty("app_link", "http://203.0.113.10:8080") + "/app_link/realtime/case.php";
    /**
     * Keeps the raw body of the last successful reply.
     */
    String val;

    /**
     * The reply is a JSON object whose "cases" array holds one object per recorded sale.
     */
    Handler handler_Success = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            val = msg.getData().getString("key");
            ArrayList<String> rows = new ArrayList<String>();
            try {
                JSONArray cases = new JSONObject(val).getJSONArray("cases");
                for (int i = 0; i < cases.length(); i++) {
                    JSONObject c = cases.getJSONObject(i);
                    Grade g = new Grade(c.getString("address"), c.getString("trand"), c.getString("t_price"),
                            c.getString("s_price"), c.getString("jp"), c.getString("floor"), c.getString("car"));
                    // Each row is one multi-line string, beginning with the address and ending
                    // with the parking field, all shown in the one text view of
                    // simple_list_item_1.
                    rows.add(g.getAddress() + "\n交易日期：" + g.getTrand() + "\n總價：" + g.getT_price() + " 萬元"
                            + "\n單價：" + g.getS_price() + " 萬元/坪" + "\n建坪：" + g.getJp() + " 坪"
                            + "\n樓層：" + g.getFloor() + "\n車位：" + g.getCar());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A new adapter replaces the whole list on every reply, so nothing is appended to rows
            // from an earlier reply.
            listView.setAdapter(new ArrayAdapter<String>(Main3Activity.this,
                    android.R.layout.simple_list_item_1, rows));
        }
    };

    /**
     * Gets the "連線失敗" text from runnable's catch block and shows it as a long toast.
     */
    Handler handler_Error = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("key");
            Toast.makeText(getApplicationContext(), val, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Used only when the response has no entity, and shows the "無資料" text it is given.
     */
    Handler handler_Nodata = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("key");
            Toast.makeText(getApplicationContext(), val, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Runs on the thread that onCreate starts, so the blocking HTTP call stays off the main
     * thread.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            // msg keeps a reference to data, so strings put into data further down still travel
            // with the message.
            msg.setData(data);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost method = new HttpPost(url);
                List<NameValuePair> vars = new ArrayList<NameValuePair>();
                vars.add(new BasicNameValuePair("city", city));
                vars.add(new BasicNameValuePair("area", area));
                vars.add(new BasicNameValuePair("type", type));
                vars.add(new BasicNameValuePair("builarea", builarea));
                vars.add(new BasicNameValuePair("dhcls", dhcls));
                vars.add(new BasicNameValuePair("lat", lat));
                vars.add(new BasicNameValuePair("lng", lng));
                // Of the extras, only add is not sent; it is used just for txv_add.
                method.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));
                HttpResponse response = httpclient.execute(method);
                HttpEntity entity = response.getEntity();
                // An empty but present entity still goes to handler_Success, where parsing fails
                // and the list stays empty.
                if (entity != null) {
                    data.putString("key", EntityUtils.toString(entity, "utf-8"));
                    handler_Success.sendMessage(msg);
                } else {
                    data.putString("key", "無資料");
                    handler_Nodata.sendMessage(msg);
                }
            } catch (Exception e) {
                // Catches every failure, including a refused connection and a failing execute.
                data.putString("key", "連線失敗");
                handler_Error.sendMessage(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        txv_add = findViewById(R.id.txv_add);
        listView = findViewById(R.id.list_cases);

        Intent it = getIntent();
        city = it.getStringExtra("城市");
        area = it.getStringExtra("區域");
        type = it.getStringExtra("建物類型");
        builarea = it.getStringExtra("建物權狀登記面積");
        dhcls = it.getStringExtra("屋齡");
        add = it.getStringExtra("地址");
        lat = it.getStringExtra("lat");
        lng = it.getStringExtra("lng");
        txv_add.setText("地址：" + add);

        // Must come after the fields above are set, because runnable reads them when it builds the
        // form.
        new Thread(runnable).start();
    }
}
