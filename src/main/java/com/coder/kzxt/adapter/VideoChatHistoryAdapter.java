/*
 * Lists video chat contacts with one row highlighted as selected. Each row shows the nick, or the
 * name when the nick is blank, an unread badge capped at "99+", and header text taken from
 * UserInfoManagerNew's user map by name, or "#" when there is none. select starts at 0, so the
 * first row is selected until setSelect moves it and redraws.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;

import java.util.List;

public class VideoChatHistoryAdapter extends HolderBaseAdapter<UserInfo> {
    private Context mContext;
    private int select;

    public VideoChatHistoryAdapter(Context mContext, List<UserInfo> ChatListList) {
        this.mContext = mContext;
        this.data = ChatListList;
        select = 0;
    }

    @Override
    public ViewHolder getViewHolder(View convertView, ViewGroup parent, int position) {
        final ViewHolder mViewHolder = HolderBaseAdapter.ViewHolder.get(
                mContext, convertView, parent, R.layout.item_video_chat_list);
        TextView name = (TextView) mViewHolder.findViewById(R.id.name);
        TextView unRead = (TextView) mViewHolder.findViewById(R.id.unRead);
        TextView head = (TextView) mViewHolder.findViewById(R.id.head);
        RelativeLayout relativeLayout = (RelativeLayout) mViewHolder.findViewById(R.id.relativeLayout);
        UserInfo entity = data.get(position);

        // A nick that is null or only whitespace falls back to the name.
        name.setText(entity.getNick() != null && !entity.getNick().trim().equals("") ? entity.getNick() : entity.getName());
        if (entity.getCount() > 0) {
            unRead.setVisibility(View.VISIBLE);
            // Counts from 1 to 99 appear as they are; 100 or more show "99+".
            if (entity.getCount() > 99) {
                unRead.setText("99+");
            } else {
                unRead.setText("" + entity.getCount());
            }
        } else {
            unRead.setVisibility(View.INVISIBLE);
        }
        // The selected row gets the white background and hides its badge even when it has unread
        // messages; INVISIBLE keeps the badge's space in the layout.
        if (select == position) {
            relativeLayout.setBackgroundResource(R.color.bg_white);
            unRead.setVisibility(View.INVISIBLE);
        } else {
            relativeLayout.setBackgroundResource(R.color.bg_gray);
        }

        PublicUtils.SetChatHeadersImage(head, entity.getName());

        // The map is looked up by the entry's name; a missing user or an empty header leaves "#"
        // as the head text.
        UserInfo userInfo = UserInfoManagerNew.getInstance().getUsersList().get(entity.getName());

        if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeader())) {
            head.setText(userInfo.getHeader());
        } else {
            head.setText("#");
        }

        return mViewHolder;
    }


    /**
     * Redraws at once, so the old row turns gray and the new one turns white.
     */
    public void setSelect(int select) {
        this.select = select;
        notifyDataSetChanged();
    }
}
