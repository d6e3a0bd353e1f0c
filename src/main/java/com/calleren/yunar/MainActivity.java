/*
 * Runs a freight price and order client from one layout: a tab host with price, map, news and
 * order tabs, plus many overlay panels that slide in and out. Network requests run on short-lived
 * worker threads through Network.post, which returns the raw reply text. Each worker parks its
 * result in a field such as mNetworkRes, user or a list's data field. It then hands the result to
 * the UI thread through an mHandler message code or a posted Runnable. Startup is deferred:
 * onStart queues SET_UP, and setup() builds tabs, lists and web views, then hides the splash.
 * Login state (isLoggedin, user, mLoginData) gates the order and profile panels.
 */
package com.calleren.yunar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMSsoHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.TencentWBSsoHandler;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.calleren.yunar.log.YunarLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Main Activity
 */

public class MainActivity extends Activity {
	/**
	 * Message codes understood by mHandler; each only needs to differ from the others, and the
	 * switch does not depend on their numeric order.
	 */
	private static final int CANCEL_IMPORT_NOTIFICATION = 5;
	private static final int HIDE_SPLASH = 2;
	private static final int REFRESH_MAP_LIST = 8;
	private static final int REFRESH_NEWS_DETAIL = 14;
	private static final int REFRESH_NEWS_INFO_LIST = 13;
	private static final int REFRESH_ORDER_DETAIL = 10;
	private static final int REFRESH_ORDER_LIST = 9;
	private static final int REFRESH_PRICE_COUNT = 15;
	private static final int REFRESH_PRICE_DETAIL = 6;
	private static final int REFRESH_PRICE_LIST = 3;
	private static final int REFRESH_PROVIDER = 11;
	private static final int REFRESH_PROVIDER2 = 12;
	private static final int REFRESH_USER_INFO = 7;
	private static final int SET_UP = 1;
	private static final int SHOW_IMPORT_NOTIFICATION = 4;
	private static final String TAG = "MainActivity";

	/**
	 * Built by getLocaleLanguage as language-country, e.g. a Chinese locale in China gives
	 * "zh-CN"; updatePrice asks for English text for any other value.
	 */
	public static String lang = ""; // language: en-US etc
	/**
	 * Non-cancelable progress dialog shown around the price search and the order post; each show
	 * is paired with a dismiss posted back to the UI thread, since the user cannot close it.
	 */
	private ProgressDialog loading;

	private NewsList newsList;
	private NewsInfoList newsInfoList;
	private PriceList priceList;
	private MapList mapList;
	private OrderList orderList;

	/**
	 * Social service shared by the share and follow actions; onActivityResult asks its config for
	 * the single sign-on handler so authorization results get back to it.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

	/**
	 * Set by LatLon.setLatLon and cleared by showMapList after a nearby query, so the map list is
	 * only re-queried when a new position has arrived.
	 */
	private boolean latLonChanged = false;

	/**
	 * Holds the position last reported, either by the map page through the JavaScript bridge or by
	 * the device location service; both values stay 0.0 until a fix arrives.
	 */
	public class LatLon {
		public double lat;
		public double lon;

		public LatLon() {
			lat = 0.0;
			lon = 0.0;
		}

		/**
		 * As an inner class it sets the outer activity's latLonChanged, which tells showMapList to
		 * fetch fresh nearby results.
		 */
		public void setLatLon(double lat, double lon) {
			YunarLog.i(TAG, "setLatLon()...");
			this.lat = lat;
			this.lon = lon;
			latLonChanged = true;
		}
	}

	/**
	 * Profile of the logged-in account, built by login() from the server's comma-separated reply;
	 * the fields hold display-ready text rather than raw codes.
	 */
	public class User {
		String accountId; // email
		String password;
		String id;
		String name;
		String level;
		String userType;
		String transType;
		String phoneNo;
		String email;
		String companyName;
		String regionDetail;
		String contactMan;
		String contacePhone;

		public User(String accountId, String password, String id, String name,
				String level, String userType, String transType,
				String phoneNo, String email, String companyName,
				String regionDetail, String contactMan, String contacePhone) {
			this.accountId = accountId;
			this.password = password;
			this.id = id;
			// The server sends the literal text "null" for empty values; those are swapped for the
			// NA resource so the profile and order screens show a placeholder instead.
			this.companyName = companyName.equals("null") ? getString(R.string.NA) : companyName;
			this.regionDetail = regionDetail.equals("null") ? getString(R.string.NA) : regionDetail;
			this.contactMan = contactMan.equals("null") ? getString(R.string.NA) : contactMan;
			this.contacePhone = contacePhone.equals("null") ? getString(R.string.NA) : contacePhone;
			this.name = name.equals("null") ? getString(R.string.NA) : name;
			// Levels "0" to "3" map to their own resources; any other text falls through to
			// ULevel4.
			if (level.equals("0"))
				this.level = getString(R.string.ULevel0);
			else if (level.equals("1"))
				this.level = getString(R.string.ULevel1);
			else if (level.equals("2"))
				this.level = getString(R.string.ULevel2);
			else if (level.equals("3"))
				this.level = getString(R.string.ULevel3);
			else
				this.level = getString(R.string.ULevel4);
			// Only "1", "2" and "3" have their own labels; every other value shows UType0.
			if (userType.equals("1"))
				this.userType = getString(R.string.UType1);
			else if (userType.equals("2"))
				this.userType = getString(R.string.UType2);
			else if (userType.equals("3"))
				this.userType = getString(R.string.UType3);
			else
				this.userType = getString(R.string.UType0);
			// transType arrives as a decimal bit mask with one bit per transport label, appended
			// high bit first, each followed by a space. For example "10" is 0x08|0x02 and gives
			// TTYPE1 then TTYPE3. A value that does not parse leaves the field empty.
			this.transType = "";
			try {
				int tt = Integer.parseInt(transType);
				if ((tt & 0x08) != 0)
					this.transType += getString(R.string.TTYPE1) + " ";
				if ((tt & 0x04) != 0)
					this.transType += getString(R.string.TTYPE2) + " ";
				if ((tt & 0x02) != 0)
					this.transType += getString(R.string.TTYPE3) + " ";
				if ((tt & 0x01) != 0)
					this.transType += getString(R.string.TTYPE4) + " ";
			} catch (NumberFormatException e) {
			}
			this.phoneNo = phoneNo.equals("null") ? getString(R.string.NA) : phoneNo;
			this.email = email.equals("null") ? getString(R.string.NA) : email;
		}
	}

	/**
	 * Becomes true only at the end of setup(), so once setup has completed onStart stops queuing
	 * SET_UP.
	 */
	private boolean mIsSetup = false;
	/**
	 * Gates the order tab, price ordering and the profile panel; set by login() on success and
	 * cleared by both logout handlers.
	 */
	private boolean isLoggedin = false;
	/**
	 * Kept after login and reused by order() to re-query the order list, so it must still hold the
	 * credentials used to log in.
	 */
	private Map<String, String> mLoginData = new HashMap<String, String>();
	private Map<String, String> mRegData = new HashMap<String, String>();
	private Map<String, String> mResetData = new HashMap<String, String>();
	private Map<String, String> mChangeData = new HashMap<String, String>();
	/**
	 * Refilled by doOrder for an order and by showProvider2 for a provider lookup by flightId;
	 * each clears it before filling.
	 */
	private Map<String, String> mOrderData = new HashMap<String, String>();
	private Map<String, String> mCheckcodeData = new HashMap<String, String>();
	/**
	 * Written on the getPriceCount worker thread and read by refreshPriceCount on the UI thread.
	 */
	private int mPriceCount = 0;

	private CustomizeList customList = null; // customize list

	private User user = null;
	/**
	 * Message picked on a worker thread by login() or order() and shown by a Runnable posted
	 * afterwards.
	 */
	private String loginWarning = "";
	/**
	 * Last raw reply from order() or showProvider2(); showProvider and both refreshProvider
	 * methods parse it as a comma-separated record.
	 */
	private String mNetworkRes = "";
	public LatLon latLon = new LatLon(); // current position

	/**
	 * Created in onCreate and paused or resumed with the activity; the tab listener also resumes
	 * it on the map tab and pauses it on the others.
	 */
	private Shaker mShaker = null;

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread. Worker threads store
	 * their results in fields first, then send one of the codes above to apply them to views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// setup() runs here on the UI thread because it builds tabs, adapters and web views.
			case SET_UP:
				setup();
				break;
			case HIDE_SPLASH:
				findViewById(R.main.SplashLayout).setVisibility(View.GONE);
				break;
			case REFRESH_PRICE_LIST:
				priceList.updateData();
				break;
			case REFRESH_PRICE_DETAIL:
				updateDetail();
				break;
			case REFRESH_USER_INFO:
				updateUserInfo();
				break;
			case REFRESH_MAP_LIST:
				mapList.updateData();
				break;
			case REFRESH_ORDER_LIST:
				orderList.updateData();
				break;
			case REFRESH_ORDER_DETAIL:
				updateOrderDetail();
				break;
			case REFRESH_PROVIDER:
				refreshProvider();
				break;
			case REFRESH_PROVIDER2:
				refreshProvider2();
				break;
			case REFRESH_NEWS_INFO_LIST:
				newsInfoList.updateData();
				break;
			case REFRESH_NEWS_DETAIL:
				newsInfoList.updateDetail();
				break;
			case REFRESH_PRICE_COUNT:
				refreshPriceCount();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		if (mShaker != null)
			mShaker.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		if (mShaker != null)
			mShaker.pause();
	}

	@Override
	protected void onDestroy() {
		// locationManager is set by getLatLon and nulled by the listener after its first fix;
		// removing updates here stops any request still outstanding when the activity goes away.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener); // a fix still awaited
		super.onDestroy();
	}

	// get locale language
	public void getLocaleLanguage() {
		// Example: language "en" and country "US" give "en-US"; an empty country leaves a trailing
		// dash.
		Locale locale = getResources().getConfiguration().locale;
		lang = String.format("%s-%s", locale.getLanguage(), locale.getCountry());
		YunarLog.i("TAG", lang);
	}

	// edit clicked
	public void onEditMine(View view) {
		// Copies the shown email and phone into the hidden edit boxes and reveals them;
		// onSubmitMine hides them again and compares the result against user.
		EditText et = (EditText) findViewById(R.id.mine_email_edit);
		TextView tv = (TextView) findViewById(R.id.mine_email);
		et.setText(tv.getText().toString());
		et = (EditText) findViewById(R.id.mine_phone_edit);
		tv = (TextView) findViewById(R.id.mine_phone);
		et.setText(tv.getText().toString());

		findViewById(R.id.mine_email_edit).setVisibility(View.VISIBLE);
		findViewById(R.id.mine_phone_edit).setVisibility(View.VISIBLE);
	}

	// submit clicked
	public void onSubmitMine(View view) {
		EditText et = (EditText) findViewById(R.id.mine_email_edit);
		et.setVisibility(View.GONE);
		String email = et.getText().toString();
		et = (EditText) findViewById(R.id.mine_phone_edit);
		et.setVisibility(View.GONE);
		String phone = et.getText().toString();

		// if data changed
		if (!email.equals(user.email) || !phone.equals(user.phoneNo)) {
			mChangeData.put("accountId", user.accountId);
			mChangeData.put("password", user.password);
			mChangeData.put("email", email);
			mChangeData.put("phone", phone);
			new Thread(new Runnable() {
				public void run() {
					submitUserInfo();
				}
			}).start();
		}
	}

	// thread submit data
	private void submitUserInfo() {
		YunarLog.i(TAG, "submitUserInfo()...begin");
		// A reply starting with "0" means accepted. On success accountId follows the new email, so
		// later calls that send user.accountId, such as doChangePwd, use the new address.
		String res = Network.post("logon.do?cmd=clientUpdInfo", mChangeData);
		YunarLog.i(TAG, res);
		if (res.startsWith("0")) {
			user.email = mChangeData.get("email");
			user.accountId = user.email;
			user.phoneNo = mChangeData.get("phone");
			// A delay of 0 still queues the refresh for the UI thread instead of touching views
			// from this worker.
			mHandler.sendEmptyMessageDelayed(REFRESH_USER_INFO, 0);
			mHandler.post(new Runnable() {

				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Edit_Profile_YES),
							Toast.LENGTH_SHORT).show();
				}

			});
		} else {
			mHandler.post(new Runnable() {

				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Edit_Profile_NO),
							Toast.LENGTH_SHORT).show();
				}

			});
		}
		YunarLog.i(TAG, "submitUserInfo()...end");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// config umeng
		UmengUpdateAgent.update(this);
		// The listener below turns the update library's status codes into a dialog or a toast.
		UmengUpdateAgent.setUpdateAutoPopup(true);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(MainActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					Toast.makeText(MainActivity.this, getString(R.string.Version_Newest),
							Toast.LENGTH_SHORT).show();
					break;
				case 2: // none wifi
					Toast.makeText(MainActivity.this, getString(R.string.WIFI_Update_Only),
							Toast.LENGTH_SHORT).show();
					break;
				case 3: // time out
					Toast.makeText(MainActivity.this, getString(R.string.Update_Overtime),
							Toast.LENGTH_SHORT).show();
					break;
				}
			}
		});

		// setup dialog
		loading = new ProgressDialog(this);
		loading.setIcon(R.drawable.ic_launcher);
		loading.setTitle(getString(R.string.Process_Title));
		loading.setMessage(getString(R.string.Process_Detail));
		// Not cancelable, so the dialog stays up until code dismisses it after the request
		// finishes.
		loading.setCancelable(false);

		mShaker = new Shaker(this);

		TelephonyManager tMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Prefills the check-code login's phone field with the SIM line number when the platform
		// reports one; it may be null.
		String phone = tMgr.getLine1Number();
		if (phone != null) {
			EditText et = (EditText) findViewById(R.id.editBoxAccount2);
			et.setText(phone);
		}

		// setup advertisement
		final AutoPlayGallery g = (AutoPlayGallery) findViewById(R.id.autoGallery);
        // Three fixed cover images feed the auto-playing gallery through an ImageAdapter.
        final ArrayList<Drawable> drawables = new ArrayList<Drawable>();
        drawables.add(getResources().getDrawable(R.drawable.cover_ad1));
        drawables.add(getResources().getDrawable(R.drawable.cover_ad2));
        drawables.add(getResources().getDrawable(R.drawable.cover_ad3));
        ImageAdapter adapter = new ImageAdapter(this, drawables);
        g.setAdapter(adapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		YunarLog.i(TAG, "onStart()....");

		// The worker thread only queues SET_UP; setup itself runs later on the UI thread when the
		// handler processes the message.
		if (!mIsSetup) { // only do one time
			new Thread(new Runnable() {
				public void run() {
					mHandler.sendEmptyMessageDelayed(SET_UP, 0);
				}

			}).start();
		}
		YunarLog.i(TAG, "onStart()....end");
	}

	/**
	 * Order matters: setupInvisible hides the overlay panels first, and setupMainTab must exist
	 * before any tab switch. setupDataBase runs before setupInfo, which reads stored login details
	 * through Database. HIDE_SPLASH is queued last, so the splash stays up during the whole build.
	 */
	private void setup() {
		YunarLog.i(TAG, "setup()...begin");

		// get locale
		getLocaleLanguage();

		setupInvisible(); // make sub layout invisible

		setupMainTab(); // setup major tab

		setupAutoComplete(); // auto-complete text box

		setupDataBase(); // setup sqlite database

		setupCustomize(); // saved routes

		setupNews(); // news info

		setupInfo(); // personal info

		setupMap(); // map view

		setupFollow(); // follow view

		setupOrder(); // order view

		setupPriceList(); // price list

		mIsSetup = true;
		mHandler.sendEmptyMessage(HIDE_SPLASH);
		YunarLog.i(TAG, "setup()...end");
	}

	private void setupAutoComplete() {
		YunarLog.i(TAG, "setupAutoComplete()...begin");
		AutoCompleteTextView et = (AutoCompleteTextView) findViewById(R.id.origName);
		et.setAdapter(new PlacesAutoCompleteAdapter(this,
				R.layout.autocompletelistitem));
		et = (AutoCompleteTextView) findViewById(R.id.destName);
		et.setAdapter(new PlacesAutoCompleteAdapter(this,
				R.layout.autocompletelistitem));

		// Picking a suggestion in either place box refreshes the count of matching prices for the
		// new route.
		AdapterView.OnItemClickListener oisl = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				getPriceCount();
			}
		};

		et = (AutoCompleteTextView) findViewById(R.id.origName);
		et.setOnItemClickListener(oisl);
		et = (AutoCompleteTextView) findViewById(R.id.destName);
		et.setOnItemClickListener(oisl);
		YunarLog.i(TAG, "setupAutoComplete()...end");
	}

	/**
	 * Slides the cover panel in. The hideCover2 methods close it and jump to a tab by index, in
	 * the order the tabs were added in setupMainTab: 0 price, 1 map, 2 news, 3 order.
	 */
	public void showCover(View view) {
		YunarLog.i(TAG, "showCover");
		View v = findViewById(R.main.cover);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(at);
	}

	public void hideCover() {
		YunarLog.i(TAG, "hideCover");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View v = findViewById(R.main.cover);
		v.startAnimation(at);
		v.setVisibility(View.GONE);
	}

	public void hideCover2Price(View view) {
		YunarLog.i(TAG, "hideCover2Map");
		hideCover();
		TabHost tabs = (TabHost)findViewById(R.main.tabhost);
		tabs.setCurrentTab(0);
	}

	public void hideCover2Map(View view) {
		YunarLog.i(TAG, "hideCover2Map");
		hideCover();
		TabHost tabs = (TabHost)findViewById(R.main.tabhost);
		tabs.setCurrentTab(1);
	}

	public void hideCover2News(View view) {
		YunarLog.i(TAG, "hideCover2News");
		hideCover();
		TabHost tabs = (TabHost)findViewById(R.main.tabhost);
		tabs.setCurrentTab(2);
	}

	public void hideCover2Order(View view) {
		YunarLog.i(TAG, "hideCover2Order");
		hideCover();
		TabHost tabs = (TabHost)findViewById(R.main.tabhost);
		tabs.setCurrentTab(3);
	}

	/**
	 * Sends the route and the checked transport codes to the count endpoint and shows the result.
	 * Codes run 1 to 4 in checkbox order; with none checked, a single transType of "0" is sent.
	 */
	public void getPriceCount() {
		new Thread(new Runnable() {
			public void run() {
				// get from
				EditText et = (EditText) findViewById(R.id.origName);
				String orig = et.getText().toString();
				et = (EditText) findViewById(R.id.destName);
				String dest = et.getText().toString();

				List<String> transTypes = new ArrayList<String>();
				CheckBox cb = (CheckBox) findViewById(R.id.haiyun);
				if (cb.isChecked())
					transTypes.add("1");
				cb = (CheckBox) findViewById(R.id.luyun);
				if (cb.isChecked())
					transTypes.add("2");
				cb = (CheckBox) findViewById(R.id.kongyun);
				if (cb.isChecked())
					transTypes.add("3");
				cb = (CheckBox) findViewById(R.id.tielu);
				if (cb.isChecked())
					transTypes.add("4");
				String[] transType = new String[transTypes.size()];
				transTypes.toArray(transType);

				// IdentityHashMap compares keys by reference, so each new String("transType") is a
				// separate entry and the request carries the parameter once per checked type; a
				// plain HashMap would keep only the last one.
				Map<String, String> map = new IdentityHashMap<String, String>();
				map.put("pol", orig);
				map.put("pod", dest);
				if (transType == null || transType.length == 0){
					map.put("transType", "0");
				}else{
					for (String t : transType)
						map.put(new String("transType"), t);
				}

				// post request
				String num = Network.post("priceSearch.do?cmd=count", map);
				// A reply that is not a whole number stops here, leaving the previous count on
				// screen.
				try {
					mPriceCount = Integer.parseInt(num);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				mHandler.sendEmptyMessageDelayed(REFRESH_PRICE_COUNT, 0);
			}
		}).start();
	}
	
	private void refreshPriceCount() {
		// Shows the number followed by the suffix resource text, e.g. 12 then the suffix.
		String count = this.getResources().getString(R.string.New_Price_Count);
		TextView tv = (TextView) findViewById(R.id.priceNum);
		tv.setText(mPriceCount + count);
	}

	// set some sub layout invisible
	private void setupInvisible() {
		// Every overlay panel starts hidden; the show and hide methods below toggle them over the
		// tab content.
		findViewById(R.main.pricelist).setVisibility(View.GONE);
		findViewById(R.main.pricedetail).setVisibility(View.GONE);
		findViewById(R.main.priceorder).setVisibility(View.GONE);
		findViewById(R.main.priceorderdone).setVisibility(View.GONE);
		findViewById(R.main.provider).setVisibility(View.GONE);
		findViewById(R.main.map_list).setVisibility(View.GONE);
		findViewById(R.main.register).setVisibility(View.GONE);
		findViewById(R.main.resetpwd).setVisibility(View.GONE);
		findViewById(R.main.newsinfolist).setVisibility(View.GONE);
		findViewById(R.main.newsdetail).setVisibility(View.GONE);
		findViewById(R.main.changepwd).setVisibility(View.GONE);
		findViewById(R.main.aboutcontent).setVisibility(View.GONE);
		findViewById(R.main.aboutdetail).setVisibility(View.GONE);
		findViewById(R.main.aboutversion).setVisibility(View.GONE);
		findViewById(R.main.aboutfollow2).setVisibility(View.GONE);
		findViewById(R.main.mine).setVisibility(View.GONE);
		findViewById(R.main.changepwd).setVisibility(View.GONE);
		findViewById(R.main.order_detail).setVisibility(View.GONE);
		findViewById(R.main.provider2).setVisibility(View.GONE);
		findViewById(R.main.login2).setVisibility(View.GONE);
	}

	private void setupLayout() {
		YunarLog.i(TAG, "setupLayout()...begin");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int heightPixels = metric.heightPixels;
		YunarLog.i(TAG, "setupLayout()...end");
	}

	/**
	 * The change listener matches the tab ids "tab1" to "tab4", and every setCurrentTab call
	 * elsewhere uses their indices 0 to 3.
	 */
	private void setupMainTab() {
		YunarLog.i(TAG, "setupMainTab()...begin");
		Drawable d1 = getResources().getDrawable(R.drawable.tab11);
		Drawable d2 = getResources().getDrawable(R.drawable.tab12);
		Drawable d3 = getResources().getDrawable(R.drawable.tab13);
		Drawable d4 = getResources().getDrawable(R.drawable.tab14);

		TabHost tabs = (TabHost) findViewById(R.main.tabhost);
		// TabHost.setup() must be called before adding tabs when the host is found by id rather
		// than through a TabActivity.
		tabs.setup();

		TabHost.TabSpec spec = tabs.newTabSpec("tab1");
		spec.setContent(R.main.pricecontent);
		spec.setIndicator("", d1);
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tab2");
		spec.setContent(R.main.mapcontent);
		spec.setIndicator("", d2);
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tab3");
		spec.setContent(R.main.newscontent);
		spec.setIndicator("", d3);
		tabs.addTab(spec);

		spec = tabs.newTabSpec("tab4");
		spec.setContent(R.main.ordercontent);
		spec.setIndicator("", d4);
		tabs.addTab(spec);

		tabs.setCurrentTab(0);
		// Each tab change hides the login panel first. The order tab reopens it while logged out,
		// and only the map tab resumes the shaker.
		TabHost.OnTabChangeListener changeLis = new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				hideLogin(); // hide login
				if (tabId.equals("tab1")) { // price
					mShaker.pause();
				} else if (tabId.equals("tab2")) { // map
					mShaker.resume();
				} else if (tabId.equals("tab3")) { // news
					mShaker.pause();
				} else if (tabId.equals("tab4")) { // order
					if (!isLoggedin)
						showLogin(null);
					mShaker.pause();
				}
			}
		};
		tabs.setOnTabChangedListener(changeLis);
		YunarLog.i(TAG, "setupMainTab()...end");
	}

	private void setupDataBase() {
		Database.setupDatabase(this);
	}

	// news
	private void setupNews() {
		newsList = new NewsList((ListView) findViewById(R.id.news_class_list),
				this);
		newsList.updateData();

		newsInfoList = new NewsInfoList(
				(ListView) findViewById(R.id.news_info_list), this);
		newsInfoList.updateData();
	}

	// customize
	private void setupCustomize() {
		customList = new CustomizeList(
				(ListView) findViewById(R.id.customize_list), this);
		customList.updateData();
	}

	/**
	 * Prefills the account box with the last stored username, or with the SIM line number when
	 * none is stored. The password is restored only when one was saved, and the remember box is
	 * ticked to match.
	 */
	protected void setupInfo() {
		String username = Database.getUsrInfo("username");
		if (username == "") {
			TelephonyManager tMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			username = tMgr.getLine1Number();
		}
		EditText et = (EditText) findViewById(R.id.editBoxAccount);
		et.setText(username);

		String userpwd = Database.getUsrInfo("userpwd");
		CheckBox cb = (CheckBox) findViewById(R.id.checkRemberPwd);
		if (userpwd.equals("")) {
			cb.setChecked(false);
		} else {
			cb.setChecked(true);
			et = (EditText) findViewById(R.id.editBoxPassword);
			et.setText(userpwd);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void setupMap() {
		YunarLog.i(TAG, "setupMap()....");

		mapList = new MapList((ListView) findViewById(R.id.map_list), this);

		final WebView myWebView = (WebView) findViewById(R.id.mapview);
		final WebSettings webSettings = myWebView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes of application cache, stored in the app's cache
		// directory.
		webSettings.setAppCacheMaxSize(8 * 1024 * 1024);
		String appCachePath = getCacheDir().getAbsolutePath();
		webSettings.setAppCachePath(appCachePath);
		webSettings.setAppCacheEnabled(true);
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Any load error swaps in the bundled error page.
		myWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				myWebView.loadUrl("file:///android_asset/error.html");
			}
		});

		myWebView.setWebChromeClient(new WebChromeClient() {
			// Page alerts appear as a native dialog instead of the WebView default; the result is
			// confirmed right away, so the script does not wait for the button.
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				AlertDialog.Builder b = new AlertDialog.Builder(
						MainActivity.this)
						.setTitle(R.string.title)
						.setMessage(message)
						.setPositiveButton("ok",
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								});
				b.setCancelable(false);
				b.create();
				b.show();
				result.confirm();
				return true;
			}
		});

		myWebView.loadUrl("http://www.cargohub.example/web/pub/phone.jsp");

		// Exposed to the page as window.androidJs: androidSetLatLon lets the page report a
		// position, and androidGetLatLon asks the device for one.
		myWebView.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void androidSetLatLon(double lat, double lon) {
				latLon.setLatLon(lat, lon);
			}

			@JavascriptInterface
			public void androidGetLatLon() {
				// Bridge calls arrive on a WebView background thread, so the location lookup,
				// which also drives the WebView in applyPosition, is moved onto the UI thread.
				mHandler.post(new Runnable() {
					public void run() {
						YunarLog.i(TAG, "androidGetLatLon()....");
						getLatLon();
					}
				});
			}
		}, "androidJs");
		YunarLog.i(TAG, "setupMap()....end");
	}

	protected void setupFollow() {
		YunarLog.i(TAG, "setupFollow()....");

		final WebView myWebView = (WebView) findViewById(R.id.followview);
		myWebView.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				myWebView.loadUrl("file:///android_asset/error.html");
			}
		});

		// Loads a bundled page; load errors fall back to the same bundled error page as the map
		// view.
		myWebView.loadUrl("file:///android_asset/follow.html");
		YunarLog.i(TAG, "setupFollow()....end");
	}

	private void setupPriceList() {
		YunarLog.i(TAG, "setupPriceList()....");
		priceList = new PriceList((ListView) findViewById(R.id.price_list),
				this);
		YunarLog.i(TAG, "setupPriceList()....end");
	}

	private void setupOrder() {
		YunarLog.i(TAG, "setupOrder()....");
		orderList = new OrderList((ListView) findViewById(R.id.order_list),
				this);
		YunarLog.i(TAG, "setupOrder()....end");
	}

	/**
	 * Confirming finishes the activity; cancel only closes the dialog.
	 */
	protected void askQuit() { 
		// dialog box to ask whether quit system
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AskQuit)); 
		builder.setTitle(getString(R.string.Note)); 
		builder.setPositiveButton(getString(R.string.OK), 
				new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				MainActivity.this.finish(); 
			} 
		}); 
		builder.setNegativeButton(getString(R.string.Cancel), 
				new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 
		builder.create().show(); 
	} 

	protected void askDeleteCustom(CustomizeItem ci) { 
		// dialog box to ask whether delete customization
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.AskDelete));
		builder.setTitle(getString(R.string.Note));
		// The item is kept in a field because the click listener is created here but runs later;
		// searchCustomize writes the same field, so only the most recent item is kept.
		ciClicked = ci;
		builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
				Database.delete(ciClicked); 
				customList.updateData(); 
			} 
		}); 
		builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() { 
			public void onClick(DialogInterface dialog, int which) { 
				dialog.dismiss(); 
			} 
		}); 
		builder.create().show(); 
	}

	private CustomizeItem ciClicked;

	/**
	 * BACK opens the quit dialog and MENU is swallowed by returning true; other keys return false
	 * without calling super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// ask before quitting on BACK key
		if (keyCode == KeyEvent.KEYCODE_BACK) 
			askQuit(); 
		else if (keyCode == KeyEvent.KEYCODE_MENU) // disable menu key 
			return true; 
		return false; 
	} 

	/**
	 * Swaps origin and destination text; both values are read before either box is written.
	 */
	public void changePlace(View view) {
		EditText et = (EditText) findViewById(R.id.origName);
		String orig = et.getText().toString();
		et = (EditText) findViewById(R.id.destName);
		String dest = et.getText().toString();
		et.setText(orig);
		et = (EditText) findViewById(R.id.origName);
		et.setText(dest);
	}

	// show price list
	public void showPrice(View view) {
		YunarLog.i(TAG, "showPrice");
		View v = findViewById(R.main.pricelist);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(at);

		// The worker snapshots the route, the VIP flag ("on" or "off") and the checked transport
		// codes 1 to 4. It then resets the list mode and asks for page 1.
		new Thread(new Runnable() {
			public void run() {
				// get from
				EditText et = (EditText) findViewById(R.id.origName);
				String orig = et.getText().toString();
				et = (EditText) findViewById(R.id.destName);
				String dest = et.getText().toString();

				// get VIP info
				CheckBox cbVip = (CheckBox) findViewById(R.id.checkBoxVip);
				String vipFlag = "off";
				if (cbVip.isChecked())
					vipFlag = "on";

				List<String> transTypes = new ArrayList<String>();
				CheckBox cb = (CheckBox) findViewById(R.id.haiyun);
				if (cb.isChecked())
					transTypes.add("1");
				cb = (CheckBox) findViewById(R.id.luyun);
				if (cb.isChecked())
					transTypes.add("2");
				cb = (CheckBox) findViewById(R.id.kongyun);
				if (cb.isChecked())
					transTypes.add("3");
				cb = (CheckBox) findViewById(R.id.tielu);
				if (cb.isChecked())
					transTypes.add("4");
				String[] transType = new String[transTypes.size()];
				transTypes.toArray(transType);

				priceList.modeReset();
				updatePrice(orig, dest, 1, vipFlag, transType);
			}
		}).start();
	}

	public void hidePrice(View view) {
		YunarLog.i(TAG, "hidePrice");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View v = findViewById(R.main.pricelist);
		v.startAnimation(at);
		v.setVisibility(View.GONE);
	}

	/**
	 * Fetches the clicked price's detail off the UI thread; REFRESH_PRICE_DETAIL then lets
	 * updateDetail fill and show the detail panel.
	 */
	public void showPriceDetail() {
		YunarLog.i(TAG, "showPriceDetail()...begin");

		new Thread(new Runnable() {
			public void run() {
				priceList.getPriceDetail();
				mHandler.sendEmptyMessage(REFRESH_PRICE_DETAIL);
			}
		}).start();
	}

	/**
	 * Logged-out users are sent to the order tab, whose change listener opens the login panel.
	 * Otherwise the order form is filled from the detail panel's current texts and the user's
	 * profile.
	 */
	public void showPriceOrder(View v) {
		YunarLog.i(TAG, "showPriceOrder()...begin");
		if (!isLoggedin) {
			TabHost tabs = (TabHost) findViewById(R.main.tabhost);
			tabs.setCurrentTab(3);
		} else {
			View order = findViewById(R.main.priceorder);
			Animation at = AnimationUtils.loadAnimation(this,
					R.anim.translate_in);
			order.setVisibility(View.VISIBLE);
			order.startAnimation(at);
			View priceView = findViewById(R.main.pricedetail);
			TextView tv = (TextView) priceView.findViewById(R.id.price_pol1);
			String pol1 = tv.getText().toString();
			tv = (TextView) priceView.findViewById(R.id.price_pol2);
			String pol2 = tv.getText().toString();
			tv = (TextView) priceView.findViewById(R.id.price_value);
			String price = tv.getText().toString();
			EditText et = (EditText) findViewById(R.id.price_order_pol);
			// Origin and destination are rejoined in the same "part1,part2" comma form that
			// updateDetail split them from.
			et.setText(pol1 + "," + pol2);

			tv = (TextView) priceView.findViewById(R.id.price_pod1);
			String pod1 = tv.getText().toString();
			tv = (TextView) priceView.findViewById(R.id.price_pod2);
			String pod2 = tv.getText().toString();
			et = (EditText) findViewById(R.id.price_order_pod);
			et.setText(pod1 + "," + pod2);

			// Copies the serial label, i.e. the Serial resource, ":" and the flightId; doOrder
			// later splits it on ":" to recover the flightId.
			tv = (TextView) findViewById(R.id.price_order_no);
			tv.setText(((TextView) priceView.findViewById(R.id.transPower))
					.getText());

			et = (EditText) findViewById(R.id.price_order_sender);
			// Sender block: one label and value per line, joined with CRLF and a full-width colon.
			et.setText(getString(R.string.Principal) + "：" + user.companyName
					+ "\r\n" + getString(R.string.Address) + "："
					+ user.regionDetail + "\r\n"
					+ getString(R.string.Contact_Man) + "：" + user.contactMan
					+ "\r\n" + getString(R.string.Contact_Phone) + "："
					+ user.contacePhone + "\r\n" + getString(R.string.Email)
					+ "：" + user.email);

			tv = (TextView) findViewById(R.id.price_order_price);
			tv.setText(price);
		}
	}

	public void hidePriceOrder(View v) {
		YunarLog.i(TAG, "hidePriceOrder()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View order = findViewById(R.main.priceorder);
		order.startAnimation(at);
		order.setVisibility(View.GONE);
	}

	/**
	 * The worker only queues REFRESH_ORDER_DETAIL, so updateOrderDetail fills the panel on the UI
	 * thread from the order the list marked as clicked.
	 */
	public void showOrderDetail() {
		YunarLog.i(TAG, "showOrderDetail()...begin");
		View order = findViewById(R.main.order_detail);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		order.setVisibility(View.VISIBLE);
		order.startAnimation(at);

		new Thread(new Runnable() {
			public void run() {
				mHandler.sendEmptyMessage(REFRESH_ORDER_DETAIL);
			}
		}).start();
		YunarLog.i(TAG, "showOrderDetail()...end");
	}

	public void hideOrderDetail(View view) {
		YunarLog.i(TAG, "hideOrderDetail()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View order = findViewById(R.main.order_detail);
		order.startAnimation(at);
		order.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideOrderDetail()...end");
	}

	/**
	 * Without a clicked order the panel keeps its previous texts.
	 */
	public void updateOrderDetail() {
		OrderList.OrderListItem oli = orderList.getClickedOrder();
		if (oli != null) {
			View order = findViewById(R.main.order_detail);
			TextView tv = (TextView) order.findViewById(R.id.order_detail1);
			tv.setText(oli.consinee);

			tv = (TextView) order.findViewById(R.id.order_detail2);
			tv.setText(oli.pol);

			tv = (TextView) order.findViewById(R.id.order_detail3);
			tv.setText(oli.pod);

			tv = (TextView) order.findViewById(R.id.order_detail4);
			tv.setText(oli.commoduty);
			
			tv = (TextView) order.findViewById(R.id.order_detail5);
			tv.setText(oli.grossWeight);

			tv = (TextView) order.findViewById(R.id.order_detail6);
			tv.setText(oli.capacityCount);
		}
	}

	/**
	 * Checks each required box in turn and stops at the first one that is empty or still holds the
	 * Required placeholder text, showing that field's own toast.
	 */
	public void doOrder(View v) {
		String sender = ((EditText) findViewById(R.id.price_order_sender))
				.getText().toString();
		if (sender.equals("") || sender.equals(getString(R.string.Required))) {
			Toast.makeText(this, getString(R.string.Sender_Required),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String name = ((EditText) findViewById(R.id.price_order_name))
				.getText().toString();
		if (name.equals("") || name.equals(getString(R.string.Required))) {
			Toast.makeText(this, getString(R.string.Name_Required),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String weight = ((EditText) findViewById(R.id.price_order_weight))
				.getText().toString();
		if (weight.equals("") || weight.equals(getString(R.string.Required))) {
			Toast.makeText(this, getString(R.string.Weight_Required),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String number = ((EditText) findViewById(R.id.price_order_number))
				.getText().toString();
		if (number.equals("") || number.equals(getString(R.string.Required))) {
			Toast.makeText(this, getString(R.string.Number_Required),
					Toast.LENGTH_SHORT).show();
			return;
		}
		String transpower = ((EditText) findViewById(R.id.price_order_transpower))
				.getText().toString();
		if (transpower.equals("") || transpower.equals(getString(R.string.Required))) {
			Toast.makeText(this, getString(R.string.Trans_Power_Required),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mOrderData.clear();
		TextView tv = (TextView) findViewById(R.id.price_order_no);
		// price_order_no holds the serial label and the flightId joined by ":". For example
		// "Serial:F1" splits to ["Serial","F1"], and pe[1] is sent. Without a colon nothing is
		// posted.
		String pe[] = tv.getText().toString().split(":");
		if (pe.length > 1) {
			mOrderData.put("flightId", pe[1]);
			mOrderData.put("accountId", user.accountId);
			mOrderData.put("password", user.password);
			mOrderData.put("sender",
					((EditText) findViewById(R.id.price_order_sender))
							.getText().toString());
			mOrderData.put("name",
					((EditText) findViewById(R.id.price_order_name)).getText()
							.toString());
			mOrderData.put("weight",
					((EditText) findViewById(R.id.price_order_weight))
							.getText().toString());
			mOrderData.put("number",
					((EditText) findViewById(R.id.price_order_number))
							.getText().toString());
			mOrderData.put(
					"transpower",
					((EditText) findViewById(R.id.price_order_transpower))
							.getText().toString());

			// The loading dialog stays up until order() posts its dismiss.
			loading.show();
			new Thread(new Runnable() {
				public void run() {
					order();
				}
			}).start();
		}
	}

	/**
	 * Reply codes: an empty reply means the call failed, and a leading "0" is success. "1", "2"
	 * and "3" select the check-code, username and password messages; anything else is a general
	 * network error.
	 */
	private void order() {
		YunarLog.i(TAG, "order()...begin");
		mNetworkRes = Network.post("clientDo.do?cmd=orderAdd", mOrderData);
		mHandler.post(new Runnable() {
			public void run() {
				loading.dismiss();
			}

		});
		if (mNetworkRes.equals(""))
			loginWarning = getString(R.string.Network_Failed);
		else if (mNetworkRes.startsWith("0")) {
			// On success the order list is re-fetched on this worker with the stored login data,
			// so the REFRESH_ORDER_LIST that follows only redraws.
			orderList.data = Network
					.post("clientDo.do?cmd=orderQuery", mLoginData);
			mHandler.sendEmptyMessageDelayed(REFRESH_ORDER_LIST, 0);
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Order_YES),
							Toast.LENGTH_SHORT).show();
					showOrderDone();
				}

			});
			// Returns early so the failure toast below is not shown after a success.
			return;
		} else {
			if (mNetworkRes.startsWith("1"))
				loginWarning = getString(R.string.Checkcode_Error);
			else if (mNetworkRes.startsWith("2"))
				loginWarning = getString(R.string.Username_Error);
			else if (mNetworkRes.startsWith("3"))
				loginWarning = getString(R.string.Password_Error);
			else
				loginWarning = getString(R.string.Network_Error);
		}
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(MainActivity.this, loginWarning, Toast.LENGTH_SHORT)
						.show();
			}

		});
		YunarLog.i(TAG, "order()...end");
	}

	/**
	 * Called from the UI-thread Runnable in order() after a successful order; slides the
	 * confirmation panel in.
	 */
	public void showOrderDone() {
		YunarLog.i(TAG, "showOrderDone()...begin");
		View order = findViewById(R.main.priceorderdone);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		order.setVisibility(View.VISIBLE);
		order.startAnimation(at);
	}

	public void hideOrderDone(View v) {
		YunarLog.i(TAG, "hideOrderDone()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View order = findViewById(R.main.priceorderdone);
		order.startAnimation(at);
		order.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideOrderDone()...end");
	}

	/**
	 * Jumps to the order tab; the tab listener shows the login panel when logged out.
	 */
	public void showOrderList(View view) {
		YunarLog.i(TAG, "showOrderList()...begin");
		TabHost tabs = (TabHost) findViewById(R.main.tabhost);
		tabs.setCurrentTab(3);
		YunarLog.i(TAG, "showOrderList()...end");
	}

	/**
	 * Works from mNetworkRes as left by the last request, such as the order reply. A record needs
	 * at least seven comma fields (indices 1 to 6 are read); otherwise a data error is shown,
	 * while the panel still slides in.
	 */
	public void showProvider(View v) {
		YunarLog.i(TAG, "showProvider()...begin");

		new Thread(new Runnable() {
			public void run() {
				String[] pe = mNetworkRes.split(",");
				if (pe.length < 7) {
					mHandler.post(new Runnable() {
						public void run() {
							Toast.makeText(MainActivity.this, getString(R.string.Data_Error),
									Toast.LENGTH_SHORT).show();
						}

					});
				} else {
					mHandler.sendEmptyMessage(REFRESH_PROVIDER);
				}
			}
		}).start();

		View p = findViewById(R.main.provider);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		p.setVisibility(View.VISIBLE);
		p.startAnimation(at);
	}

	public void hideProvider(View v) {
		YunarLog.i(TAG, "hideProvider()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View p = findViewById(R.main.provider);
		p.startAnimation(at);
		p.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideProvider()...end");
	}

	/**
	 * Fields 1 to 6 are company, address, contact, telephone, mobile and email. A phone value of
	 * the text "null" shows as blank and hides its call button. Any other number is stored as the
	 * button's tag, which onCall dials.
	 */
	public void refreshProvider() {
		String[] pe = mNetworkRes.split(",");

		TextView tv = (TextView) findViewById(R.id.provider_company);
		tv.setText(pe[1]);

		tv = (TextView) findViewById(R.id.provider_address);
		tv.setText(pe[2]);

		tv = (TextView) findViewById(R.id.provider_contactman);
		tv.setText(pe[3]);

		String phone = "";
		if (!pe[4].equals("null"))
			phone = pe[4];
		tv = (TextView) findViewById(R.id.provider_telephone);
		tv.setText(phone);
		Button btn = (Button) findViewById(R.id.provider_telephone_btn);
		if (phone.equals("")) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setTag(phone);
		}

		phone = "";
		if (!pe[5].equals("null"))
			phone = pe[5];
		tv = (TextView) findViewById(R.id.provider_mobilephone);
		tv.setText(phone);
		btn = (Button) findViewById(R.id.provider_mobilephone_btn);
		if (phone.equals("")) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setTag(phone);
		}

		tv = (TextView) findViewById(R.id.provider_email);
		tv.setText(pe[6]);
	}

	/**
	 * Same field layout and rules as refreshProvider, written to the second provider panel opened
	 * from an order.
	 */
	public void refreshProvider2() {
		String[] pe = mNetworkRes.split(",");

		TextView tv = (TextView) findViewById(R.id.provider_company2);
		tv.setText(pe[1]);

		tv = (TextView) findViewById(R.id.provider_address2);
		tv.setText(pe[2]);

		tv = (TextView) findViewById(R.id.provider_contactman2);
		tv.setText(pe[3]);

		String phone = "";
		if (!pe[4].equals("null"))
			phone = pe[4];
		tv = (TextView) findViewById(R.id.provider_telephone2);
		tv.setText(phone);
		Button btn = (Button) findViewById(R.id.provider_telephone2_btn);
		if (phone.equals("")) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setTag(phone);
		}

		phone = "";
		if (!pe[5].equals("null"))
			phone = pe[5];
		tv = (TextView) findViewById(R.id.provider_mobilephone2);
		tv.setText(phone);
		btn = (Button) findViewById(R.id.provider_mobilephone2_btn);
		if (phone.equals("")) {
			btn.setVisibility(View.GONE);
		} else {
			btn.setVisibility(View.VISIBLE);
			btn.setTag(phone);
		}

		tv = (TextView) findViewById(R.id.provider_email2);
		tv.setText(pe[6]);
	}

	/**
	 * Asks the server for the provider of the clicked order's flightId and keeps the reply in
	 * mNetworkRes for refreshProvider2. With no clicked order no request is made, and the panel
	 * opens with its previous content.
	 */
	public void showProvider2(View view) {
		YunarLog.i(TAG, "showProvider2()...begin");

		new Thread(new Runnable() {
			public void run() {
				OrderList.OrderListItem oli = orderList.getClickedOrder();
				if (oli != null) {
					mOrderData.clear();
					mOrderData.put("flightId", oli.flightId);
					mNetworkRes = Network.post("clientDo.do?cmd=getProvider",
							mOrderData);
					String[] pe = mNetworkRes.split(",");
					if (pe.length < 7) {
						mHandler.post(new Runnable() {
							public void run() {
								Toast.makeText(MainActivity.this,
										getString(R.string.Data_Error),
										Toast.LENGTH_SHORT).show();
							}

						});
					} else {
						mHandler.sendEmptyMessage(REFRESH_PROVIDER2);
					}
				}
			}
		}).start();

		View p = findViewById(R.main.provider2);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		p.setVisibility(View.VISIBLE);
		p.startAnimation(at);
	}

	public void hideProvider2(View v) {
		YunarLog.i(TAG, "hideProvider2()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View p = findViewById(R.main.provider2);
		p.startAnimation(at);
		p.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideProvider2()...end");
	}

	/**
	 * pol and pod must each split into at least two comma parts; otherwise the panel is neither
	 * filled nor shown. Commas in the price text become spaces.
	 */
	public void updateDetail() {
		PriceList.Price p = priceList.getClickedPrice();
		if (p != null) {
			View priceView = findViewById(R.main.pricedetail);
			TextView tv = (TextView) priceView.findViewById(R.id.price_type);
			tv.setText(getString(R.string.Type) + " " + p.transType);

			tv = (TextView) priceView.findViewById(R.id.price_date);
			tv.setText(getString(R.string.EDate) + p.eDate);

			String[] pe = p.pol.split(",");
			if (pe.length >= 2) {
				tv = (TextView) priceView.findViewById(R.id.price_pol1);
				tv.setText(pe[0]);
				tv = (TextView) priceView.findViewById(R.id.price_pol2);
				tv.setText(pe[1]);

				pe = p.pod.split(",");
				if (pe.length >= 2) {
					tv = (TextView) priceView.findViewById(R.id.price_pod1);
					tv.setText(pe[0]);
					tv = (TextView) priceView.findViewById(R.id.price_pod2);
					tv.setText(pe[1]);
					tv = (TextView) priceView.findViewById(R.id.price_value);
					tv.setText(p.transPrice.replace(',', ' '));

					tv = (TextView) priceView.findViewById(R.id.price_edate);
					tv.setText(getString(R.string.End_Date) + ":" + p.endDate);

					tv = (TextView) priceView.findViewById(R.id.price_prov);
					tv.setText(getString(R.string.Carrier) + ":"
							+ p.pubCarrier);

					tv = (TextView) priceView.findViewById(R.id.price_prov2);
					tv.setText(p.companyName);

					tv = (TextView) priceView
							.findViewById(R.id.price_transTime);
					tv.setText(getString(R.string.Trans_Time) + ":" + p.transTime);

					tv = (TextView) priceView.findViewById(R.id.price_transCap);
					tv.setText(getString(R.string.Trans_Power) + ":" + p.carryCatacity);

					tv = (TextView) priceView.findViewById(R.id.transPower);
					tv.setText(getString(R.string.Serial) + ":" + p.flightId);

					// Position within the results as current/total, e.g. 3/20.
					tv = (TextView) priceView.findViewById(R.id.detailPage);
					tv.setText(priceList.getCurrentNum() + "/"
							+ priceList.getTotalNum());
					
					// The price list is made unclickable while the detail covers it;
					// hidePriceDetail turns clicks back on.
					priceView.setVisibility(View.VISIBLE);
					
					View v = findViewById(R.main.pricelist);
					v.setClickable(false);
				}
			}
		}
	}

	/**
	 * Moves only when prevPrice reports a move; the detail is then fetched on the worker and
	 * redrawn on the UI thread.
	 */
	public void onPrevDetail(View view) {
		YunarLog.i(TAG, "onPrevDetail()...begin");
		new Thread(new Runnable() {
			public void run() {
				if (priceList.prevPrice()) {
					priceList.getPriceDetail();
					mHandler.sendEmptyMessage(REFRESH_PRICE_DETAIL);
				}
			}
		}).start();
	}

	/**
	 * Mirror of onPrevDetail, stepping forward through nextPrice.
	 */
	public void onNextDetail(View view) {
		YunarLog.i(TAG, "onNextDetail()...begin");
		new Thread(new Runnable() {
			public void run() {
				if (priceList.nextPrice()) {
					priceList.getPriceDetail();
					mHandler.sendEmptyMessage(REFRESH_PRICE_DETAIL);
				}
			}
		}).start();
	}
	
	public void hidePriceDetail(View view) {
		YunarLog.i(TAG, "hidePriceDetail");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View v = findViewById(R.main.pricedetail);
		v.startAnimation(at);
		v.setVisibility(View.GONE);
		
		v = findViewById(R.main.pricelist);
		v.setClickable(true);
	}
	
	/**
	 * Re-runs the stored search (route, VIP flag, types) from page 1 with whatever mode priceList
	 * now holds.
	 */
	public void onNextModePricePage(View view) {
		new Thread(new Runnable() {
			public void run() {
				String orig = priceList.getOrig();
				String dest = priceList.getDest();
				String vipFlag = priceList.getVip();
				String[] transType = priceList.getTransType();
				updatePrice(orig, dest, 1, vipFlag, transType);
			}
		}).start();
	}

	/**
	 * The next page is the stored current page plus one, e.g. page 2 requests page 3;
	 * onPrevPricePage subtracts one the same way.
	 */
	public void onNextPricePage(View view) {
		new Thread(new Runnable() {
			public void run() {
				String orig = priceList.getOrig();
				String dest = priceList.getDest();
				String vipFlag = priceList.getVip();
				String[] transType = priceList.getTransType();
				updatePrice(orig, dest, priceList.getCurrentPage() + 1,
						vipFlag, transType);
			}
		}).start();
	}

	public void onPrevPricePage(View view) {
		new Thread(new Runnable() {
			public void run() {
				String orig = priceList.getOrig();
				String dest = priceList.getDest();
				String vipFlag = priceList.getVip();
				String[] transType = priceList.getTransType();
				updatePrice(orig, dest, priceList.getCurrentPage() - 1,
						vipFlag, transType);
			}
		}).start();
	}

	/**
	 * Must run off the UI thread: it blocks on the search post and reaches the UI only through
	 * mHandler. The raw reply goes into priceList.data, and setInfo records the query so the
	 * paging handlers can repeat it.
	 */
	public void updatePrice(String orig, String dest, int page, String vipFlag,
			String[] transType) {

		mHandler.post(new Runnable() {
			public void run() {
				loading.show();
			}
		});

		Map<String, String> map = new IdentityHashMap<String, String>();
		map.put("searchType", "1");
		map.put("pol", orig);
		map.put("pod", dest);
		map.put("page", Integer.toString(page));
		map.put("vipFlag", vipFlag);
		// Any locale other than zh-CN asks for English text.
		if (!lang.equals("zh-CN")) // not Chinese
			map.put("lang", "en");

		// Same identity-keyed trick as getPriceCount: one transType entry per code, and none when
		// the array is null or empty.
		if (transType != null && transType.length != 0) {
			for (String t : transType)
				map.put(new String("transType"), t);
		}
		map.put("mode", String.valueOf(priceList.getMode()));
		priceList.data = Network.post("priceSearch.do?cmd=search", map);
		priceList.setInfo(orig, dest, page, vipFlag, transType);
		mHandler.sendEmptyMessage(REFRESH_PRICE_LIST);

		mHandler.post(new Runnable() {
			public void run() {
				loading.dismiss();
			}
		});
	}

	/**
	 * Dials the number in the button's tag after dropping hyphens and the en-dash entity text,
	 * e.g. "021-555" becomes "021555"; buttons without a tag fall back to the fixed number.
	 * ACTION_CALL places the call directly and needs the call-phone permission.
	 */
	public void onCall(View view) {
		String phoneNumber = "4001234567";
		String tag =  (String) view.getTag();
		if (tag != null && !tag.equals(""))
			phoneNumber = tag.replace("-", "").replace("&#8211;", "");
		YunarLog.i(TAG, "onCall()...begin");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + phoneNumber));
		startActivity(intent);
		YunarLog.i(TAG, "onCall()...end");
	}
	
	public void onCallTemp(View view) {
		YunarLog.i(TAG, "onCall()...begin");
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:13900000000"));
		startActivity(intent);
		YunarLog.i(TAG, "onCall()...end");
	}

	public void onUpdate(View view) {
		YunarLog.i(TAG, "onUpdate()...begin");
		UmengUpdateAgent.forceUpdate(this);
		YunarLog.i(TAG, "onUpdate()...end");
	}

	public void showNewsInfoList(View view) {
		YunarLog.i(TAG, "showNewsInfoList()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.newsinfolist);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showNewsInfoList()...end");
	}

	public void hideNewsInfoList(View view) {
		YunarLog.i(TAG, "hideNewsInfoList()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.newsinfolist);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideNewsInfoList()...end");
	}

	/**
	 * The category index is stored on the list before the worker reads it, and the list page
	 * slides in right away while the query runs.
	 */
	public void newsInfoClicked(int index) {
		newsInfoList.type = index;
		new Thread(new Runnable() {
			public void run() {
				Map<String, String> map = new IdentityHashMap<String, String>();
				map.put("type", "" + newsInfoList.type);
				newsInfoList.data = Network.post(
						"clientDo.do?cmd=newsListQuery", map);
				mHandler.sendEmptyMessage(REFRESH_NEWS_INFO_LIST);
			}
		}).start();
		showNewsInfoList(null);
	}

	/**
	 * The detail page opens immediately; getNewsDetail runs on the worker and REFRESH_NEWS_DETAIL
	 * fills the page when it is done.
	 */
	public void showNewsDetail() {
		YunarLog.i(TAG, "showNewsDetail()...begin");
		new Thread(new Runnable() {
			public void run() {
				newsInfoList.getNewsDetail();
				mHandler.sendEmptyMessage(REFRESH_NEWS_DETAIL);
			}
		}).start();
		showNewsDetailPage();
		YunarLog.i(TAG, "showNewsDetail()...end");
	}

	public void showNewsDetailPage() {
		YunarLog.i(TAG, "showNewsDetailPage()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.newsdetail);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showNewsDetailPage()...end");
	}

	public void hideNewsDetailPage(View view) {
		YunarLog.i(TAG, "hideNewsDetailPage()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.newsdetail);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideNewsDetailPage()...end");
	}

	public void showAbout(View view) {
		YunarLog.i(TAG, "showAbout()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.aboutcontent);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showAbout()...end");

	}

	public void hideAbout(View view) {
		YunarLog.i(TAG, "hideAbout()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.aboutcontent);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideAbout()...end");
	}

	/**
	 * Logged-out users get the about panel closed and are sent to the order tab, which shows the
	 * login panel; logged-in users see their profile.
	 */
	public void showMine(View view) {
		YunarLog.i(TAG, "showMine()...begin");
		if (!isLoggedin) {
			hideAbout(null);
			TabHost tabs = (TabHost) findViewById(R.main.tabhost);
			tabs.setCurrentTab(3);
		} else {
			Animation at = AnimationUtils.loadAnimation(this,
					R.anim.translate_in);
			View view2 = findViewById(R.main.mine);
			view2.setVisibility(View.VISIBLE);
			view2.startAnimation(at);
		}
		YunarLog.i(TAG, "showMine()...end");
	}

	public void hideMine(View view) {
		YunarLog.i(TAG, "hideMine()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.mine);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideMine()...end");
	}

	public void showAboutDetail(View view) {
		YunarLog.i(TAG, "showAboutDetail()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.aboutdetail);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showAboutDetail()...end");
	}

	public void hideAboutDetail(View view) {
		YunarLog.i(TAG, "hideAboutDetail()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.aboutdetail);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideAboutDetail()...end");
	}

	public void showAboutVersion(View view) {
		YunarLog.i(TAG, "showAboutVersion()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.aboutversion);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showAboutVersion()...end");
	}

	public void hideAboutVersion(View view) {
		YunarLog.i(TAG, "hideAboutVersion()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.aboutversion);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideAboutVersion()...end");
	}
	
	public void showAboutFollow(View view) {
		YunarLog.i(TAG, "showAboutFollow()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.aboutfollow2);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showAboutFollow()...end");
	}

	public void hideAboutFollow(View view) {
		YunarLog.i(TAG, "hideAboutFollow()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		View view2 = findViewById(R.main.aboutfollow2);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideAboutFollow()...end");
	}
	
    public void onFeedback(View view) {
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
    }
    
    /**
     * Registers the single sign-on handler and adds the account to follow, then posts a share. The
     * listener toasts on start and on result, treating code 200 as success and adding a note for
     * -101.
     */
    public void onFollowSinaWeibo(View view) {
    	mController.getConfig().setSsoHandler(new SinaSsoHandler());
        mController.getConfig().addFollow(SHARE_MEDIA.SINA, "YOUR_SINA_WEIBO_UID");
        mController.postShare(this, SHARE_MEDIA.SINA, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
                Toast.makeText(MainActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(MainActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "没有授权";
                    }
                    Toast.makeText(MainActivity.this, "分享失败[" + eCode + "] " + 
                                    eMsg,Toast.LENGTH_SHORT).show();
                }
            }
    });

    }

    /**
     * Same flow as onFollowSinaWeibo, with its own sign-on handler and platform.
     */
    public void onFollowQQWeibo(View view) {
    	mController.getConfig().setSsoHandler(new TencentWBSsoHandler());
        mController.getConfig().addFollow(SHARE_MEDIA.TENCENT, "YOUR_TENCENT_WEIBO_UID");
        mController.postShare(this, SHARE_MEDIA.TENCENT, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {
                Toast.makeText(MainActivity.this, "开始分享.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                if (eCode == 200) {
                    Toast.makeText(MainActivity.this, "分享成功.", Toast.LENGTH_SHORT).show();
                } else {
                    String eMsg = "";
                    if (eCode == -101){
                        eMsg = "没有授权";
                    }
                    Toast.makeText(MainActivity.this, "分享失败[" + eCode + "] " + 
                                    eMsg,Toast.LENGTH_SHORT).show();
                }
            }
    });

    }

    public void onOpenShare(View view) {
		mController.openShare(this, false);
    }

    /**
     * Single sign-on returns through an activity result; the handler registered for this
     * requestCode, if any, finishes the authorization.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // pass the result to the SSO handler
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;
        if(ssoHandler != null){
           ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }
	
	/**
	 * Switches from the map picture to the nearby list. It re-queries only when a new position has
	 * arrived since the last query, asking for up to 20 places within radius 0.4 of it.
	 */
	public void showMapList(View view) {
		YunarLog.i(TAG, "showMapList()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View v = findViewById(R.main.mappic);
		View v2 = findViewById(R.main.map_list);
		v2.setVisibility(View.VISIBLE);
		v.setVisibility(View.GONE);
		v2.startAnimation(at);

		new Thread(new Runnable() {
			public void run() {
				if (latLonChanged) {
					Map<String, String> params = new IdentityHashMap<String, String>();
					params.put("lat", "" + latLon.lat);
					params.put("lon", "" + latLon.lon);
					params.put("radius", "0.4");
					params.put("rows", "20");
					mapList.data = Network.post("locationManage.do?cmd=qnp",
							params);
					mHandler.sendEmptyMessage(REFRESH_MAP_LIST);
					latLonChanged = false;
				}
			}
		}).start();
		YunarLog.i(TAG, "showMapList()...end");
	}

	public void showMapPic(View view) {
		YunarLog.i(TAG, "showMapPic()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View v = findViewById(R.main.mappic);
		View v2 = findViewById(R.main.map_list);
		v.setVisibility(View.VISIBLE);
		v2.setVisibility(View.GONE);
		v.startAnimation(at);
		YunarLog.i(TAG, "showMapPic()...end");
	}

	public void showMap(View view) {
		YunarLog.i(TAG, "showMap");
		TabHost tabs = (TabHost) findViewById(R.main.tabhost);
		tabs.setCurrentTab(1);
	}

	public void showRegister(View view) {
		YunarLog.i(TAG, "showRegister()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.register);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showRegister()...end");
	}

	public void hideRegister(View view) {
		YunarLog.i(TAG, "hideRegister()...begin");
		View view2 = findViewById(R.main.register);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideRegister()...end");
	}

	public void showResetpwd(View view) {
		YunarLog.i(TAG, "showResetpwd()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.resetpwd);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showResetpwd()...end");
	}

	public void hideResetpwd(View view) {
		YunarLog.i(TAG, "hideResetpwd()...begin");
		View view2 = findViewById(R.main.resetpwd);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideResetpwd()...end");
	}

	public void showChangePwd(View view) {
		YunarLog.i(TAG, "showChangePwd()...begin");
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		View view2 = findViewById(R.main.changepwd);
		view2.setVisibility(View.VISIBLE);
		view2.startAnimation(at);
		YunarLog.i(TAG, "showChangePwd()...end");
	}

	public void hideChangePwd(View view) {
		YunarLog.i(TAG, "hideChangePwd()...begin");
		View view2 = findViewById(R.main.changepwd);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_out);
		view2.startAnimation(at);
		view2.setVisibility(View.GONE);
		YunarLog.i(TAG, "hideChangePwd()...end");
	}

	/**
	 * The login panel covers the order tab; doLogout and the order tab reopen it, and every tab
	 * change hides it first.
	 */
	public void showLogin(View view) {
		YunarLog.i(TAG, "showLogin");
		View v = findViewById(R.main.login);
		v.setVisibility(View.VISIBLE);
	}

	public void hideLogin() {
		YunarLog.i(TAG, "hideLogin");
		View v = findViewById(R.main.login);
		v.setVisibility(View.GONE);
	}

	public void showLogin2(View view) {
		YunarLog.i(TAG, "showLogin2");
		View v = findViewById(R.main.login2);
		v.setVisibility(View.VISIBLE);
	}

	public void hideLogin2(View view) {
		YunarLog.i(TAG, "hideLogin2");
		View v = findViewById(R.main.login2);
		v.setVisibility(View.GONE);
	}

	/**
	 * Fills mLoginData with account and password on the UI thread; login() then posts them on a
	 * worker.
	 */
	public void doLogin(View view) {
		mLoginData.clear();
		mLoginData.put("accountId", ((EditText) findViewById(R.id.editBoxAccount)).getText().toString());
		mLoginData.put("password", ((EditText) findViewById(R.id.editBoxPassword)).getText().toString());
		new Thread(new Runnable() {
			public void run() {
				login("logon.do?cmd=clientLogin");
			}
		}).start();
	}

	/**
	 * Uses the SIM serial number as the account id, together with the line number; without a
	 * readable SIM it only shows a toast.
	 */
	public void doQuickLogin(View view) {
		mLoginData.clear();
		TelephonyManager tMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phone = tMgr.getLine1Number();
		String simId = tMgr.getSimSerialNumber();
		if (simId != null && !simId.equals("")) {
			mLoginData.put("accountId", simId);
			mLoginData.put("phone", phone);
			new Thread(new Runnable() {
				public void run() {
					login("logon.do?cmd=clientLogin2");
				}
			}).start();
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.SIM_Problem),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Requests a code for the typed phone and starts a 60-second countdown on the button, which
	 * stays disabled until the countdown ends.
	 */
	public void getCheckCode(View view) {
		String phone = ((EditText) findViewById(R.id.editBoxAccount2)).getText()
				.toString();
		if (phone.equals("")) {
			Toast.makeText(this, getString(R.string.Phone_Empty), Toast.LENGTH_SHORT)
					.show();
		} else {
			mCheckcodeData.clear();
			mCheckcodeData.put("phone", phone);
			new Thread(new Runnable() {
				public void run() {
					Network.post("logon.do?cmd=getCheckCode2", mCheckcodeData);
				}
			}).start();

			Button btn = (Button) findViewById(R.id.btnLogin2);
			btn.setEnabled(false);
			recLen = 60;
			btn.setText(recLen + getString(R.string.Get_Checkcode2));
			mCountHandler.postDelayed(mRunnableCountDown, 1000);
		}
	}

	/**
	 * Seconds left. Each tick subtracts one and reposts after 1000 ms, so from 60 the label reads
	 * 59, 58 … 0, and the tick after 0 re-enables the button.
	 */
	private int recLen = 60;
	/**
	 * Created on the main thread, so the countdown ticks run on the UI thread and may change the
	 * button directly.
	 */
	Handler mCountHandler = new Handler();
	Runnable mRunnableCountDown = new Runnable() {
		@Override
		public void run() {
			Button btn = (Button) findViewById(R.id.btnLogin2);
			if (recLen == 0) {
				btn.setEnabled(true);
				btn.setText(getString(R.string.Get_Checkcode));
				// countdown finished, stop ticking
				return;
			}
			recLen--;
			btn.setText(recLen + getString(R.string.Get_Checkcode2));
			mCountHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Check-code login: sends phone and code to the same endpoint as the quick login. No password
	 * is put in the map, so login() stores no credentials.
	 */
	public void doLogin2(View view) {
		String phone = ((EditText) findViewById(R.id.editBoxAccount2)).getText()
				.toString();
		String checkcode = ((EditText) findViewById(R.id.editBoxPassword2))
				.getText().toString();
		mLoginData.clear();
		mLoginData.put("phone", phone);
		mLoginData.put("checkcode", checkcode);
		new Thread(new Runnable() {
			public void run() {
				login("logon.do?cmd=clientLogin2");
			}
		}).start();
	}

	/**
	 * Only clears the flag and reopens the login panel; user and mLoginData still hold the old
	 * account.
	 */
	public void doLogout(View view) {
		isLoggedin = false;
		showLogin(null);
	}

	public void mineLogout(View view) {
		isLoggedin = false;
		hideMine(null);
	}

	/**
	 * Runs on a worker. A reply starting with "0" must carry at least twelve comma fields, with 1
	 * to 11 feeding the User constructor in order. The order list is also fetched here, before the
	 * UI work is posted.
	 */
	private void login(String url) {
		YunarLog.i(TAG, "login()...begin");
		String res = Network.post(url, mLoginData);
		YunarLog.i(TAG, res);
		if (res.startsWith("0")) {
			isLoggedin = true;
			String[] pe = res.split(",");
			user = new User(mLoginData.get("accountId"),
					mLoginData.get("password"), pe[1], pe[2], pe[3], pe[4],
					pe[5], pe[6], pe[7], pe[8], pe[9], pe[10], pe[11]);
			orderList.data = Network
					.post("clientDo.do?cmd=orderQuery", mLoginData);
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Login_Yes),
							Toast.LENGTH_SHORT).show();
					hideLogin();
					hideLogin2(null);
					// Only password logins are remembered: the username is stored, plus the
					// password when the remember box is ticked; otherwise an empty password
					// replaces the saved one.
					if (mLoginData.get("password") != null) {
						Database.insertUsrInfo("username",
								mLoginData.get("accountId"));
						CheckBox cb = (CheckBox) findViewById(R.id.checkRemberPwd);
						if (cb.isChecked()) {
							Database.insertUsrInfo("userpwd",
									mLoginData.get("password"));
						} else {
							Database.insertUsrInfo("userpwd", "");
						}
					}

					mHandler.sendEmptyMessageDelayed(REFRESH_USER_INFO, 0);
					mHandler.sendEmptyMessageDelayed(REFRESH_ORDER_LIST, 0);
				}

			});
		} else {
			// Same failure codes as order(): "1" check code, "2" username, "3" password, anything
			// else a network error.
			if (res.startsWith("1"))
				loginWarning = getString(R.string.Checkcode_Error);
			else if (res.startsWith("2"))
				loginWarning = getString(R.string.Username_Error);
			else if (res.startsWith("3"))
				loginWarning = getString(R.string.Password_Error);
			else
				loginWarning = getString(R.string.Network_Error);
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, loginWarning,
							Toast.LENGTH_SHORT).show();
				}

			});
		}
		YunarLog.i(TAG, "login()...end");
	}

	/**
	 * Stops with a toast when the two passwords differ; otherwise the email and password go to
	 * register() on a worker.
	 */
	public void doRegister(View view) {
		String pwd1 = ((EditText) findViewById(R.id.regPassword1)).getText()
				.toString();
		String pwd2 = ((EditText) findViewById(R.id.regPassword2)).getText()
				.toString();
		if (!pwd1.equals(pwd2)) {
			Toast.makeText(this, getString(R.string.Pwd_DisMatch),
					Toast.LENGTH_SHORT).show();
			return;
		}
		mRegData.put("r_email",
				((EditText) findViewById(R.id.regAccount)).getText().toString());
		mRegData.put("r_pwd", pwd1);
		new Thread(new Runnable() {
			public void run() {
				register();
			}
		}).start();
	}

	private void register() {
		YunarLog.i(TAG, "register()...begin");
		String res = Network.post("logon.do?cmd=clientReg", mRegData);
		YunarLog.i(TAG, res);
		// Any reply not starting with "0" shows the same unknown-error toast.
		if (res.startsWith("0")) {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Register_Yes),
							Toast.LENGTH_SHORT).show();
					hideRegister(null);
				}

			});
		} else {
			mHandler.post(new Runnable() {

				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Unknown_Error),
							Toast.LENGTH_SHORT).show();
				}

			});
		}
		YunarLog.i(TAG, "register()...end");
	}

	/**
	 * An empty email does nothing. Otherwise resetPwd posts it on a worker, and only a success
	 * reply shows a toast.
	 */
	public void doResetPwd(View view) {
		String email = ((EditText) findViewById(R.id.resetMail)).getText()
				.toString();
		if (email != null && !email.equals("")) {
			mResetData.put("email", email);
			new Thread(new Runnable() {
				public void run() {
					resetPwd();
				}
			}).start();
		}
	}

	private void resetPwd() {
		YunarLog.i(TAG, "resetPwd()...begin");
		String res = Network.post("logon.do?cmd=resetPwd", mResetData);
		if (res.startsWith("0"))
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, "重置密码邮件已发送！", Toast.LENGTH_SHORT)
							.show();
				}
			});
		YunarLog.i(TAG, res);
		YunarLog.i(TAG, "resetPwd()...end");
	}

	public void showCustomizeSet(View view) {
		findViewById(R.main.customizeset).setVisibility(View.VISIBLE);
	}

	public void hideCustomizeSet(View view) {
		findViewById(R.main.customizeset).setVisibility(View.GONE);
	}

	/**
	 * Runs a saved route as a fresh search: switches to the price tab, slides the price list in,
	 * and asks for page 1 with VIP off and no transport filter.
	 */
	public void searchCustomize(CustomizeItem ci) {
		TabHost tabs = (TabHost) findViewById(R.main.tabhost);
		tabs.setCurrentTab(0);
		
		View v = findViewById(R.main.pricelist);
		Animation at = AnimationUtils.loadAnimation(this,
				R.anim.translate_in);
		v.setVisibility(View.VISIBLE);
		v.startAnimation(at);
		ciClicked = ci;
		new Thread(new Runnable() {
			public void run() {
				priceList.modeReset();
				updatePrice(ciClicked.getOrig(), ciClicked.getDest(), 1, "off", null);
			}
		}).start();
	}

	/**
	 * Saves the route typed in the second pair of boxes. Database.insert reports whether it was
	 * stored, and the list reloads only on success.
	 */
	public void onCustomizeAdd(View view) {
		CustomizeItem ci = new CustomizeItem(((AutoCompleteTextView)findViewById(R.id.origName2)).getText().toString(),
				((AutoCompleteTextView)findViewById(R.id.destName2)).getText().toString());
		boolean suc = Database.insert(ci);
		if (suc) {
			customList.updateData();
			Toast.makeText(MainActivity.this, getString(R.string.Customize_Yes),
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(MainActivity.this, getString(R.string.Customize_No),
					Toast.LENGTH_SHORT).show();
		}
		hideCustomizeSet(null);
	}

	/**
	 * Rejects an empty new password, then fills mChangeData with the current credentials and the
	 * new password; the post happens only when both new entries match.
	 */
	public void doChangePwd(View view) {
		String newPwd1 = ((EditText) findViewById(R.id.newPwd)).getText()
				.toString();
		String newPwd2 = ((EditText) findViewById(R.id.newPwd2)).getText()
				.toString();
		if (newPwd1 == null || newPwd1.equals("")) {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.No_Empty),
							Toast.LENGTH_SHORT).show();
				}
			});
			return;
		}
		mChangeData.put("accountId", user.accountId);
		mChangeData.put("password", user.password);
		mChangeData.put("newPwd", newPwd1);
		if (newPwd1.equals(newPwd2)) {
			new Thread(new Runnable() {
				public void run() {
					changePwd();
				}
			}).start();
		} else {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Pwd_DisMatch),
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Runs on a worker; a reply starting with "0" closes the change panel, and anything else shows
	 * a failure toast.
	 */
	public void changePwd() {
		String res = Network.post("logon.do?cmd=clientUpdPwd", mChangeData);
		if (res.startsWith("0")) {
			mHandler.post(new Runnable() {
				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Change_Pwd_Yes),
							Toast.LENGTH_SHORT).show();
					hideChangePwd(null);
				}

			});
		} else {
			mHandler.post(new Runnable() {

				public void run() {
					Toast.makeText(MainActivity.this, getString(R.string.Change_Pwd_No),
							Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * Draws the profile from user; it runs on the UI thread through REFRESH_USER_INFO after a
	 * login or a profile edit.
	 */
	private void updateUserInfo() {
		TextView tv = (TextView) findViewById(R.id.mine_level);
		tv.setText(getString(R.string.Mine_Level) + "：" + user.level);
		tv = (TextView) findViewById(R.id.mine_usertype);
		tv.setText(getString(R.string.Mine_Usertype) + "：" + user.userType);
		tv = (TextView) findViewById(R.id.mine_transtype);
		tv.setText(getString(R.string.Mine_Transtype) + "：" + user.transType);
		tv = (TextView) findViewById(R.id.mine_email);
		tv.setText(user.email);
		tv = (TextView) findViewById(R.id.mine_name);
		tv.setText(getString(R.string.Mine_Name) + "：" + user.name);
		tv = (TextView) findViewById(R.id.mine_phone);
		tv.setText(user.phoneNo);
	}

	private LocationManager locationManager = null;
	/**
	 * One-shot: the first fix is applied, then the listener unregisters itself and drops the
	 * manager reference, so onDestroy has nothing left to remove.
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			applyPosition(location);
			locationManager.removeUpdates(this);
			locationManager = null;
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Picks the best provider for coarse, low-power criteria, with disabled providers included
	 * since enabledOnly is false. A last known fix is used at once; otherwise updates are
	 * requested with no minimum time or distance, and the listener takes the first one.
	 */
	public void getLatLon() {
		YunarLog.i(TAG, "getLatLon()...begin");
		locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setSpeedRequired(true);
		String currentProvider = locationManager.getBestProvider(criteria,
				false);
		Location currentLocation = locationManager
				.getLastKnownLocation(currentProvider);

		if (currentLocation == null) {
			locationManager.requestLocationUpdates(currentProvider, 0, 0,
					locationListener);
		} else {
			applyPosition(currentLocation);
		}
		YunarLog.i(TAG, "getLatLon()...end");
	}

	/**
	 * Stores the fix, which also flags it for the map list, then hands it to the page by calling
	 * its setPosition function, e.g. javascript:setPosition(31.2,121.5).
	 */
	public void applyPosition(Location loc) {
		latLon.setLatLon(loc.getLatitude(), loc.getLongitude());
		YunarLog.i(TAG, "lat:" + latLon.lat);
		YunarLog.i(TAG, "lon:" + latLon.lon);
		final WebView myWebView = (WebView) findViewById(R.id.mapview);
		myWebView.loadUrl("javascript:setPosition(" + latLon.lat + ","
				+ latLon.lon + ")");
	}

	/**
	 * Blocking nearby query like the one in showMapList but with radius 2, so callers must be off
	 * the UI thread. The raw reply goes to mapList.data, and REFRESH_MAP_LIST redraws the list.
	 */
	public void getNearbyMarkers() {
		YunarLog.i(TAG, "getNearbyMarkers()...begin");
		Map<String, String> params = new HashMap<String, String>();
		params.put("lat", "" + latLon.lat);
		params.put("lon", "" + latLon.lon);
		params.put("radius", "2");
		params.put("rows", "20");
		mapList.data = Network.post("locationManage.do?cmd=qnp", params);
		mHandler.sendEmptyMessage(REFRESH_MAP_LIST);
		YunarLog.i(TAG, mapList.data);
		YunarLog.i(TAG, "getNearbyMarkers()...end");
	}

	/**
	 * Mirrors the four transport checkboxes into the static Network.transTypes list, using the
	 * same codes 1 to 4 as the price searches.
	 */
	public void onTransType(View view) {
		Network.transTypes.clear();
		CheckBox cb = (CheckBox) findViewById(R.id.haiyun);
		if (cb.isChecked())
			Network.transTypes.add("1");
		cb = (CheckBox) findViewById(R.id.luyun);
		if (cb.isChecked())
			Network.transTypes.add("2");
		cb = (CheckBox) findViewById(R.id.kongyun);
		if (cb.isChecked())
			Network.transTypes.add("3");
		cb = (CheckBox) findViewById(R.id.tielu);
		if (cb.isChecked())
			Network.transTypes.add("4");
	}

}
