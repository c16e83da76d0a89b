/*
 * Displays a list of QuickBlox chat messages as chat bubbles, with one row per message. getView
 * reuses rows through a ViewHolder and aligns each row right or left according to whether the
 * message's "sender" property equals the stored chat user id. It shows a sender name only for
 * incoming messages in group dialogs, then passes the row to doMessage for the text or attachment
 * content. Photos and videos are loaded from local directories when a file with the same base name
 * exists. Otherwise the two AsyncTask classes fetch them, and a task changes its row only while
 * the row's image view is still tagged with that task's message.
 */
package com.valnelix.org.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.ActivityOptionsCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnelix.org.R;
import com.valnelix.org.ui.ImageViewActivity;
import com.valnelix.org.util.AppConstant;
import com.valnelix.org.util.TimeUtils;
import com.valnelix.org.util.UserDataPreferences;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quickblox.chat.model.QBAttachment;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatAdapter extends BaseAdapter {

    /**
     * This is the caller's own list, not a copy. The add methods and clearData change it in place,
     * and getCount and getItem read it live. Nothing here notifies the list view, so callers must
     * do that after a change.
     */
    private final List<QBChatMessage> chatMessages;
    private Activity context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    QBDialogType dialogtype;

    public ChatAdapter(Activity context, List<QBChatMessage> chatMessages, QBDialogType dialogtype) {
        this.context = context;
        this.chatMessages = chatMessages;
        this.dialogtype = dialogtype;


        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .showImageOnLoading(R.drawable.avtar)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return chatMessages != null ? chatMessages.size() : 0;
    }


    @Override
    public QBChatMessage getItem(int i) {
        // A null list yields null, while an index out of range throws from List.get.
        return chatMessages != null ? chatMessages.get(i) : null;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types are declared, but getItemViewType reports Message for every row, so all
        // rows share one recycled layout.
        return ChatItemType.values().length;
    }


    @Override
    public int getItemViewType(int position) {
        return ChatItemType.Message.ordinal();
    }

    private enum ChatItemType {
        Message, Sticker
    }

    public String getLastSentMessage() {
        return "";
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when messages are inserted or
        // cleared.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final QBChatMessage chatMessage = getItem(i);
        ViewHolder holder;
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (view == null) {
            view = vi.inflate(R.layout.list_item_message, viewGroup, false);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        boolean isOutgoing;
        // The "sender" property is expected on every message, because calling toString on a
        // missing value would throw. When it equals the stored chat user id, the message is
        // treated as outgoing and right-aligned.
        if (chatMessage.getProperty("sender").toString().equals(UserDataPreferences.getChatUserId(context))) {
            isOutgoing = true;
        } else {
            isOutgoing = false;
        }

        // Alignment is reapplied on every bind because a recycled row may still carry the other
        // side's layout rules.
        setAlignment(holder, isOutgoing);



        // Only incoming messages in GROUP and PUBLIC_GROUP dialogs show a sender label, and
        // PRIVATE dialogs always hide it. For any other dialog type, the label keeps whatever
        // visibility the recycled row had.
        if (dialogtype == QBDialogType.GROUP || dialogtype == QBDialogType.PUBLIC_GROUP) {
            if (!isOutgoing) {
                if (holder.txtMessageSender != null) {
                    holder.txtMessageSender.setVisibility(View.VISIBLE);
                    // If reading "username" fails, the label is cleared rather than keeping a recycled
                    // row's sender.
                    try {
                        holder.txtMessageSender.setText(chatMessage.getProperty("username").toString() );
                    } catch (Exception e) {
                        holder.txtMessageSender.setText("");
                    }
                }
            } else {
                holder.txtMessageSender.setVisibility(View.GONE);
            }

        } else if (dialogtype == QBDialogType.PRIVATE) {
            holder.txtMessageSender.setVisibility(View.GONE);
        }


        if (holder.txtMessage != null) {
            holder.txtMessage.setText(chatMessage.getBody());
        }
        // A recycled row may still show the previous message's play icon, spinner or picture, so
        // these are reset before doMessage decides what to show. The tag names the message the row
        // shows now, so a download started for an earlier message leaves the row alone.
        holder.imgPlay.setVisibility(View.GONE);
        holder.progress_bar.setVisibility(View.GONE);
        holder.imgChat.setImageDrawable(null);
        holder.imgChat.setTag(chatMessage);

        doMessage(holder, chatMessage);

        return view;
    }

    private void doMessage(final ViewHolder holder, final QBChatMessage chatMessage) {
        // A message with no attachment list, or an empty one, is shown as plain body text with the
        // image area hidden.
        if (chatMessage.getAttachments() == null || chatMessage.getAttachments().size()==0) {
            holder.imgLayout.setVisibility(View.GONE);
            holder.txtMessage.setVisibility(View.VISIBLE);
            holder.txtMessage.setText(chatMessage.getBody());
        } else {
            //if image exists then show attachments or else get it from server
            holder.imgLayout.setVisibility(View.VISIBLE);
            holder.txtMessage.setVisibility(View.GONE);

            holder.imgChat.setImageDrawable(null);
            // With several attachments, each pass writes to the same row, so the last attachment
            // decides what stays on screen.
            for (QBAttachment attach : chatMessage.getAttachments()) {
                // An attachment with no type falls back to the text layout, as if there were no
                // attachment.
                if (attach.getType() == null){
                    holder.imgLayout.setVisibility(View.GONE);
                    holder.txtMessage.setVisibility(View.VISIBLE);
                    holder.txtMessage.setText(chatMessage.getBody());
                    holder.imgPlay.setVisibility(View.GONE);
                } else if (attach.getType().equals("photo") || attach.getType().equals("image")) {
                    File file = null;
                    try {
                        // The local copy is looked up by the base name of the "imagePath" property
                        // inside AppConstant.imageDir, so "/any/dir/abc.jpg" becomes imageDir +
                        // "/abc.jpg". If reading the property throws, file stays null and the
                        // download branch runs.
                        file = new File(AppConstant.imageDir + "/" + baseName(chatMessage.getProperty("imagePath").toString()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        if (file != null && file.exists()) {
                            // A file already on disk is decoded synchronously while the row is
                            // bound, and no network request is made.
                            Bitmap bm = AppConstant.decodeFile(file);
                            holder.imgChat.setImageBitmap(bm);
                            holder.imgPlay.setVisibility(View.GONE);
                        } else {
                            // One DownloadAsyncTask starts per attachment URL. Each shows the
                            // spinner and a transparent placeholder first, and all of them share
                            // the same base file name for saving.
                            for (QBAttachment attach1 : chatMessage.getAttachments()) {
                                String url = attach1.getUrl();
                                holder.progress_bar.setVisibility(View.VISIBLE);
                                holder.imgChat.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.transparent));
                                new DownloadAsyncTask(url, baseName(chatMessage.getProperty("imagePath").toString()), chatMessage)
                                        .execute(holder);
                            }
                        }

                        // Because putExtra reuses the "url" key, only the last attachment's URL
                        // reaches ImageViewActivity, together with the image's base name.
                        holder.imgLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                Intent i = new Intent(context, ImageViewActivity.class);
                                i.putExtra("imagePath", baseName(chatMessage.getProperty("imagePath").toString()));
                                for (QBAttachment attach : chatMessage.getAttachments()) {
                                    i.putExtra("url", attach.getUrl());
                                }
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                                        context, holder.imgChat, "imgChat");

                                // The scene-transition bundle ties imgChat to the name "imgChat"
                                // and is passed only from Lollipop on. Older versions start the
                                // activity without it.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    context.startActivity(i, options.toBundle());
                                } else {
                                    context.startActivity(i);
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (attach.getType().equals("video")) {
                    try {

                        File f = new File(AppConstant.videoDir + "/" + baseName(chatMessage.getProperty("imagePath").toString()));
                        if (f != null && f.exists()) {

                            holder.imgPlay.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                            holder.imgPlay.setVisibility(View.VISIBLE);
                            // The thumbnail is built from the local file on the UI thread each
                            // time this row is bound.
                            Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(AppConstant.videoDir + "/" + baseName(chatMessage.getProperty("imagePath").toString()), MediaStore.Images.Thumbnails.MINI_KIND);
                            holder.imgChat.setImageBitmap(bmThumbnail);

                        } else {
                            holder.imgPlay.setVisibility(View.GONE);

                            for (QBAttachment attach1 : chatMessage.getAttachments()) {
                                String url = attach1.getUrl();
                                holder.progress_bar.setVisibility(View.VISIBLE);
                                // DownloadVideo receives the full "imagePath" value, not its base
                                // name, because downloadFileFromServer strips the directory part
                                // itself.
                                new DownloadVideo(url, chatMessage.getProperty("imagePath").toString(), chatMessage)
                                        .execute(holder);
                            }
                        }


                        holder.imgLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The file is checked again at click time, so a download that
                                // finished after the row was bound is still found. The MIME type
                                // is guessed from the extension, so ".mp4" gives "video/mp4".
                                File videofile = new File(AppConstant.videoDir + "/" + baseName(chatMessage.getProperty("imagePath").toString()));
                                if (videofile.exists()) {
                                    Uri uri = Uri.fromFile(videofile);
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    String type = URLConnection.guessContentTypeFromName(uri.toString());
                                    intent.setDataAndType(uri, type);
                                    context.startActivity(intent);
                                } else {
                                    Toast.makeText(context, "Video file does not exist", Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // The timestamp label is set last, for both text rows and attachment rows.
        holder.txtInfo.setText(getTimeText(chatMessage));
    }

    /**
     * Appends to the shared list. The list view shows the new message only after the caller
     * notifies it.
     */
    public void add(QBChatMessage message) {
        chatMessages.add(message);
    }

    public void clearData() {
        chatMessages.clear();
    }

    public void add(List<QBChatMessage> messages) {
        chatMessages.addAll(messages);
    }

    /**
     * Clearing the opposite ALIGN_PARENT rule with addRule(rule, 0) matters on recycled rows.
     * Without it, a row could keep both the left and right rules from an earlier bind.
     */
    private void setAlignment(ViewHolder holder, boolean isOutgoing) {
        if (isOutgoing) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            holder.content.setLayoutParams(lp);

            // Without a message text view the bubble background is made transparent. Otherwise the
            // side-specific bubble drawable is used.
            if(holder.txtMessage!=null) {
                holder.contentWithBG.setBackgroundResource(R.drawable.right_bubble);

                LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
                layoutParams1.gravity = Gravity.RIGHT;
                holder.txtMessage.setLayoutParams(layoutParams1);
            }else{
                holder.contentWithBG.setBackgroundResource(android.R.color.transparent);
            }
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            holder.contentWithBG.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            holder.content.setLayoutParams(lp);

            if(holder.txtMessage!=null) {
                holder.contentWithBG.setBackgroundResource(R.drawable.left_bubble);
                layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                holder.txtMessage.setLayoutParams(layoutParams);

            }else{
                holder.contentWithBG.setBackgroundResource(android.R.color.transparent);
            }

            // Only incoming rows set the sender label's gravity, since outgoing rows never show
            // it.
            if(holder.txtMessageSender!=null) {
                layoutParams = (LinearLayout.LayoutParams) holder.txtMessageSender.getLayoutParams();
                layoutParams.gravity = Gravity.LEFT;
                holder.txtMessageSender.setLayoutParams(layoutParams);
            }
        }
    }


    /**
     * Views are looked up once per inflated row and then reused through the view's tag.
     */
    private ViewHolder createViewHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
        holder.txtMessageSender = (TextView) v.findViewById(R.id.txtMessageSender);
        holder.content = (LinearLayout) v.findViewById(R.id.content);
        holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
        holder.txtInfo = (TextView) v.findViewById(R.id.txtInfo);
        holder.imgChat = (ImageView) v.findViewById(R.id.imgChat);
        holder.imgPlay = (ImageView) v.findViewById(R.id.imgPlay);
        holder.imgLayout = (FrameLayout) v.findViewById(R.id.imgLayout);
        holder.progress_bar = (ProgressBar) v.findViewById(R.id.progress_bar);

        return holder;
    }

    private String getTimeText(QBChatMessage message) {
        // getDateSent is in seconds. Multiplying by 1000L keeps the arithmetic in long, because
        // 1,700,000,000 seconds times 1000 would overflow an int.
        return TimeUtils.millisToLongDHMS(message.getDateSent() * 1000L);
    }

    private static String baseName(String path) {
        // File.getName keeps only the text after the last separator, so "a/b/c.jpg" gives "c.jpg".
        // A name with no separator is returned unchanged.
        return new File(path).getName();
    }

    private static class ViewHolder {
        public TextView txtMessage;
        public TextView txtInfo;
        public TextView txtMessageSender;
        public ImageView imgChat;
        public ImageView imgPlay;
        public LinearLayout content;
        public LinearLayout contentWithBG;
        FrameLayout imgLayout;
        public ProgressBar progress_bar;
    }

    /**
     * Downloads a video into AppConstant.videoDir on a background thread, then on the UI thread
     * adds it to the gallery and shows its thumbnail.
     */
    private class DownloadVideo extends AsyncTask<ViewHolder, Void, ViewHolder> {
        String url, fileName;
        File destination;
        QBChatMessage chat;


        public DownloadVideo(String url, String fileName, QBChatMessage chatMessage) {
            this.url = url;
            this.fileName = fileName;
            this.chat = chatMessage;
        }

        protected ViewHolder doInBackground(ViewHolder... arg0) {

            // The holder is passed through untouched so onPostExecute can update the row it was
            // started for.
            ViewHolder viewHolder = arg0[0];
            try {
                // On Android 6 and later nothing is downloaded unless storage permission is
                // granted. destination then stays null, and the try block in onPostExecute fails
                // at its first use of it.
                if (AppConstant.isAndroid6()) {
                    if (AppConstant.hasStoragePermissionsGranted(context)) {
                        downloadFileFromServer(fileName, url);
                    }
                } else {
                    downloadFileFromServer(fileName, url);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return viewHolder;
        }

        @Override
        protected void onPostExecute(ViewHolder viewHolder) {
            super.onPostExecute(viewHolder);
            // Only a row still showing this message gets the thumbnail; the video is added to the
            // gallery either way.
            boolean shown = viewHolder.imgChat.getTag() == chat;
            if (shown) {
                viewHolder.progress_bar.setVisibility(View.GONE);
                viewHolder.imgChat.setImageDrawable(null);
            }
            try {
                if (shown) {
                    viewHolder.imgPlay.setVisibility(View.VISIBLE);
                }
                // The downloaded file is registered with the gallery before the thumbnail is
                // built, even when the row now shows another message.
                AppConstant.galleryAddPic(Uri.parse(destination.toString()), context);
                Bitmap bmThumbnail = ThumbnailUtils.createVideoThumbnail(destination.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                if (shown) {
                    viewHolder.imgChat.setImageBitmap(bmThumbnail);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void downloadFileFromServer(String filename, String url) throws MalformedURLException, IOException {
            BufferedInputStream in = null;
            FileOutputStream out = null;

            // strip any directory part from the name
            final Pattern p = Pattern.compile("[/\\\\]");
            // This works on the field fileName, not the filename parameter, which holds the same
            // value here. Each separator match cuts through the first '/', so "dir/sub/clip.mp4"
            // becomes "clip.mp4" after two matches. A backslash match cuts nothing, because
            // indexOf returns -1 and substring(0) keeps the whole name.
            final Matcher m = p.matcher(fileName);
            while (m.find())
                fileName = fileName.substring(fileName.indexOf("/") + 1);
            fileName = baseName(fileName);
            // Splits at the first '.', so "clip.hd.mp4" gives "clip" and ".hd.mp4", joined back
            // unchanged below. A name without '.' keeps the whole name and an empty extension.
            String fileExt = fileName.contains(".") ? fileName.substring(fileName.indexOf("."), fileName.length()) : "";
            fileName = fileName.substring(0, fileName.length() - fileExt.length());

            // The file name is rebuilt unchanged from its two parts, and the file is placed
            // directly inside videoDir.
            destination = new File(AppConstant.videoDir.toString(), fileName + fileExt);
            // Created before the connection opens. The finally below closes it whether or not the
            // copy completes, and deletes it when the copy did not complete, so that no partial
            // file passes for the video.
            out = new FileOutputStream(destination);
            boolean copied = false;

            try {

                URL mLink = new URL(url);
                in = new BufferedInputStream(mLink.openStream());

                // The data is copied in 1 KB chunks, and only the bytes actually read in each pass
                // are written.
                byte[] data = new byte[1024];
                int count;
                // read returns -1 at the end of the stream, which ends the copy.
                while ((count = in.read(data, 0, 1024)) != -1) {
                    out.write(data, 0, count);
                }
                copied = true;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (!copied) {
                    destination.delete();
                }

            }
            // This prints to standard output after a successful copy. A failed copy throws out of
            // the method first.
            System.out.println("Done");
        }
    }

    /**
     * Fetches an image, decodes it into a Bitmap on a background thread, then shows it in its row
     * and saves it to storage.
     */
    private class DownloadAsyncTask extends AsyncTask<ViewHolder, Void, ViewHolder> {
        String url, fileName;
        Bitmap bitmap = null;
        QBChatMessage chat;

        public DownloadAsyncTask(String url, String fileName, QBChatMessage chatMessage) {
            this.url = url;
            this.fileName = fileName;
            this.chat = chatMessage;
        }

        @Override
        protected ViewHolder doInBackground(ViewHolder... arg0) {

            ViewHolder viewHolder = arg0[0];
            URL mUrl = null;
            try {
                mUrl = new URL(url);
                InputStream in = mUrl.openStream();
                // decodeStream returns null when the data is not a decodable image. onPostExecute
                // then shows app_icon and skips the save.
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                Log.e("error", "Downloading Image Failed");
            }

            return viewHolder;
        }

        @Override
        protected void onPostExecute(ViewHolder result) {
            // Only a row still showing this message gets the picture; it is saved either way.
            if (result.imgChat.getTag() == chat) {
                result.progress_bar.setVisibility(View.GONE);
                result.imgChat.setImageDrawable(null);
                if (bitmap == null) {
                    result.imgChat.setImageResource(R.drawable.app_icon);
                } else {
                    result.imgChat.setImageBitmap(bitmap);
                }
            }
            // The image is saved under the base file name only after a successful decode. On
            // Android 6 and later, storage permission is also required.
            if (bitmap != null) {
                if (AppConstant.isAndroid6()) {
                    if (AppConstant.hasStoragePermissionsGranted(context)) {
                        AppConstant.saveImageToSdcard(context, bitmap, fileName);
                    }
                } else {
                    AppConstant.saveImageToSdcard(context, bitmap, fileName);
                }
            }


        }
    }
}
