/*
 * Shows a property's details passed in by the launching intent, then sends them to a remote
 * pricing script and shows the valuation it returns. onCreate reads the extras and derives numeric
 * inputs into fields: squared area, squared age, floor values chosen by building type, and a lane
 * flag. It also geocodes the address and starts a background thread running runnable. That thread
 * posts the fields as a form and hands the reply to one of three main-thread handlers; only
 * handler_Success reveals the result views hidden in onCreate. click_1 forwards the inputs and
 * coordinates to Main3Activity.
 */
package com.example.joshua.firetest;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Main2Activity extends AppCompatActivity {

    TextView txv_type, txv_add, txv_p, txv_f, txv_ftotal, txv_year,tt ;
    String city, area, type, add;
    /**
     * These doubles are the inputs posted to the script; the worker thread reads them directly, so
     * they must all be set before runnable starts.
     */
    double builarea,builarea2,landd1,floord1,floord22,larea = 0.0,plus,lane,car_y,landx,dhcls,dhcls2,tflor,floord12,fr1f,fr2f,fr2f2=0.0,floord2,type1,type2,type3;
    TextView txv_max,txv_min,total_price,single_price,t_price_range,s_price_range,txv_you,txv_you2,txv_you3,txv_you4,txv_you5,txv_block;
    TextView txv9,txv14;
    ProgressBar progressBar;
    ImageView imageView;
    String count2;
    FirebaseDatabase mdatabase ;
    DatabaseReference mRef ;
    String lat,lng;
    double []S = new double[100];
    double [] x ;

    /**
     * The base address comes from the "app_link" system property when it is set, otherwise from
     * the built-in default; the script path is appended either way.
     */
    final String url = System.getProperty("app_link", "http://203.0.113.10:8080") + "/app_link/realtime/cal.php";
    String val,jp_max,jp_min;
    /**
     * Handlers built with the no-argument constructor bind to the Looper of the thread creating
     * the activity, the main thread, so handleMessage may touch views. The reply is expected to be
     * JSON with string fields jp_max, jp_min and p.
     */
    Handler handler_Success = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            val = data.getString("key");
            double p = 0;
            try {
                JSONObject jObject1 = new JSONObject(val);
                jp_max = jObject1.getString("jp_max");
                jp_min = jObject1.getString("jp_min");
                p = Double.parseDouble(jObject1.getString("p"));

            } catch (JSONException e) {
                // A reply that is not JSON or lacks a field leaves the result views as they are.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "無資料", Toast.LENGTH_LONG).show();
                return;
            }
            // The bounds are rounded to whole numbers, e.g. "45.6" becomes "46", so jmax, jmin and
            // their labels are whole while jmiddle may end in .5.
            jp_max = String.valueOf(Math.round(Double.parseDouble(jp_max)));
            jp_min = String.valueOf(Math.round(Double.parseDouble(jp_min)));
            double jmax = Double.parseDouble(jp_max);
            double jmin = Double.parseDouble(jp_min);
            double jmiddle = (jmax + jmin) / 2;
            total_price.setText("不動產總價：" + String.valueOf(Math.round(p)) + " 萬元");
            txv_block.setVisibility(View.INVISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
            txv9.setVisibility(View.VISIBLE);
            total_price.setVisibility(View.VISIBLE);
            single_price.setVisibility(View.VISIBLE);
            t_price_range.setVisibility(View.VISIBLE);
            s_price_range.setVisibility(View.VISIBLE);
            txv14.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            txv_max.setVisibility(View.VISIBLE);
            txv_min.setVisibility(View.VISIBLE);
            txv_you.setVisibility(View.VISIBLE);
            txv_you2.setVisibility(View.VISIBLE);
            txv_you3.setVisibility(View.VISIBLE);
            txv_you4.setVisibility(View.VISIBLE);
            txv_you5.setVisibility(View.VISIBLE);
            findViewById(R.id.button4).setVisibility(View.VISIBLE);
            // Unit price is the total over building area, rounded to two decimals: p=1000 and
            // builarea=30 give 33.333…, times 100 is 3333.33, rounded to 3333, divided by 100 is
            // 33.33.
            double ppp = Math.round((p / builarea) * 100);
            ppp = ppp / 100;
            txv_max.setText(jp_max);
            txv_min.setText(jp_min);
            // Exactly one indicator view gets the rounded unit price, chosen by where ppp falls;
            // with jmin 40, jmax 60 and jmiddle 50, a value of 50 goes to txv_you3, 45 to
            // txv_you4, 40 or below to txv_you5, 55 to txv_you2, and 60 or above to txv_you. The
            // test against jmiddle is an exact double comparison, so only a value equal to the
            // middle reaches txv_you3.
            if (ppp == jmiddle) {
                txv_you3.setText(String.valueOf(Math.round(ppp)) + "  您的指標");
            } else if (ppp < jmiddle && ppp > jmin) {
                txv_you4.setText(String.valueOf(Math.round(ppp)) + "  您的指標");
            } else if (ppp <= jmin) {
                txv_you5.setText(String.valueOf(Math.round(ppp)) + "  您的指標");
            } else if (ppp > jmiddle && ppp < jmax) {
                txv_you2.setText(String.valueOf(Math.round(ppp)) + "  您的指標");
            } else if (ppp >= jmax) {
                txv_you.setText(String.valueOf(Math.round(ppp)) + "  您的指標");
            }
            single_price.setText("建坪單價：" + ppp + " 萬元/坪");
            // Both ranges are ±2.5%: p=1000 gives 975 ~ 1025, and ppp 33.33 gives 32.5 ~ 34.16
            // after rounding to two decimals.
            t_price_range.setText("總價範圍：" + String.valueOf(Math.round(p * 0.975)) + " ~ " + String.valueOf(Math.round(p * 1.025)) + " 萬元");
            s_price_range.setText("單價範圍：" + String.valueOf(Math.round(ppp * 0.975 * 100) / 100.0) + " ~ " + String.valueOf(Math.round(ppp * 1.025 * 100) / 100.0) + " 萬元/坪");
        }
    };


    /**
     * Shows the text under "key" as a toast; unlike the success path, it leaves the progress bar
     * and the hidden result views as they were.
     */
    Handler handler_Error = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("key");
            Toast.makeText(getApplicationContext(), val, Toast.LENGTH_LONG).show();
        }
    };


    Handler handler_Nodata = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String val = msg.getData().getString("key");
            Toast.makeText(getApplicationContext(), val, Toast.LENGTH_LONG).show();
        }
    };



    /**
     * Runs on the worker thread started at the end of onCreate. It sends its one message to
     * exactly one handler: the reply body to handler_Success, "無資料" to handler_Nodata when the
     * response has no entity, and "連線失敗" to handler_Error on any exception while building, sending
     * or reading the request.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost method = new HttpPost(url);
                List<NameValuePair> vars = new ArrayList<NameValuePair>();
                vars.add(new BasicNameValuePair("city", city));
                vars.add(new BasicNameValuePair("area", area));
                vars.add(new BasicNameValuePair("type", type));
                vars.add(new BasicNameValuePair("builarea", String.valueOf(builarea)));
                vars.add(new BasicNameValuePair("builarea2", String.valueOf(builarea2)));
                vars.add(new BasicNameValuePair("dhcls", String.valueOf(dhcls)));
                vars.add(new BasicNameValuePair("dhcls2", String.valueOf(dhcls2)));
                vars.add(new BasicNameValuePair("tflor", String.valueOf(tflor)));
                vars.add(new BasicNameValuePair("lane", String.valueOf(lane)));
                vars.add(new BasicNameValuePair("floord1", String.valueOf(floord1)));
                vars.add(new BasicNameValuePair("floord12", String.valueOf(floord12)));
                vars.add(new BasicNameValuePair("floord2", String.valueOf(floord2)));
                vars.add(new BasicNameValuePair("floord22", String.valueOf(floord22)));

                // The form is encoded as UTF-8 so the non-ASCII city, area and type values reach
                // the script intact.
                method.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));
                HttpResponse response = httpclient.execute(method);
                HttpEntity entity = response.getEntity();

                if (entity != null) {
                    data.putString("key", EntityUtils.toString(entity, "utf-8"));
                    handler_Success.sendMessage(msg);
                } else {
                    data.putString("key", "無資料");
                    handler_Nodata.sendMessage(msg);
                }
            } catch (Exception e) {
                data.putString("key", "連線失敗");
                handler_Error.sendMessage(msg);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        txv_type = findViewById(R.id.txv_type);
        txv_add = findViewById(R.id.txv_add);
        txv_p = findViewById(R.id.txv_p);
        txv_f = findViewById(R.id.txv_f);
        txv_ftotal = findViewById(R.id.txv_ftotal);
        txv_year = findViewById(R.id.txv_year);
        tt = findViewById(R.id.txv_test);
        total_price = findViewById(R.id.total_price);
        single_price = findViewById(R.id.single_price);
        t_price_range = findViewById(R.id.t_price_range);
        s_price_range = findViewById(R.id.s_price_range);
        txv_max = findViewById(R.id.txv_max);
        txv_min = findViewById(R.id.txv_min);
        txv_you = findViewById(R.id.txv_you);
        txv_you2 = findViewById(R.id.txv_you2);
        txv_you3 = findViewById(R.id.txv_you3);
        txv_you4 = findViewById(R.id.txv_you4);
        txv_you5 = findViewById(R.id.txv_you5);
        txv_block = findViewById(R.id.textView3);
        progressBar = findViewById(R.id.probar_download);
        imageView = findViewById(R.id.imageView);
        txv9 = findViewById(R.id.textView9);
        txv14 = findViewById(R.id.textView14);
        // The result views start hidden and are revealed together in handler_Success; the progress
        // bar and textView3 stay visible until then.
        txv9.setVisibility(View.INVISIBLE);
        total_price.setVisibility(View.INVISIBLE);
        single_price.setVisibility(View.INVISIBLE);
        t_price_range.setVisibility(View.INVISIBLE);
        s_price_range.setVisibility(View.INVISIBLE);
        txv14.setVisibility(View.INVISIBLE);
        imageView.setVisibility(View.INVISIBLE);
        txv_max.setVisibility(View.INVISIBLE);
        txv_min.setVisibility(View.INVISIBLE);
        txv_you.setVisibility(View.INVISIBLE);
        txv_you2.setVisibility(View.INVISIBLE);
        txv_you3.setVisibility(View.INVISIBLE);
        txv_you4.setVisibility(View.INVISIBLE);
        txv_you5.setVisibility(View.INVISIBLE);
        findViewById(R.id.button4).setVisibility(View.INVISIBLE);






        // Extras are read by the Chinese keys the launching activity supplies; p, year, ft and f
        // must hold numeric text for the parsing below, and a null or non-numeric value throws
        // there.
        Intent it = getIntent();
        type = it.getStringExtra("建物類型");
        txv_type.setText("建物類型：" + type);

        String p = it.getStringExtra("建物權狀登記面積");
        txv_p.setText("建坪：" + p + " 坪");

        String ft = it.getStringExtra("地上總樓層");
        txv_ftotal.setText("總樓層：" + ft + " 層");

        String year = it.getStringExtra("屋齡");
        txv_year.setText("屋齡：" + year + " 年");

        city = it.getStringExtra("城市");
        area = it.getStringExtra("區域");
        add = it.getStringExtra("地址");
        txv_add.setText("地址：" + add);

        String f = it.getStringExtra("所在樓層");
        txv_f.setText("樓層：" + f + " 層");

        String s = it.getStringExtra("巷");
        String n = it.getStringExtra("弄");

        LatLng location = getLocationFromAddress(add);
        if (location != null) {
            // LatLng.toString() has the form "lat/lng: (lat,lng)"
            String[] point = location.toString().replace("lat/lng: (", "").replace(")", "").split(",");

            // Latitude and longitude are kept as text and passed on unchanged to Main3Activity;
            // they stay null when the geocoder finds no match.
            lat = point[0];
            lng = point[1];
        }





        // Squared terms are sent alongside the raw values: area 30 gives builarea2 900, and age 10
        // gives dhcls2 100.
        builarea = Double.parseDouble(p);
        builarea2 = builarea*builarea;
        dhcls = Double.parseDouble(year) ;
        dhcls2 = dhcls*dhcls;
        tflor = Double.parseDouble(ft);
        // The floor number goes to floord1 for "公寓" and to floord2 for "大樓" or "套房", with the
        // other set to 0. "公寓" is tested first, so a type containing both names takes the first
        // branch. A type matching neither leaves both at their earlier values, which are 0 on
        // first creation. For example, "公寓" on floor 5 gives floord1 5, floord12 25 and floord2 0.
        if (type.contains("公寓")){
            type1=0;
            type2=1;
            type3=0;
            floord1=Double.parseDouble(f);
            floord2=0;
        }
        else if (type.contains("大樓") || type.contains("套房")){
            type1=0;
            type2=0;
            type3=1;
            floord1=0;
            floord2=Double.parseDouble(f);
        }
        floord12 = floord1*floord1;
        floord22 = floord2*floord2;
        // lane is 1 only when both 巷 and 弄 extras are absent or empty.
        if (TextUtils.isEmpty(s) && TextUtils.isEmpty(n)){
            lane=1;}
        else{
            lane=0;}
        // The thread is started last so that every field runnable reads is already set.
        new Thread(runnable).start();
    }

    /**
     * Button handler that opens Main3Activity. builarea and dhcls are sent as String.valueOf of
     * doubles, so an input of "30" arrives as "30.0"; lat and lng may be null.
     */
    public void click_1(View v){
        Intent it = new Intent(this, Main3Activity.class);
        it.putExtra("城市", city);
        it.putExtra("區域", area);
        it.putExtra("建物類型", type);
        it.putExtra("建物權狀登記面積", String.valueOf(builarea));
        it.putExtra("屋齡", String.valueOf(dhcls));
        it.putExtra("地址", add);
        it.putExtra("lat", lat);
        it.putExtra("lng", lng);
        startActivity(it);

    }



    /**
     * Uses the first of up to five geocoder matches. Returns null when the geocoder finds none,
     * returns null or throws IOException.
     */
    public LatLng getLocationFromAddress(String Address1) {
        Geocoder coder = new Geocoder(this);
        List<Address> address;
        LatLng p1 = null;

        try {
            address = coder.getFromLocationName(Address1, 5);
            if (address == null || address.isEmpty()) {
                return null;
            }
            Address location = address.get(0);
            p1 = new LatLng( location.getLatitude(), location.getLongitude() );
        } catch (IOException ex) {

            ex.getMessage();
        }

        return p1 ;
    }






}
