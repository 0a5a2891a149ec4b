/*
 * Shows the current network's name with live upload and download rates, plus a list of app entries
 * copied from MyApplication.appEntries. onCreate fills the list, picks a mobile or wifi branch
 * that sets the title and the adapter, and starts mRun on a main-thread Handler. mRun reposts
 * itself every 5 seconds and keeps the previous counter totals and timestamp in fields between
 * passes. A NetworkStateMonitor listener is registered in onResume and removed in onPause, and its
 * callback reloads the list while wifi is up. onDestroy removes mRun so the sampling loop stops,
 * and each row's stop button hands its entry's path to DeepClean.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.wifi.manager.analyze.network.connection.MyApplication;
import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppItem;
import com.dornelor.wifi.manager.analyze.network.connection.util.ConnectionUtils;
import com.dornelor.wifi.manager.analyze.network.connection.util.NetworkStateMonitor;

import java.util.ArrayList;
import java.util.List;

public class NetMonitor extends BaseActivity  implements NetworkStateMonitor.NetworkStateListener{
	
	private ListView lv_mon;
	private ImageView iv_back, iv_empty;
	private TextView tv_ssid, tv_up, tv_down;
	private LinearLayout ll_none, ll_unconnect, ll_main, ll_list;
	/**
	 * Totals and time from the previous mRun pass. They start at 0, so on the first pass the
	 * divisor is the whole current epoch time in milliseconds and the deltas are the full device
	 * totals.
	 */
	private long lastTotalRxBytes = 0;
	private long lastTotalTxBytes = 0;
	private long lastTimeStamp = 0;
	Handler mhandler;
	private Context context;
	private NetMonitorAdapter adapter;
	private WifiManager wifiManager;
	private WifiInfo wifiInfo;
	/**
	 * The adapter holds this same list object, so clearing and refilling it in onNetworkChanged
	 * changes what the rows show.
	 */
	private List<AppItem> mlist = new ArrayList<AppItem>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.netmonitor);
		context=this;
		initViews();
		mlist.clear();
		// The entries are copied into this activity's own list rather than aliased, so later
		// changes to mlist leave MyApplication.appEntries as it is.
		mlist.addAll(MyApplication.appEntries);
		iv_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (mhandler == null) {
			// Created in onCreate on the main thread, so the no-argument Handler posts to the main
			// looper and every posted runnable may touch views.
			mhandler=new Handler();
		}
		mhandler.removeCallbacks(mRun);
		// This check is posted whatever the network state. Two seconds later, if no entries
		// arrived, the spinning empty image is replaced by the ll_none panel.
		mhandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mlist.size()<1) {
					iv_empty.setVisibility(View.GONE);
					ll_none.setVisibility(View.VISIBLE);
				}
			}
		}, 2000);
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// An active mobile network wins; the wifi block runs only when it is not, so mRun is
		// posted once.
		if (NetMonitor.isMobileConnected(context)) {//移动网络链接
			ll_unconnect.setVisibility(View.GONE);
			ll_main.setVisibility(View.VISIBLE);
			ll_list.setVisibility(View.VISIBLE);
			TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			// On mobile data the title shows the SIM operator name instead of an SSID.
			tv_ssid.setText(mTelephonyMgr.getSimOperatorName());
			tv_up.setText("0 KB/s");
			tv_down.setText("0 KB/s");
	        adapter = new NetMonitorAdapter(context, mlist);
			lv_mon.setAdapter(adapter);
			lv_mon.setEmptyView(iv_empty);
			// setEmptyView shows iv_empty only while the adapter has no rows, so the spin
			// animation is attached only in that case.
			if (iv_empty.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.wifirefresh);
				LinearInterpolator lin = new LinearInterpolator();
				animation.setInterpolator(lin);
				if (animation != null) {
					iv_empty.setAnimation(animation);	
				}	
			}
			mhandler.post(mRun);
		} else if (NetMonitor.isWifiConnected(context)) {//wifi链接
			ll_unconnect.setVisibility(View.GONE);
			ll_main.setVisibility(View.VISIBLE);
			ll_list.setVisibility(View.VISIBLE);
			wifiInfo = wifiManager.getConnectionInfo();
			// getSSID returns a UTF-8 network name wrapped in double quotes; stripping them turns
			// "\"Home\"" into Home.
			tv_ssid.setText(wifiInfo.getSSID().replaceAll("\"", ""));
			tv_up.setText("0 KB/s");
			tv_down.setText("0 KB/s");
	        adapter = new NetMonitorAdapter(context, mlist);
			lv_mon.setAdapter(adapter);
			lv_mon.setEmptyView(iv_empty);
			if (iv_empty.getVisibility() == View.VISIBLE) {
				Animation animation = AnimationUtils.loadAnimation(this, R.anim.wifirefresh);
				LinearInterpolator lin = new LinearInterpolator();
				animation.setInterpolator(lin);
				if (animation != null) {
					iv_empty.setAnimation(animation);	
				}	
			}
			mhandler.post(mRun);
		}
		
	}

	@Override
	public void initViews() {
		ll_none = (LinearLayout) findViewById(R.id.ll_netmon_none);
		ll_unconnect = (LinearLayout) findViewById(R.id.ll_netmon_unconnect);
		ll_main = (LinearLayout) findViewById(R.id.ll_netmon_main);
		ll_list = (LinearLayout) findViewById(R.id.ll_netmon_list);
		lv_mon = (ListView) findViewById(R.id.lv_netmon);
		tv_ssid = (TextView) findViewById(R.id.tv_netmon_ssid);
		tv_up = (TextView) findViewById(R.id.tv_netmon_up);
		tv_down = (TextView) findViewById(R.id.tv_netmon_down);
		iv_back = (ImageView) findViewById(R.id.iv_netmon_back);
		iv_empty = (ImageView) findViewById(R.id.iv_empty);
	}

	/**
	 * Looks up the wifi NetworkInfo by type rather than the active network, so it can return true
	 * even when another network is the active one.
	 */
	public static boolean isWifiConnected(Context context) {
		if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Checks only the active network, by its type name or its type constant. With no active
	 * network, getActiveNetworkInfo gives null and the result is false.
	 */
	public static boolean isMobileConnected(Context context) {
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE); 
	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); 
        if (activeNetInfo != null&&activeNetInfo.getTypeName().equals("MOBILE")) { 
        	 return true; 
        } 
        if (activeNetInfo != null&& activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) { 
        	return true; 
        } 
	return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registering here and unregistering in onPause means onNetworkChanged fires only while
		// this screen is in the foreground.
		NetworkStateMonitor.getInstance(this).register(this);//网络监听
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetworkStateMonitor.getInstance(this).unregister();
	}
	
	@Override
	public void onNetworkChanged() {
		// Reloads the list only when wifi is connected, and does it on the handler so views change
		// on the main thread; adapter is set in onCreate only when a network was up, otherwise
		// there is no list to refresh.
		if (NetMonitor.isWifiConnected(context)) {
			mhandler.post(new Runnable() {

				@Override
				public void run() {
					mlist.clear();
					mlist.addAll(MyApplication.appEntries);
					iv_empty.clearAnimation();
					iv_empty.setVisibility(View.GONE);
					if (adapter != null)
						adapter.setItems(mlist);
				}
			});
		}
	}

	// Samples the total traffic counters every 5 seconds and shows the up/down rates
	private Runnable mRun = new Runnable() {

		@Override
		public void run() {
			// The per-uid query only tests whether the counters are supported; the values shown
			// come from the device-wide totals.
			long rxByte = TrafficStats.getUidRxBytes(getApplicationInfo().uid);
			long newTotalRxBytes;
			// If the per-uid counter is unsupported, the total is taken as 0, so the next delta
			// against a nonzero last total is negative.
			if (rxByte == TrafficStats.UNSUPPORTED) {
				newTotalRxBytes = 0;
			} else {
				newTotalRxBytes = TrafficStats.getTotalRxBytes();
			}
			long newTotalTxBytes;
			if (TrafficStats.getUidTxBytes(getApplicationInfo().uid) != TrafficStats.UNSUPPORTED) {
				newTotalTxBytes = TrafficStats.getTotalTxBytes();
			} else {
				newTotalTxBytes = 0;
			}

			long newTimeStamp = System.currentTimeMillis();

			// Bytes per second: the byte delta times 1000 over the elapsed milliseconds. For
			// example, 500000 more bytes after 5000 ms gives 100000. Equal timestamps divide by
			// the timestamp itself, so the divisor is never zero.
			long down = (newTotalRxBytes - lastTotalRxBytes) * 1000 / (newTimeStamp == lastTimeStamp ? newTimeStamp
					: newTimeStamp - lastTimeStamp);
			long up = (newTotalTxBytes - lastTotalTxBytes) * 1000 / (newTimeStamp == lastTimeStamp ? newTimeStamp
					: newTimeStamp - lastTimeStamp);
			tv_down.setText(ConnectionUtils.formatSpeed(down));
			tv_up.setText(ConnectionUtils.formatSpeed(up));
			// Saved for the next pass, which measures from these values.
			lastTotalRxBytes = newTotalRxBytes;
			lastTotalTxBytes = newTotalTxBytes;
			lastTimeStamp = newTimeStamp;
			// Reposting keeps the loop alive until onDestroy removes mRun.
			mhandler.postDelayed(this, 5000);
		}
	};
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mhandler.removeCallbacks(mRun);
    }
	
	/**
	 * Binds each AppItem to a row, reusing recycled row views through a holder stored in the
	 * view's tag.
	 */
	public class NetMonitorAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<AppItem> items;

		public NetMonitorAdapter(Context context, List<AppItem> mList) {
			inflater = LayoutInflater.from(context);
			items = mList;
		}

		public void setItems(List<AppItem> list) {
			items = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the AppItem; getView reads items directly by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NetMonitorItemHolder holder;
			if (convertView == null) {
				holder = new NetMonitorItemHolder();
				convertView = inflater.inflate(R.layout.netmon_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_netmonitem_icon);
				holder.name = (TextView) convertView.findViewById(R.id.tv_netmonitem_name);
				holder.down = (TextView) convertView.findViewById(R.id.tv_netmonitem_down);
				holder.up = (TextView) convertView.findViewById(R.id.tv_netmonitem_up);
				holder.stop = (Button) convertView.findViewById(R.id.bt_netmonitem_stop);
				convertView.setTag(holder);
			} else {
				holder = (NetMonitorItemHolder) convertView.getTag();
			}
			final AppItem appItem = items.get(position);
			holder.icon.setImageDrawable(appItem.getIcon());
			holder.name.setText(appItem.getName());
			// The down and up columns show the entry's extra and url strings.
			// NetworkBoost.buildAppInfo sets both to "0 KB/s".
			holder.down.setText(appItem.getExtra());
			holder.up.setText(appItem.getUrl());
			// A new listener is set on every bind so it captures the entry now shown, even in a
			// recycled row.
			holder.stop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidSdk.track("点击网络监控界面停止按钮", "", "", 1);
					Intent mIntent=new Intent(NetMonitor.this,DeepClean.class);
					// DeepClean receives the entry's path under "processname", and this screen
					// closes once it is started.
					mIntent.putExtra("processname", appItem.getPath());
					startActivity(mIntent);
					finish();
				}
			});
			return convertView;
		}

		public class NetMonitorItemHolder {
			ImageView icon;
			TextView name, down, up;
			Button stop;
		}
	}
	
}
