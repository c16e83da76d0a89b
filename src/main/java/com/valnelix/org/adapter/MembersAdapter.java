/*
 * Lists chat users with a checkbox each and keeps the checked ones in a selection list. getView
 * gives the logged-in chat user and one fixed full name an empty row. It fills every other row
 * with the name, the checked state and a picture read from the user's JSON custom data. When the
 * adapter sits in a NewDialogActivity, each checkbox tap updates that screen's button text from
 * the selection size, and getSelected hands the selection out.
 */
package com.valnelix.org.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnelix.org.R;
import com.valnelix.org.ui.NewDialogActivity;
import com.valnelix.org.util.UserDataPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MembersAdapter extends BaseAdapter {

    private Context ctx;
    private List<QBUser> dataSource;
    /**
     * Users the person has checked; rows read this list to restore their checkbox state, and it is
     * unaffected by row recycling.
     */
    private List<QBUser> selected = new ArrayList<>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public MembersAdapter(List<QBUser> dataSource, Context ctx) {
        this.ctx = ctx;
        this.dataSource = dataSource;

        inflater = LayoutInflater.from(ctx);

        // Shows the user drawable while loading, caches in memory and on disk, and decodes to
        // two-byte RGB_565 pixels.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.user)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        imageLoader = ImageLoader.getInstance();

        // displayImage needs the shared ImageLoader initialized first.
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));

    }

    public List<QBUser> getSelected() {
        return selected;
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id changes whenever the data source is reordered.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        final QBUser user = dataSource.get(position);

        // The logged-in chat user and the developer account get an empty row
        boolean hiddenUser = user.getId().toString().equals(UserDataPreferences.getChatUserId(this.ctx)) || user.getFullName().toString().equals("android developer");

        // An empty row has no tag, so a recycled row of the other kind is inflated anew
        if (view == null || (view.getTag() == null) != hiddenUser) {

            // Same test as hiddenUser: those users get empty_row, which carries no ViewHolder.
            if (user.getId().toString().equals(UserDataPreferences.getChatUserId(this.ctx)) || user.getFullName().toString().equals("android developer")) {
                view = inflater.inflate(R.layout.empty_row, null);
            } else {
                view = inflater.inflate(R.layout.list_item_user, null);

                holder = new ViewHolder();
                holder.userRow = (RelativeLayout) view.findViewById(R.id.userRow);
                holder.login = (TextView) view.findViewById(R.id.userLogin);
                holder.add = (CheckBox) view.findViewById(R.id.addCheckBox);
                holder.userImage = (ImageView) view.findViewById(R.id.userImage);

                view.setTag(holder);
            }
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Empty rows need no binding and have no holder to fill.
        if (user.getId().toString().equals(UserDataPreferences.getChatUserId(this.ctx)) || user.getFullName().toString().equals("android developer")) {
            return view;
        }

        if (null != user) {
            holder.login.setText(user.getFullName());
            // Set on each bind so the listener captures the user now shown in this row.
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (((CheckBox) view).isChecked()) {
                        selected.add(user);
                    } else {
                        selected.remove(user);
                    }

                    if (ctx instanceof NewDialogActivity) {
                        // With zero or one checked user the button reads Create Chat; checking a
                        // second user switches it to Create Group, and unchecking back to one
                        // switches it back.
                        if (selected.size() == 1 || selected.size() == 0) {
                            ((NewDialogActivity) ctx).setButtonText("Create Chat");
                        } else {
                            ((NewDialogActivity) ctx).setButtonText("Create Group");
                        }
                    }
                }
            });
            // Runs after the listener is set; setChecked does not fire an OnClickListener, so
            // restoring the state here never changes selected.
            holder.add.setChecked(selected.contains(user));
            if (user.getCustomData() != null) {
                try {
                    // Custom data must be JSON with a "user_picture" key; a parse error or missing
                    // key prints the trace and shows the placeholder, as for no custom data.
                    JSONObject jObject = new JSONObject(user.getCustomData().toString());
                    String user_image = jObject.getString("user_picture");
                    imageLoader.displayImage(user_image, holder.userImage, options);
                } catch (JSONException e) {
                    e.printStackTrace();
                    imageLoader.cancelDisplayTask(holder.userImage);
                    holder.userImage.setImageResource(R.drawable.ic_user);
                }
            } else {
                // A recycled row's picture still loading must not land on this user.
                imageLoader.cancelDisplayTask(holder.userImage);
                holder.userImage.setImageResource(R.drawable.ic_user);
                Log.d("Image Url ------>", "Custom Object Null");
            }
            // Logs each user's id beside the stored chat user id, the two values compared when
            // deciding to hide a row.
            Log.d("UsersAdapter Get ID", user.getId().toString());
            Log.d("UsersAdapter Pref Id", UserDataPreferences.getChatUserId(this.ctx));
        } else {
            Log.d("UsersAdapter", "user is null");
        }
        return view;
    }

    private static class ViewHolder {
        RelativeLayout userRow;
        TextView login;
        CheckBox add;
        ImageView userImage;
    }
}
