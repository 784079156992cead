/*
 * Home screen with two pages, a RoleFragment and a PersonCentreFragment, in a ViewPager driven by
 * two bottom tabs. Selecting a page colours its tab and asks that fragment to refresh through the
 * two update interfaces; tapping the tab already shown refreshes it in place. Other code can
 * obtain the handler and send message 0 to refresh every page.
 */
package com.coder.kzxt.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.coder.kzxt.utils.MyBaseActivity;
import com.gk.women.R;

import java.util.ArrayList;

public class MainBottomTabPagerActivity extends MyBaseActivity {

	private ViewPager viewPager;
	private TextView[] tabs;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	// what 0: 登录成功，刷新各页
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				for (Fragment fragment : fragments) {
					update(fragment);
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Pages that implement this are refreshed by update.
	 */
	public interface OnMainUpdateListener {
		void onMainUpadtection();
	}

	public interface OnMainUpdateSetCacheListener {
		void onMainUpSetCache();
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_bottom_tab_pager);
		fragments.add(new RoleFragment());
		fragments.add(new PersonCentreFragment());
		tabs = new TextView[]{(TextView) findViewById(R.id.main_tab_home), (TextView) findViewById(R.id.main_tab_me)};
		viewPager = (ViewPager) findViewById(R.id.main_viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		// With two pages the limit is 1, so neither page's view is destroyed while the other is
		// shown.
		viewPager.setOffscreenPageLimit(fragments.size() - 1);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
				update(fragments.get(position));
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (viewPager.getCurrentItem() == position) {
						update(fragments.get(position));
					} else {
						// Switching without animation fires onPageSelected, which does the
						// refresh, so it is not repeated here.
						viewPager.setCurrentItem(position, false);
					}
				}
			});
		}
		// Only colours the first tab; the first page is not sent an update here.
		selectTab(0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == position ? R.color.first_theme : R.color.font_gray));
		}
	}

	// 只在页面视图已建好时通知
	private void update(Fragment fragment) {
		// A fragment not yet attached or without a view is skipped, so handler messages that
		// arrive before the pages are built do nothing.
		if (!fragment.isAdded() || fragment.getView() == null) {
			return;
		}
		if (fragment instanceof OnMainUpdateListener) {
			((OnMainUpdateListener) fragment).onMainUpadtection();
		}
		if (fragment instanceof OnMainUpdateSetCacheListener) {
			((OnMainUpdateSetCacheListener) fragment).onMainUpSetCache();
		}
	}
}
