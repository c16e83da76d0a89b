/*
 * Binds each QBDialog of the shared list to a recycled row, reusing the four child views through a
 * holder kept in the row's tag. Pictures load through the app-wide image loader and are cached in
 * memory and on disk. Because the list is held by reference, callers change it and then call
 * notifyDataSetChanged.
 */
package com.valnelix.org.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quickblox.chat.model.QBDialog;
import com.valnelix.org.R;

import java.util.List;

/**
 * Rows of the chat list: picture, name, last message and unread count of each dialog. The list
 * is the caller's, refilled in place.
 */
public class DialogsAdapter extends BaseAdapter {

    private List<QBDialog> dataSource;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * RGB_565 uses half the bitmap memory of ARGB_8888 but has no alpha; the user icon shows while
     * a picture loads.
     */
    private DisplayImageOptions options;

    public DialogsAdapter(List<QBDialog> dataSource, Context ctx) {
        this.dataSource = dataSource;
        this.inflater = LayoutInflater.from(ctx);
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.ic_user)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return dataSource.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSource.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay with a dialog when the list is
        // refilled in a new order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no recycled row; otherwise the holder stored in its
        // tag gives the views without looking them up again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_dialog, parent, false);
            holder = new ViewHolder();
            holder.roomImage = (ImageView) convertView.findViewById(R.id.roomImage);
            holder.name = (TextView) convertView.findViewById(R.id.roomName);
            holder.lastMessage = (TextView) convertView.findViewById(R.id.lastMessage);
            holder.unreadCount = (TextView) convertView.findViewById(R.id.unreadCount);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        QBDialog dialog = dataSource.get(position);
        holder.name.setText(dialog.getName());
        holder.lastMessage.setText(dialog.getLastMessage());

        // Only private dialogs carry a picture, the other user's; the rest show the default one.
        if (dialog.getPhoto() != null && !dialog.getPhoto().isEmpty()) {
            imageLoader.displayImage(dialog.getPhoto(), holder.roomImage, options);
        } else {
            // A recycled row may still have a load running for an earlier dialog's picture;
            // cancelling it keeps that picture from landing on this row after the default is set.
            imageLoader.cancelDisplayTask(holder.roomImage);
            holder.roomImage.setImageResource(R.drawable.ic_user);
        }

        // A count of zero hides the badge rather than showing 0, and visibility is set on both
        // paths because a recycled row keeps its old state.
        if (dialog.getUnreadMessageCount() > 0) {
            holder.unreadCount.setText(String.valueOf(dialog.getUnreadMessageCount()));
            holder.unreadCount.setVisibility(View.VISIBLE);
        } else {
            holder.unreadCount.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView roomImage;
        TextView name;
        TextView lastMessage;
        TextView unreadCount;
    }
}
