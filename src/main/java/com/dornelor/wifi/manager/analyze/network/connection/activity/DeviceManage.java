/*
 * Finds hosts on the phone's Wi-Fi /24 network and lists them with their vendor, IP and user
 * flags. onCreate shows whatever MyApplication.scannedDevices already holds. Tapping refresh
 * clears that list and starts one probe thread per address from .1 to .254, skipping the phone's
 * own IP. Each probe that gets an answer reads the MAC from the ARP table and looks up the vendor
 * by the MAC's first three bytes. It then merges in the saved note, first-seen time and familiar
 * flag from SharedPreferences and adds the entity to the shared list. A repeating handler task
 * copies that list into the adapter every second, and DeviceDetail edits the same entity objects.
 */
package com.dornelor.wifi.manager.analyze.network.connection.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.client.AndroidSdk;
import com.dornelor.wifi.manager.analyze.network.connection.MyApplication;
import com.dornelor.wifi.manager.analyze.network.connection.R;
import com.dornelor.wifi.manager.analyze.network.connection.entity.AppInfoEntity;
import com.dornelor.wifi.manager.analyze.network.connection.util.NetworkUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the devices on the local /24 subnet. A scan probes every host on a background thread, and
 * a 1 s UI timer copies the shared scannedDevices list into the adapter.
 */
public class DeviceManage extends BaseActivity {

    private TextView deviceCountText;
    private TextView nameText;
    private TextView ipText;
    private ImageView backImage;
    private ImageView refreshImage;
    private ListView deviceList;
    /**
     * Set to this activity in onCreate; used for system services, resources and the adapter's
     * inflater.
     */
    private Context context;
    /**
     * Created on the UI thread in onCreate, so tasks posted to it run on that thread and may
     * update views.
     */
    private Handler handler;
    //用于按品牌区分苹果和安卓设备
    private static final List<String> appleBrands = Arrays.asList(new String[]{"apple"});
    /**
     * Lowercased vendor names matched exactly against the lowercased title; a vendor in neither
     * this list nor appleBrands gets the generic unknown-device label unless the device has a
     * note.
     */
    private static final List<String> androidBrands = Arrays.asList(new String[]{"samsung", "motorola", "xiaomi communications",
            "lenovo", "meizu", "htc", "huawei", "zte", "vivo mobile communication", "oppo mobile telecommunications",
            "oppo", "bbk electronics", "lg electronics", "sony", "oneplus", "smartisan technology",
            "gionee communication equipment co,ltd.shenzhen", "android"});
    /**
     * Loaded from the raw brand resource on the first refresh and kept in a static field for later
     * instances; keys are the first three MAC octets joined without colons.
     */
    private static Properties brandProperties = null;
    private String logTag = "device";

    /**
     * Dotted Wi-Fi address from WifiManager; refreshDevices derives the subnet from it and skips
     * it when probing.
     */
    private String localIp;
    /**
     * The adapter's backing list; it is refilled in place from the shared list, so the adapter's
     * reference never has to change.
     */
    private List<AppInfoEntity> devices = new ArrayList<AppInfoEntity>();
    private DeviceListAdapter adapter;
    /**
     * Kept as a field so the delayed thread in refreshDevices can reattach this same listener
     * after a click removes it.
     */
    View.OnClickListener refreshClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_devicemanage_refresh) {
                refreshImage.setOnClickListener(null);//设置监听为空，防止多次点击
                refreshDevices();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.devicemanage);
        context = DeviceManage.this;
        handler = new Handler();
        this.initViews();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress gives the IPv4 address packed into an int, which Formatter.formatIpAddress
        // turns into dotted text.
        int ipAddress = wifiInfo.getIpAddress();
        localIp = Formatter.formatIpAddress(ipAddress);

        devices.clear();
        devices.addAll(MyApplication.scannedDevices);
        deviceCountText.setText(devices.size() + "");
        nameText.setText(Build.MANUFACTURER);
        // The header IP comes from NetworkUtil, while the scan uses the WifiManager address held
        // in localIp.
        ipText.setText(NetworkUtil.getIpAddress());
        adapter = new DeviceListAdapter(context, devices);
        deviceList.setAdapter(adapter);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceManage.this.finish();
            }
        });
        refreshImage.setOnClickListener(refreshClickListener);
    }

    private void refreshDevices() {
        int index = localIp.lastIndexOf(".");
        String subnetPrefix = localIp.substring(0, index + 1);
        //读取设备品牌配置
        if (brandProperties == null) {
            // The field is assigned before loading, so if load throws, the empty Properties stays
            // cached, later refreshes skip loading, and every lookup gives the unknown title.
            brandProperties = new Properties();
            try {
                InputStream inputStream = context.getResources().openRawResource(R.raw.brand);
                brandProperties.load(inputStream);
                inputStream.close();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        //开启定时任务更新设备列表
        MyApplication.scannedDevices.clear();
        // Drops any ticker left from an earlier refresh, so only one repeating task runs at a
        // time.
        handler.removeCallbacksAndMessages(null);
        // This task reposts itself every 1000 ms until onDestroy clears the handler. It snapshots
        // scannedDevices, and other threads add to that list while the snapshot is taken.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                devices.clear();
                devices.addAll(MyApplication.scannedDevices);
                adapter.updateDevices(devices);
                deviceCountText.setText(MyApplication.scannedDevices.size() + "");
                handler.postDelayed(this, 1000);
            }
        }, 1000);
        //循环获取可达设备
        for (int i = 1; i <= 255; i++) {
            //当遍历到最后一个时，开启定时任务重新激活刷新按钮
            if (i == 255) {
                // Index 255 is never probed; it instead starts a thread that reattaches the
                // refresh listener after 3 s, whether or not the probe threads have finished.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(3000);
                            refreshImage.setOnClickListener(refreshClickListener);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            refreshImage.setOnClickListener(refreshClickListener);
                        }
                    }
                }.start();
            } else {
                // Every other index gives one address in the subnet; for example prefix 192.168.1.
                // and i = 7 give 192.168.1.7.
                final String address = subnetPrefix + String.valueOf(i);
                // The phone's own address is skipped, so the phone never appears in the list.
                if (address.equals(localIp) == false) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                InetAddress inetAddress = InetAddress.getByName(address);
                                // isReachable waits up to 1000 ms; an unreachable host adds
                                // nothing, and any exception is printed and likewise adds nothing.
                                boolean status = inetAddress.isReachable(1000);
                                // The reverse lookup runs for every address, reachable or not;
                                // when no name is found, Java returns the IP text instead.
                                String hostName = inetAddress.getCanonicalHostName();

                                NetworkInterface byInetAddress = NetworkInterface.getByInetAddress(inetAddress);

                                if (status) {
                                    // The MAC is read from the ARP table, which the probe just
                                    // filled. If no entry is found, all zeros come back.
                                    String mac = getMacAddress(address);
                                    // The entity is built and added while holding the shared
                                    // list's lock, so concurrent probe threads add one at a time.
                                    synchronized (MyApplication.scannedDevices) {
                                        AppInfoEntity appInfoEntity = new AppInfoEntity();
                                        SharedPreferences pref = getSharedPreferences("device_note", MODE_PRIVATE);
                                        appInfoEntity.setName(pref.getString(mac, ""));
                                        // Takes characters 0-1, 3-4 and 6-7, which for a
                                        // colon-separated MAC with two-digit octets are its first
                                        // three bytes; the all-zero fallback gives 000000.
                                        String oui = mac.substring(0, 2) + mac.substring(3, 5) + mac.substring(6, 8);
                                        String brand = brandProperties.getProperty(oui);
                                        if (brand == null)
                                            appInfoEntity.setTitle(getResources().getString(R.string.unknow));
                                        else
                                            appInfoEntity.setTitle(brand);
                                        appInfoEntity.setSummary(hostName);
                                        appInfoEntity.setDetail(address);
                                        appInfoEntity.setPath(mac);
                                        // The first-seen time is saved once per MAC: an existing
                                        // device_addtime entry is shown, and otherwise the current
                                        // time is stored and shown.
                                        if (getSharedPreferences("device_addtime", MODE_PRIVATE).getString(getMacAddress(address), "") != "")
                                            appInfoEntity.setUrl(getSharedPreferences("device_addtime", MODE_PRIVATE).getString(getMacAddress(address), ""));
                                        else {
                                            getSharedPreferences("device_addtime", MODE_PRIVATE).edit().putString(mac, DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(new Date())).commit();
                                            appInfoEntity.setUrl(DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT).format(new Date()));
                                        }
                                        appInfoEntity.setEnabled(getSharedPreferences("device_checked", MODE_PRIVATE).getBoolean(mac, false));//默认为不熟悉设备
                                        MyApplication.scannedDevices.add(appInfoEntity);
                                    }
                                    Log.i(logTag, "MAC" + getMacAddress(address) + " Host: " + hostName + "(" + address + ") is reachable!  " + Thread.currentThread().getId());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
        }
    }

    @Override
    public void initViews() {
        // Must follow setContentView; onCreate calls it before using any view field.
        deviceCountText = (TextView) this.findViewById(R.id.tv_devicemanage_devicecount);
        nameText = (TextView) this.findViewById(R.id.tv_devicemanage_name);
        ipText = (TextView) this.findViewById(R.id.tv_devicemanage_ip);
        deviceList = (ListView) this.findViewById(R.id.lv_device);
        backImage = (ImageView) this.findViewById(R.id.iv_devicemanage_back);
        refreshImage = (ImageView) this.findViewById(R.id.iv_devicemanage_refresh);
    }

    /**
     * Scans /proc/net/arp, skipping its header line, for the row whose first column equals ip and
     * whose MAC is not all zeros. It falls back to all zeros when the file cannot be read or has
     * no such row.
     */
    private String getMacAddress(String ip) {
        String line;
        String macAddress = "00:00:00:00:00:00";
        String pattern_mac = "((([0-9,A-F,a-f]{1,2}:){1,5})[0-9,A-F,a-f]{1,2})";
        BufferedReader br;
        try {
            br = new BufferedReader(new FileReader("/proc/net/arp"));
            // Discards the ARP table's header row.
            br.readLine();
            while ((line = br.readLine()) != null) {
                // The first column, up to the first space, is the IP that is compared with the
                // argument.
                String address = line.substring(0, line.indexOf(" "));
                // The pattern matches two to six colon-joined groups of one or two hex digits, and
                // the first match on the line is taken as that row's MAC.
                Matcher m = Pattern.compile(pattern_mac).matcher(line);
                if (m.find() && address.equals(ip)) {
                    macAddress = m.group(1);
                    // A zero MAC for the right IP is kept, but the scan goes on, so a later
                    // nonzero row for the same IP replaces it.
                    if (macAddress.equals("00:00:00:00:00:00") == false)
                        break;
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return macAddress;
    }

    @Override
    protected void onRestart() {
        // On return from DeviceDetail the list is refilled from the shared list, which picks up
        // the note and flag edits made there.
        super.onRestart();
        devices.clear();
        devices.addAll(MyApplication.scannedDevices);
        adapter.updateDevices(devices);
    }

    @Override
    protected void onDestroy() {
        // Removing the handler's tasks stops the one-second ticker; probe threads already started
        // keep running and may still add to the shared list.
        super.onDestroy();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }


    /**
     * Binds AppInfoEntity rows, reusing each row's views through a ViewHolder tag and attaching
     * fresh click listeners for the row's current device on every bind.
     */
    public class DeviceListAdapter extends BaseAdapter {
        LayoutInflater inflater;
        List<AppInfoEntity> devices;

        public DeviceListAdapter(Context context, List<AppInfoEntity> devices) {
            inflater = LayoutInflater.from(context);
            this.devices = devices;
        }

        /**
         * The timer passes the same devices list each time, so the reassignment changes no
         * reference and the redraw is what shows the new entries.
         */
        public void updateDevices(List<AppInfoEntity> devices) {
            this.devices = devices;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the entity.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint({"ViewHolder", "InflateParams"})
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Only a new row is inflated and has its views looked up; a recycled row reuses the
            // holder stored in its tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.device_item, null);
                holder.mainLayout = (LinearLayout) convertView.findViewById(R.id.ll_deviceitem_main);
                holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_deviceitem_icon);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_deviceitem_name);
                holder.ipText = (TextView) convertView.findViewById(R.id.tv_deviceitem_ip);
                holder.checkButton = (Button) convertView.findViewById(R.id.bt_deviceitem_check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Final copies let the click listeners below capture this row's holder and device.
            final ViewHolder rowHolder = holder;
            final AppInfoEntity device = devices.get(position);

            // The icon is reset on every bind, because a recycled row still carries its earlier
            // state.
            holder.iconImage.setImageDrawable(DeviceManage.this.getResources().getDrawable(R.mipmap.deviceoff));
            // Label priority: a saved note wins; otherwise the lowercased vendor title picks the
            // Apple, Android or unknown-device string.
            if ("".equals(device.getName()))
                if (appleBrands.contains(device.getTitle().toLowerCase()))
                    holder.nameText.setText(getResources().getString(R.string.apple));
                else if (androidBrands.contains(device.getTitle().toLowerCase()))
                    holder.nameText.setText(getResources().getString(R.string.android));
                else
                    holder.nameText.setText(getResources().getString(R.string.unknowdevice));
            else
                holder.nameText.setText(device.getName());
            holder.ipText.setText(device.getDetail());
            if (devices.get(position).getEnabled()) {
                holder.checkButton.setText(DeviceManage.this.getResources().getString(R.string.similar));
                holder.checkButton.setBackgroundResource(R.drawable.button_blue);
            } else {
                holder.checkButton.setText(DeviceManage.this.getResources().getString(R.string.strange));
                holder.checkButton.setBackgroundResource(R.drawable.button_gray);
            }
            // Opens DeviceDetail with the MAC, and DeviceDetail looks the device up again in the
            // shared list by that string.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidSdk.track("点击进入设备详情", "DeviceManage","", 1);
                    Intent intent = new Intent(DeviceManage.this, DeviceDetail.class);
                    intent.putExtra("mac", device.getPath());
                    DeviceManage.this.startActivity(intent);
                }
            });
            holder.checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AndroidSdk.track("点击熟悉陌生开关", "DeviceManage","", 1);
                    // Same toggle as in DeviceDetail: it flips the shared entity's flag, commits
                    // it under the MAC in device_checked, and restyles this row's button.
                    if (device.getEnabled()) {
                        device.setEnabled(false);
                        DeviceManage.this.getSharedPreferences("device_checked",
                                MODE_PRIVATE).edit().putBoolean(device.getPath(), false).commit();
                        rowHolder.checkButton.setText(DeviceManage.this.getResources().getString(R.string.strange));
                        rowHolder.checkButton.setBackgroundResource(R.drawable.button_gray);
                    } else {
                        device.setEnabled(true);
                        DeviceManage.this.getSharedPreferences(
                                "device_checked", MODE_PRIVATE).edit().putBoolean(device.getPath(), true).commit();
                        rowHolder.checkButton.setText(DeviceManage.this.getResources().getString(R.string.similar));
                        rowHolder.checkButton.setBackgroundResource(R.drawable.button_blue);
                    }
                }
            });
            return convertView;
        }

        /**
         * Per-row cache of child views, stored as the row's tag so that rebinding a row skips
         * findViewById.
         */
        public class ViewHolder {
            LinearLayout mainLayout;
            ImageView iconImage;
            TextView nameText;
            TextView ipText;
            Button checkButton;
        }
    }
}
