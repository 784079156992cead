/*
 * Lets a logged-in user view and change their profile: avatar, nickname, signature, sex and
 * address, with phone and email changed in separate screens. On create, User_Info_AsyncTask
 * fetches the profile, writes it into the stored profile and the views, then starts
 * Address_AsyncTask, which builds the three-level province, city and area picker. The avatar comes
 * from the camera or the gallery, passes through the system crop, is written to a file held in
 * jpegFile, and is shown from that file. A save starts from either title-bar control or the back
 * key: setUserFace posts the image first, and its reply handler starts Save_AsyncTask, which posts
 * the text fields and the address ids and then may leave the screen. The flow relies on shared
 * fields: sex, provinceId, cityId, districtId, jpegFile, path, isfinish and leaveAfterSave.
 */
package com.coder.kzxt.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.bigkoo.OptionsPickerView;
import com.coder.kzxt.utils.Area;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.City;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.Decrypt_Utils;
import com.coder.kzxt.utils.HttpUtil;
import com.coder.kzxt.utils.MyBaseActivity;
import com.coder.kzxt.utils.NetworkUtil;
import com.coder.kzxt.utils.Province;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.utils.TextUitl;
import com.coder.kzxt.views.CustomListDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User_Info_Activity extends MyBaseActivity {

    private ImageView leftImage;
    private TextView tv_setting_user_name;
    private TextView et_setting_user_nickname_content;
    private TextView et_setting_user_stuid_content;
    /**
     * Sex value sent by Save_AsyncTask. It is null until the radio group reports a check, which
     * also happens when resultData checks a button.
     */
    private String sex;
    private TextView tv_setting_save_userinfo_title;
    /**
     * Text put back in the signature label when the editor returns empty content. Nothing else
     * assigns it, so it stays empty.
     */
    private String signature = "";
    /**
     * Text put back in the nickname label when the editor returns empty content. Like signature,
     * it stays empty.
     */
    private String nickname = "";
    private TextView iv_setting_username_phone_arrow;
    private Dialog dialog, infodialog;
    private ImageView iv_setting_user_photo;
    private RelativeLayout setting_user_photo_layout;
    /**
     * Crop output file, sent as the avatar by setUserFace. It is null until startPhotoCrop runs,
     * and onActivityResult falls back to path when it is still null.
     */
    private File jpegFile;
    private RelativeLayout setting_middle_four_suggest_layout;
    private RelativeLayout setting_middle_three_version_layout;
    private TextView iv_setting_username_arrow;
    private RelativeLayout setting_signature_layout;
    private RelativeLayout address_layout;
    private TextView user_signature_content;
    private PublicUtils pu;
    /**
     * Camera output path, set in photo(). It is saved and restored through the instance bundle, so
     * the capture result can still be found after the activity is recreated. It also decides
     * whether User_Info_AsyncTask calls resultData.
     */
    private String path;
    private RadioGroup rg_setting_sex_title;
    private RadioButton rb_setting_sex_male, rb_setting_sex_female;
    private EditText iv_setting_signature;
    /**
     * Set by both reply handlers in setUserFace. Save_AsyncTask is only started from those
     * handlers, so the flag is true by the time its onPostExecute checks it.
     */
    private boolean isfinish = false;
    /**
     * Once set, this flag stays true, so a second back press, or the replayed one after a failed
     * save, goes straight to navigation instead of saving again.
     */
    private boolean leaveAfterSave = false;// 返回键开始的保存结束后离开
    /**
     * Name of the calling screen, from the "from" extra. onKeyDown and Save_AsyncTask compare it
     * against fixed names to choose a screen to open before finishing.
     */
    String from = "";
    private TextView address1;
    String addss;
    /**
     * These six lists are parallel. Index i is a province, [i][j] is one of its cities and
     * [i][j][k] is one of that city's areas. The object lists hold ids, and the name lists feed
     * the picker wheels with the same indexes.
     */
    private ArrayList<Province> mListProvince = new ArrayList<>();
    private ArrayList<ArrayList<City>> mListCiry = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<Area>>> mListArea = new ArrayList<>();
    private ArrayList<String> mListProvinceName = new ArrayList<>();
    private ArrayList<ArrayList<String>> mListCiryName = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mListAreaName = new ArrayList<>();
    private OptionsPickerView<String> mOpv;
    /**
     * Address ids sent by Save_AsyncTask. They are written first from the profile reply and then
     * by each picker selection.
     */
    private String provinceId, cityId, districtId;
    /**
     * Options used for every avatar display: loading, empty URI and failure all show the default
     * image, and the bitmap is drawn with rounded corners of radius 100. RGB_565 stores two bytes
     * per pixel, half of ARGB_8888.
     */
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bundle is only present when the activity is recreated, for example while the camera
        // app was in front. Restoring path lets request 0 in onActivityResult open the captured
        // file.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("ImageFilePath");
        }
        setContentView(R.layout.activity_userinfo);
        // 从哪个页面进来的Intent
        from = getIntent().getStringExtra("from");

        // The picker must exist before initInfo starts the fetch, because Address_AsyncTask
        // configures it when the fetch succeeds.
        mOpv = new OptionsPickerView<>(this);
        mOpv.setTitle("选择城市");
        // Order matters: the image loader and options must be set up before initInfo, and the
        // views must be found before listeners are attached to them.
        initConfigration();
        initView();
        initListener();
        initInfo();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that onCreate reads back.
        outState.putString("ImageFilePath", path);
    }

    private void initConfigration() {
        pu = new PublicUtils(User_Info_Activity.this);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_me_myimg)
                .showImageForEmptyUri(R.drawable.default_me_myimg).showImageOnFail(R.drawable.default_me_myimg)
                .displayer(new RoundedBitmapDisplayer(100)).cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true).imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        imageLoader = ImageLoader.getInstance();
    }

    private void initView() {
        leftImage = (ImageView) findViewById(R.id.leftImage);
        TextView title = (TextView) findViewById(R.id.title);
        // The right-hand title text acts as the save button. Its listener is set in initListener.
        tv_setting_save_userinfo_title = (TextView) findViewById(R.id.rightText);
        title.setText(R.string.user_info);

        iv_setting_user_photo = (ImageView) findViewById(R.id.iv_setting_user_photo);
        setting_user_photo_layout = (RelativeLayout) findViewById(R.id.setting_user_photo_layout);
        tv_setting_user_name = (TextView) findViewById(R.id.tv_setting_user_name);
        et_setting_user_nickname_content = (TextView) findViewById(R.id.et_setting_user_nickname_content);
        et_setting_user_stuid_content = (TextView) findViewById(R.id.et_setting_user_stuid_content);
        setting_middle_three_version_layout = (RelativeLayout) findViewById(R.id.setting_middle_three_version_layout);
        iv_setting_username_phone_arrow = (TextView) findViewById(R.id.iv_setting_username_phone_arrow);
        setting_middle_four_suggest_layout = (RelativeLayout) findViewById(R.id.setting_middle_four_suggest_layout);
        iv_setting_username_arrow = (TextView) findViewById(R.id.iv_setting_username_arrow);
        rg_setting_sex_title = (RadioGroup) findViewById(R.id.rg_setting_sex_title);
        rb_setting_sex_male = (RadioButton) findViewById(R.id.rb_setting_sex_male);
        rb_setting_sex_female = (RadioButton) findViewById(R.id.rb_setting_sex_female);
        iv_setting_signature = (EditText) findViewById(R.id.iv_setting_signature);
        setting_signature_layout = (RelativeLayout) findViewById(R.id.setting_signature_layout);
        user_signature_content = (TextView) findViewById(R.id.user_signature_content);

        address_layout = (RelativeLayout) findViewById(R.id.address_layout);
        address1 = (TextView) findViewById(R.id.address1);

    }

    private void initListener() {
        // The left title-bar image does not simply go back. It runs the same emoji check and save
        // as the right-hand text, and the screen is left only when Save_AsyncTask succeeds.
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The emoji check reads the signature label, which is the same text Save_AsyncTask
                // sends.
                if (TextUitl.containsEmoji(user_signature_content.getText().toString().trim().toString())) {
                    Toast.makeText(User_Info_Activity.this, getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
                } else {
                    StatService.onEvent(getApplicationContext(), "EditUserInfo", "修改用户信息", 1); // "EditUserInfo"为开发者自定义的事件ID
                    dialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this);// 一种dialog形式
                    dialog.show();
                    // When no new avatar was cropped, jpegFile is null and null goes into both
                    // upload parts. The text save still follows from the reply handler.
                    setUserFace(jpegFile, jpegFile);
                }
            }
        });
        setting_user_photo_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatService.onEvent(getApplicationContext(), "EditUserInfo", "修改头像", 1); // "EditUserInfo"为开发者自定义的事件ID
                showDialog();
            }
        });
        // Phone and email screens share request code 2. onActivityResult refreshes both labels
        // from stored values only when the child returns result 2.
        setting_middle_three_version_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(User_Info_Activity.this, ChangePhoneNumberActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        setting_middle_four_suggest_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(User_Info_Activity.this, ChangeEmailActivity.class);
                startActivityForResult(intent, 2);
            }
        });
        tv_setting_save_userinfo_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUitl.containsEmoji(user_signature_content.getText().toString().trim().toString())) {
                    Toast.makeText(User_Info_Activity.this, getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
                } else {
                    StatService.onEvent(getApplicationContext(), "EditUserInfo", "修改用户信息", 1); // "EditUserInfo"为开发者自定义的事件ID
                    dialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this);// 一种dialog形式
                    dialog.show();
                    setUserFace(jpegFile, jpegFile);
                }

            }
        });
        // Maps the checked button to the value Save_AsyncTask sends. The default branch covers any
        // other id, such as -1 after the group is cleared, so sex becomes "male".
        rg_setting_sex_title.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rb_setting_sex_male:
                        sex = "male";
                        break;
                    case R.id.rb_setting_sex_female:
                        sex = "female";
                        break;
                    default:
                        sex = "male";
                        break;
                }
            }
        });

        // The signature and nickname editors share request code 1 with the gallery pick.
        // onActivityResult separates them by result code: 3 for signature, 2 for name, 4 for a
        // reload of both.
        setting_signature_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(User_Info_Activity.this, EditInfoActivity.class);
                intent.putExtra("type", "signature");
                intent.putExtra("content", user_signature_content.getText().toString());
                startActivityForResult(intent, 1);
            }
        });
        findViewById(R.id.setting_middle_second_firstrow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(User_Info_Activity.this, EditInfoActivity.class);
                intent.putExtra("type", "name");
                intent.putExtra("content", et_setting_user_nickname_content.getText().toString());
                startActivityForResult(intent, 1);
            }
        });

    }

    private void initInfo() {
        // Both image caches are cleared before the fetch, so the avatar is loaded again instead of
        // being served from cache.
        imageLoader.clearDiskCache();
        imageLoader.clearMemoryCache();
        // A logged-out user sees the network toast. A logged-in user with no network gets no fetch
        // and no toast.
        if (!TextUtils.isEmpty(pu.getIsLogin())) {

            if (NetworkUtil.isNetworkAvailable(User_Info_Activity.this)) {
                // executeOnExecutor with Constants.exec is chosen when Constants.API_LEVEL_11 is
                // set. Otherwise the task uses the default execute.
                if (Constants.API_LEVEL_11) {
                    new User_Info_AsyncTask().executeOnExecutor(Constants.exec, new String[0]);
                } else {
                    new User_Info_AsyncTask().execute(new String[0]);
                }
            }
        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.net_not_good),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies the stored avatar, address, nickname, phone, email, signature and sex into the views.
     * It is called only from User_Info_AsyncTask after a successful fetch, and only while path is
     * empty.
     */
    private void resultData() {
        imageLoader.displayImage(pu.getUface(), iv_setting_user_photo, options);

        // When the stored address equals the "please choose" prompt, the prompt is shown in red.
        // Any other address is shown in gray.
        if (pu.getAddress().equals("请选择住址")) {
            address1.setText(pu.getAddress());
            address1.setTextColor(getResources().getColor(R.color.bg_red));
        } else {
            address1.setText(pu.getAddress());
            address1.setTextColor(getResources().getColor(
                    R.color.font_gray));
        }

        et_setting_user_nickname_content.setText(pu.getUname());
        // An empty phone or email shows the "not bound" string instead.
        if (pu.getPhone().length() > 0) {
            iv_setting_username_phone_arrow.setText(pu.getPhone());
        } else {
            iv_setting_username_phone_arrow.setText(R.string.no_bind_phone);
        }
        if (pu.getEmail().length() > 0) {
            iv_setting_username_arrow.setText(pu.getEmail());

        } else {
            iv_setting_username_arrow.setText(getResources().getString(R.string.no_bind_em));
        }
        // An empty stored signature leaves both signature views as they were.
        if (pu.getMotto().length() > 0) {
            // A signature longer than 22 characters is cut to 22 and followed by "..." in the
            // hidden edit field. The label keeps the whole text, which the save and the editor
            // read, and ends it with "..." itself past two lines.
            if (pu.getMotto().length() > 22) {
                iv_setting_signature.setText(pu.getMotto().substring(0, 22) + "...");
                user_signature_content.setText(pu.getMotto());
            } else {
                iv_setting_signature.setText(pu.getMotto());
                user_signature_content.setText(pu.getMotto());
            }
        }
        String sex = pu.getSex();
        // "secret" checks the male button as well. Any other non-empty value leaves both buttons
        // as they were, and so does an empty one.
        if (!TextUtils.isEmpty(sex)) {
            if (sex.equals("male") || sex.equals("secret")) {
                rb_setting_sex_male.setChecked(true);
            } else if (sex.equals("female")) {
                rb_setting_sex_female.setChecked(true);
            }
        }
    }

    /**
     * Posts the avatar as a multipart request with mid and both tokens, putting the same file
     * under "original" and "big". Whatever the outcome, one of the two handlers starts
     * Save_AsyncTask, so this is the first step of every save.
     */
    public void setUserFace(File original, File big) {
        Log.e("info", "用户信息详情file=" + original);
        RequestParams params = new RequestParams();
        // RequestParams.put with a File declares FileNotFoundException. Any exception is printed,
        // and the post still goes out with the params added so far.
        try {
            params.put("mid", "" + pu.getUid());
            params.put("oauth_token", pu.getOauth_token());
            params.put("oauth_token_secret", pu.getOauth_token_secret());
            if (original == null || big == null) {
                params.put("original", original);
                params.put("big", big);
            } else {
                params.put("original", original);
                params.put("big", big);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device id goes in the query string, and the rest goes in the multipart body.
        HttpUtil.post(Constants.BASE_URL + "setUserFaceAction?deviceId=" + pu.getImeiNum(), params,
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        super.onSuccess(s);
                        isfinish = true;
                        try {

                            // The reply is decoded with the same key as every other reply here.
                            // Code 1000 with a "data" field counts as success, and "data" is
                            // itself a JSON string, so it is parsed a second time to read
                            // "userface".
                            String jsonStr_deco = Decrypt_Utils.decode("w2y0z1cx", s);
                            JSONObject jsonObject = new JSONObject(jsonStr_deco);
                            // The value is discarded, but getString throws when "msg" is absent,
                            // so such a reply skips the stored avatar update.
                            jsonObject.getString("msg");
                            if (jsonObject.getInt("code") == 1000 && jsonObject.has("data")) {
                                String dataJson = jsonObject.getString("data");
                                if (!TextUtils.isEmpty(dataJson)) {
                                    JSONObject dataObject = new JSONObject(dataJson);
                                    String uface = dataObject.getString("userface");
                                    pu.setUface(uface);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The profile text save runs after any HTTP reply, even when decoding or
                        // parsing above failed, and after a failed request as well.
                        new Save_AsyncTask().execute("");
                    }

                    @Override
                    public void onFailure(Throwable throwable, String s) {
                        super.onFailure(throwable, s);
                        isfinish = true;
                        new Save_AsyncTask().execute("");
                    }
                });
    }

    /**
     * 按钮点击弹出选择头像框
     */
    private void showDialog() {
        // Three rows: index 0 takes a photo, 1 picks from the gallery, and 2 is cancel, which only
        // dismisses the dialog.
        final CustomListDialog customDialog;
        customDialog = new CustomListDialog(User_Info_Activity.this);
        customDialog.addData(getResources().getString(R.string.take_photo), getResources().getString(R.string.photo), getResources().getString(R.string.cancel));
        customDialog.show();
        // 处理listview点击
        customDialog.getListView().setOnItemClickListener(
                new android.widget.AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int ps, long id) {
                        // Without mounted external storage, a toast is shown and the dialog stays
                        // open. Otherwise the avatar folder is created if missing before either
                        // choice runs.
                        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                            File file = new File(Constants.HEAD_PIC_URL);
                            if (!file.exists()) {
                                file.mkdirs();
                            }
                            if (ps == 0) {
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    // From Android M on, the camera permission is requested
                                    // through the base activity. Only granted() opens the camera,
                                    // and denied() and cancel() do nothing.
                                    requestPermissions(User_Info_Activity.this, new String[]{Manifest.permission.CAMERA}, true, "相机权限", new RequestPermissionCallBack() {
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
                                } else {
                                    photo();
                                }
                            } else if (ps == 1) {
                                startActionPickCrop();
                            }
                            customDialog.cancel();
                        } else {
                            PublicUtils.showToast(getApplicationContext(), getResources().getString(R.string.check_sd), Toast.LENGTH_SHORT);
                        }

                    }
                });
    }

    /**
     * Asks a camera app to write the photo to a fixed file name in the avatar folder under request
     * 0. path is kept so onActivityResult can pass that file on to the crop.
     */
    public void photo() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Constants.HEAD_PIC_URL);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File file = new File(dir, "yunketang_head.jpg");
            path = file.getPath();
            Uri imageUri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // If the isIntentAvailable check fails, a toast is shown and the camera is not
            // started.
            boolean isIntentAvailable = pu.isIntentAvailable(this, openCameraIntent);
            if (isIntentAvailable) {
                startActivityForResult(openCameraIntent, 0);
            } else {
                Toast.makeText(User_Info_Activity.this, getResources()
                        .getString(R.string.take_photo_error), Toast.LENGTH_SHORT).show();
            }

        } else {

            Toast.makeText(User_Info_Activity.this, getResources()
                    .getString(R.string.take_photo_no_card), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts the system crop for the given image under request 3. The output goes to the same
     * fixed file name the camera uses, so a cropped camera photo overwrites its source.
     */
    public void startPhotoCrop(Uri uri) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Constants.HEAD_PIC_URL);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            // 设置裁剪
            jpegFile = new File(dir, "yunketang_head.jpg");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("output", Uri.fromFile(jpegFile));
            // With return-data false, the cropped image comes back through the output file rather
            // than as a bitmap in the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true); // no face detection
            startActivityForResult(intent, 3);
        } else {

            Toast.makeText(User_Info_Activity.this, getResources()
                    .getString(R.string.take_photo_no_card), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The picked image's URI comes back under request 1 and is then passed to startPhotoCrop.
     */
    private void startActionPickCrop() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setType("image/*");
            startActivityForResult(intent, 1);
        } else {

            Toast.makeText(User_Info_Activity.this, getResources()
                    .getString(R.string.take_photo_no_card), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result-code branches are checked first, so the gallery pick, which also uses request
        // 1 but returns RESULT_OK, falls through to the final else.
        if (requestCode == 2 && resultCode == 2) {
            if (pu.getPhone().length() > 0) {
                iv_setting_username_phone_arrow.setText(pu.getPhone());
            } else {
                iv_setting_username_phone_arrow.setText(getResources().getString(R.string.no_bind_phone));
            }

            if (pu.getEmail().length() > 0) {
                iv_setting_username_arrow.setText(pu.getEmail());
            } else {
                iv_setting_username_arrow.setText(getResources().getString(R.string.no_bind_em));
            }
        } else if (requestCode == 1 && resultCode == 3) {
            // An empty result puts back the signature field, which is empty. Otherwise the label
            // and the stored motto both take the new text.
            if (TextUtils.isEmpty(data.getStringExtra("content"))) {
                user_signature_content.setText(signature);
            } else {
                user_signature_content.setText(data.getStringExtra("content"));
                pu.setMotto(data.getStringExtra("content"));
            }

        } else if (requestCode == 1 && resultCode == 4) {
            // Result 4 reloads both labels from stored values. This assumes the editor already
            // stored them.
            et_setting_user_nickname_content.setText(pu.getUname());
            user_signature_content.setText(pu.getMotto());
        } else if (requestCode == 1 && resultCode == 2) {
            // Handles the nickname the same way the signature is handled above, falling back to
            // the nickname field.
            if (TextUtils.isEmpty(data.getStringExtra("content"))) {
                et_setting_user_nickname_content.setText(nickname);
            } else {
                et_setting_user_nickname_content.setText(data.getStringExtra("content"));
                pu.setUname(data.getStringExtra("content"));
            }

        } else {
            // A finished capture sends the file at path to the crop. A cancelled capture does
            // nothing.
            if (requestCode == 0 && resultCode == RESULT_OK) {
                File file = new File(path);
                startPhotoCrop(Uri.fromFile(file));
            }
            // Gallery pick. The data check skips a cancelled pick, which returns no intent.
            if (requestCode == 1 && data != null) {
                Uri selectedImage = data.getData();
                startPhotoCrop(selectedImage);
            }
            // The crop result is handled for any result code. The crop output keeps one file name,
            // so its URI stays the same, and the caches are cleared so the new image is loaded
            // rather than the cached one.
            if (requestCode == 3) {
                imageLoader.clearDiskCache();
                imageLoader.clearMemoryCache();
                if (jpegFile == null) {
                    jpegFile = new File(path);
                }
                imageLoader.displayImage("file://" + Uri.fromFile(jpegFile).getPath(), iv_setting_user_photo, options);
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing back while the signature holds no emoji starts the same save and upload as the
        // title-bar buttons, and the screen is left once the save returns, whatever its result. An
        // emoji only shows a toast, and the navigation below still runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 过滤掉emoji表情
            if (TextUitl.containsEmoji(user_signature_content.getText().toString().trim().toString())) {
                Toast.makeText(User_Info_Activity.this, getResources().getString(R.string.not_support_emoji), Toast.LENGTH_SHORT).show();
            } else if (!leaveAfterSave) {
                leaveAfterSave = true;
                StatService.onEvent(getApplicationContext(), "EditUserInfo", "修改用户信息", 1); // "EditUserInfo"为开发者自定义的事件ID
                dialog = MyPublicDialog.createLoadingDialog(this);// 一种dialog形式
                dialog.show();
                setUserFace(jpegFile, jpegFile);
                // The key is consumed here. Save_AsyncTask finishes on success, or calls onKeyDown
                // again on failure.
                return true;
            }
        }
        // The replayed event from Save_AsyncTask is built without repeats, so its repeat count is
        // 0 and it passes this check.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!TextUtils.isEmpty(from)) {
                if (from.equals("MyJiFenActivity")) {
                    Intent intent = new Intent(User_Info_Activity.this, MyJiFenActivity.class);
                    startActivity(intent);
                }
                if (from.equals("MyXueFenActivity")) {
                    Intent intent = new Intent(User_Info_Activity.this, MyXueFenActivity.class);
                    startActivity(intent);
                }
                if (from.equals("my_question_activity")) {
                    Intent intent = new Intent(User_Info_Activity.this, My_Question_Activity.class);
                    startActivity(intent);
                }
                if (from.equals("my_course_activity")) {
                    Intent intent = new Intent(User_Info_Activity.this, My_Course_Activity.class);
                    startActivity(intent);
                }
                if (from.equals("myExamActivity")) {
                    Intent intent = new Intent(User_Info_Activity.this, My_Exam_Activity.class);
                    startActivity(intent);
                }
                if (from.equals("myHomeWorkActivity")) {
                    Intent intent = new Intent(User_Info_Activity.this, My_HomeWork_Activity.class);
                    startActivity(intent);
                }
                if (from.equals("mysendcollectionactivity")) {
                    Intent intent = new Intent(User_Info_Activity.this, My_Collection_Activity.class);
                    startActivity(intent);
                }
                if (from.equals("downloadManagerActvity")) {
                    Intent intent = new Intent(User_Info_Activity.this, Download_Centre_Activity.class);
                    startActivity(intent);
                }
                if (from.equals("mainfragment_noti")) {
                    Intent intent = new Intent(User_Info_Activity.this, Notification_Activity.class);
                    startActivity(intent);
                }
                // Any non-empty from value gives result 2, even a name that matches none of the
                // checks above and opens no screen. Without a from value the result is 1, and
                // false is returned after finish.
                setResult(2);
                finish();
                return true;
            }
            setResult(1);
            finish();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // StatService.onResume and onPause are paired, so each visible period of this page is
        // reported.
        StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    /**
     * 获取个人信息
     */
    private class User_Info_AsyncTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * Holds the parsed profile until onPostExecute copies it into the views and the stored
         * profile on the UI thread.
         */
        private String idPhoto;
        /**
         * This sex hides the activity's field. The parsed value is stored and drives resultData,
         * but reaches the field Save_AsyncTask sends only when resultData checks a radio button.
         */
        private String sex = "";
        private String motto = "";
        private String userface = "";
        private String province, city, district;
        private String phonenumber, email;
        private String msg;
        ArrayList<HashMap<String, String>> arrayList = new ArrayList<>();
        private String uname;
        private String studNum = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag;

            // Value 1 opens the loading dialog on the UI thread through onProgressUpdate.
            publishProgress(1);
            try {
                CCM_File_down_up cu = new CCM_File_down_up();

                // The GET query carries mid, both tokens and the device id. An empty reply leaves
                // flag false, so the generic network toast is shown.
                String jsonStrDes = cu.read_Json_NoThread(Constants.BASE_URL + "getUserInfoAction?&mid="
                        + String.valueOf(pu.getUid()) + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
                        + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());

                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // 解密
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    // The code is read as a string, so "1000" must match as text.
                    String code = jsonO.getString("code");
                    msg = jsonO.getString("msg");
                    if (code.equals("1000") && jsonO.has("data")) {
                        String jsonDec = jsonO.getString("data");

                        JSONObject jsonObject = new JSONObject(jsonDec);
                        // Each getString throws when its key is absent, so the whole parse fails.
                        // For example, a reply without "idPhoto" returns false, and since msg was
                        // already read, the toast shows that message.
                        sex = jsonObject.getString("sex");
                        uname = jsonObject.getString("nickname");
                        motto = jsonObject.getString("signature");
                        email = jsonObject.getString("email");
                        phonenumber = jsonObject.getString("mobile");
                        userface = jsonObject.getString("userface");
                        studNum = jsonObject.getString("studNum");
                        idPhoto = jsonObject.getString("idPhoto");
                        // These write the activity's provinceId, cityId and districtId from the background thread.
                        // The address picker later overwrites them, and Save_AsyncTask sends
                        // whichever values were written last.
                        provinceId = jsonObject.getString("province_id");
                        cityId = jsonObject.getString("city_id");
                        districtId = jsonObject.getString("district_id");
                        province = jsonObject.getString("province");
                        city = jsonObject.getString("city");
                        district = jsonObject.getString("district");
                        // provinceArr is optional. Each entry becomes an area_id and pid map in
                        // arrayList.
                        if (jsonObject.has("provinceArr")) {
                            String string_provinceArr = jsonObject.getString("provinceArr");
                            JSONArray jsonArray = new JSONArray(string_provinceArr);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                HashMap<String, String> hashMap = new HashMap<>();
                                JSONObject jsonOb = jsonArray.getJSONObject(i);
                                String area_id = jsonOb.getString("area_id");
                                String pid = jsonOb.getString("pid");
                                hashMap.put("area_id", area_id);
                                hashMap.put("pid", pid);
                                arrayList.add(hashMap);
                            }
                        }

                    } else if (code.equals("2004")) {
                        publishProgress(2);
                    } else if (code.equals("2001")) {
                        publishProgress(3);
                    }
                    // Only "1000" counts as success; any other code reports msg in onPostExecute,
                    // and 2004 and 2001 have also cleared the stored login.
                    flag = code.equals("1000") && jsonO.has("data");
                } else {
                    flag = false;
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;

        }

        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // 1 shows the loading dialog unless the activity is finishing. 2 and 3 both clear the
            // stored user and show different re-login messages.
            if (values[0] == 1) {
                if (!User_Info_Activity.this.isFinishing()) {
                    infodialog = MyPublicDialog.createLoadingDialog(User_Info_Activity.this);// 一种dialog形式
                    infodialog.show();
                }
            } else if (values[0] == 2) {
                pu.clearUserInfo();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.repeat_login_more), Toast.LENGTH_LONG).show();
            } else if (values[0] == 3) {
                pu.clearUserInfo();
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.repeat_login),
                        Toast.LENGTH_LONG).show();
            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Nothing is touched once the activity is finishing, since its views and dialogs are
            // going away.
            if (!User_Info_Activity.this.isFinishing()) {
                if (infodialog != null && infodialog.isShowing()) {
                    infodialog.dismiss();
                }
                if (result) {
                    // The three parts are joined without separators, so "A", "B" and "C" show and
                    // are stored as "ABC".
                    address1.setText(province + city + district);
                    pu.setAddress(province + city + district);
                    address1.setTextColor(getResources().getColor(
                            R.color.font_gray));
                    // The address picker is loaded only after a successful profile fetch, and
                    // always on Constants.exec.
                    new Address_AsyncTask().executeOnExecutor(Constants.exec, new String[0]);
                    iv_setting_signature.setText(motto);
                    user_signature_content.setText(motto);
                    pu.setUname(uname);
                    pu.setSex(sex);
                    pu.setMotto(motto);
                    pu.setEmail(email);
                    pu.setPhone(phonenumber);
                    pu.setUface(userface);
                    pu.setIdPhoto(idPhoto);
                    // A studNum of "0" or null counts as none, so the student-id view is blanked.
                    if (studNum != null && !studNum.equals("0")) {
                        et_setting_user_stuid_content.setText(studNum);
                    } else {
                        et_setting_user_stuid_content.setText("");
                    }
                    // When the activity was recreated with a camera path in the bundle, resultData
                    // is skipped. The remote avatar then does not replace the image the pending
                    // crop will show, and the nickname, phone, email and sex views are not filled
                    // here.
                    if (TextUtils.isEmpty(path)) {
                        resultData();
                    }
                } else {
                    // On failure the server message follows a fixed prefix, for example prefix +
                    // "token expired". Without a message, the generic network toast is shown.
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(getApplicationContext(), "获取个人信息" + msg,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.net_not_good),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            }
        }
    }

    /**
     * 修改个人信息
     */
    private class Save_AsyncTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Posts the address ids, the activity's sex field, and the trimmed nickname and signature
         * label texts with both tokens. The loading dialog it relies on was opened by whichever
         * save trigger ran setUserFace.
         */
        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;

            publishProgress(1);
            try {
                CCM_File_down_up cu = new CCM_File_down_up();

                String jsonStrDes = cu.read_Json_Post_UserInfo1(Constants.BASE_URL + "setUserInfoAction?deviceId="
                                + pu.getImeiNum(), String.valueOf(pu.getUid()), provinceId, cityId, districtId, sex,
                        et_setting_user_nickname_content.getText().toString().trim(),
                        user_signature_content.getText().toString().trim(), pu.getOauth_token(),
                        pu.getOauth_token_secret());
                Log.i("TAG--ID", provinceId + "*" + cityId + "*" + districtId);

                if (!TextUtils.isEmpty(jsonStrDes)) {
                    // 解密
                    String jsonStr = Decrypt_Utils.decode("w2y0z1cx", jsonStrDes);
                    JSONObject jsonO = new JSONObject(jsonStr);
                    String code = jsonO.getString("code");
                    // Only code "1000" with a "data" field is success. An empty reply leaves flag
                    // at its initial false.
                    if (code.equals("1000") && jsonO.has("data")) {
                        flag = true;
                    } else {
                        flag = false;
                    }
                }
            } catch (Exception e) {
                flag = false;
                e.printStackTrace();
            }
            return flag;

        }

        /**
         * Value 1 is published but does nothing, since the save dialog is already showing.
         */
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (values[0] == 1) {

            }
        }

        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (!User_Info_Activity.this.isFinishing()) {
                // Dismisses the dialog opened by the save trigger, which shares the dialog field
                // with every other save path.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                if (result) {
                    // On success the stored profile takes the saved signature, the address label
                    // text and the sex from the buttons. Anything other than male checked,
                    // including neither, stores "female".
                    pu.setMotto(user_signature_content.getText().toString().trim());
                    pu.setAddress(address1.getText().toString());
                    if (rb_setting_sex_male.isChecked()) {
                        pu.setSex("male");
                    } else {
                        pu.setSex("female");
                    }
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.edit_change_success),
                            Toast.LENGTH_SHORT).show();
                    // Mirrors the navigation in onKeyDown: a matching from value opens that
                    // screen, then the activity finishes with result 2, or with result 1 when from
                    // is empty.
                    if (!TextUtils.isEmpty(from)) {
                        if (from.equals("MyJiFenActivity")) {
                            Intent intent = new Intent(User_Info_Activity.this, MyJiFenActivity.class);
                            startActivity(intent);
                        }
                        if (from.equals("MyXueFenActivity")) {
                            Intent intent = new Intent(User_Info_Activity.this, MyXueFenActivity.class);
                            startActivity(intent);
                        }
                        if (from.equals("my_question_activity")) {
                            Intent intent = new Intent(User_Info_Activity.this, My_Question_Activity.class);
                            startActivity(intent);
                        }
                        if (from.equals("my_course_activity")) {
                            Intent intent = new Intent(User_Info_Activity.this, My_Course_Activity.class);
                            startActivity(intent);
                        }
                        if (from.equals("myExamActivity")) {
                            Intent intent = new Intent(User_Info_Activity.this, My_Exam_Activity.class);
                            startActivity(intent);
                        }
                        if (from.equals("myHomeWorkActivity")) {
                            Intent intent = new Intent(User_Info_Activity.this, My_HomeWork_Activity.class);
                            startActivity(intent);
                        }
                        if (from.equals("mysendcollectionactivity")) {
                            Intent intent = new Intent(User_Info_Activity.this, My_Collection_Activity.class);
                            startActivity(intent);
                        }
                        if (from.equals("downloadManagerActvity")) {
                            Intent intent = new Intent(User_Info_Activity.this, Download_Centre_Activity.class);
                            startActivity(intent);
                        }
                        if (from.equals("mainfragment_noti")) {
                            Intent intent = new Intent(User_Info_Activity.this, Notification_Activity.class);
                            startActivity(intent);
                        }
                        if (isfinish) {
                            setResult(2);
                            finish();
                        }
                    } else if (isfinish) {
                        setResult(1);
                        finish();
                    }
                } else {
                    // A failed save keeps the user on the screen with a long toast, unless the
                    // back key started it.
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.change_fail),
                            Toast.LENGTH_LONG).show();
                    // A save started by the back key still leaves, as the back key does.
                    if (leaveAfterSave) {
                        // leaveAfterSave is already true here, so onKeyDown skips the save branch
                        // and runs only the navigation and finish.
                        onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both dialogs belong to this activity's window, so any still showing is dismissed before
        // the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (infodialog != null && infodialog.isShowing()) {
            infodialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Downloads the province, city and area tree and fills the six parallel lists. On success,
     * onPostExecute wires the picker to them and makes the address row open it.
     */
    private class Address_AsyncTask extends AsyncTask<String, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            CCM_File_down_up cu = new CCM_File_down_up();
            // Same query parameters as the profile fetch. An empty reply returns false, and the
            // picker stays unconfigured.
            String jsonAddress = cu.read_Json_NoThread(Constants.BASE_URL + "getAddressAction?"
                    + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token() + "&oauth_token_secret="
                    + pu.getOauth_token_secret() + "&deviceId=" + pu.getImeiNum());
            if (!TextUtils.isEmpty(jsonAddress)) {

                try {
                    String address = Decrypt_Utils.decode("w2y0z1cx", jsonAddress);
                    JSONObject mJsonObj = new JSONObject(address);
                    String code = mJsonObj.getString("code");
                    // "data" is an array of provinces, each with a "list" of cities, and each city
                    // has a "list" of areas with name and id.
                    if (code.equals("1000")) {
                        JSONArray jsonArray = mJsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonP = jsonArray.getJSONObject(i);
                            Province province = new Province();
                            String provin = jsonP.getString("name");
                            String pid = jsonP.getString("id");
                            province.setName(provin);
                            province.setId(pid);
                            ArrayList<City> options2Items_01 = new ArrayList<>();
                            ArrayList<String> options2Items_011 = new ArrayList<>();
                            ArrayList<ArrayList<Area>> options3Items_01 = new ArrayList<>();
                            ArrayList<ArrayList<String>> options3Items_011 = new ArrayList<>();
                            JSONArray jsonCs = jsonP.getJSONArray("list");
                            // A province with no cities gets one placeholder city and one
                            // placeholder area, both with an empty name and id "0". The second and
                            // third wheels then still have an entry, and picking it sends "0" for
                            // those ids.
                            if (jsonCs.length() > 0) {
                                for (int j = 0; j < jsonCs.length(); j++) {
                                    JSONObject jsonC = jsonCs.getJSONObject(j);
                                    City city = new City();
                                    String city1 = jsonC.getString("name");
                                    // An empty city name is shown as "市".
                                    if (city1.equals("")) {
                                        city1 = "市";
                                    }
                                    String cid = jsonC.getString("id");
                                    city.setName(city1);
                                    city.setId(cid);
                                    options2Items_01.add(city);
                                    options2Items_011.add(city1);
                                    ArrayList<Area> options3Items_01_01 = new ArrayList<>();
                                    ArrayList<String> options3Items_01_011 = new ArrayList<>();
                                    JSONArray jsonAs = jsonC.getJSONArray("list");
                                    for (int k = 0; k < jsonAs.length(); k++) {
                                        JSONObject jsonObject = jsonAs.getJSONObject(k);
                                        String xian = jsonObject.getString("name");
                                        String area_id = jsonObject.getString("id");
                                        Area area = new Area();
                                        area.setName(xian);
                                        area.setId(area_id);
                                        options3Items_01_01.add(area);
                                        options3Items_01_011.add(xian);
                                    }
                                    options3Items_01.add(options3Items_01_01);
                                    options3Items_011.add(options3Items_01_011);
                                }
                            } else {
                                City city = new City();
                                String city1 = "";
                                String cid1 = "0";
                                city.setName(city1);
                                city.setId(cid1);
                                options2Items_01.add(city);
                                options2Items_011.add(city1);
                                ArrayList<Area> options3Items_01_01 = new ArrayList<>();
                                ArrayList<String> options3Items_01_011 = new ArrayList<>();
                                String xian = "";
                                String aid1 = "0";
                                Area area = new Area();
                                area.setName(xian);
                                area.setId(aid1);
                                options3Items_01_01.add(area);
                                options3Items_01_011.add(xian);
                                options3Items_01.add(options3Items_01_01);
                                options3Items_011.add(options3Items_01_011);
                            }
                            // All six lists receive this province at the same index, which keeps
                            // the picker's wheel positions aligned with the id lists.
                            mListProvince.add(province);
                            mListProvinceName.add(provin);
                            mListCiry.add(options2Items_01);
                            mListCiryName.add(options2Items_011);
                            mListArea.add(options3Items_01);
                            mListAreaName.add(options3Items_011);
                        }
                        flag = true;
                    } else {
                        flag = false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    flag = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    flag = false;
                }
            } else {
                flag = false;
            }
            return flag;
        }

        @Override
        protected void onPostExecute(final Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // The address row has no click listener until this point, so tapping it before the
            // address list has loaded does nothing.
            if (aBoolean) {
                // Passing true links the wheels, so the city and area wheels follow the province
                // chosen.
                mOpv.setPicker(mListProvinceName, mListCiryName, mListAreaName, true);
                mOpv.setCyclic(false, false, false);
                // The picker opens at the first province, city and area each time, whatever
                // address is currently shown.
                mOpv.setSelectOptions(0, 0, 0);
                mOpv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3) {
                        // The three picked indexes are read from the object lists. For example,
                        // (1, 0, 2) joins the names of mListProvince[1], mListCiry[1][0] and
                        // mListArea[1][0][2] with no separator.
                        String tx = mListProvince.get(options1).getName() + mListCiry.get(options1).get(option2).getName() + mListArea.get(options1).get(option2).get(options3).getName();//拼接的结果
                        address1.setText(tx);
                        address1.setTextColor(getResources().getColor(
                                R.color.font_gray));
                        // These ids replace the ones from the profile reply and are sent by the
                        // next Save_AsyncTask.
                        provinceId = mListProvince.get(options1).getId();
                        cityId = mListCiry.get(options1).get(option2).getId();
                        districtId = mListArea.get(options1).get(option2).get(options3).getId();
                    }
                });
                address_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOpv.show();
                    }
                });
            }
        }
    }
}
