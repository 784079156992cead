/*
 * Renders a list of ChatEntity records as chat rows, each with a role badge and one content line.
 * Entries with msgType 1 show plain member text. Other entries come from an IM message: the sender
 * is matched against the current user name, or otherwise classed by group role, and text elements
 * are then written with a styled sender prefix and emoji converted. getItemViewType maps element
 * type and direction to eleven codes, but getView always inflates the same layout. The list is
 * held by reference, so changes to it show on the next getView.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.coder.kzxt.activity.Members_Of_ClassInfo_Activity;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.im.EmojiUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;
import com.tencent.TIMTextElem;

import java.util.List;

public class CourseChatListAdapter extends BaseAdapter {

    /**
     * View-type codes run from 0 to 10, and ITEMCOUNT is one more than the largest because
     * ListView needs every type returned by getItemViewType to be below getViewTypeCount.
     */
    public static final int TYPE_TEXT_SEND = 0;
    public static final int TYPE_TEXT_RECV = 1;
    public static final int TYPE_IMAGE_SEND = 2;
    public static final int TYPE_IMAGE_RECV = 3;
    public static final int TYPE_FILE_SEND = 4;
    public static final int TYPE_FILE_RECV = 5;
    public static final int TYPE_SOUND_SEND = 6;
    public static final int TYPE_SOUND_RECV = 7;
    public static final int TYPE_GROUP_TIPS = 8;
    public static final int TYPE_VIDEO_SEND = 9;
    public static final int TYPE_VIDEO_RECV = 10;
    private static final int ITEMCOUNT = 11;
    /**
     * When the list is null, getCount returns 0 and getItem returns null, but getItemViewType and
     * getView read it directly.
     */
    private List<ChatEntity> listMessage = null;
    private Context context;
    private LayoutInflater inflater;
    private PublicUtils pu;
    /**
     * 0 gives student messages black text and lets rows open the sender's member info; any other
     * value gives white text and disables that click.
     */
    private int screendir;

    public CourseChatListAdapter(Context _context, List<ChatEntity> list, int screendir) {
        super();
        listMessage = list;
        context = _context;
        inflater = LayoutInflater.from(context);
        pu = new PublicUtils(context);
        this.screendir = screendir;
    }

    @Override
    public int getCount() {
        return listMessage != null ? listMessage.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return listMessage != null ? listMessage.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Only msgType 0 entries get a real type. Member messages and unknown element types get
        // IGNORE_ITEM_VIEW_TYPE, so ListView does not recycle their rows. Example: a received
        // image gives TYPE_IMAGE_RECV, which is 3.
        ChatEntity data = listMessage.get(position);
        if (data.getMsgType() == 0) {
            // SNSTips elements share the text codes, and GroupTips further down has no send or
            // receive split.
            if (data.getElem().getType() == TIMElemType.Text || data.getElem().getType() == TIMElemType.SNSTips) {
                return data.getIsSelf() ? TYPE_TEXT_SEND : TYPE_TEXT_RECV;
            } else if (data.getElem().getType() == TIMElemType.Image) {
                return data.getIsSelf() ? TYPE_IMAGE_SEND : TYPE_IMAGE_RECV;
            } else if (data.getElem().getType() == TIMElemType.File) {
                return data.getIsSelf() ? TYPE_FILE_SEND : TYPE_FILE_RECV;
            } else if (data.getElem().getType() == TIMElemType.Sound) {
                return data.getIsSelf() ? TYPE_SOUND_SEND : TYPE_SOUND_RECV;
            } else if (data.getElem().getType() == TIMElemType.GroupTips) {
                return TYPE_GROUP_TIPS;
            } else if (data.getElem().getType() == TIMElemType.Video) {
                return data.getIsSelf() ? TYPE_VIDEO_SEND : TYPE_VIDEO_RECV;
            } else {
                return IGNORE_ITEM_VIEW_TYPE;
            }
        }
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return ITEMCOUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Every row inflates item_course_chat whatever its view type, and the holder keeps the
        // three looked-up views in the row's tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_course_chat, null);
            viewHolder = new ViewHolder();
            viewHolder.content = (TextView) convertView.findViewById(R.id.content);
            viewHolder.role_tv = (TextView) convertView.findViewById(R.id.role_tv);
            viewHolder.chat_ly = (LinearLayout) convertView.findViewById(R.id.chat_ly);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ChatEntity entity = listMessage.get(position);
        //msgType 为 1 的是成员消息
        if (entity.getMsgType() == 1) {
            viewHolder.content.setText(entity.getMemberMsg());
            viewHolder.role_tv.setVisibility(View.GONE);
            viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_yellow_tip));
        } else {
            viewHolder.role_tv.setVisibility(View.VISIBLE);
            // Content is cleared first, so any element that is not text ends up empty and is
            // collapsed by the check further down.
            viewHolder.content.setText("");
            TIMMessage msg = entity.getMessage();
            TIMElem elem = entity.getElem();
            TIMGroupMemberInfo senderMemberInfo = msg.getSenderGroupMemberProfile();
            // The current user is recognised by comparing the sender's display name with the
            // stored user name, not by id, and user type 2 gets teacher styling.
            if (entity.getSenderName().equals(pu.getUname())) {
                if (pu.getUserType() == 2) {
                    viewHolder.role_tv.setBackgroundResource(R.color.font_yellow_tip);
                    viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.role_tv.setText(R.string.teacher);
                    viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_yellow_tip));
                    if (elem.getType() == TIMElemType.Text) {
                        // Only text elements write content. For other element types it stays
                        // empty.
                        DisplayTextMsgTer(pu.getUname() + ": ", elem, viewHolder, position, entity.getStatus());
                    }
                } else {
                    viewHolder.role_tv.setBackgroundResource(R.color.font_blue_role);
                    viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.role_tv.setText(R.string.student);
                    if (screendir == 0) {
                        viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_black));
                    } else {
                        viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_white));
                    }
                    if (elem.getType() == TIMElemType.Text) {
                        DisplayTextMsg(pu.getUname() + ": ", elem, viewHolder, position, entity.getStatus());
                    }
                }

            } else {
                //根据群成员角色区分老师和学生
                TIMGroupMemberRoleType groupRole = senderMemberInfo.getRole();
                // The role is compared by its enum name: Owner or Admin gets teacher styling and
                // any other role gets student styling.
                if (groupRole.toString().equals("Owner") || groupRole.toString().equals("Admin")) {
                    viewHolder.role_tv.setBackgroundResource(R.color.font_yellow_tip);
                    viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.role_tv.setText(R.string.teacher);
                    viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_yellow_tip));
                    if (elem.getType() == TIMElemType.Text) {
                        DisplayTextMsgTer(entity.getSenderName() + ": ", elem, viewHolder, position, entity.getStatus());
                    }
                } else {
                    viewHolder.role_tv.setBackgroundResource(R.color.font_blue_role);
                    viewHolder.role_tv.setTextColor(context.getResources().getColor(R.color.white));
                    viewHolder.role_tv.setText(R.string.student);
                    if (screendir == 0) {
                        viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_black));
                    } else {
                        viewHolder.content.setTextColor(context.getResources().getColor(R.color.font_white));
                    }
                    if (elem.getType() == TIMElemType.Text) {
                        DisplayTextMsg(entity.getSenderName() + ": ", elem, viewHolder, position, entity.getStatus());
                    }
                }
            }
            // The bubble is shown only when content ended up non-empty, so non-text and empty-text
            // messages take no space.
            if (!TextUtils.isEmpty(viewHolder.content.getText().toString())) {
                viewHolder.chat_ly.setVisibility(View.VISIBLE);
            } else {
                viewHolder.chat_ly.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, replacing the one on the recycled row, and it
            // checks screendir and the sender name of the captured entity when clicked.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (screendir == 0 && !entity.getSenderName().equals(pu.getUname())) {
                        Intent intent = new Intent(context, Members_Of_ClassInfo_Activity.class);
                        intent.putExtra("userid", entity.getSenderId());
                        context.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Builds the sender prefix plus the message text, converts emoji through EmojiUtil, and then
     * styles the first name.length() characters with style_text0. For example, the prefix "Ann: "
     * with the text "hi" becomes "Ann: hi", with characters 0 to 5 styled.
     */
    private void DisplayTextMsg(String name, TIMElem elem, ViewHolder viewHolder, final int position, final TIMMessageStatus status) {
        TIMTextElem textElem = (TIMTextElem) elem;
        SpannableString ss = EmojiUtil.getInstace().getSpannableString(context, name + textElem.getText());
        ss.setSpan(new TextAppearanceSpan(context, R.style.style_text0), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.content.setText(ss);
    }

    /**
     * Same as DisplayTextMsg, but the prefix gets style_text4; this is used for teacher rows.
     */
    private void DisplayTextMsgTer(String name, TIMElem elem, ViewHolder viewHolder, final int position, final TIMMessageStatus status) {
        TIMTextElem textElem = (TIMTextElem) elem;
        SpannableString ss = EmojiUtil.getInstace().getSpannableString(context, name + textElem.getText());
        ss.setSpan(new TextAppearanceSpan(context, R.style.style_text4), 0, name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.content.setText(ss);
    }

    class ViewHolder {
        public TextView content;
        public TextView role_tv;
        public LinearLayout chat_ly;
    }
}
