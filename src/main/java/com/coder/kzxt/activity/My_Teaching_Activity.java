/*
 * Two-page teaching screen: the pager shows the published fragment on page 0 and the unpublished
 * one on page 1, and the tab texts both jump to a page and follow the current one through their
 * colours. The right-hand title text toggles one scope flag between private ("0") and public
 * ("1"). It redraws the title and then tells both fragments of the new scope through the two
 * listener interfaces, so both pages switch together. The fragments are created with the activity
 * and shared by the adapter and the listener fields.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.gk.women.R;

/**
 * 我的授课：已发布、未发布两页，标题栏右侧在私有课程与公开课程之间切换（两页同时切换）
 */
public class My_Teaching_Activity extends MyBaseActivity {

	/**
	 * Implemented by Teaching_Published_Fragment, since that instance is assigned to a field of
	 * this type; called with the scope the user just switched to.
	 */
	public interface OnUpdatePublishedListener {
		void onUpPrivate();

		void onUpPublic();
	}

	/**
	 * Implemented by Teaching_UnPublished_Fragment, since that instance is assigned to a field of
	 * this type; called with the scope the user just switched to.
	 */
	public interface OnUpdatePublishListener {
		void onUpPrivate();

		void onUpPublic();
	}

	private TextView title, rightText, tab_published, tab_unpublished;
	private ViewPager viewPager;
	/**
	 * These two instances are the ones getItem returns, so the listener fields below point at the
	 * same objects the pager was given.
	 */
	private Teaching_Published_Fragment publishedFragment = new Teaching_Published_Fragment();
	private Teaching_UnPublished_Fragment unPublishedFragment = new Teaching_UnPublished_Fragment();
	private OnUpdatePublishedListener publishedListener = publishedFragment;
	private OnUpdatePublishListener publishListener = unPublishedFragment;
	/** 0 私有课程，1 公开课程 */
	private String isCenter = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teaching);
		title = (TextView) findViewById(R.id.title);
		rightText = (TextView) findViewById(R.id.rightText);
		tab_published = (TextView) findViewById(R.id.tab_published);
		tab_unpublished = (TextView) findViewById(R.id.tab_unpublished);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		rightText.setVisibility(View.VISIBLE);
		// Runs before any tap, so the bar starts in the private scope because isCenter starts at
		// "0".
		showScope();

		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Any position other than 0 gives the unpublished page; getCount limits positions
				// to 0 and 1.
				return position == 0 ? publishedFragment : unPublishedFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showTab(position);
			}
		});
		// onPageSelected does not fire for the starting page, so the first tab is coloured here by
		// hand.
		showTab(0);

		findViewById(R.id.leftImage).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tab_published.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		tab_unpublished.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "0" becomes "1"; any other value, "1" included, becomes "0", so the flag stays
				// within these two values.
				isCenter = isCenter.equals("0") ? "1" : "0";
				showScope();
				// Both listeners get the same call so the hidden page is already in the new scope
				// when the user swipes to it.
				if (isCenter.equals("0")) {
					publishedListener.onUpPrivate();
					publishListener.onUpPrivate();
				} else {
					publishedListener.onUpPublic();
					publishListener.onUpPublic();
				}
			}
		});
	}

	private void showScope() {
		boolean isPrivate = isCenter.equals("0");
		title.setText(isPrivate ? R.string.my_teaching_private : R.string.my_teaching_public);
		// The right text names the other scope, the one a tap would switch to: in private it
		// offers public, and the reverse.
		rightText.setText(isPrivate ? R.string.switch_public : R.string.switch_private);
	}

	/**
	 * Exactly one tab gets the theme colour: position 0 marks published, position 1 marks
	 * unpublished.
	 */
	private void showTab(int position) {
		int selected = getResources().getColor(R.color.first_theme);
		int normal = getResources().getColor(R.color.font_black);
		tab_published.setTextColor(position == 0 ? selected : normal);
		tab_unpublished.setTextColor(position == 1 ? selected : normal);
	}
}
