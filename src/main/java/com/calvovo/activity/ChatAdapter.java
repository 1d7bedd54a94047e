/*
 * Backs the chat list, turning each ChatMessage into a left row for peer messages or a right row
 * for own messages. Rows reuse views through a ViewHolder, and every bind attaches fresh avatar,
 * long-press and voice listeners. Deletion runs from the menu listener, which sets
 * selectedPosition and messageId, through DeleteMessageThread to deleteHandler, which removes the
 * row. One MediaPlayer is shared by all voice clips, so starting one stops the clip that is
 * playing.
 */
package com.calvovo.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvovo.R;
import com.calvovo.util.AppUtil;
import com.calvovo.util.ImageFetcher;
import com.calvovo.view.ToastUtil;

import java.util.List;

public class ChatAdapter extends BaseAdapter
{

    /**
     * Used for inflating, toasts and starting screens. The avatar and menu listeners cast it to
     * Activity, so it must be one.
     */
    Context context;
    /**
     * List of ChatMessage objects shared with the caller. ChatDeleteHandler removes entries from
     * it by selectedPosition.
     */
    List messages;
    String withUid;
    /**
     * Id of the message chosen for deletion. The menu listener sets it just before deleteMessage,
     * and DeleteMessageThread sends it.
     */
    String messageId;
    private LayoutInflater inflater;
    private ImageFetcher imageLoader;
    private MediaPlayer mediaPlayer;
    @SuppressLint("HandlerLeak")
    Handler deleteHandler;
    /**
     * Row index removed from messages once the server confirms the deletion.
     */
    int selectedPosition;
    Dialog progressDialog;

    public ChatAdapter(Context context, List messages)
    {
        mediaPlayer = new MediaPlayer();
        deleteHandler = new ChatDeleteHandler(this);
        this.context = context;
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        imageLoader = new ImageFetcher(this.context, 100);
    }

    public void setWithUid(String s)
    {
        withUid = s;
    }

    public int getCount()
    {
        return messages.size();
    }

    public Object getItem(int i)
    {
        return messages.get(i);
    }

    public long getItemId(int i)
    {
        return i;
    }

    public int getItemViewType(int i)
    {
        // Type 0 is a peer row and type 1 an own row, so the ListView only recycles a view into a
        // row of the same side and layout.
        return ((ChatMessage)messages.get(i)).isLeft() ? 0 : 1;
    }

    public int getViewTypeCount()
    {
        return 2;
    }

    @SuppressLint({ "InflateParams" })
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewholder;
        final ChatMessage entity = (ChatMessage)messages.get(position);
        boolean flag = entity.isLeft();
        if (convertView == null)
        {
            if (flag)
            {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_left, null);
            }
            else
            {
                convertView = inflater.inflate(R.layout.chatting_item_msg_text_right, null);
            }
            viewholder = new ViewHolder();
            viewholder.sendTimeView = (TextView)convertView.findViewById(R.id.tv_sendtime);
            viewholder.nicknameView = (TextView)convertView.findViewById(R.id.tv_username);
            viewholder.contentView = (TextView)convertView.findViewById(R.id.tv_chatcontent);
            viewholder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
            viewholder.avatarView = (ImageView)convertView.findViewById(R.id.iv_userhead);
            viewholder.left = flag;
            convertView.setTag(viewholder);
        }
        else
        {
            viewholder = (ViewHolder)convertView.getTag();
        }
        viewholder.sendTimeView.setText(entity.getSendTime());
        int j;
        if (entity.getSendTime().equals(""))
        {
            // The time row hides when sendTime is empty.
            j = View.GONE;
        }
        else
        {
            j = View.VISIBLE;
        }
        viewholder.sendTimeView.setVisibility(j);
        // Content containing .amr is treated as a voice clip: the text is blanked, a speaker icon
        // is shown and the duration fills the time view. Text rows clear the icon and the time, so
        // a recycled voice row loses them.
        if (entity.getContent().contains(".amr"))
        {
            viewholder.contentView.setText("");
            viewholder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
            viewholder.timeView.setText(entity.getDuration());
        }
        else
        {
            viewholder.contentView.setText(entity.getContent());
            viewholder.contentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewholder.timeView.setText("");
        }
        // Avatars with http: or https: show the default icon at once and then load the remote
        // image. Anything else is decoded as a local file and masked, with the default icon used
        // when decoding returns null.
        if (entity.getAvatarUrl().contains("http:") || entity.getAvatarUrl().contains("https:"))
        {
            viewholder.avatarView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon));
            imageLoader.loadImage(entity.getAvatarUrl(), viewholder.avatarView);
        }
        else
        {
            Bitmap bitmap = BitmapFactory.decodeFile(entity.getAvatarUrl());
            viewholder.avatarView.setImageBitmap(AppUtil.applyIconMask(context, bitmap != null ? bitmap : BitmapFactory.decodeResource(context.getResources(), R.drawable.icon)));
        }
        // Listeners are rebuilt on every bind, so a recycled view acts on the message now at this
        // position.
        viewholder.avatarView.setOnClickListener(new AvatarClickListener(this, flag, entity));
        viewholder.contentView.setOnLongClickListener(new MessageLongClickListener(this, entity, position));
        viewholder.contentView.setOnClickListener(new VoiceClickListener(this, entity));
        viewholder.nicknameView.setText(entity.getNickname());
        // The nickname is set but always hidden.
        viewholder.nicknameView.setVisibility(View.GONE);
        return convertView;
    }

    /**
     * The dialog is created before the thread starts, so ChatDeleteHandler always has one to
     * dismiss.
     */
    final void deleteMessage()
    {
        progressDialog = ToastUtil.showLoadingDialog(context, "删除中...");
        (new DeleteMessageThread(this)).start();
    }

    /**
     * Stops any playing clip, then resets the player and loads url. prepare() blocks until the
     * file is ready, and start() follows. Any error, such as a missing file, is printed and
     * playback is skipped.
     */
    final void playVoice(String url)
    {
        try
        {
            if (mediaPlayer.isPlaying())
            {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepare();
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new VoicePlaybackListener(this));
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Keeps a row's views in its tag, so findViewById runs only when a row is inflated.
     */
    static class ViewHolder
    {

        public TextView sendTimeView;
        public TextView nicknameView;
        public TextView contentView;
        public TextView timeView;
        public ImageView avatarView;
        public boolean left;

        ViewHolder()
        {
            super();
            left = true;
        }
    }

}
