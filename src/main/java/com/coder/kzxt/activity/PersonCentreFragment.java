/*
 * Drives the personal-centre tab of the main pager. It inflates one cached layout and shows either
 * a login prompt or the user's name, avatar, balance and coin count, all read from the values held
 * by PublicUtils. Each menu row opens its own screen, and most rows go through LoginActivity first
 * when no login is stored. Balance and coin are re-fetched by two background tasks after every
 * activity result and on host update calls, and are also set by a receiver for two app broadcasts.
 * Tapping the banner starts a chain of request codes: camera (0) or gallery (1), then a crop (4)
 * whose output file becomes the saved background.
 */
package com.coder.kzxt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.MyBalanceResult;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.ImageLoaderOptions;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomListDialog;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public class PersonCentreFragment extends BaseFragment implements MainBottomTabPagerActivity.OnMainUpdateListener{
	/**
	 * Root view, inflated once and reused across onCreateView calls, so the widget fields bound by
	 * initView stay valid for the fragment's life.
	 */
	private View v;
	/**
	 * Source and store of login state, profile fields, balance, coin and the background flag;
	 * created in onCreate, so it exists before any view code runs.
	 */
	private PublicUtils pu;
	private ScrollView me_scroll_img;
	private RelativeLayout user_img_loginregistion,user_img_layout;
	private TextView me_my_loginId,user_img_name;
	private ImageView user_img_picture_nologin;
	private ImageView user_img_bg,slide_menu_top_head_img,user_img_picture_bg;
	private RelativeLayout user_balance,user_coin;
	private TextView user_balance_text,user_cointext;
	// 我的课程
	private RelativeLayout sliding_my_teaching_layout,sliding_my_course_layout;
	private View sliding_my_teaching_layout_view;
	// 我的提问
	private RelativeLayout sliding_my_questions_layout;
	// 我的积分
	private RelativeLayout sliding_my_jifen_layout;
	// 我的学分
	private RelativeLayout sliding_my_xuefen_layout,
	// 我的订单
	sliding_my_order_layout,
	//我的考试
	sliding_my_exam_layout,
	// 我的作业
	sliding_my_practice_layout,
	// 我的海报
	sliding_my_posters_layout,
	// 我的话题
	sliding_my_gambit_layout,
	// 我的收藏
	sliding_my_collection_layout,
	// 意见反馈
	sliding_my_feedback_layout,
	// 关于我们
	sliding_my_about_layout,
	// 下载中心
	sliding_my_down_layout1,
	// 设置
	sliding_my_set_layout,
	//已发送通知
	sliding_my_notification_layout;
	private View my_notification_aboveview;
	//通知
	private RelativeLayout notification;
	//隐私协议
	private RelativeLayout sliding_my_xieyi;
	private ImageLoader imageLoader;
	private List<String> list;
	//问卷
	private RelativeLayout questionnaire;
	// 服务协议
	private RelativeLayout sliding_my_fuwuxieyi;
	
	/**
	 * Host activity's handler, taken in onAttach; onActivityResult sends message 0 to it when a
	 * request-3 screen returns result code 2.
	 */
	private Handler handler;
	// 二维码
	private RelativeLayout sliding_twocode_layout;
	private ImageView sliding_twocode_img;
	private TextView sliding_twocode_downloadTextView;

	
	@Override
	@SuppressLint("WorldWriteableFiles")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pu=new PublicUtils(getActivity());
		// Restores the camera output path, so a photo result that arrives after the fragment is
		// recreated can still be found and cropped.
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("ImageFilePath");
		}
		imageLoader = ImageLoader.getInstance();
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and binds widgets; later calls reuse the view, but user
		// info and listeners are reapplied so the display follows the current login.
		if (v == null) {
			v =inflater.inflate(R.layout.person_centre_fragment, container, false);
			initView();
		}
		setUserInfo();
		initListener();
		
		// A reused view may still sit in the container from an earlier pass; detaching it first
		// avoids the error a view that already has a parent raises when added again.
		ViewGroup parent = (ViewGroup) v.getParent();
		if (parent != null) {
			parent.removeView(v);
		}
		return v;
	}

	 /**
	  * The camera app writes to the file at path, and the request-0 result rebuilds a File from
	  * it, so the path must survive recreation.
	  */
	 @Override  
     public void onSaveInstanceState(Bundle outState) {  
         outState.putString("ImageFilePath", path);//path是字段，用来存储生成的文件名字  
     super.onSaveInstanceState(outState);   
    }  
	private void initView() {
		// The receiver is registered alongside the widgets it updates and unregistered in
		// onDestroy; one receiver serves both actions and branches on the action string.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.GK_MY_BALANCE");
		filter.addAction("android.intent.action.GK_MY_COIN");
		myBalance_BroadcastReciver =new MyBalance_BroadcastReciver();
		// From Android 13 a receiver flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts
		// from other apps out of this receiver.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			getActivity().registerReceiver(myBalance_BroadcastReciver,
					filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			getActivity().registerReceiver(myBalance_BroadcastReciver,
					filter);
		}
		
		TextView title = (TextView) v.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.myself));
		me_scroll_img=(ScrollView) v.findViewById(R.id.me_scroll_img);
		user_img_loginregistion=(RelativeLayout) v.findViewById(R.id.user_img_loginregistion);
		me_my_loginId=(TextView) v.findViewById(R.id.me_my_loginId);
		user_img_picture_nologin=(ImageView) v.findViewById(R.id.user_img_picture_nologin);

		user_img_layout=(RelativeLayout) v.findViewById(R.id.user_img_layout);
		user_img_bg=(ImageView) v.findViewById(R.id.user_img_bg);
		user_img_picture_bg=(ImageView) v.findViewById(R.id.user_img_picture_bg);
		// Alpha 200 of 255 makes the avatar frame's background partly see-through; the call needs
		// the layout to give that view a background, or getBackground() returns null.
		user_img_picture_bg.getBackground().setAlpha(200);
		slide_menu_top_head_img=(ImageView) v.findViewById(R.id.user_img_picture);
		
		user_img_name=(TextView) v.findViewById(R.id.user_img_name);
		user_balance=(RelativeLayout) v.findViewById(R.id.user_balance);
		user_balance_text=(TextView) v.findViewById(R.id.user_balance_text);
		user_coin=(RelativeLayout) v.findViewById(R.id.user_coin);
		user_cointext=(TextView) v.findViewById(R.id.user_cointext);
		
		
		// 我的课程
		sliding_my_teaching_layout = (RelativeLayout)v. findViewById(R.id.sliding_my_teaching_layout);
		sliding_my_teaching_layout_view=v.findViewById(R.id.sliding_my_teaching_layout_view);
		sliding_my_course_layout = (RelativeLayout)v. findViewById(R.id.sliding_my_course_layout);
		
		
		// 我的提问
		sliding_my_questions_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_questions_layout);
		
		// 我的积分
		sliding_my_jifen_layout = (RelativeLayout)v. findViewById(R.id.sliding_my_jifen_layout);
		
		// 我的学分
		sliding_my_xuefen_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_xuefen_layout);
		// 我的海报
		sliding_my_posters_layout =(RelativeLayout) v.findViewById(R.id.sliding_my_posters_layout);
		// 我的话题
		sliding_my_gambit_layout = (RelativeLayout)v. findViewById(R.id.sliding_my_gambit_layout);
		// 我的订单
		sliding_my_order_layout =(RelativeLayout) v.findViewById(R.id.sliding_my_order_layout);
		//我的考试
		sliding_my_exam_layout =(RelativeLayout) v.findViewById(R.id.sliding_my_exam_layout);
		// 我的作业
		sliding_my_practice_layout = (RelativeLayout)v. findViewById(R.id.sliding_my_practice_layout);
		// 我的收藏
		sliding_my_collection_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_collection_layout1);
		//以发送通知
		my_notification_aboveview=v.findViewById(R.id.my_notification_aboveview);
		sliding_my_notification_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_notification_layout);
		// 通知
		notification = (RelativeLayout) v.findViewById(R.id.notification);
		// 意见反馈
		sliding_my_feedback_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_feedback_layout);
		// 关于我们
		sliding_my_about_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_about_layout);
		// 下载中心
		sliding_my_down_layout1 = (RelativeLayout) v.findViewById(R.id.sliding_my_down_layout1);
		// 设置
		sliding_my_set_layout = (RelativeLayout) v.findViewById(R.id.sliding_my_set_layout);
		// 隐私协议
		sliding_my_xieyi = (RelativeLayout) v.findViewById(R.id.sliding_my_xieyi_layout);
		// 服务协议
		sliding_my_fuwuxieyi = (RelativeLayout) v.findViewById(R.id.sliding_my_fuwuxieyi_layout);

		//问卷
		questionnaire = (RelativeLayout) v.findViewById(R.id.questionnaire);

		sliding_twocode_layout = (RelativeLayout) v.findViewById(R.id.sliding_twocode_layout);
		sliding_twocode_img = (ImageView) v.findViewById(R.id.sliding_twocode_img);
		sliding_twocode_downloadTextView = (TextView) v.findViewById(R.id.sliding_twocode_downloadTextView);
		// The label is followed by whatever PublicUtils.getVersion reports for the installed app.
		sliding_twocode_downloadTextView.setText(getResources().getString(R.string.version_rightnow)+PublicUtils.getVersion(getActivity()));
		//设置背景图
		imgBgFile = new File(Constants.BG_PIC_URL, "yunketang_bg.jpg");
		if (pu.getIsUserBg()&& imgBgFile.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(android.net.Uri.fromFile(imgBgFile).getPath());
			user_img_bg.setImageBitmap(bitmap);
		}
	}


	private void initListener() {
		// Listeners are set again on every onCreateView; setting one replaces the old one, so no
		// row gets duplicate handlers. Login detours carry a 'from' extra naming the target, and
		// request code 3 lets onActivityResult refresh the header when those screens return.
		me_my_loginId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent (getActivity(),LoginActivity.class);
				intent.putExtra("from", "mainActivity");
				startActivityForResult(intent, 3);
			}
		});
		user_img_picture_nologin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent (getActivity(),LoginActivity.class);
				intent.putExtra("from", "mainActivity");
				startActivityForResult(intent, 3);
			} 
		});
		slide_menu_top_head_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty login value means no user is signed in; the same test gates most rows
				// below.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
						Intent intent=new Intent (getActivity(),LoginActivity.class);
						intent.putExtra("from", "mainActivity");
						startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(), User_Info_Activity.class);
					intent.putExtra("user", "user");
					startActivity(intent);
				}
			}
		});
		user_balance.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),My_Balance_Activity.class);
				intent.putExtra("from", "PersonCentre");
				startActivityForResult(intent, 3);
			}
		});
		user_coin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),My_Coin_Activity.class);
				startActivityForResult(intent, 3);
			}
		});
		
		user_img_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Offers camera, album or cancel for a new banner background.
				showDialog();
			}
		});
		
		sliding_my_teaching_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),
						My_Teaching_Activity.class);
				startActivityForResult(intent, 3);
			}
		});
		sliding_my_course_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The statistics event is recorded before the login check, so taps from signed-out
				// users are counted too.
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources().getString(R.string.my_coruse), 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "my_course_activity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),My_Course_Activity.class);
					startActivityForResult(intent, 3);
				}
				

			}
		});
		sliding_my_questions_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources().getString(R.string.my_ask), 1);
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "my_question_activity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),My_Question_Activity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		sliding_my_jifen_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "MyJiFenActivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),MyJiFenActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		sliding_my_xuefen_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "MyXueFenActivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(), MyXueFenActivity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		sliding_my_posters_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "mypostersactivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),My_Posters_Activity.class);
					startActivityForResult(intent, 3);
				}
				
			}
		});
		sliding_my_gambit_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "mysendgambitactivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),MyGambitsActivity.class);
					// Empty user id and name are passed together with a 'from' tag for the topics
					// screen to read.
					intent.putExtra("userId", "");
					intent.putExtra("userName", "");
					intent.putExtra("from", "MainFragment");
					startActivityForResult(intent, 3);
				}
				
			}
		});
		sliding_my_order_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "myorderactivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),My_Order_Activity.class);
					startActivityForResult(intent, 3);
				}
				
			}
		});
		sliding_my_exam_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "myExamActivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),My_Exam_Activity.class);
					startActivityForResult(intent, 3);
				}
			}
		});
		sliding_my_practice_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "myHomeWorkActivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),My_HomeWork_Activity.class);
					startActivityForResult(intent, 3);
				}
				
			}
		});
		sliding_my_collection_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "mysendcollectionactivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),
							My_Collection_Activity.class);
					startActivityForResult(intent, 3);
				}
				

			}
		});
		
		
		sliding_my_notification_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "alreadysendnotificationactivity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),AlreadySendNotificationActivity.class);
					startActivityForResult(intent, 3);
				}
				
				

			}
		});
		
		notification.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				// Unlike most rows, notifications and its login detour are started without a
				// result, so returning from them does not trigger onActivityResult or its refresh.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "mainfragment_noti");
					startActivity(intent);
				}else{
					Intent intent = new Intent(getActivity(),Notification_Activity.class);
					startActivity(intent);
				}

			}
		});
		sliding_my_feedback_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Feedback and about screens open with no login check.
				Intent intent = new Intent(getActivity(),SuggestActivity.class);
				startActivity(intent);

			}
		});
		sliding_my_about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),AboutusActivity.class);
				startActivity(intent);
			}
		});
		sliding_my_down_layout1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources().getString(R.string.download_center), 1);
				// A signed-out user goes through login with request code 3, but a signed-in user
				// opens the download centre without expecting a result.
				if (TextUtils.isEmpty(pu.getIsLogin())) {
					Intent intent=new Intent (getActivity(),LoginActivity.class);
					intent.putExtra("from", "downloadManagerActvity");
					startActivityForResult(intent, 3);
				}else{
					Intent intent = new Intent(getActivity(),Download_Centre_Activity.class);
					startActivity(intent);
				}
			}
		});
		questionnaire.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Opens a fixed questionnaire web address in whichever app handles the VIEW action
				// for it.
				Intent intent = new Intent();
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse("https://sojump.com/jq/8933015.aspx");   
		        intent.setData(content_url);  
		        startActivity(intent);

			}
		});
		
		sliding_my_set_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StatService.onEvent(getActivity().getApplicationContext(), "MeCenterAction", getResources().getString(R.string.sets), 1);
				Intent intent = new Intent(getActivity(),SettingActivity.class);
				startActivityForResult(intent, 3);
			}
		});
		
		sliding_my_xieyi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Both agreement rows reuse one web-page screen, passing a title and the page
				// address from Constants.
				Intent intent = new Intent(getActivity(),TextView_Link_Activity.class);
				intent.putExtra("title","隐私政策");
				intent.putExtra("web_url", Constants.YISI_XIEYI_HTML);
				startActivity(intent);
			}
		});
		sliding_my_fuwuxieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(),TextView_Link_Activity.class);
				intent.putExtra("title","用户服务协议");
				intent.putExtra("web_url", Constants.USER_XIEYI_HTML);
				startActivity(intent);
			}
		});

	}
	
	@Override
	protected void lazyLoad() {
		// The flag is set right before the test, so commitOffSign runs on every call of this hook.
		isVisible = true;
		if(isVisible) {
			pu.commitOffSign(getActivity());
		}
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host to be MainBottomTabPagerActivity; any other host throws
        // ClassCastException here.
        MainBottomTabPagerActivity mActivity = (MainBottomTabPagerActivity)activity;
        handler = mActivity.getHandler();
    }
    
	@Override
    public void onStart() {
        super.onStart();
        // Re-reading stored values in onStart shows login, name and balance changes made in other
        // screens when the user comes back.
        setUserInfo();
    }
	private void setUserInfo() {
		// The teaching row shows only for a signed-in user whose type is 2; the sent-notifications
		// row and its divider are hidden in both branches.
		if (!TextUtils.isEmpty(pu.getIsLogin()) && !TextUtils.isEmpty(pu.getUserType() + "") && pu.getUserType() == 2) {
			sliding_my_teaching_layout.setVisibility(View.VISIBLE);
			sliding_my_teaching_layout_view.setVisibility(View.VISIBLE);
			sliding_my_notification_layout.setVisibility(View.GONE);
			my_notification_aboveview.setVisibility(View.GONE);
		}else{
			sliding_my_teaching_layout.setVisibility(View.GONE);
			sliding_my_teaching_layout_view.setVisibility(View.GONE);
			sliding_my_notification_layout.setVisibility(View.GONE);
			my_notification_aboveview.setVisibility(View.GONE);
		}
		// Signed out: the avatar still loads from the stored face URL, and the login block
		// replaces the profile block. Signed in: name, balance and coin come from stored values,
		// not from a fetch.
		if (TextUtils.isEmpty(pu.getIsLogin())) {
			imageLoader.displayImage(pu.getUface(),slide_menu_top_head_img,ImageLoaderOptions.headerOptions);
			user_img_loginregistion.setVisibility(View.VISIBLE);
			user_img_layout.setVisibility(View.GONE);
		} else {
			imageLoader.displayImage(pu.getUface(),slide_menu_top_head_img,ImageLoaderOptions.headerOptions);
			user_img_loginregistion.setVisibility(View.GONE);
			user_img_layout.setVisibility(View.VISIBLE);
			user_img_name.setText(pu.getUname());
			setBalanceText();
			setCoinText();
		}
	}
	
	private void setBalanceText() {
		// Empty, the text 'null' or exactly '0' show the no-balance string; anything else is
		// appended to the balance label, so '0.00' shows as a balance and '12.5' shows as the
		// label followed by 12.5.
		if (TextUtils.isEmpty(pu.getBalance()) || pu.getBalance().equals("null") || pu.getBalance().equals("0")) {
			user_balance_text.setText(getResources().getString(R.string.balance_no));

		} else {
			user_balance_text.setText(getResources().getString(R.string.balance)+ pu.getBalance());
		}
	}
	
	private void setCoinText() {
		// A missing or 'null' coin value shows as 0; any other stored string is shown as it is.
		if (TextUtils.isEmpty(pu.getCoin())  || pu.getCoin().equals("null")) {
			user_cointext.setText(getResources().getString(R.string.gole)+ "0");
		}else{
			user_cointext.setText(getResources().getString(R.string.gole)+ pu.getCoin() );
			}
		}
	
	/**
	 * File the crop step writes the background to; onActivityResult decodes it when request code 4
	 * succeeds.
	 */
	private File imgBgFile;
    private void showDialog() {
    	// Items are added in this order, so list positions 0, 1 and 2 are take photo, pick from
    	// album and cancel.
    	CustomListDialog customDialog =new CustomListDialog(getActivity());
		//添加数据
		customDialog.addData(getResources().getString(R.string.take_photo),getResources().getString(R.string.photo),getResources().getString(R.string.cancel));
		//显示窗体
		customDialog.show();
		
		customDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without mounted external storage only a toast appears and the dialog stays open.
				// With storage, the background directory is created first, and every position,
				// cancel included, closes the dialog.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					File file = new File(Constants.BG_PIC_URL);
					if (!file.exists()) {
						file.mkdirs();
					}
					if (position == 0) {

						//android 6.0 动态权限申请相机
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							requestPermissions(getActivity(), new String[]{"android.permission.CAMERA"}, true, "相机权限", new RequestPermissionCallBack() {
								@Override
								public void granted() {
									photo();
								}

								@Override
								public void denied() {

								}

								@Override
								public void cancel() {

								}
							});
						}else{
							photo();
						}
					} else if (position == 1) {
						startActionPickCrop();
					}
					customDialog.cancel();
				} else {
					PublicUtils.showToast(getActivity(), getResources().getString(R.string.take_photo_no_card), Toast.LENGTH_SHORT);
				}
			}
		});
    }
    
    
    
    /**
     * Writes the camera output to a file in the head-picture directory and records its path.
     * Request code 0 is sent only if some app can handle the capture intent; otherwise an error
     * toast is shown.
     */
    public void photo() {
    	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Constants.HEAD_PIC_URL);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File imgFile = new File(file, "yunketang_bg.jpg");
			// The result handler reads the photo from this path, not from the returned intent,
			// which is why the path is also kept in the saved state.
			path = imgFile.getPath();  
			Uri imageUri = Uri.fromFile(imgFile);
			openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			boolean result = pu.isIntentAvailable(getActivity(), openCameraIntent);
			if (result) {
				startActivityForResult(openCameraIntent,
						0);
			} else {
				Toast.makeText(getActivity(),
						getResources().getString(R.string.take_photo_error),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.take_photo_no_card),
					Toast.LENGTH_LONG).show();
		}
	}
    /**
     * Lets the user choose any image; the chosen Uri comes back under request code 1 and goes to
     * startPhotoCrop.
     */
    private void startActionPickCrop() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			startActivityForResult(intent, 1);
		} else {
			Toast.makeText(getActivity(),getResources().getString(R.string.take_photo_no_card),Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * Camera output path set by photo(); also the fallback source for the crop result file when
	 * imgBgFile is null.
	 */
	private String path;
	/**
	 * Sends the image at uri to a crop activity that writes a JPEG over the fixed background file;
	 * its result returns under request code 4.
	 */
	public void startPhotoCrop(Uri uri) {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File file = new File(Constants.BG_PIC_URL);
			if (!file.exists()) {
				file.mkdirs();
			}
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			imgBgFile = new File(file, "yunketang_bg.jpg");

			intent.putExtra("crop", "true");
			intent.putExtra("scale", true);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imgBgFile));
			// With return-data false the cropped image is taken from the output file, not from the
			// result intent.
			intent.putExtra("return-data", false);
			intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true);
			startActivityForResult(intent, 4);
		} else {
			Toast.makeText(getActivity(),getResources().getString(R.string.take_photo_no_card),Toast.LENGTH_LONG).show();
		}
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result, cancelled ones and the image flow included, so balance and coin
		// are fetched again whenever any launched screen returns.
		refresh();
		// 相册选图后裁剪
		if (requestCode == 1&& data != null) {
			Uri uri = data.getData();
			startPhotoCrop(uri);
		}
		// 裁剪结果设为背景图
		if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
			// initView normally sets imgBgFile; when it is null, the camera path is used instead.
			if (imgBgFile == null) {
				imgBgFile = new File(path);
			}
			// The file is decoded at full size and shown directly; setting the flag makes initView
			// load the same file on later inflations.
			Bitmap bitmap = BitmapFactory.decodeFile(android.net.Uri.fromFile(imgBgFile).getPath());
			user_img_bg.setImageBitmap(bitmap);
			pu.setIsUserBg(true);
		}
		// 拍照后裁剪
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			// The camera wrote its photo to path, so that file goes to the crop step, which writes
			// its output to the background file.
			File cameraFile = new File(path);
			startPhotoCrop(android.net.Uri.fromFile(cameraFile));
		}
		// Result codes 1 and 2 come from screens started with request code 3; code 2 also redraws
		// balance and coin and sends message 0 to the host's handler.
		if(requestCode == 3 && resultCode==1){
			setUserInfo();//登录设置用户图像
		}else if(requestCode == 3 && resultCode==2){
			setUserInfo();
			setBalanceText();
			setCoinText();
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Fetches balance and coin only for a signed-in user. Each task stores its value in
	 * PublicUtils and redraws its text when done, if the fragment is still attached.
	 */
	private void refresh() {
		//刷新余额
		if(!TextUtils.isEmpty(pu.getIsLogin())){
		// With the API-level flag set, both tasks run on the executor from Constants; otherwise
		// they start with plain execute().
		if(Constants.API_LEVEL_11){
			new GetBalanceAsyncTask().executeOnExecutor(Constants.exec);
			new getCoinAsyncTask().executeOnExecutor(Constants.exec);
		}else {
			new GetBalanceAsyncTask().execute();
			new getCoinAsyncTask().execute();
		}
		}
	}
	
	private MyBalance_BroadcastReciver myBalance_BroadcastReciver;
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is created only in initView, so the null check covers a fragment destroyed
		// before its view was built.
		if(myBalance_BroadcastReciver!=null){
			getActivity().unregisterReceiver(myBalance_BroadcastReciver);	
		}
	}
	
	private class MyBalance_BroadcastReciver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// An empty balance extra shows 0.00 and leaves the stored balance unchanged. A
			// non-empty one is shown and stored, so setBalanceText later shows the same value.
			if(intent.getAction().equals("android.intent.action.GK_MY_BALANCE")){
		           String balanceString =(String) intent.getExtras().get("myBalance");
		           if(TextUtils.isEmpty(balanceString)){
		        	   user_balance_text.setText(getResources().getString(R.string.balance)+"0.00");
		           }else {
		        	   user_balance_text.setText(getResources().getString(R.string.balance)+balanceString);
		        	   pu.setBalance(balanceString);
		           }
		           
			}
			if(intent.getAction().equals("android.intent.action.GK_MY_COIN")){
		           // An empty coin extra shows 0 and keeps the stored value; otherwise the value
		           // is shown and stored.
		           String coinString =(String) intent.getExtras().get("myCoin");
		           if(TextUtils.isEmpty(coinString)){
		        	   user_cointext.setText(getResources().getString(R.string.gole)+"0");
		           }else {
		        	   user_cointext.setText(getResources().getString(R.string.gole)+coinString);
		        	   pu.setCoin(coinString);
		           }
			}
		}
	}
	
	@Override
	public void onResume() {
		// Page start and end are reported to StatService from onResume and onPause, keeping the
		// two calls paired.
		StatService.onResume(this);
		super.onResume();
	}
	@Override
	public void onPause() {
		StatService.onPause(this);
		super.onPause();
	}

	@Override
	public void onMainUpadtection() {
		refresh();
		setUserInfo();
	}
	
	/**
	 * Sends device id, user id and both OAuth tokens to getCoinAction. A response code of 1000 is
	 * parsed into MyBalanceResult, and its cash value becomes the stored balance; any other code
	 * returns false and leaves the display alone.
	 */
	private class GetBalanceAsyncTask extends AsyncTask<String, Integer, Boolean>{
		MyBalanceResult resultBean;

		@Override
		protected Boolean doInBackground(String... params) {
			String jsonStrDes = new CCM_File_down_up().GetCoin(Constants.BASE_URL+"getCoinAction?", pu.getImeiNum(),
					pu.getUid() + "", pu.getOauth_token(),
					pu.getOauth_token_secret());
			BaseResult beanResult = PublicUtils.getJsonString(jsonStrDes);
			if(beanResult.getCode() == 1000){
			resultBean = (MyBalanceResult) PublicUtils.JsonToBean(beanResult.getAllMsg(), MyBalanceResult.class);
			return true;
			}
			return false;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// getActivity() is null once the fragment is detached, and setBalanceText needs
			// resources, so the result is dropped in that case.
			if(getActivity()!=null){
				if (result) {
					pu.setBalance(resultBean.getData().getCash());
					setBalanceText();
				}
			}
		}
	}
	
	
	//接口获取coin
	private class getCoinAsyncTask extends AsyncTask<String,Integer,Boolean>{
		/**
		 * Gold value read from the user-info response; valid only when doInBackground returned
		 * true.
		 */
		String coin;

		
		/**
		 * Builds a getUserInfoAction query from user id, tokens and device id, decodes the
		 * response and reads data.gold. It returns true only when the response is non-empty, its
		 * code is '1000' and a data object exists; any exception also gives false.
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			boolean heHe = false;
			publishProgress(1);
			try {
				CCM_File_down_up down_up = new CCM_File_down_up();
				String jsonStrDes = down_up
						.read_Json_NoThread(Constants.BASE_URL+"getUserInfoAction?&mid="
								+ pu.getUid()
								+ "&oauth_token="
								+ pu.getOauth_token()
								+ "&oauth_token_secret="
								+ pu.getOauth_token_secret()
								+"&deviceId="
								+ pu.getImeiNum());
				if(!TextUtils.isEmpty(jsonStrDes)){
					// The decoded text must parse as a JSON object; a parse failure lands in the
					// catch and the task reports false.
					String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
					JSONObject jsonO = new JSONObject(jsonStr);
					if (jsonO.getString("code").equals("1000")) {
						if (jsonO.has("data")) {
							JSONObject data = jsonO.getJSONObject("data");
							coin = data.getString("gold");
							heHe = true;
						}
					}else {
						heHe = false;
					}
				}
			} catch (Exception e) {
				heHe = false;
				e.printStackTrace();
			}
			return heHe;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// As with the balance task, a detached fragment ignores the result; otherwise the coin
			// is stored first and then shown through setCoinText.
			if(getActivity()!=null){
				if (result) {
					pu.setCoin(coin);
					setCoinText();
				}
			}
		}

		
	}
}
