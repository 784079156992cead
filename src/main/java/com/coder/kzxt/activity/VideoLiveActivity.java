/*
 * Plays a live stream and, only when chatRoomStatus is "1", opens the IM group chat of chatRoomId
 * below it. The chat list starts with the last 20 stored messages and a local entry line.
 * msgListener then appends each new message of this conversation; it is registered only after the
 * room opens and is removed in onDestroy. send() posts the typed text. IM errors 6013 or 6014
 * while sending close the screen with that code as its result.
 */
package com.coder.kzxt.activity;

import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.coder.kzxt.adapter.CourseChatListAdapter;
import com.coder.kzxt.entity.ChatEntity;
import com.coder.kzxt.utils.Constants;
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

/**
 * 直播：上方播放 liveUrl，下方是直播间（IM 群 chatRoomId）的聊天；chatRoomStatus 不为 1 时不开聊天室。
 * IM 返回 6013/6014（未登录）时以该结果码关闭，由打开它的页面提示。
 */
public class VideoLiveActivity extends MyBaseActivity {

	private PublicUtils pu;
	private EditText chat_edit;
	private final List<ChatEntity> messages = new ArrayList<ChatEntity>();
	private CourseChatListAdapter chatAdapter;
	private TIMConversation conversation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_live);
		pu = new PublicUtils(this);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("liveTitle"));
		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		String liveUrl = getIntent().getStringExtra("liveUrl");
		if (!TextUtils.isEmpty(liveUrl)) {
			VideoView live_video = (VideoView) findViewById(R.id.live_video);
			// A liveUrl starting with "http" is played as is; any other value is appended straight
			// to Constants.URLHeader.
			live_video.setVideoURI(Uri.parse(liveUrl.startsWith("http") ? liveUrl : Constants.URLHeader + liveUrl));
			live_video.start();
		}

		// 横屏时聊天浮在深色底上，文字为白色
		int screendir = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 1 : 0;
		ListView chat_list = (ListView) findViewById(R.id.chat_list);
		chat_list.setBackgroundColor(screendir == 1 ? Color.BLACK : Color.WHITE);
		// The adapter also receives screendir (1 landscape, 0 portrait) so its rows can match the
		// background.
		chatAdapter = new CourseChatListAdapter(this, messages, screendir);
		chat_list.setAdapter(chatAdapter);
		chat_edit = (EditText) findViewById(R.id.chat_edit);
		// Any status other than "1", including a missing one, hides the list and the input and
		// shows the closed notice. Returning here means there is no conversation and no listener.
		if (!"1".equals(getIntent().getStringExtra("chatRoomStatus"))) {
			chat_list.setVisibility(View.GONE);
			findViewById(R.id.chat_input_layout).setVisibility(View.GONE);
			findViewById(R.id.chat_closed).setVisibility(View.VISIBLE);
			return;
		}
		conversation = TIMManager.getInstance().getConversation(TIMConversationType.Group, getIntent().getStringExtra("chatRoomId"));
		// The loop walks the returned list from its end, so messages are added in the reverse of
		// the order the SDK gives them.
		List<TIMMessage> last = conversation.getLastMsgs(20);
		for (int i = last.size() - 1; i >= 0; i--) {
			messages.add(ChatEntity.of(last.get(i), pu.getUname()));
		}
		// Marks the room as read once its stored messages are on screen.
		conversation.setReadMessage();
		// A local line announcing the user's entry; it is only added to the list and not sent to
		// the group.
		messages.add(new ChatEntity(getString(R.string.chat_enter_room, pu.getUname())));
		chatAdapter.notifyDataSetChanged();
		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
		TIMManager.getInstance().addMessageListener(msgListener);
	}

	private void send() {
		// Empty or whitespace-only text sends nothing.
		String text = chat_edit.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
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
				// For 6013 and 6014 the screen closes with the code as its result, so the opener
				// can react. Every other error only shows a toast.
				if (code == 6013 || code == 6014) {
					setResult(code);
					finish();
				} else {
					Toast.makeText(VideoLiveActivity.this, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onSuccess(TIMMessage timMessage) {
				// The box is cleared only after a successful send, so failed text stays for
				// another try.
				chat_edit.setText("");
			}
		});
	}

	private final TIMMessageListener msgListener = new TIMMessageListener() {

		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			for (TIMMessage msg : msgs) {
				// Messages of other conversations are skipped; the test is by object identity with
				// the conversation obtained in onCreate.
				if (msg.getConversation() == conversation) {
					messages.add(ChatEntity.of(msg, pu.getUname()));
					conversation.setReadMessage();
				}
			}
			chatAdapter.notifyDataSetChanged();
			return false;
		}
	};

	@Override
	protected void onDestroy() {
		// Unregistering stops the SDK from updating this screen's list after it is destroyed.
		TIMManager.getInstance().removeMessageListener(msgListener);
		super.onDestroy();
	}
}
