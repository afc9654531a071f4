/*
 * Runs a welcome screen that, when created and again on each update check, posts an empty form to
 * a remote check script on a background thread. The outcome goes to one of three main-thread
 * handlers. The success handler parses the JSON reply into the shared fields date, v_no and
 * operation, which the button callbacks read later: gotoanal shows a maintenance dialog when
 * operation is "abnormal", and checknew compares v_no with the installed version name. Error and
 * empty replies only show a toast. Because the request is asynchronous, a callback that runs
 * before any reply has arrived sees the empty defaults.
 */
package com.example.joshua.firetest;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Welcom extends AppCompatActivity {
	String v_no="";
	String operation="";
	/**
	 * The base address comes from the system property app_link, falling back to the literal
	 * default, and the script path is appended either way.
	 */
	final String url=System.getProperty("app_link", "http://203.0.113.10:8080")+"/app_link/realtime/check_v.php";
	String val;
	String date;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcom);
		new Thread(runnable).start();
	}
	public void gotoanal(View v){
		// matches is a whole-string regular-expression match, so only the exact text "abnormal"
		// shows the dialog. The default empty operation lets the user through.
		if(operation.matches("abnormal")) {
			AlertDialog.Builder bdwarn=new AlertDialog.Builder(this);
		bdwarn.setMessage("系統維護中~");
		bdwarn.setTitle("系統維護");
		bdwarn.setNegativeButton("關閉程式",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						// Ends the whole process rather than just finishing this activity.
						System.exit(0);
					}
				});
		bdwarn.setIcon(R.drawable.warning);
		bdwarn.setCancelable(true);
		bdwarn.show();
	}else{
		Intent it = new Intent(this, MainActivity.class);
		startActivity(it);
	}
	}
	public void checknew(View v) {
		// Starts a fresh request, but the comparison below uses the v_no stored by an earlier
		// reply, because the new reply arrives later through handler_Success.
		new Thread(runnable).start();
		// Nothing is shown while no reply has yet stored a version, for example on a tap before
		// the startup request returns.
		if (!v_no.matches("") && v_no != null) {
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String _sVersion = pInfo.versionName;
				// v_no is applied as a regular expression to the whole installed version name, and
				// any mismatch leads to the update dialog.
				if (_sVersion.matches(v_no))
				{
					AlertDialog.Builder bdwarn=new AlertDialog.Builder(this);
					bdwarn.setMessage(v_no);
					bdwarn.setTitle("檢查更新");
					bdwarn.setPositiveButton("OK!", null);
					bdwarn.setIcon(android.R.drawable.btn_star_big_on);
					bdwarn.setCancelable(true);
					bdwarn.show();
				}else
				{
					AlertDialog.Builder bdwarn=new AlertDialog.Builder(this);
					bdwarn.setMessage("已有新版本，請前往官網更新");
					bdwarn.setTitle("檢查更新");
					bdwarn.setPositiveButton("OK!", null);
					bdwarn.setNegativeButton("前往更新",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface arg0, int arg1) {
									Uri uri = Uri.parse("http://realestate.example/");
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									startActivity(intent);
								}
							});
					bdwarn.setIcon(android.R.drawable.btn_star_big_on);
					bdwarn.setCancelable(true);
					bdwarn.show();
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}
	public void aboutus(View v){
		String about="　　不動產是人生中最貴重的資產投資與消費，如何以合理的價格交易不動產，是每個人最大的期望，也是困擾，當前政府雖然已建置實價登錄資料庫，開放查詢不動產過去的成交價格，但這些案例往往並非自己想買賣的那一間標的物，過去的交易價格也未必代表現在的價格；因此，如何獲知特定不動產的當前價格，仍具備相當的難度。\n" +
				"\n" +
				"　　範例學院不動產經營學系於2018年成立全國第一個「不動產大數據暨大量估價研究中心」，由不動產經營學系王大明主任、李小華老師與資訊管理學系張志強老師帶領的團隊，以大數據與大量價格計算的專利技術，運用實價登錄超過200萬筆案例為基礎資料庫，建置南台灣第一套電腦即時不動產價格計算系統，並同時建置完成不動產即時價格計算入口網站「Good價網」，「Good價網」目前可針對臺北市、新北市、桃園市、臺中市、臺南市、高雄市、屏東縣等七大縣市的大樓、公寓、套房等類型進行不動產價格計算，價格計算結果即時顯示於網站上，並搭配電子地圖顯示實價登錄中相近之不動產成交案例，「Good價網」可以提供民眾一個公平公正的不動產價格參考資訊，降低不動產買賣的風險。\n" +
				"\n" +
				"　　「Good價網」除持續改進相關功能外，同時針對行動平台提供APP版本，未來將持續擴展智慧價格計算至全國區域，以期待最佳價格計算平台之開發，並落實產官學無縫接軌之大學社會責任。\n" +
				"\n" +
				"不動產大數據暨大量估價研究中心 Good價網 團隊";
		AlertDialog.Builder bdwarn=new AlertDialog.Builder(this);
		bdwarn.setMessage(about);
		bdwarn.setTitle("關於我們");
		bdwarn.setPositiveButton("OK!", null);
		bdwarn.setIcon(android.R.drawable.btn_star_big_on);
		bdwarn.setCancelable(true);
		bdwarn.show();
	}
	/**
	 * The handler is created without a looper argument while the activity is being constructed, so
	 * it binds to the main thread, and the fields are written there.
	 */
	Handler handler_Success = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle_S = msg.getData(); // 讀取Bundle資料
			val = bundle_S.getString("key");
			try {
				// A missing key or a body that is not JSON throws partway through. Fields assigned
				// before the failure keep their new values, and later ones keep their old values.
				JSONObject jObject = new JSONObject(val);// 轉成JSONObject
				date = jObject.getString("date");
				v_no=jObject.getString("v_no");
				operation=jObject.getString("operation");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	// 連線失敗的Handler()
	Handler handler_Error = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle_E = msg.getData();
			String val = bundle_E.getString("key");
			Toast toast = Toast.makeText(getApplicationContext(),
					val, Toast.LENGTH_LONG);
			toast.show(); // 顯示
		}
	};
	// 沒資料的Handler()
	Handler handler_Nodata = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle bundle_N = msg.getData();
			String val = bundle_N.getString("key");
			Toast toast = Toast.makeText(getApplicationContext(),
					val, Toast.LENGTH_LONG);
			toast.show(); // 顯示
		}
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Each run uses its own Message and Bundle. The entry "key" carries either the
			// response body or a status text to whichever handler is chosen.
			Message msg = new Message();
			Bundle msgBundle = new Bundle();
			msg.setData(msgBundle);
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				List<NameValuePair> param=new ArrayList<NameValuePair>();
				// The parameter list stays empty, so the POST body is an empty UTF-8 form.
				httppost.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				// Any non-null entity goes to the success handler, even an empty or non-JSON body,
				// so those cases only surface as a parse exception there.
				if (null != entity) {
					msgBundle.putString("key", EntityUtils.toString(entity, "utf-8")); // 取得回傳值
					handler_Success.sendMessage(msg);
				} else { // Nodata
					msgBundle.putString("key", "無資料");
					handler_Nodata.sendMessage(msg);
				}
			} catch (Exception e) {
				msgBundle.putString("key", "連線失敗");
				handler_Error.sendMessage(msg);
			}
		}
	};
}
