/*
 * Runs the launch screen, which puts a privacy consent dialog first, then runtime permissions,
 * then startup work, before handing over to the main tab screen. Once consent is stored and
 * permissions are granted, initData records a device identifier and starts a background fetch that
 * saves server tip texts through PublicUtils. When online, it also fetches an advertisement while
 * a 5-second Timer acts as a fallback. The ad task and the timer race, and whichever finishes
 * first decides between showing the ad with its countdown skip label and opening the main screen.
 * Countdown ticks run on a main-thread Handler, and onDestroy stops both the ticks and the timer.
 */
package com.coder.kzxt.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.coder.kzxt.db.DataBaseDao;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.gk.women.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.File;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class WelcomeActivity extends MyBaseActivity {
    /**
     * Consent dialog, kept in a field so its button listeners can dismiss it.
     */
    CustomWorldDialog dialog_tisi;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    private ImageView wel_ad;
    private TextView goto_app;
    private TimerTask timerTask;
    /**
     * Single Timer, used only for the 5-second fallback while the ad request is in flight; once
     * cancelled it cannot schedule again.
     */
    private Timer timer = new Timer();
    /**
     * Ad link, filled by GetSpreadActionTask on its worker thread and read when the ad image is
     * tapped; while empty, tapping the image does nothing.
     */
    String joinUrl = "";
    private PublicUtils pu;

    /**
     * Seconds left on the ad countdown; it starts at 5, is replaced by the server's lefttime value
     * when an ad loads, and is set to 0 whenever the countdown is stopped.
     */
    int lefttime = 5;
    /**
     * Created with the activity on the main thread, so posted countdown ticks run on the UI thread
     * and may touch views.
     */
    Handler handler = new Handler();
    /**
     * Each tick first decrements, then either relabels and reposts itself one second later or
     * hands over to handlerStop. Example: the label first shows 5, the ticks show 4, 3, 2 and 1,
     * and the fifth tick reaches 0 about five seconds in and opens the main screen.
     */
    Runnable update_thread = new Runnable() {
        @Override
        public void run() {
            lefttime--;
            if (lefttime > 0) {
                goto_app.setText(lefttime + " 跳过");
                handler.postDelayed(this, 1000);
            } else {
                Message message = new Message();
                message.what = 1;
                handlerStop.sendMessage(message);
            }
        }
    };

    /**
     * Message code 1 ends the countdown, and other codes are ignored. Clearing lefttime and
     * removing pending ticks keeps a queued tick from running after navigation.
     */
    final Handler handlerStop = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    lefttime = 0;
                    handler.removeCallbacks(update_thread);
                    goMain();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must come after the no-title and full-screen window settings above, because
        // requestWindowFeature fails once content has been set.
        setContentView(R.layout.activity_welcome);
        wel_ad = (ImageView) findViewById(R.id.wel_ad);
        goto_app = (TextView) findViewById(R.id.goto_app);


        // Each comparison is between two fixed literals, so as written only the "organization"
        // branch matches and the resources are switched to the "og" locale.
        Locale locale = null;
        if ("organization".equals("publish")) {
            locale = new Locale("pu");
        } else if ("organization".equals("company")) {
            locale = new Locale("cm");
        } else if ("organization".equals("organization")) {
            locale = new Locale("og");
        } else if ("organization".equals("school")) {
            locale = new Locale("sh");
        }
        // Updating the shared Resources configuration before any strings are read makes later
        // lookups, including the consent dialog text, use the chosen locale.
        if (locale != null) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            config.locale = locale;
            resources.updateConfiguration(config, null);
        }

        pu = new PublicUtils(this);
        // Consent is asked for until it is accepted. The stored flag becomes true only through the
        // dialog's accept button, and refusing closes the activity without starting anything else.
        if (!pu.getYINSI_OK()) {
            showWorldDialog();
        } else {
            regrequestPermission();
        }
    }

    /**
     * Runs only after consent and, on API 23 and up, after the phone-state and storage permissions
     * are granted, which the IMEI lookup and photo directory rely on.
     */
    private void initData() {
        // Called only for its side effect of creating the app's external files directory if
        // needed; the returned path is discarded.
        getExternalFilesDir(null);
        //创建本地照片目录
        File f = new File(Constants.POST_ORIGINAL_PHOTO);
        // mkdirs also creates missing parent folders; its result is not checked, so a failure
        // shows up only when a photo is later written there.
        if (!f.exists()) {
            f.mkdirs();
        }
        // The device id falls back from IMEI to MAC address to SIM serial, taking the first that
        // is neither null nor empty. Both server requests send it as deviceId, so it must be
        // stored before they start.
        String num = PublicUtils.getIMEI(this);
        if (num == null || num.equals("")) {
            num = PublicUtils.getLocalMacAddress(this);
            if (num == null || num.equals("")) {
                num = PublicUtils.getSimSerialNumber(this);
            }
        }
        pu.setImeiNum(num);
        // Only a missing or empty flag is initialised to "0" for first use; an existing value is
        // written back unchanged.
        String downloadFlag = pu.getDownloadFlag();
        if (TextUtils.isEmpty(downloadFlag)) {
            pu.setDownloadFlag("0");//第一次用app要初始化
        } else {
            pu.setDownloadFlag(pu.getDownloadFlag());
        }
        // Obtains a connection through the DAO singleton and closes it at once; no query runs
        // here.
        DataBaseDao.getInstance(this).getConnection().close();

        // The config fetch runs independently of the ad and navigation; its results only go to
        // preferences and never delay the main screen.
        new InfoCfgActionTask().executeOnExecutor(Constants.exec);
        // 当执行run方法之后跳转到mainActivity

        timerTask = new TimerTask() {
            @Override
            public void run() {
                goMain();
            }
        };

        // 使用异步加载载入图片
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.welcome_bg)
                .showImageForEmptyUri(R.drawable.welcome_bg)
                .showImageOnFail(R.drawable.welcome_bg)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true) // 考虑EXIF和JPEG旋转
                .bitmapConfig(Bitmap.Config.RGB_565).build();

        imageLoader = ImageLoader.getInstance();
        // Online, the ad fetch races a 5-second TimerTask that opens the main screen. Offline,
        // start() waits 2 seconds and opens it directly without an ad.
        if (NetworkUtil.isNetworkAvailable(this)) {
            // If the ad response arrives within the delay, onPostExecute cancels this task;
            // otherwise the task runs on the timer thread and navigates by itself.
            timer.schedule(timerTask, 5000); // 在超时的时候执行run方法
            new GetSpreadActionTask().executeOnExecutor(Constants.exec);
        } else {
            start();
        }
        initListener();
    }

    /**
     * The first round asks for camera, microphone and coarse location, and both granting and
     * denying continue to getPer. Below API 23, permissions are granted at install time, so
     * initData runs straight away.
     */
    private void regrequestPermission() {
        // 判断当前 API 版本，当版本大于等于 Build.VERSION_CODES.M 时再申请权限，方法的作用申请权限。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_COARSE_LOCATION}, false, "相机权限、麦克风权限、位置权限", new RequestPermissionCallBack() {
                @Override
                public void granted() {
                    getPer();
                }

                @Override
                public void cancel() {
                }

                @Override
                public void denied() {
                    getPer();
                }
            });
        } else {
            initData();
        }
    }

    /**
     * The second round asks for phone state and storage. Granting starts initData and cancelling
     * closes the screen. The denied callback calls getPer again, so the request repeats until it
     * is granted or cancelled.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void getPer() {
        requestPermissions(WelcomeActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, true, "电话权限、存储权限", new RequestPermissionCallBack() {
            @Override
            public void granted() {
                initData();
            }

            @Override
            public void cancel() {
                //拒绝授权，关闭当前页面
                finish();
            }

            @Override
            public void denied() {
                getPer();
            }
        });
    }

    /**
     * Both listeners navigate away and finish; either may fire while the countdown or the timer is
     * still pending, and onDestroy stops those.
     */
    private void initListener() {
        goto_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain();
            }
        });
        wel_ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the ad works only once a link has arrived. It opens the link screen with
                // "welcome" as the source and finishes this screen, so the main screen is not
                // opened from here.
                if (joinUrl != null && !joinUrl.equals("")) {
                    Intent intent = new Intent(WelcomeActivity.this, TextView_Link_Activity.class);
                    intent.putExtra("web_url", joinUrl);
                    intent.putExtra("from", "welcome");
                    intent.putExtra("title", "广告");
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    /**
     * Offline path: it sleeps 2 seconds on a plain thread so the welcome image stays visible, then
     * opens the main screen with the same extras as goMain.
     */
    public void start() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                intent.putExtra("from", "main");
                intent.setClass(WelcomeActivity.this, MainBottomTabPagerActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    /**
     * Same delay pattern, but it sets the show-launcher flag to true before opening SplashActivity
     * instead of the main screen.
     */
    private void startSplash() {
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                pu.setShowLauncher(true);
                Intent intent = new Intent();
                intent.setClass(WelcomeActivity.this, SplashActivity.class);
                startActivity(intent);
                finish();
            }
        }.start();
    }

    /**
     * Consuming the back key-up keeps back from leaving the launch screen; every other key returns
     * false and gets default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shared exit to the main tab screen. It is called from the UI thread and from the timer
     * thread, and finish removes this screen from the back stack.
     */
    private void goMain() {
        Intent intent = new Intent();
        intent.putExtra("from", "main");
        intent.setClass(WelcomeActivity.this, MainBottomTabPagerActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Fetches the launch ad on a worker thread, then on the UI thread decides between showing it
     * and going straight to the main screen.
     */
    private class GetSpreadActionTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Image URL of the ad; it stays empty unless the response carries an img key.
         */
        String img = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {

                CCM_File_down_up read = new CCM_File_down_up();
                // Blocking request on the task's worker thread; an empty response leaves flag
                // false.
                String jsonStrDes = read.read_Json_NoThread(Constants.BASE_URL + "getAdsAction?deviceId=" + pu.getImeiNum());
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // The body is decoded with the same key as the config request before it is
                    // parsed as JSON.
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    // Only code "1000" with a data field counts; that field is itself a JSON
                    // string and is parsed a second time.
                    if (jsonO.getString("code").equals("1000")) {
                        if (jsonO.has("data")) {
                            String jsonDec = jsonO.getString("data");
                            JSONObject jsondata = new JSONObject(jsonDec);
                            if (jsondata.has("img")) {
                                img = jsondata.getString("img");
                                // url and lefttime are read with getString and getInt, which throw
                                // when the key is missing. An ad that has img but lacks either one
                                // therefore lands in the catch, flag becomes false, and the main
                                // screen opens.
                                joinUrl = jsondata.getString("url");
                                lefttime = jsondata.getInt("lefttime");
                                flag = true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Cancelling the Timer stops further runs but does not report whether the task already
            // ran. TimerTask.cancel returns false when it has, meaning the timeout already called
            // goMain, so nothing more may happen here.
            timer.cancel();
            if (!timerTask.cancel()) {
                return;// 超时后计时器已打开主界面
            }
            // With a non-empty image, the ad and skip label are shown, the label starts at the
            // server's lefttime, and the first tick is posted one second later. Any other outcome
            // goes to the main screen at once.
            if (result) {
                if (img != null && !img.equals("")) {
                    wel_ad.setVisibility(View.VISIBLE);
                    goto_app.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(img, wel_ad, options);
                    goto_app.setText(lefttime + " 跳过");
                    handler.postDelayed(update_thread, 1000);
                } else {
                    goMain();
                }
            } else {
                goMain();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page statistics need each resume to be paired with the pause below.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Zeroing the counter and removing ticks stops the countdown. Cancelling the timer keeps
        // the fallback from starting the main screen after this screen is gone.
        lefttime = 0;
        handler.removeCallbacks(update_thread);// 停止计时器
        timer.cancel();
    }

    /**
     * The consent dialog cannot be closed by back or by an outside touch, so one of its two
     * buttons must be pressed. Refusing stores false and closes the activity, and accepting stores
     * true and starts the permission flow.
     */
    private void showWorldDialog() {
        dialog_tisi = new CustomWorldDialog(this);
        dialog_tisi.setTitleVisibility("温馨提示");
        dialog_tisi.setLeftText("不同意");
        dialog_tisi.setRightText("同意");
        String message = getResources().getString(R.string.yinsi_tishi);
        String yinsiTiaokuan = getResources().getString(R.string.yinsi_tiaokuan);
        String yonghuTiaokuan = getResources().getString(R.string.yonghu_tiaokuan);


        SpannableStringBuilder style = new SpannableStringBuilder(message);

        // Both clause titles must occur inside the message text. Otherwise indexOf returns -1, the
        // span range starts below zero, and setSpan throws. Example: a clause found at index 10
        // with length 6 gets the range 10 to 16.
        int privacyStart = message.indexOf(yinsiTiaokuan);
        int privacyEnd = privacyStart + yinsiTiaokuan.length();
        int userStart = message.indexOf(yonghuTiaokuan);
        int userEnd = userStart + yonghuTiaokuan.length();

        // Each clause gets a colour span and a clickable span over the same range; the clickable
        // spans react only because setMessage installs LinkMovementMethod.
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.second_theme)), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new PrivacyClickableSpan(), privacyStart, privacyEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.second_theme)), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        style.setSpan(new UserTermsClickableSpan(), userStart, userEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        dialog_tisi.setMessage(style);
        dialog_tisi.setCanceledOnTouchOutside(false);
        dialog_tisi.setCancelable(false);
        dialog_tisi.show();
        // Attached after show; these replace the dismiss-only listeners the constructor installed.
        dialog_tisi.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pu.setYINSI_OK(false);
                dialog_tisi.dismiss();
                WelcomeActivity.this.finish();
            }
        });

        dialog_tisi.setRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pu.setYINSI_OK(true);
                dialog_tisi.dismiss();
                regrequestPermission();
            }
        });
    }

    /**
     * Clickable clause that opens the user agreement in the link screen; this screen is not
     * finished, so the user returns to the dialog.
     */
    class UserTermsClickableSpan extends ClickableSpan {

        public UserTermsClickableSpan() {
        }

        /**
         * Replaces the default link styling without calling super, so no link colour or underline
         * is applied and the separate ForegroundColorSpan sets the colour.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(WelcomeActivity.this, TextView_Link_Activity.class);
            intent.putExtra("title", "用户服务协议");
            intent.putExtra("web_url", Constants.USER_XIEYI_HTML);
            startActivity(intent);
        }
    }

    /**
     * Same as the user-terms span, but it opens the privacy policy page.
     */
    class PrivacyClickableSpan extends ClickableSpan {

        public PrivacyClickableSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);   //去掉下划线
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(WelcomeActivity.this, TextView_Link_Activity.class);
            intent.putExtra("title", "隐私政策");
            intent.putExtra("web_url", Constants.YISI_XIEYI_HTML);
            startActivity(intent);
        }
    }

    /**
     * Fetches server tip texts and service descriptions, and on success saves each one through
     * PublicUtils.
     */
    private class InfoCfgActionTask extends AsyncTask<String, Integer, Boolean> {
        String ADMIN_MOBILE = "";
        String TIP_LOGIN_NO_ACCOUNT = "";
        String TIP_LOGIN_ERR_PWD = "";
        String CREATE_COURSE_EXPECT_TIP = "";
        String PROCESS_WORK_EXPECT_TIP = "";
        String LOOK_SCORE_EXPECT_TIP = "";
        String ADD_WORK_TIP = "";
        String ADD_EXAM_TIP = "";
        String LOGIN_TIP = "";
        String COURSE_CLASS_IMPORT_MEMBER_TIP = "";
        String TASK_ACTIVITY_PAGE = "";
        String serviceIntroduction = "";
        String serviceAuth = "";
        String serviceJob = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {

                CCM_File_down_up read = new CCM_File_down_up();
                // Same request and decoding scheme as the ad fetch, sending the stored device id.
                String jsonStrDes = read.read_Json_NoThread(Constants.BASE_URL + "getInfoCfgAction?deviceId=" + pu.getImeiNum());
                if (!TextUtils.isEmpty(jsonStrDes)) {
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    if (jsonO.getString("code").equals("1000")) {
                        if (jsonO.has("data")) {
                            String jsonDec = jsonO.getString("data");
                            JSONObject jsondata = new JSONObject(jsonDec);
                            // Every key is read with getString, which throws when it is missing,
                            // so one absent key fails the whole task and none of the values is
                            // saved.
                            ADMIN_MOBILE = jsondata.getString("ADMIN_MOBILE");
                            TIP_LOGIN_NO_ACCOUNT = jsondata.getString("TIP_LOGIN_NO_ACCOUNT");
                            TIP_LOGIN_ERR_PWD = jsondata.getString("TIP_LOGIN_ERR_PWD");
                            LOGIN_TIP = jsondata.getString("LOGIN_TIP");
                            CREATE_COURSE_EXPECT_TIP = jsondata.getString("CREATE_COURSE_EXPECT_TIP");
                            PROCESS_WORK_EXPECT_TIP = jsondata.getString("PROCESS_WORK_EXPECT_TIP");
                            LOOK_SCORE_EXPECT_TIP = jsondata.getString("LOOK_SCORE_EXPECT_TIP");
                            ADD_WORK_TIP = jsondata.getString("ADD_WORK_TIP");
                            ADD_EXAM_TIP = jsondata.getString("ADD_EXAM_TIP");
                            COURSE_CLASS_IMPORT_MEMBER_TIP = jsondata.getString("COURSE_CLASS_IMPORT_MEMBER_TIP");
                            TASK_ACTIVITY_PAGE = jsondata.getString("TASK_ACTIVITY_PAGE");
                            serviceIntroduction = jsondata.getString("SERVICE_BRIEF");
                            serviceJob = jsondata.getString("SERVICE_JOB");
                            serviceAuth = jsondata.getString("SERVICE_AUTH");
                            flag = true;
                        }
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (values[0] == 1) {
            }
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (WelcomeActivity.this != null) {
                // Preferences are written on the UI thread only after a full successful parse; on
                // failure the previously stored values remain.
                if (result) {
                    pu.setAdminMobile(ADMIN_MOBILE);
                    pu.setNoAccountHint(TIP_LOGIN_NO_ACCOUNT);
                    pu.setErrPwdHint(TIP_LOGIN_ERR_PWD);
                    pu.setCreateCourseExoectTip(CREATE_COURSE_EXPECT_TIP);
                    pu.setProcessWorkExoectTip(PROCESS_WORK_EXPECT_TIP);
                    pu.setLookScoreExoectTip(LOOK_SCORE_EXPECT_TIP);
                    pu.setAddWorkTip(ADD_WORK_TIP);
                    pu.setAddExamTip(ADD_EXAM_TIP);
                    pu.setLoginTip(LOGIN_TIP);
                    pu.setCourseClassImportMemberTip(COURSE_CLASS_IMPORT_MEMBER_TIP);
                    pu.setTaskActivityPage(TASK_ACTIVITY_PAGE);
                    Log.d("Msz", "serviceIntroduction : " + serviceIntroduction);
                    pu.setServiceIntroduce(serviceIntroduction);
                    pu.setServiceAuth(serviceAuth);
                    pu.setServiceJob(serviceJob);
                }
            }
        }
    }

    /**
     * Dialog with a title, a message and left and right buttons, loaded from a layout; both
     * buttons only dismiss until other listeners are set.
     */
    public class CustomWorldDialog extends Dialog {
        private TextView leftTextView;
        private TextView rightTextView;
        private TextView title;
        private TextView message;
        private View grayLine;
        private Context context;

        /**
         * Delegates first to the four-argument constructor, which sets the content view; the views
         * can be looked up only after that.
         */
        public CustomWorldDialog(Context context) {
            this(context, R.layout.dlg_custom_world_view);
            title = (TextView) findViewById(R.id.title);
            grayLine = findViewById(R.id.grayLine);
            message = (TextView) findViewById(R.id.message);
            leftTextView = (TextView) findViewById(R.id.leftTextView);
            rightTextView = (TextView) findViewById(R.id.rightTextView);
            // Passing null installs the default dismiss-only listeners.
            setLeftClick(null);
            setRightClick(null);
        }

        public CustomWorldDialog(Context context, int layout) {
            this(context, layout, Gravity.CENTER);
        }

        public CustomWorldDialog(Context context, int layout, int gravity) {
            this(context, layout, R.style.DialogBlack, gravity);
        }

        /**
         * Full-width, content-height window at the given gravity. Outside touches cancel by
         * default, which callers such as the consent dialog can turn off.
         */
        public CustomWorldDialog(Context context, int layout, int style, int gravity) {
            super(context, style);
            setContentView(layout);
            Window dialogWindow = getWindow();
            dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialogWindow.setGravity(gravity);
            setCanceledOnTouchOutside(true);
            this.context = context;
        }

        /**
         * Both branches hide the title. true also hides the divider and left button to leave a
         * single button; false shows them again.
         */
        public void setButtonOne(Boolean isShowOneButton) {
            if (isShowOneButton) {
                title.setVisibility(View.GONE);
                grayLine.setVisibility(View.GONE);
                leftTextView.setVisibility(View.GONE);
            } else {
                title.setVisibility(View.GONE);
                grayLine.setVisibility(View.VISIBLE);
                leftTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * LinkMovementMethod passes taps on the text to its ClickableSpans; without it the clause
         * links would not open.
         */
        public void setMessage(SpannableStringBuilder messageString) {
            if (message != null && messageString != null) {
                message.setText(messageString);
                message.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        public void setTitleText(String string) {
            if (title != null && string != null) {
                title.setText(string);
            }
        }

        public void setTitleVisibility(String string) {
            if (title != null && string != null) {
                title.setVisibility(View.VISIBLE);
                title.setText(string);
            }
        }

        public void setRightText(String string) {
            if (rightTextView != null && string != null) {
                rightTextView.setText(string);
            }
        }

        /**
         * Takes a colour value directly, while setLeftTextColor takes a colour resource id and
         * resolves it; a value of 0 is ignored by both.
         */
        public void setRightTextColor(int color) {
            if (rightTextView != null && color != 0) {
                rightTextView.setTextColor(color);
            }
        }

        public void setLeftText(String string) {
            if (leftTextView != null && string != null) {
                leftTextView.setText(string);
            }
        }

        public void setLeftTextColor(int color) {
            if (leftTextView != null && color != 0) {
                leftTextView.setTextColor(context.getResources().getColor(color));
            }
        }

        /**
         * Passing null installs a listener that only dismisses; a non-null listener replaces it
         * and must dismiss the dialog itself if that is wanted.
         */
        public void setLeftClick(View.OnClickListener click) {
            if (click == null) {
                leftTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                if (leftTextView != null) {
                    leftTextView.setOnClickListener(click);
                }
            }
        }

        /**
         * Follows the same rule as setLeftClick, for the right button.
         */
        public void setRightClick(View.OnClickListener click) {
            if (click == null) {
                rightTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            } else {
                if (rightTextView != null) {
                    rightTextView.setOnClickListener(click);
                }
            }
        }
    }
}
