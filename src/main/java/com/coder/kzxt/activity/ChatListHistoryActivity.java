/*
 * Lists IM conversations from UserInfoManagerNew, rebuilt with fresh unread counts on every resume
 * so that counts cleared in the chat screen show on return. Tapping a row opens ChatNewActivity;
 * one-to-one contacts are passed by id and nickname, group ones by position alone.
 */
package com.coder.kzxt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.coder.kzxt.adapter.VideoChatHistoryAdapter;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.views.MyListView;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：IM 的各个会话（联系人名字与未读数），点一个打开与其聊天。
 */
public class ChatListHistoryActivity extends PlainScreenActivity {

	/** Result that tells the home screen to count the unread messages again. */
	public static final int RESULTCODE_ROLE = 100;

	private final List<UserInfo> contacts = new ArrayList<UserInfo>();
	private VideoChatHistoryAdapter adapter;
	private TextView empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title.setText(R.string.plain_chat_list);
		// Set before anything else, so every way of leaving this screen returns 100 to the caller.
		setResult(RESULTCODE_ROLE);
		// The row added here doubles as the empty-list message; onResume shows or hides it.
		empty = addLine(getString(R.string.chat_list_empty));
		adapter = new VideoChatHistoryAdapter(this, contacts);
		adapter.setSelect(-1); // 列表中没有选中的会话，每行都显示未读数
		MyListView list = new MyListView(this, null);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				UserInfo user = contacts.get(position);
				Intent intent = new Intent(ChatListHistoryActivity.this, ChatNewActivity.class);
				intent.putExtra("itemPos", position);
				// Group conversations get no chatType, so ChatNewActivity picks them by itemPos.
				if (!user.getIsGroupMsg()) {
					intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
					intent.putExtra("userName", user.getNick());
					intent.putExtra("userId", user.getName());
				}
				startActivity(intent);
			}
		});
		plain_body.addView(list);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UserInfoManagerNew.getInstance().UpdateUnreadMessage();
		// The list is rebuilt from the manager's map each time rather than patched, so new and
		// removed conversations both appear.
		contacts.clear();
		contacts.addAll(UserInfoManagerNew.getInstance().getUsersList().values());
		adapter.notifyDataSetChanged();
		empty.setVisibility(contacts.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
