/*
 * Shows report records in three swipeable tabs: all, status "1" and status "0". Each tab has its
 * own pull-to-refresh list, adapter and page counter, kept in parallel arrays indexed by ViewPager
 * position. onRefresh requests the current tab's page and passes the tab index as outData, so the
 * reply lands in the list that asked even if the user has since switched tabs. The radio tabs and
 * the pager drive each other, and the disabled horizontalLine group only marks the active tab
 * through changeLine.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import cn.norlevel.adapter.RecordEventAdapter;
import cn.norlevel.protocol.RecoredEventRun;
import cn.norlevel.protocol.RecoredEventRun.RecoredEventItem;
import cn.norlevel.protocol.RecoredEventRun.RecoredEventResultBean;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshBase.Mode;
import com.norlevel.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.norlevel.pulltorefresh.PullToRefreshListView;

public class ReportEventAct extends HttpLoginMyActBase implements
		OnItemClickListener,OnCheckedChangeListener,OnPageChangeListener {
	private RecordEventAdapter[] adapter = new RecordEventAdapter[3];
	private PullToRefreshListView[] refresh = new PullToRefreshListView[3];
	/**
	 * Every tab starts at 1, the first page. A pull-down sets it to 1, and each successful result adds one.
	 */
	private int[] pageNumber = { 1, 1, 1 };
	/**
	 * Distinct request ids let the result callbacks tell these three tab requests apart from any
	 * other request.
	 */
	private static int ID_TAB1 = 18;
	private static int ID_TAB2 = 19;
	private static int ID_TAB3 = 20;
	private ViewPager viewPager;
	private RadioGroup tab;
	private RadioButton all,hasdo,nodo;
	private RadioGroup horizontalLine;
	private View[] li = new View[3];
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav("举报记录");
		addViewFillInRoot(R.layout.act_record_event);
		tab = (RadioGroup) findViewById(R.id.radiogroup);
		all = (RadioButton) findViewById(R.id.all);
		hasdo = (RadioButton) findViewById(R.id.hasdo);
		nodo = (RadioButton) findViewById(R.id.nodo);
		horizontalLine = (RadioGroup)findViewById(R.id.horizontal_line);
		li[0] = findViewById(R.id.li_all);
		li[1] = findViewById(R.id.li_hasdo);
		li[2] = findViewById(R.id.li_nodo);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		refresh[0] = (PullToRefreshListView) findViewById(R.id.list_all);
		refresh[1] = (PullToRefreshListView) findViewById(R.id.list_hasdo);
		refresh[2] = (PullToRefreshListView) findViewById(R.id.list_nodo);
		
		tab.setOnCheckedChangeListener(this);
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(li);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);

		for (int i = 0; i < refresh.length; i++) {
			refresh[i].getRefreshableView().setDivider(null);
			refresh[i].setMode(Mode.PULL_FROM_START);
			refresh[i].getRefreshableView().setDivider(null);
			adapter[i] = new RecordEventAdapter();
			refresh[i].setAdapter(adapter[i]);
			// 下拉刷新上拉加载更多
			refresh[i].setOnRefreshListener(new OnRefreshListener2() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase refreshView) {
					// Uses the pager's current item rather than the loop index, since the list
					// being pulled is the visible one.
					int cur_item = viewPager.getCurrentItem();
					pageNumber[cur_item] = 1;
					onRefresh();
					hideLoading();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase refreshView) {
					onRefresh();
					hideLoading();
				}

			});
			// 设置item点击事件
			refresh[i].setOnItemClickListener(this);
		}

		horizontalLine.setEnabled(false);
		
		changeLine(0);
		onRefresh();
	}
	
	private void changeLine(int index){
		((RadioButton)horizontalLine.getChildAt(index)).setChecked(true);
	}
	@Override
	protected void onRefresh() {
		int cur_item = viewPager.getCurrentItem();
		if(cur_item == 0){ //全部
			quickHttpRequest(ID_TAB1, new RecoredEventRun(pageNumber[cur_item],""),cur_item,false);
		}else if(cur_item == 1){//已办理
			quickHttpRequest(ID_TAB2, new RecoredEventRun(pageNumber[cur_item],"1"),cur_item,false);
		}else{ //未办理
			quickHttpRequest(ID_TAB3, new RecoredEventRun(pageNumber[cur_item],"0"),cur_item,false);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHttpForResult(int actionId, HttpResultBeanBase result,
			Object outData) {
		super.onHttpForResult(actionId, result, outData);
		// Runs for success and failure alike, so the refresh spinner of the tab that sent the
		// request always stops.
		if (ID_TAB1 == actionId || ID_TAB2 == actionId || ID_TAB3 == actionId) {
			int index = (Integer) outData;
			refresh[index].onRefreshComplete();
		}
	}
	
	@Override
	protected void onHttpResult(int actionId, HttpResultBeanBase result,
			Object outData) {
		if (ID_TAB1 == actionId || ID_TAB2 == actionId || ID_TAB3 == actionId) {
			int index = (Integer) outData;
			if (result.isOK()) {
				RecoredEventResultBean resultB = (RecoredEventResultBean) result;
				// Only a first-page reply clears the list, and later pages are appended. For
				// example, page 1 returning 10 rows fills the list, moves pageNumber to 2 and
				// enables pull-up. Page 2 returning 4 rows appends them, moves the counter to 3
				// and drops back to pull-down only.
				if (pageNumber[index] == 1) {
					adapter[index].clear();
				}
				adapter[index].addToListBack(resultB.getList());
				pageNumber[index]++;
				if (resultB.getList().size() < 10) {
					refresh[index].setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					refresh[index].setMode(PullToRefreshBase.Mode.BOTH);
				}
			} else {
				// On failure the page counter is not advanced, so the same page is requested again
				// next time.
				showErrorToast(result.getMsg());
				refresh[index].setMode(Mode.PULL_FROM_START);
			}
			// The empty layout is shown only when the adapter ends with no rows, including after a
			// failed first load.
			if (adapter[index].getCount() <= 0) {
				refresh[index].setEmptyView(getLayoutInflater(R.layout.empty));
			} else {
				this.removeEmptyView();
			}
		}
	}

	private static class ViewPagerAdapter extends PagerAdapter {
		private View[] views;

		public ViewPagerAdapter(View[] views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = views[position];
			// The view is removed first because addView fails for a child that still has a parent.
			container.removeView(v);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object item) {
			container.removeView(views[position]);
		}

		@Override
		public int getCount() {
			return views.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		// Checking a radio button fires onCheckedChanged, which moves the indicator and pager to
		// the same position.
		if (0 == position) {
			all.setChecked(true);
		} else if (1 == position) {
			hasdo.setChecked(true);
		} else if (2==position) {
			nodo.setChecked(true);
		}
		changeLine(position);
		// Each tab selection sends a request for that tab's stored page number, which after
		// earlier loads is the next unread page.
		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int index = viewPager.getCurrentItem();
		// Treats list position 1 as adapter item 0, then opens that record's URL in a web view.
		RecoredEventItem item = adapter[index].getItem(position - 1);
		Intent intent = new Intent(this, WebViewRefreshAct.class);
		intent.putExtra("TITLE", "详情");
		intent.putExtra("URL", item.getURL());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.all:
			changeLine(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.hasdo:
			changeLine(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.nodo:
			changeLine(2);
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}
}
