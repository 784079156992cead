/*
 * Lists live lessons from string maps, and each row shows a cover, the lesson title, the teacher,
 * the scheduled start time and one of three status badges. A click first needs a non-empty login
 * value. On mobile data the user must confirm, and the choice is recorded with setWifiClose; on
 * Wi-Fi the click goes ahead directly. Entering a lesson also needs the IM login flag and a lesson
 * that is live or about to begin. It then sets the shared MySelfInfo and CurLiveInfo values and
 * starts VideoLiveActivity for a result with request code 10.
 */
package com.coder.kzxt.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.LoginActivity;
import com.coder.kzxt.activity.VideoLiveActivity;
import com.coder.kzxt.utils.DialogUtil;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.qcloud.suixinbo.model.CurLiveInfo;
import com.tencent.qcloud.suixinbo.model.MySelfInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/***
 * 直播main布局的适配器
 */
public class ComLiveLessonAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, String>> arrayList;
	private ImageLoader imageLoader;
	private PublicUtils pu;
	/**
	 * Used for startActivityForResult so the result comes back to this activity; context is used
	 * for the dialogs, toasts and other launches.
	 */
	private Activity mactiviy;

	public ComLiveLessonAdapter(Context context,Activity mactiviy,
			ArrayList<HashMap<String, String>> arrayList,
			ImageLoader imageLoader) {
		this.context = context;
		this.arrayList = arrayList;
		this.mactiviy=mactiviy;
		this.imageLoader=imageLoader;
		pu = new PublicUtils(context);
	}

	@Override
	public int getCount() {
		return arrayList.size();
	}

	@Override
	public Object getItem(int position) {
		return arrayList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("arrayList", arrayList.size() + "__");
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_livelesson_maintype, null);
		}
		// Each map needs liveStatus, aboutBegin and readyStartTime as non-null strings, and roomId
		// must parse as an int when a lesson is entered.
		final HashMap<String, String> liveLessonMap = arrayList.get(position);
		final String liveLessonId = liveLessonMap.get("liveLessonId");
		final String liveTitle = liveLessonMap.get("liveTitle");
		final String courseId = liveLessonMap.get("courseId");
		final String liveUrl = liveLessonMap.get("liveUrl");
		final String publicCourse = liveLessonMap.get("publicCourse");
		final String createUid = liveLessonMap.get("createUid");
		final String liveStatus = liveLessonMap.get("liveStatus");// 0:未开播1：开播
		final String aboutBegin = liveLessonMap.get("aboutBegin");//即将开播
		final String chatRoomStatus=liveLessonMap.get("chatRoomStatus");
		final String identifier=liveLessonMap.get("identifier");
		final String roomId=liveLessonMap.get("roomId");
		final String chatRoomId=liveLessonMap.get("chatRoomId");
		final String courseTitle = liveLessonMap
				.get("courseTitle");
		String readyStartTime = liveLessonMap.get("readyStartTime");
		String teacherName ="讲师: "+liveLessonMap.get("teacher");
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.video_play_img);
		ImageView begin = (ImageView) convertView.findViewById(R.id.begin);
		ImageView beginSoon = (ImageView) convertView
				.findViewById(R.id.video_play_img1);
		ImageView noStart = (ImageView) convertView
				.findViewById(R.id.no_start);
		TextView className = (TextView) convertView
				.findViewById(R.id.class_name1);
		TextView name = (TextView) convertView.findViewById(R.id.teacher_name1);
		TextView time = (TextView) convertView.findViewById(R.id.play_time1);
		
		imageLoader.displayImage(liveLessonMap.get("coverImage"), imageView,
				ImageLoaderOptions.courseOptions);
		// Exactly one badge is visible. liveStatus "1" wins, then aboutBegin "1", then the
		// not-started badge; for example, liveStatus "0" with aboutBegin "1" shows
		// video_play_img1.
		if (liveStatus.equals("1")) {
			begin.setVisibility(View.VISIBLE);
			beginSoon.setVisibility(View.GONE);
			noStart.setVisibility(View.GONE);
		} else if(aboutBegin.equals("1")){
			begin.setVisibility(View.GONE);
			noStart.setVisibility(View.GONE);
			beginSoon.setVisibility(View.VISIBLE);
		} else if(!liveStatus.equals("1")&&!aboutBegin.equals("1")) {
			begin.setVisibility(View.GONE);
			beginSoon.setVisibility(View.GONE);
			noStart.setVisibility(View.VISIBLE);
		}
		className.setText(liveTitle);
		name.setText(teacherName);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		// readyStartTime is in seconds and is multiplied by 1000 for Date, so 60 becomes 60000 ms,
		// formatted in the device's default time zone. Long.valueOf throws NumberFormatException
		// on a null or non-numeric value.
		Long seconds = Long.valueOf(readyStartTime);
		String startTime ="直播时间: "+ sdf.format(new Date((seconds * 1000L)));
		time.setText(startTime);
		convertView.setOnClickListener(new View.OnClickListener() {// 点击事件 
			@Override
			public void onClick(View v) {
				// A logged-out user only gets the 请先登录 toast on this branch; the login screen is
				// not opened from here.
				if (!TextUtils.isEmpty(pu.getIsLogin())) {
					// 查看是否使用了流量
					if (!NetworkUtil.isWifiNetwork(context)) {
						// On any network other than Wi-Fi, the user must confirm before the lesson
						// opens.
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getResources()
								.getString(R.string.dialog_livelesson_prompt));
						builder.setMessage(context.getResources()
								.getString(R.string.no_wifi_to_flow));
						builder.setPositiveButton(
								context.getResources().getString(R.string.password_dialog_ensure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// 设置当前可以用流量
										pu.setWifiClose(true);
										if (!TextUtils.isEmpty(pu.getIsLogin())) {
										// Without IM login, an error dialog is shown instead of
										// entering the room.
										if(!pu.getIsImLogin()){
											DialogUtil.showErrDialog(context);
										}else{
										// A lesson that is neither live nor about to begin only
										// gets a 直播未开始 toast.
										if (liveStatus.equals("1")|| aboutBegin.equals("1")) {
											Intent intent = new Intent(context,
													VideoLiveActivity.class);
											intent.putExtra("liveLessonId",
													liveLessonId);
											intent.putExtra("createUid",
													createUid);
											intent.putExtra("publicCourse", publicCourse);
											intent.putExtra("courseId", courseId);
											intent.putExtra("aboutBegin", aboutBegin);
											intent.putExtra("isLive", true);
											intent.putExtra("liveUrl", liveUrl);
											intent.putExtra("liveTitle",
													liveTitle);
											intent.putExtra("chatRoomStatus", chatRoomStatus);
											// id_status 0 goes both into the intent and into
											// MySelfInfo. The host id and room number are stored
											// in CurLiveInfo before the launch, so they are set
											// when VideoLiveActivity starts.
											intent.putExtra("id_status", 0);
											MySelfInfo.getInstance().setIdStatus(0);
											CurLiveInfo.setHostID(identifier);
											// parseInt throws NumberFormatException if roomId is
											// missing or not numeric.
											CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
											intent.putExtra("chatRoomId", chatRoomId);
											mactiviy.startActivityForResult(intent, 10);
										} else {
											Toast.makeText(context,
													"直播未开始", Toast.LENGTH_SHORT)
													.show();
										}
										}
										} else {
											Intent intent = new Intent(context,
													LoginActivity.class);
											context.startActivity(intent);
										}
									}
								});
						builder.setNegativeButton(
								context.getResources().getString(R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Declining stores false and closes the dialog without
										// opening the lesson.
										pu.setWifiClose(false);
										dialog.dismiss();
									}
								});
						AlertDialog dlg = builder.create();
						dlg.show();
					} else {
						// The Wi-Fi path runs the same checks and launch as the confirm button,
						// without the prompt.
						if (!TextUtils.isEmpty(pu.getIsLogin())) {
							if(!pu.getIsImLogin()){
								DialogUtil.showErrDialog(context);
							}else{
							if (liveStatus.equals("1")|| aboutBegin.equals("1")) {
								Intent intent = new Intent(context,
										VideoLiveActivity.class);
								intent.putExtra("liveLessonId", liveLessonId);
								intent.putExtra("createUid", createUid);
								intent.putExtra("publicCourse", publicCourse);
								intent.putExtra("courseId", courseId);
								intent.putExtra("isLive", true);
								intent.putExtra("liveUrl", liveUrl);
								intent.putExtra("aboutBegin", aboutBegin);
								intent.putExtra("liveTitle", liveTitle);
								intent.putExtra("chatRoomStatus", chatRoomStatus);
								intent.putExtra("id_status", 0);
								MySelfInfo.getInstance().setIdStatus(0);
								CurLiveInfo.setHostID(identifier);
								CurLiveInfo.setRoomNum(Integer.parseInt(roomId));
								intent.putExtra("chatRoomId", chatRoomId);
								// Request code 10 lets mactiviy tell this launch apart from others
								// when the result comes back.
								mactiviy.startActivityForResult(intent, 10);
							} else {
								Toast.makeText(context, "直播未开始",
										Toast.LENGTH_SHORT).show();
							}
							}
						} else {
							Intent intent = new Intent(context,
									LoginActivity.class);
							context.startActivity(intent);
						}
					}
				} else {
					Toast.makeText(context, "请先登录", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return convertView;
	}
}
