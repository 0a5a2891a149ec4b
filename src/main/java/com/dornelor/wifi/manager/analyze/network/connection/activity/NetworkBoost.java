/*
 * Scans running third-party app processes, lists each with a check mark, and on the clean button
 * kills the background processes of the checked ones, then removes them from the list step by step
 * before showing a finished state. onCreate sends the user to WifiOpen when neither wifi nor
 * mobile is connected, starts a spinner, and runs loadProcesses on a worker thread. That thread
 * posts each item to the main Handler and finally stores its own list in MyApplication.appEntries.
 * isfinished is shared by the loader, the clean flow and the animator listeners; setting it true
 * makes a spinner cancel at its next repeat. With the "notify" extra, the back arrow, the OK
 * button and the back key each open MainActivity with "secjump" before finishing.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.jaredrummler.android.processes.AndroidProcesses;
import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.util.ArrayList;
import java.util.List;

public class NetworkBoost extends BaseActivity {

	private ImageView backimage, checkbackimage, rollimage;
	private TextView resulttext, speedtext;
	private LinearLayout rambg, layout_bt;
	private ListView ramlistview;
	private Button bt_ok, bt_clean;
	private boolean isfinished = false;// 是否结束动画
	private Context context;
	private PackageManager packageManager;
	private List<AppItem> processList = new ArrayList<AppItem>();
	private RamAdapter ramAdapter;
	private WifiManager mWifiManager;
	private WifiInfo mWifiInfo;
	private Handler handler;
	/**
	 * Position of the next entry the removal loop inspects. A checked entry is removed in place,
	 * so the index stays; an unchecked one is stepped over.
	 */
	private int currentScanIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkboost);
		context = this;
		initViews();
		if (!isWifiConnected(context) && !isMobileConnected(context)) {
			startActivity(new Intent(NetworkBoost.this, WifiOpen.class));
			// finish() does not return from onCreate, so the setup below still runs after WifiOpen
			// is started.
			finish();
		}
		if (getIntent().getBooleanExtra("notify", false)) {
			AndroidSdk.track("通知栏点击网速优化", "SecurityCheck", "", 1);
		}
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();

		handler = new Handler();
		checkbackimage.setVisibility(View.INVISIBLE);
		rollimage.setImageResource(R.mipmap.netboost1);
		// Turns 0 to 360 degrees every 2 seconds with no end; it stops only when a repeat sees
		// isfinished, that is, at the end of a full turn.
		final ObjectAnimator rotation = ObjectAnimator.ofFloat(rollimage, "rotation", 0, 360);
		rotation.setDuration(2000);
		rotation.setRepeatCount(ValueAnimator.INFINITE);
		LinearInterpolator lin = new LinearInterpolator();
		rotation.setInterpolator(lin);
		rotation.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				if (isfinished) {
					rotation.cancel();
				}
			}

			@Override
			public void onAnimationEnd(Animator animation) {
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		rotation.start();

		if (NetworkBoost.isWifiConnected(context)) {// wifi链接
			mWifiInfo = mWifiManager.getConnectionInfo();
			speedtext.setVisibility(View.VISIBLE);
			// Shows the link speed in Mbps, for example 72 as "72Mbps"; only on wifi.
			speedtext.setText(mWifiInfo.getLinkSpeed() + "Mbps");
		}

		processList.clear();
		ramAdapter = new RamAdapter(context, processList);
		// The adapter wraps the same processList that the loader's posted runnables append to, so
		// rows appear one at a time during the scan.
		ramlistview.setAdapter(ramAdapter);
		new Thread() {
			public void run() {
				loadProcesses();
				// This runnable reaches the main queue after every item runnable the loader
				// posted, so processList already holds all items when it runs. An empty result
				// goes straight to the finished state.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ramlistview.setAdapter(new RamAdapter(context, processList));
						isfinished = true;
						bt_clean.setVisibility(View.VISIBLE);
						if (processList.isEmpty()) {
							resulttext.setVisibility(View.VISIBLE);
							resulttext.setText(R.string.net_best);
							rambg.setVisibility(View.GONE);
							layout_bt.setVisibility(View.VISIBLE);
							rollimage.setVisibility(View.GONE);
							checkbackimage.setImageResource(R.mipmap.signalfinish);
						}
					}
				});
			}
		}.start();
		bt_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The "notify" extra marks a launch from the notification; such launches return to
				// MainActivity instead of just closing.
				if (getIntent().getBooleanExtra("notify", false)) {
					Intent intent = new Intent(NetworkBoost.this, MainActivity.class);
					intent.putExtra("secjump", true);
					startActivity(intent);
				}
				finish();
			}
		});

		backimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (getIntent().getBooleanExtra("notify", false)) {
					Intent intent = new Intent(NetworkBoost.this, MainActivity.class);
					intent.putExtra("secjump", true);
					startActivity(intent);
				}
				finish();
			}
		});
		bt_clean.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AndroidSdk.track("点击优化按钮进行网速优化", "", "", 1);
				checkbackimage.setVisibility(View.VISIBLE);
				rollimage.setImageResource(R.mipmap.net2);
				isfinished = false;
				final ObjectAnimator rotation = ObjectAnimator.ofFloat(rollimage, "rotation", 0, 360);
				rotation.setDuration(2000);
				rotation.setRepeatCount(ValueAnimator.INFINITE);
				LinearInterpolator lin = new LinearInterpolator();
				rotation.setInterpolator(lin);
				rotation.addListener(new Animator.AnimatorListener() {

					@Override
					public void onAnimationStart(Animator animation) {
					}

					@Override
					public void onAnimationRepeat(Animator animation) {
						if (isfinished) {
							rotation.cancel();
						}
					}

					@Override
					public void onAnimationEnd(Animator animation) {
					}

					@Override
					public void onAnimationCancel(Animator animation) {
					}
				});
				rotation.start();
				// Only checked entries are passed to killBackgroundProcesses, using the process
				// name stored as the entry's path.
				ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				for (AppItem appItem : processList) {
					if (appItem.getSelected())
						am.killBackgroundProcesses(appItem.getPath());
				}
				// Removes the selected entries one by one every 500 ms, then shows the result
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (processList.size() != 0) {
							if (processList.get(currentScanIndex).getSelected()) {
								processList.remove(processList.get(currentScanIndex));
							} else {
								currentScanIndex++;
							}
							Log.e("mlistsiza", processList.size() + "");
							ramlistview.setAdapter(new RamAdapter(context, processList));
							handler.postDelayed(this, 500);
						}
						if (processList.size() == currentScanIndex) {
							isfinished = true;
							resulttext.setVisibility(View.VISIBLE);
							resulttext.setText(R.string.net_best);
							rambg.setVisibility(View.GONE);
							layout_bt.setVisibility(View.VISIBLE);
							rollimage.clearAnimation();
							rollimage.setVisibility(View.GONE);
							checkbackimage.setImageResource(R.mipmap.signalfinish);
							speedtext.setVisibility(View.VISIBLE);
							// Link speed plus a random 1 to 5, added as numbers, e.g. 72 and 3
							// gives "75Mbps".
							speedtext.setText(mWifiInfo.getLinkSpeed() + (int) ((Math.random() * 5) + 1) + "Mbps");
							// Cancels the repost made above in the same pass, so the loop runs no
							// further once every remaining entry is unchecked.
							handler.removeCallbacks(this);
							AndroidSdk.showFullAd("full");
						}
					}
				});
			}
		});

	}

	@Override
	public void initViews() {
		backimage = (ImageView) findViewById(R.id.iv_net_back);
		checkbackimage = (ImageView) findViewById(R.id.iv_net_checkback);
		rollimage = (ImageView) findViewById(R.id.iv_net_checkroll);
		speedtext = (TextView) findViewById(R.id.tv_net_speed);
		resulttext = (TextView) findViewById(R.id.tv_net_result);
		bt_ok = (Button) findViewById(R.id.bt_net_ok);
		ramlistview = (ListView) findViewById(R.id.lv_ram);
		rambg = (LinearLayout) findViewById(R.id.ll_ram_list);
		layout_bt = (LinearLayout) findViewById(R.id.ll_bt_ok);
		bt_clean = (Button) findViewById(R.id.bt_clean);
	}

	public static boolean isWifiConnected(Context context) {
		if (((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getNetworkInfo(
				ConnectivityManager.TYPE_WIFI).isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * Runs on the worker thread, skipping this app's own process and system or updated system
	 * packages. getApplicationInfo throws for a process name that is not an installed package
	 * name, and the catch then skips that process. The 500 ms sleep paces the rows on screen; an
	 * interrupt also lands in the catch.
	 */
	private void loadProcesses() {
		ApplicationInfo appinfo;
		packageManager = getPackageManager();
		List<AppItem> list = new ArrayList<AppItem>();
		List<AndroidAppProcess> ps = AndroidProcesses.getRunningAppProcesses();
		int pid = 0;
		String processname = "NULL";
		for (AndroidAppProcess ap : ps) {
			pid = ap.pid;
			processname = ap.name;
			if (processname.equals(context.getPackageName())) {
				continue;
			}
			try {
				PackageInfo pack = getPackageManager().getPackageInfo(processname, 0);
				// skip system apps and updated system apps
				if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
					continue;
				}
				if ((pack.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
					continue;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				appinfo = packageManager.getApplicationInfo(processname, PackageManager.GET_META_DATA
						| PackageManager.GET_SHARED_LIBRARY_FILES);
				// Two separate AppItem objects are built, one for appEntries and one for the
				// on-screen list, so check-mark changes made here never reach appEntries.
				list.add(buildAppInfo(appinfo, pid, processname));
				// processList, which the adapter reads, is changed only on the main thread; list is
				// handed to MyApplication.appEntries once loading ends.
				final AppItem item = buildAppInfo(appinfo, pid, processname);
				handler.post(new Runnable() {
					@Override
					public void run() {
						processList.add(item);
						ramAdapter.setItems(processList);
					}
				});
				Thread.sleep(500);
			} catch (Exception nfe) {
				nfe.printStackTrace();
			}
		}
		// Handed over only after the loop ends; NetMonitor copies this list when it is created.
		MyApplication.appEntries = list;
	}

	/**
	 * Each entry starts checked, with count holding the pid, path the process name, desc the
	 * package name, and "0 KB/s" in both url and extra.
	 */
	private AppItem buildAppInfo(ApplicationInfo appinfo, int pid, String processname) {
		AppItem rInfo = new AppItem();
		rInfo.setName((String) appinfo.loadLabel(packageManager));
		rInfo.setIcon(appinfo.loadIcon(packageManager));
		rInfo.setDesc(appinfo.packageName);
		rInfo.setCount(pid);
		rInfo.setPath(processname);
		rInfo.setSelected(true);
		rInfo.setSize(0);
		rInfo.setTime(0);
		rInfo.setUrl("0 KB/s");
		rInfo.setExtra("0 KB/s");
		return rInfo;
	}

	/**
	 * Same checks as NetMonitor.isMobileConnected, but here as an instance method.
	 */
	public boolean isMobileConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo != null && activeNetInfo.getTypeName().equals("MOBILE")) {
			return true;
		}
		if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		if (getIntent().getBooleanExtra("notify", false)) {
			Intent mintent = new Intent(NetworkBoost.this, MainActivity.class);
			mintent.putExtra("secjump", true);
			startActivity(mintent);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending removal steps and adapter refreshes once the screen is gone, and lets the
		// spinning animators cancel at their next repeat.
		isfinished = true;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Binds process entries to rows with a check image showing each entry's selected flag.
	 */
	public class RamAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<AppItem> items;

		public RamAdapter(Context context, List<AppItem> mList) {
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
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "ViewHolder", "InflateParams" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RamItemHolder holder;
			if (convertView == null) {
				holder = new RamItemHolder();
				convertView = inflater.inflate(R.layout.layout_ram_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.ram_item_icon);
				holder.lable = (TextView) convertView.findViewById(R.id.ram_item_lable);
				holder.checkiv = (ImageView) convertView.findViewById(R.id.check_iv);
				convertView.setTag(holder);
			} else {
				holder = (RamItemHolder) convertView.getTag();
			}
			final AppItem appItem = items.get(position);
			holder.icon.setImageDrawable(appItem.getIcon());
			holder.lable.setText(appItem.getName());
			if (appItem.getSelected()) {
				holder.checkiv.setImageResource(R.mipmap.netselect);
			} else {
				holder.checkiv.setImageResource(R.mipmap.netnoselect);
			}
			final RamItemHolder clickHolder = holder;
			// Toggles the entry and updates only this row's check image, with no
			// notifyDataSetChanged. getView rebinds from getSelected, so recycled rows still show
			// the right state.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appItem.setSelected(!appItem.getSelected());
					if (appItem.getSelected()) {
						clickHolder.checkiv.setImageResource(R.mipmap.netselect);
					} else {
						clickHolder.checkiv.setImageResource(R.mipmap.netnoselect);
					}
				}
			});
			return convertView;
		}

		public class RamItemHolder {
			ImageView icon;
			TextView lable;
			ImageView checkiv;
		}
	}

}
