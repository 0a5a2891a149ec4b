/*
 * Renders each PermissionItem as a numbered card and turns a tap on the card into a jump to the
 * matching system settings screen. getView fills the row from the item, colours it by the granted
 * flag, and wires a click listener that picks a settings Intent from permissionName. After
 * settings is started, a second activity is posted one second later through the card's handler.
 * That activity is either PermissionSwitchActivity carrying the item's description or, on the
 * generic app details path, PermissionClickActivity.
 */
package com.norvomex.permission;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvomex.activity.PermissionClickActivity;
import com.norvomex.activity.PermissionSwitchActivity;
import com.norvomex.adapter.ItemListAdapter;
import com.norvomex.resources.ResourceIds;

import java.util.List;

public class PermissionAdapter extends ItemListAdapter<PermissionItem> {

    public PermissionAdapter(List<PermissionItem> list, Context context) {
        super(list, context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its holder as the tag; a new row gets a fresh holder
        // attached before its views are looked up.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ResourceIds.LayoutRes.permission_item, null);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // The child views are looked up on every call, new or recycled, so the holder always
        // points at the current row's views.
        holder.numLayout = convertView.findViewById(ResourceIds.IdRes.layout_num);
        holder.grantedImage = (ImageView) convertView.findViewById(ResourceIds.IdRes.img_permission_granted);
        holder.numView = (TextView) convertView.findViewById(ResourceIds.IdRes.permission_num);
        holder.titleView = (TextView) convertView.findViewById(ResourceIds.IdRes.permission_title);
        holder.desView = (TextView) convertView.findViewById(ResourceIds.IdRes.permission_des);
        holder.cardView = convertView.findViewById(ResourceIds.IdRes.permission_card);

        final PermissionItem item = getItem(position);
        // The displayed number is one-based: position 0 shows "1", position 4 shows "5".
        holder.numView.setText("" + (position + 1));
        // Null or empty texts are replaced by an empty string, so a recycled row never keeps the
        // previous item's title or description.
        if (!TextUtils.isEmpty(item.title)) {
            holder.titleView.setText(item.title);
        }else{
            holder.titleView.setText("");
        }
        if (!TextUtils.isEmpty(item.description)) {
            holder.desView.setText(item.description);
        }else{
            holder.desView.setText("");
        }

        // Granted rows get the granted icon and the coloured number background; others get the
        // ungranted icon and the gray background.
        if (item.granted) {
            holder.grantedImage.setImageResource(ResourceIds.DrawableRes.permission_granted);
            holder.numLayout.setBackgroundResource(ResourceIds.DrawableRes.permission_num_bg);
        }else{
            holder.grantedImage.setImageResource(ResourceIds.DrawableRes.permission_ungranted);
            holder.numLayout.setBackgroundResource(ResourceIds.DrawableRes.permission_num_gray_bg);
        }

        // holder is assigned in two branches, so the anonymous listener captures a final copy.
        final ViewHolder rowHolder = holder;
        rowHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The usage access and device admin branches catch a failed start; the other
                // branches let an ActivityNotFoundException propagate.
                if (TextUtils.equals(item.permissionName, "ivy.permission.USAGE_ACCESS_SETTINGS")) {
                    Intent intent =new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
                    try {
                        context.startActivity(intent);
                        startSwitchActivity(rowHolder.cardView, item.description);
                    } catch (Exception e) {

                    }
                }else if (TextUtils.equals(item.permissionName, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
                    // The overlay permission opens the per-app screen by passing this package as a
                    // package: URI.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
                    context.startActivity(intent);
                    startSwitchActivity(rowHolder.cardView, item.description);
                }else if (TextUtils.equals(item.permissionName, Manifest.permission.BIND_DEVICE_ADMIN)) {
                    // A device admin item that is already granted does nothing on tap; otherwise
                    // the system device admin list is opened by its explicit component.
                    if (!item.granted) {
                        Intent intent =new Intent();
                        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.DeviceAdminSettings"));
                        intent.setAction("android.intent.action.VIEW");
                        try {
                            context.startActivity(intent);
                            startSwitchActivity(rowHolder.cardView, item.description);
                        } catch (Exception e) {

                        }
                    }
                }else if (TextUtils.equals(item.permissionName, "ivy.permission.access_service")) {
                    // The custom accessibility identifier opens the global accessibility settings
                    // list.
                    Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    context.startActivity(intent);
                    startSwitchActivity(rowHolder.cardView, item.description);
                }
                else{
                    // Every other permission opens this app's details screen.
                    // PermissionClickActivity follows after the same one-second delay, without any
                    // description extra.
                    PermissionUtils.openAppSettings(context);
                    rowHolder.cardView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(context, PermissionClickActivity.class);
                            context.startActivity(intent);
                        }
                    }, 1000L);
                }
            }
        });

        return convertView;
    }

    /**
     * Posts PermissionSwitchActivity onto the given view's message queue, so it starts one second
     * after the settings screen was launched, with the description under the "des" extra.
     */
    private void startSwitchActivity(View view, final String description) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, PermissionSwitchActivity.class);
                intent.putExtra("des", description);
                context.startActivity(intent);
            }
        }, 1000L);
    }


    /**
     * Caches a row's child views; one instance lives in each row view's tag.
     */
    private class ViewHolder {

        View numLayout;
        ImageView grantedImage;
        TextView numView;
        TextView titleView;
        TextView desView;
        View cardView;
    }
}
