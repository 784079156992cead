/*
 * Two-pane chat screen over the Tencent IM SDK: a contact list built from UserInfoManagerNew's
 * conversations and a message pane for the selected one. onCreate builds the contacts, adding the
 * requested one-to-one partner if missing, picks the starting row and opens it; open swaps the
 * current conversation and reloads its last messages. The message listener, registered in onCreate
 * and removed in onDestroy, appends messages for the open conversation and merges new
 * conversations into the contacts. send posts the typed text to the open conversation.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.adapter.CourseChatListAdapter;
import com.coder.kzxt.adapter.VideoChatHistoryAdapter;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.im.UserInfo;
import com.coder.kzxt.im.UserInfoManagerNew;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 聊天：左边是联系人（IM 的各个会话，带未读数），右边是选中会话的消息和输入框。
 * extras：chatType 为 CHATTYPE_C2C 时 userId（对方 IM 账号）、userName（昵称）指定要聊的人；否则选中第 itemPos 个联系人。
 */
public class ChatNewActivity extends MyBaseActivity {

	public static final int CHATTYPE_C2C = 1;

	private PublicUtils pu;
	private TextView title;
	private EditText chat_edit;
	/**
	 * Backs the left pane and is indexed by open, so positions passed to open must match the
	 * adapter's rows.
	 */
	private final List<UserInfo> contacts = new ArrayList<UserInfo>();
	private VideoChatHistoryAdapter contactAdapter;
	private final List<ChatEntity> messages = new ArrayList<ChatEntity>();
	private CourseChatListAdapter chatAdapter;
	/**
	 * The open conversation; null until open runs, which is why send checks it.
	 */
	private TIMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_new);
		pu = new PublicUtils(this);
		title = (TextView) findViewById(R.id.title);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 联系人：IM 的会话，加上要聊的这个人
		UserInfoManagerNew.getInstance().UpdateUnreadMessage();
		Map<String, UserInfo> users = UserInfoManagerNew.getInstance().getUsersList();
		String userId = getIntent().getStringExtra("userId");
		if (getIntent().getIntExtra("chatType", 0) == CHATTYPE_C2C && !TextUtils.isEmpty(userId)) {
			UserInfo user = users.get(userId);
			// A partner with no conversation yet gets a new entry keyed by the id, so it can be
			// selected and messaged.
			if (user == null) {
				user = new UserInfo();
				user.setName(userId);
				users.put(userId, user);
			}
			// A nickname already known wins over the one passed in.
			if (TextUtils.isEmpty(user.getNick())) {
				user.setNick(getIntent().getStringExtra("userName"));
			}
		}
		contacts.addAll(users.values());
		// itemPos is clamped into the list: itemPos 5 with 3 contacts gives 2; with no contacts it
		// gives 0, but open is then skipped.
		int select = Math.max(0, Math.min(getIntent().getIntExtra("itemPos", 0), contacts.size() - 1));
		// A contact whose name equals userId overrides itemPos; with no userId nothing matches.
		for (int i = 0; i < contacts.size(); i++) {
			if (contacts.get(i).getName().equals(userId)) {
				select = i;
			}
		}

		contactAdapter = new VideoChatHistoryAdapter(this, contacts);
		ListView contact_list = (ListView) findViewById(R.id.contact_list);
		contact_list.setAdapter(contactAdapter);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				open(position);
			}
		});
		chatAdapter = new CourseChatListAdapter(this, messages, 0);
		((ListView) findViewById(R.id.chat_list)).setAdapter(chatAdapter);
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		TIMManager.getInstance().addMessageListener(msgListener);
		if (!contacts.isEmpty()) {
			open(select);
		}
	}

	/** 打开一个联系人的会话：显示最近的消息，记为已读 */
	private void open(int position) {
		UserInfo user = contacts.get(position);
		title.setText(TextUtils.isEmpty(user.getNick()) ? user.getName() : user.getNick());
		conversation = TIMManager.getInstance().getConversation(
				user.getIsGroupMsg() ? TIMConversationType.Group : TIMConversationType.C2C, user.getName());
		// Marks the conversation read and zeroes its local count so the contact row stops showing
		// unread messages.
		conversation.setReadMessage();
		user.setCount(0);
		contactAdapter.setSelect(position);
		messages.clear();
		List<TIMMessage> last = conversation.getLastMsgs(20);
		// The last 20 messages are walked backwards, reversing the order they came in before they
		// are shown.
		for (int i = last.size() - 1; i >= 0; i--) {
			messages.add(ChatEntity.of(last.get(i), pu.getUname()));
		}
		chatAdapter.notifyDataSetChanged();
	}

	private void send() {
		String text = chat_edit.getText().toString().trim();
		// Empty text or no open conversation sends nothing.
		if (TextUtils.isEmpty(text) || conversation == null) {
			return;
		}
		TIMTextElem elem = new TIMTextElem();
		elem.setText(text);
		TIMMessage msg = new TIMMessage();
		msg.addElement(elem);
		// 发出的消息也经消息监听加入列表
		conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {

			@Override
			public void onError(int code, String desc) {
				// On failure the text stays in the box so it can be sent again.
				Toast.makeText(ChatNewActivity.this, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				chat_edit.setText("");
			}
		});
	}

	private final TIMMessageListener msgListener = new TIMMessageListener() {

		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				// Only messages of the open conversation are appended and marked read; others are
				// left to the unread counts below.
				if (msg.getConversation() == conversation) {
					messages.add(ChatEntity.of(msg, pu.getUname()));
					conversation.setReadMessage();
				}
			}
			chatAdapter.notifyDataSetChanged();
			// 其他会话的消息计入联系人的未读数，新的会话加入联系人
			UserInfoManagerNew.getInstance().UpdateUnreadMessage();
			for (UserInfo user : UserInfoManagerNew.getInstance().getUsersList().values()) {
				// Contacts are only added, never removed, so rows already shown keep their
				// positions.
				if (!contacts.contains(user)) {
					contacts.add(user);
				}
			}
			contactAdapter.notifyDataSetChanged();
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		TIMManager.getInstance().removeMessageListener(msgListener);
		super.onDestroy();
	}
}
