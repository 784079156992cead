/*
 * Binds each WorkBean into an item_work_manage row for homework (type 0) or for exams (any other
 * type), choosing which bottom bar shows from the release and show flags and picking the publish
 * label from the perfect flag. Row clicks open a preview page or a placeholder page, or start one
 * of two AsyncTasks on Constants.exec that call the server with the session values from
 * PublicUtils. A successful publish marks every bean with the matching id as perfect "1" and
 * re-binds the list. A successful answer release only shows a toast and leaves the bean data
 * unchanged.
 */
package com.coder.kzxt.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.coder.kzxt.activity.LookingForwardActivity;
import com.coder.kzxt.activity.TestPageActivity;
import com.coder.kzxt.entity.BaseResult;
import com.coder.kzxt.entity.WorkBean;
import com.coder.kzxt.utils.CCM_File_down_up;
import com.coder.kzxt.utils.Constants;
import com.coder.kzxt.utils.DateUtil;
import com.coder.kzxt.utils.PublicUtils;
import com.coder.kzxt.views.CustomNewDialog;
import com.coder.kzxt.views.MyPublicDialog;
import com.gk.women.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 作业管理 - 适配
 */
public class WorkManageAdapter extends HolderBaseAdapter<WorkBean>{
	private Context mContext;
	private PublicUtils pu;
	private int type; // 0:作业   1:考试
	public WorkManageAdapter(Context mContext, List<WorkBean> data, int type) {
		this.mContext = mContext;
		// data is the field inherited from HolderBaseAdapter; the caller's list reference is
		// stored, so later edits to its beans by PublishClassTestAction reach the caller's objects
		// too.
		this.data = data;
		this.type = type;
		pu = new PublicUtils(mContext);
	}
	@Override
	public ViewHolder getViewHolder(View convertView, ViewGroup parent,
			int position) {
		final ViewHolder mViewHolder = ViewHolder.get(mContext, convertView, parent, R.layout.item_work_manage);
		// 作业名称
		TextView work_name = (TextView)mViewHolder.findViewById(R.id.work_name);
		// 分值
		TextView work_score = (TextView)mViewHolder.findViewById(R.id.work_score);
		// 时长
		TextView work_time = (TextView)mViewHolder.findViewById(R.id.work_time);
		// 开始时间
		TextView start_time = (TextView)mViewHolder.findViewById(R.id.start_time);
		// 结束时间
		TextView finish_time = (TextView)mViewHolder.findViewById(R.id.finish_time);
		// 公开作业    提交答案
		TextView public_item_text = (TextView)mViewHolder.findViewById(R.id.public_item_text);
		// 预览作业   答案以发布
		LinearLayout preview_work = (LinearLayout)mViewHolder.findViewById(R.id.preview_work);
		// 修改作业   查看作业
		TextView modify_work = (TextView)mViewHolder.findViewById(R.id.modify_work);
		// 查看成绩
		TextView look_scores = (TextView)mViewHolder.findViewById(R.id.look_scores);
		// 公开答案
		TextView public_answer = (TextView)mViewHolder.findViewById(R.id.public_answer);
		// 公开答案布局
		RelativeLayout public_answer_ry = (RelativeLayout)mViewHolder.findViewById(R.id.public_answer_ry);
		// 三个底部布局
		LinearLayout three_bottom_ly  = (LinearLayout)mViewHolder.findViewById(R.id.three_bottom_ly);
		// 有两个底部布局
		RelativeLayout public_item = (RelativeLayout)mViewHolder.findViewById(R.id.public_item);
		
		final WorkBean bean = data.get(position);
		work_name.setText(bean.getTitle()); // 标题
		work_score.setText(bean.getItemCount() + " " + "题目" + " " + bean.getScore() + " " + "分");
		work_time.setText(bean.getLimitedTime()  + " " + "小时");
		// Start and end times arrive as numeric strings; Long.valueOf throws NumberFormatException
		// on anything non-numeric, and DateUtil formats the parsed value.
		start_time.setText("开始: " + DateUtil.getDateSecond(Long.valueOf(bean.getStartTime())));
		finish_time.setText("结束: " + DateUtil.getDateSecond(Long.valueOf(bean.getEndTime())));
		
		// Release "0" shows the two-part publish bar; any other value shows the three-button bar,
		// where the answer-release block is hidden once show, trimmed, equals "1". Because equals
		// is called on the bean's value, a null release or show throws here.
		if(bean.getRelease().equals("0")){ // 答案尚未发布
			public_item.setVisibility(View.VISIBLE);
			three_bottom_ly.setVisibility(View.GONE);
		}else{ // 答案已经发布
			three_bottom_ly.setVisibility(View.VISIBLE); 
			public_item.setVisibility(View.GONE);
			if(bean.getShow().trim().equals("1")){ // 答案已经公开
				public_answer_ry.setVisibility(View.GONE);
			}else{ // 答案没有公开
				public_answer_ry.setVisibility(View.VISIBLE);
			}
		}
		
		// In both branches perfect "1" selects the already-published wording, and any other value
		// selects the publish-action wording.
		if(type == 0){ // 作业
			if(bean.getPerfect().equals("1")){ // 作业已经发布
				public_item_text.setText(mContext.getResources().getString(R.string.publish_working));
			}else{ // 作业尚未发布
				public_item_text.setText(mContext.getResources().getString(R.string.publish_work));
			}
			modify_work.setText(mContext.getResources().getString(R.string.check_work));
		}else{ // 考试
			if(bean.getPerfect().equals("1")){  // 考试已经发布
				public_item_text.setText(mContext.getResources().getString(R.string.publish_examinationing));
			}else{ // 考试尚未发布
				public_item_text.setText(mContext.getResources().getString(R.string.publish_examination));
			}
			modify_work.setText(mContext.getResources().getString(R.string.check_examination));
		}
		
		// 预览作业
		preview_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks compare strings, not numbers: itemCount "5" with score "0.0" is
				// refused with a toast, but a score written as "0" or "0.00" passes through to the
				// preview.
				if(bean.getItemCount().equals("0") || bean.getScore().equals("0.0")){ // 题目为 0, 无效创建
					PublicUtils.makeToast(mContext, mContext.getResources().getString(R.string.not_perfect));
				}else{ // 有效创建作业
					 Intent intent = new Intent(mContext, TestPageActivity.class);
					 // The bean's testId travels under the extra key resultId, and showType
					 // "preview" tells TestPageActivity which mode to open in.
					 intent.putExtra("resultId", bean.getTestId());
					 intent.putExtra("showType", "preview");
					 intent.putExtra("limitedTime", bean.getLimitedTime());
					 intent.putExtra("publicCourse",bean.getPublicCourse());
					 mContext.startActivity(intent);
				}
			}
		});
		
		// 发布考试 || 发布作业
		public_item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An already-published bean only gets an information dialog whose right button
				// closes it, so publishing cannot be sent twice from a row that has been re-bound.
				if(bean.getPerfect().equals("1")){ // 已经发布
					final CustomNewDialog customDialog = new CustomNewDialog(mContext);
					customDialog.setMessage(mContext.getResources().getString(R.string.examination_complete));
					customDialog.show();
					customDialog.setRightClick(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							customDialog.cancel();
						}
					});
				}else{ // 尚未发布
			        // The task ignores its params, so an empty array is passed; Constants.exec
			        // decides whether several publish requests can run at once.
			        new PublishClassTestAction(bean.getId(), bean.getTestId(), bean.getPublicCourse()).executeOnExecutor(Constants.exec, new String[] {});// 发布作业
				}
			}
		});
		
		// 公开答案
		public_answer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No flag is checked before sending, and success does not change the bean's show
				// value, so the answer button stays visible until the data is reloaded.
				new PublicAnswerAsyncTask(bean.getId(), bean.getPublicCourse()).executeOnExecutor(Constants.exec, new String[] {});// 公开答案
			}
		});
		
		// 编辑作业 || 查看作业
		modify_work.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 敬请期待页
				Intent intent = new Intent(mContext, LookingForwardActivity.class);
				// Edit/view and view-scores both open the same placeholder activity and differ
				// only in the tip text fetched from PublicUtils.
				intent.putExtra("Looking_forward_string", pu.getProcessWorkExoectTip());
				mContext.startActivity(intent);
			}
		});
		
		// 查看成绩
		look_scores.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 敬请期待页
				Intent intent = new Intent(mContext, LookingForwardActivity.class);
				intent.putExtra("Looking_forward_string", pu.getLookScoreExoectTip());
				mContext.startActivity(intent);
			}
		});
		return mViewHolder;
	}
	
	/** 
	* 公开作业答案
	*/
	private class PublicAnswerAsyncTask  extends AsyncTask<String, Integer, Boolean> {
	    private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
	    Dialog asydialog;
	    BaseResult beanResult;
	    private String id;
	    private String isCenter;
	   
	    
	    /**
	     * isCenter carries the bean's publicCourse value and is sent as the publicCourse query
	     * parameter.
	     */
	    public PublicAnswerAsyncTask(String id, String isCenter) {
			this.id = id;
			this.isCenter = isCenter;
		}
	    @Override
	    protected Boolean doInBackground(String... params) {
	    	// Publishing progress from the worker thread makes onProgressUpdate run on the UI
	    	// thread, which is where the loading dialog has to be created; the value 1 itself is
	    	// never read.
	    	this.publishProgress(1);
	    	// The request runs inside doInBackground, off the UI thread, with the uid, OAuth token
	    	// and secret, row id, device id and publicCourse appended to the query string.
	    	String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL+ "courseTestShowAction?" + "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
			+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&id=" + id 
			+ "&deviceId="+pu.getImeiNum() + "&publicCourse=" + isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Only server code 1000 counts as success; any other code returns false, and
			// onPostExecute then shows the server's message.
			if (beanResult.getCode() == 1000) {
				return true;
			} else {
				return false;
			}
	    }
	    @Override
	    protected void onProgressUpdate(Integer... values) {
	        super.onProgressUpdate(values);
	        asydialog = MyPublicDialog.createLoadingDialog(mContext);
	        asydialog.show();
	    }

	    @Override
	    protected void onPostExecute(Boolean result) {
	        super.onPostExecute(result);
	        // The null check covers the case where the loading dialog was never created, and
	        // isShowing avoids cancelling a dialog that is already closed.
	        if (asydialog != null) {
	            if (asydialog.isShowing())
	                asydialog.cancel();
	        }
	        
	        if (result) {
	        	Toast.makeText(mContext, mContext.getResources().getString(R.string.publish_result_success), Toast.LENGTH_SHORT).show();;
	        }else{
	        	Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
	        }
	    }
	}
	
	/** 
	* 发布作业
	*/
	private class PublishClassTestAction extends AsyncTask<String, Integer, Boolean> {
		private ArrayList<HashMap<String, String>> arrayList = new ArrayList<HashMap<String, String>>();
		Dialog asydialog;
		BaseResult beanResult;
		private String id;
		private String testId;
		private String isCenter;
		/**
		 * id identifies the row, testId the test to publish, and isCenter is sent as publicCourse,
		 * the same as in PublicAnswerAsyncTask.
		 */
		public PublishClassTestAction(String id, String testId, String isCenter) {
			this.id = id;
			this.testId = testId;
			this.isCenter = isCenter;
		}
		@Override
		protected Boolean doInBackground(String... params) {
			// This triggers the loading dialog in onProgressUpdate on the UI thread, the same as
			// in PublicAnswerAsyncTask.
			this.publishProgress(1);
			String jsonStrDes = new CCM_File_down_up().read_Json_NoThread(Constants.BASE_URL + "publishClassTestAction?"
					+ "&mid=" + pu.getUid() + "&oauth_token=" + pu.getOauth_token()
					+ "&oauth_token_secret=" + pu.getOauth_token_secret() + "&id=" + id + "&testId=" + testId 
					+ "&deviceId="+pu.getImeiNum() + "&publicCourse=" + isCenter);
			beanResult = PublicUtils.getJsonString(jsonStrDes);
			// Code 1000 is success; on failure the server's msg is shown as a toast.
			if (beanResult.getCode() == 1000) {
				return true;
			} else {
				return false;
			}
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			asydialog = MyPublicDialog.createLoadingDialog(mContext);
			asydialog.show();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (asydialog != null) {
				if (asydialog.isShowing())
					asydialog.cancel();
			}
			if (result) {
				// Every bean whose id matches is set to perfect "1" before notifyDataSetChanged
				// re-binds the rows, so the label switches to the published wording and the next
				// click shows the dialog instead of publishing again.
				for (WorkBean bean : data) {
					if (bean.getId().equals(id)) {
						bean.setPerfect("1");
					}
				}
				notifyDataSetChanged();
				Toast.makeText(mContext, mContext.getResources().getString(R.string.publish_success), Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(mContext, beanResult.getMsg(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
