/*
 * Collects a property's type, size, floors, age and address on one screen, checks them, and passes
 * them to Main2Activity as intent extras. City and area choices come from a PHP endpoint: runnable
 * posts the current sel_city on a background thread and sends the reply to one of three Handlers,
 * depending on the outcome. handler_Success fills spin2 with cities or spin3 with areas depending
 * on sel_city, and each selection on spin2 starts runnable again to load that city's areas. Long
 * clicks on any input show its label, and click_1 checks the network, the required fields and the
 * floor order before starting the next screen.
 */
package com.example.joshua.firetest;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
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

public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener, View.OnLongClickListener,DialogInterface.OnClickListener{
    TextView txv,txv2;
    Spinner spin1,spin2,spin3;
    EditText edtf,edtno,edtface,edtfloor,edtyear,edtr1,edtr2,edtr3;
    /**
     * Raw split results of the latest cities and areas replies; city and area are the lists that
     * actually back spin2 and spin3, each with its placeholder.
     */
    String[] citys;
    String[] areas;
    ArrayList<String> city = new ArrayList<String>();
    ArrayList<String> area = new ArrayList<String>();
    private String uriAPI = "https://script.google.com/macros/s/YOUR_SCRIPT_ID/exec";//API
    private Context context;
    /**
     * Text of the item chosen on spin2. runnable posts it, and handler_Success compares it to pick
     * the city or area branch; it stays empty until the first selection.
     */
    String sel_city = "";
    String sel_area = "";
    FirebaseDatabase mdatabase;
    /**
     * Body of the most recent successful reply, written only by handler_Success.
     */
    String val;
    DatabaseReference mRef;
    /**
     * Binds the views, registers the listeners, then sends the first request while sel_city is
     * still the empty literal, so that request carries no city parameter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context=this;

        txv = findViewById(R.id.txv1);
        spin1 = findViewById(R.id.spinner);
        spin2 = findViewById(R.id.spinner2);
        spin3 = findViewById(R.id.spinner3);
        edtface = findViewById(R.id.editText);
        edtfloor = findViewById(R.id.editText2);
        edtyear = findViewById(R.id.editText3);
        edtr1 = findViewById(R.id.editText4);
        edtr2 = findViewById(R.id.editText5);
        edtr3 = findViewById(R.id.editText6);
        edtno = findViewById(R.id.editText8);
        edtf = findViewById(R.id.editText9);

        // Every input shows its own label as a toast on long click; see onLongClick.
        spin1.setOnLongClickListener(this);
        spin2.setOnLongClickListener(this);
        spin3.setOnLongClickListener(this);
        edtface.setOnLongClickListener(this);
        edtfloor.setOnLongClickListener(this);
        edtyear.setOnLongClickListener(this);
        edtr1.setOnLongClickListener(this);
        edtr2.setOnLongClickListener(this);
        edtr3.setOnLongClickListener(this);
        edtno.setOnLongClickListener(this);
        edtf.setOnLongClickListener(this);
        // Only spin2 reports selections, because a city change is what triggers loading areas;
        // spin1 and spin3 are read directly in click_1.
        spin2.setOnItemSelectedListener(this);
        new Thread(runnable).start();

    }

    /**
     * Resets the area list to just its placeholder before the new request, so areas of the
     * previous city do not pile up. For example, [所在區域] plus a reply of A,B becomes [所在區域, A, B].
     * Each selection starts its own thread, so replies are handled in the order they arrive.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        area.clear();
        area.add("所在區域");
        sel_city = (String)spin2.getSelectedItem();
        new Thread(runnable).start();
    }
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Button handler with three gates in order: an active network, then all nine required inputs,
     * then a floor no higher than the total floors. Only when all three pass does it start
     * Main2Activity; edtr2 and edtr3 are optional.
     */
    public void click_1(View v) {

        String s = spin2.getSelectedItem().toString()+ " " +spin3.getSelectedItem().toString();
        String warn = "";
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, and that case goes to the
        // settings dialog at the end.
        if(mNetworkInfo != null){
            // matches("") is true only for an empty string, so text made only of spaces counts as
            // filled. Position 0 of each spinner is its placeholder and counts as not chosen.
            if(!edtface.getText().toString().matches("")&&!edtfloor.getText().toString().matches("")&&
                    !edtyear.getText().toString().matches("")&&!edtf.getText().toString().matches("")&&
                    !edtr1.getText().toString().matches("")&&!edtno.getText().toString().matches("")&&
                    spin1.getSelectedItemPosition()!=0&&spin2.getSelectedItemPosition()!=0&&spin3.getSelectedItemPosition()!=0){
                // Both fields must hold text that parseDouble accepts. For example, floor 5 with a
                // total of 4 shows the warning, while 4 and 4 passes.
                if(Double.parseDouble(edtf.getText().toString()) > Double.parseDouble(edtfloor.getText().toString())){
                    warn = "所在樓層不可大於地上總樓層";
                    AlertDialog.Builder bdwarn = new AlertDialog.Builder(this);
                    bdwarn.setMessage(warn);
                    bdwarn.setTitle("注意");
                    bdwarn.setPositiveButton("OK!", null);
                    bdwarn.setIcon(android.R.drawable.btn_star_big_on);
                    bdwarn.setCancelable(true);
                    bdwarn.show();
                }else{
                    Intent it = new Intent(MainActivity.this, Main2Activity.class);
                    it.putExtra("建物類型", spin1.getSelectedItem().toString());
                    it.putExtra("建物權狀登記面積", edtface.getText().toString());
                    it.putExtra("地上總樓層", edtfloor.getText().toString());
                    it.putExtra("屋齡", edtyear.getText().toString());
                    it.putExtra("城市", spin2.getSelectedItem().toString());
                    it.putExtra("區域", spin3.getSelectedItem().toString());
                    // Empty optional parts add nothing to the address. For example, city A, area
                    // B, road C, number 12 and floor 3 with empty edtr2 and edtr3 give ABC12號3樓.
                    it.putExtra("地址", spin2.getSelectedItem().toString() + spin3.getSelectedItem().toString()
                            + edtr1.getText().toString() + edtr2.getText().toString() + edtr3.getText().toString() + edtno.getText().toString() + "號" + edtf.getText().toString() + "樓");
                    it.putExtra("所在樓層", edtf.getText().toString());
                    it.putExtra("巷", edtr2.getText().toString());
                    it.putExtra("弄", edtr3.getText().toString());
                    startActivity(it);
                }
            }else{
                // Each missing field adds its label and a space in screen order, so one dialog
                // names every gap at once.
                if (spin1.getSelectedItemPosition()==0){
                    warn += "建物類型 ";
                }
                if (edtface.getText().toString().matches("")){
                    warn += "建物權狀登記面積 ";
                }
                if (edtfloor.getText().toString().matches("")){
                    warn += "地上總樓層 ";
                }
                if (edtyear.getText().toString().matches("")){
                    warn += "屋齡 ";
                }
                if (spin2.getSelectedItemPosition()==0){
                    warn += "所在城市 ";
                }
                if (spin3.getSelectedItemPosition()==0){
                    warn += "所在區域 ";
                }
                if (edtr1.getText().toString().matches("")){
                    warn += "路段 ";
                }
                if (edtno.getText().toString().matches("")){
                    warn += "門牌號碼 ";
                }
                if (edtf.getText().toString().matches("")){
                    warn += "所在樓層 ";
                }
                warn+="\n"+"為必填資料";

                AlertDialog.Builder bdwarn = new AlertDialog.Builder(this);
                bdwarn.setMessage(warn);
                bdwarn.setTitle("注意");
                bdwarn.setPositiveButton("OK!", null);
                bdwarn.setIcon(android.R.drawable.btn_star_big_on);
                bdwarn.setCancelable(true);
                bdwarn.show();
            }
        }else{
            // ACTION_SETTINGS opens the top-level system settings screen, so the toast says what
            // to turn on there.
            new AlertDialog.Builder(MainActivity.this).setMessage("沒有網路").setPositiveButton("前往設定網路", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent callNetSettingIntent = new Intent(Settings.ACTION_SETTINGS);
                    Toast.makeText(context,"請前往開啟網路",Toast.LENGTH_LONG).show();
                    startActivity(callNetSettingIntent);
                }
            }).show();
        }
    }

    /**
     * Returning true consumes the long click, so the view's own long-press behaviour does not run.
     * Views with ids not listed get no toast but are still consumed.
     */
    @Override
    public boolean onLongClick(View view) {
        if(view.getId() ==R.id.spinner){
            Toast.makeText(getApplicationContext(), "建物類型", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.spinner2) {
            Toast.makeText(getApplicationContext(), "所在城市", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.spinner3) {
            Toast.makeText(getApplicationContext(), "所在區域", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText) {
            Toast.makeText(getApplicationContext(), "建物權狀登記面積", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText2) {
            Toast.makeText(getApplicationContext(), "地上總樓層", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText3) {
            Toast.makeText(getApplicationContext(), "屋齡", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText4) {
            Toast.makeText(getApplicationContext(), "路段", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText5) {
            Toast.makeText(getApplicationContext(), "巷", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText6) {
            Toast.makeText(getApplicationContext(), "弄", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText8) {
            Toast.makeText(getApplicationContext(), "門牌號碼", Toast.LENGTH_SHORT).show();
        }else if(view.getId() ==R.id.editText9) {
            Toast.makeText(getApplicationContext(), "所在樓層", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    // Fills the city spinner while no city is chosen, otherwise the area spinner
    Handler handler_Success = new Handler(){
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // This handler is created in a field initializer on the thread that builds the
            // activity, so handleMessage runs there and may set adapters. runnable puts the reply
            // body under "key".
            Bundle data = msg.getData();
            val = data.getString("key");
            try {
                JSONObject jObject1 = new JSONObject(val);
                // With this literal pattern, matches is plain equality, so only the placeholder
                // selection takes the city branch. Any other value, including the initial empty
                // string, reads "areas" instead, and a missing key ends in the JSONException
                // catch.
                if(sel_city.matches("所在城市")){
                    // getString on a JSON array yields its text, such as ["A","B"]; stripping the
                    // brackets and quotes and splitting on commas gives A and B. An empty array
                    // yields one empty string.
                    citys = jObject1.getString("citys").replace("[","").replace("]","").replace("\"","").split(",");
                    // The placeholder also works as a filled-once flag: once the list holds it,
                    // later city replies are ignored and spin2's adapter is not replaced.
                    if(!city.contains("所在城市")){
                        city.add("所在城市");
                        Collections.addAll(city,citys);
                        ArrayAdapter<String> cityap = new ArrayAdapter<String>(MainActivity.this,
                                android.R.layout.simple_spinner_item, city);
                        cityap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spin2.setAdapter(cityap);
                    }
                }
                else{
                    // area already holds the placeholder added by onItemSelected, so the new areas
                    // are appended after it and the placeholder stays at position 0.
                    areas = jObject1.getString("areas").replace("[","").replace("]","").replace("\"","").split(",");
                    Collections.addAll(area,areas);
                    ArrayAdapter<String> areaap = new ArrayAdapter<String>(MainActivity.this,
                            android.R.layout.simple_spinner_item,area);
                    areaap.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spin3.setAdapter(areaap);
                    // Appends the placeholder only when it is absent, so the adapter is never
                    // given a second copy.
                    if (!area.contains("所在區域")){
                        area.add("所在區域");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Shows the failure text from runnable, which ends with the exception's toString.
     */
    Handler handler_Error = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("key");
            Toast.makeText(getApplicationContext(),val, Toast.LENGTH_LONG).show();
        }
    };
    /**
     * Shows the fixed no-data text, sent when the reply had no entity.
     */
    Handler handler_Nodata = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            String val = data.getString("key");
            Toast.makeText(getApplicationContext(), val, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Runs off the main thread because the HTTP call blocks. It reads sel_city when it starts and
     * reports through handler_Success, handler_Nodata or handler_Error.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            Bundle data = new Bundle();
            msg.setData(data);

            // The base address comes from the system property app_link when that is set, otherwise
            // from the default. The path is appended as it stands, with %20 as an already-encoded
            // space.
            String url = System.getProperty("app_link", "http://203.0.113.10:8080") + "/app_link/realtime/select%20_city.php";

            try{
                //要傳遞的參數
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost method = new HttpPost(url);
                List<NameValuePair> vars = new ArrayList<NameValuePair>();

                // This compares references. The initial value is the same interned empty literal,
                // so the first request omits city, while the placeholder text later read from the
                // spinner is a different object and is sent as city.
                if(sel_city!=""){
                    vars.add(new BasicNameValuePair("city", sel_city));
                }
                // UTF-8 form encoding is needed for the Chinese city names the server receives.
                method.setEntity(new UrlEncodedFormEntity(vars, "UTF-8"));

                HttpResponse res = httpclient.execute(method);
                HttpEntity e = res.getEntity();   //返回json格式資料
                // A reply without an entity goes to handler_Nodata instead of being parsed.
                if (e != null) {
                    data.putString("key", EntityUtils.toString(e, "utf-8"));
                    handler_Success.sendMessage(msg);
                }else{
                    data.putString("key", "無資料");
                    handler_Nodata.sendMessage(msg);
                }
            }
            catch(Exception e){
                data.putString("key", "連線失敗" + e);
                handler_Error.sendMessage(msg);
            }
        }
    };

    /**
     * Dialogs in this class pass null or an inline listener, so none of them call this method.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

    }
}
