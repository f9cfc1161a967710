/*
 * Runs the home tab screen: a two-item shortcut grid, a news list and an auto-scrolling picture
 * banner, with the list and banner filled by two HTTP requests that onRefresh sends at creation
 * and on each pull-down. Responses return through onHttpResult, matched by request ID, while
 * onHttpForResult stops the pull-to-refresh indicator after every response. Tapping a news row or
 * a banner page opens a web view with that item's title and URL, and tapping a grid cell
 * broadcasts a tab-change request instead. Leaving by the back key takes two presses within 2
 * seconds.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import cn.norlevel.adapter.BannerAdapter;
import cn.norlevel.adapter.HomeAdapter;
import cn.norlevel.adapter.NewsAdapter;
import cn.norlevel.entity.HomeItem;
import cn.norlevel.protocol.CarouselListRun;
import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.NewsListRun;

import com.norlevel.actbase.IBroadcastAction;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshScrollView;
import com.norlevel.tab.HttpMyActTabChildBase;
import com.norlevel.view.MyGridView;
import com.norlevel.view.NoScrollListView;
import com.norlevel.viewflow.MyViewFlow;
import com.norlevel.viewflow.ViewFlow;

import java.util.List;

public class Tab0HomeAct extends HttpMyActTabChildBase implements
		AdapterView.OnItemClickListener {
	private PullToRefreshScrollView scrollView;
	private HomeAdapter homeAdapter;
	private NewsAdapter adapter;
	private MyGridView gridview;
	/**
	 * True only during the 2 seconds after a first back press; onKeyBack sets it and mHandler
	 * clears it.
	 */
	private boolean bExit = false;
	/**
	 * Any message delivered here clears bExit, so the delayed message queued by onKeyBack closes
	 * the exit window.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			bExit = false;
		};
	};
	private NoScrollListView list;
	/**
	 * These two request IDs let onHttpResult tell the news-list response from the banner response.
	 */
	private static int ID_LIST = 19;
	private static int ID_Carouse_LIST = 18;
	/**
	 * Latest successful banner response, kept so a banner click can map its page position back to
	 * a news item.
	 */
	private NewsListRun.NewsResultBean Carouse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addNavWithUserInfo("首页");
		hideBackNav();
		addViewFillInRoot(R.layout.act_home);
		scrollView = (PullToRefreshScrollView) findViewById(R.id.scroll);
		// viewFlow and indicator, declared further down, must be looked up here before any banner
		// response reaches initBanner.
		viewFlow = (MyViewFlow) findViewById(R.id.viewflow);
		indicator = (LinearLayout) findViewById(R.id.indicator);
		gridview = (MyGridView) findViewById(R.id.appGrid);
		homeAdapter = new HomeAdapter();
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(homeAdapter);
		gridview.setOnItemClickListener(this);
		scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				Tab0HomeAct.this.onRefresh();
			}
		});
		initGrid();
		initList();
		findViewById(R.id.btn_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Tab0HomeAct.this,
								NewsAct.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		// First load uses the same path as a pull-down refresh.
		onRefresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked on every resume, so error_tip follows the current LURLInterface.isTest() value.
		if (LURLInterface.isTest())
			findViewById(R.id.error_tip).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.error_tip).setVisibility(View.GONE);
	}

	private void initList() {
		list = (NoScrollListView) findViewById(R.id.list);
		list.setOnItemClickListener(this);
		adapter = new NewsAdapter();
		list.setAdapter(adapter);
	}

	private MyViewFlow viewFlow;
	private BannerAdapter bannerAdapter;
	private LinearLayout indicator;

	private void initGrid() {
		// Both grid items carry idx 1, so tapping either one broadcasts the same tab index.
		homeAdapter.addToListBack(new HomeItem(1, R.drawable.ic_home_1,
				"我要举报", "违法犯罪举报"));
		homeAdapter.addToListBack(new HomeItem(1, R.drawable.ic_home_2,
				"我要举报", "视频连线"));
	}

	@Override
	protected void onRefresh() {
		// Both requests go out together, and each response stops the refresh indicator on its own
		// in onHttpForResult.
		quickHttpRequest(ID_Carouse_LIST, new CarouselListRun());
		quickHttpRequest(ID_LIST, new NewsListRun(0, "4"));
	}

	private void initBanner(List<String> picList) {
		final int nLen = picList.size();
		// The timer, old banner items and old dots are cleared before rebuilding, so repeated
		// refreshes don't add more dots; an empty picture list leaves the banner stopped and
		// blank.
		viewFlow.stopAutoFlowTimer();
		if (bannerAdapter != null) {
			bannerAdapter.clear();
		}
		indicator.removeAllViews();
		if (picList.size() <= 0)
			return;
		// One indicator dot per picture, with the first selected and each later dot offset by a 15
		// px left margin.
		for (int i = 0; i < nLen; i++) {
			ImageView imageView = new ImageView(this);
			imageView
					.setBackgroundResource(R.drawable.home_banner_indicator_selector);
			imageView.setSelected(i == 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0)
				params.leftMargin = 15;
			indicator.addView(imageView, params);
		}
		bannerAdapter = new BannerAdapter();
		viewFlow.setAdapter(bannerAdapter);
		bannerAdapter.replaceListRef(picList);
		viewFlow.setmSideBuffer(nLen); // 实际图片张数，
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(nLen * 100); // 设置初始位置
		viewFlow.setSelection(0);
		viewFlow.startAutoFlowTimer();
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
			@Override
			public void onSwitched(View view, int position) {
				// Banner positions can run past nLen, so position modulo nLen picks the dot; with
				// 3 pictures, position 7 selects dot 1. Math.max keeps the divisor at least 1.
				for (int i = 0; i < nLen; i++) {
					indicator.getChildAt(i).setSelected(i == (position % Math
							.max(nLen, 1)));
				}
			}
		});
		bannerAdapter.setOnHomeBannerItemClickListener(new BannerAdapter.OnHomeBannerItemClickListener() {
			@Override
			public void onHomeBannerItemClick(int position) {
				// The same modulo maps a banner page to its item in Carouse, and a null item is
				// ignored.
				NewsListRun.NewsItem item = Carouse.getIndex(position % Math
						.max(nLen, 1));
				if (item != null) {
					startNewsAct(item);
				}
			}
		});
	}

	@Override
	public void onHttpForResult(int requestID, HttpResultBeanBase result,
			Object attatch) {
		super.onHttpForResult(requestID, result, attatch);
		// Runs for successful and failed responses alike, so the pull indicator always stops.
		scrollView.onRefreshComplete();
	}

	@Override
	protected void onHttpResult(int requestId, HttpResultBeanBase result,
			Object attachObject) {
		if (requestId == ID_Carouse_LIST) {
			if (result.isOK()) {
				// A failed banner response leaves the current banner unchanged.
				Carouse = (NewsListRun.NewsResultBean) result;
				initBanner(Carouse.getPicList());
			}
		} else if (ID_LIST == requestId) {
			if (result.isOK()) {
				// On success the list is replaced rather than appended to; on failure the previous
				// rows stay and the server message is shown.
				adapter.clear();
				NewsListRun.NewsResultBean rb = (NewsListRun.NewsResultBean) result;
				adapter.addToListBack(rb.getList());
			} else
				showErrorToast(result.getMsg());
			// The empty view is set whenever the list ends up with no rows, whether or not the
			// request succeeded.
			if (adapter.getCount() <= 0)
				list.setEmptyView(getLayoutInflater(R.layout.empty));
			else
				removeEmptyView();
		}
	}

	private void startNewsAct(NewsListRun.NewsItem item) {
		Intent intent = new Intent(Tab0HomeAct.this,
				ShareWebViewRefreshAct.class);
		intent.putExtra("TITLE", item.getTITLE());
		intent.putExtra("URL", item.getDetailUrl());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// One listener serves both the news list and the grid, told apart by which adapter the
		// clicked view holds.
		if (parent.getAdapter() == adapter) {
			startNewsAct(adapter.getItem(position));
		} else if (parent.getAdapter() == homeAdapter) {
			HomeItem item=homeAdapter.getItem(position);
			// A grid tap starts no activity here; it broadcasts ACTION_CHANGE_TAB_INDEX carrying
			// the item's idx.
			Intent intent = new Intent(IBroadcastAction.ACTION_CHANGE_TAB_INDEX);  
			intent.putExtra("INDEX", item.idx);
			sendBroadcast(intent);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return onKeyBack();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean onKeyBack() {
		// A second press while bExit is still true calls exit() and finish(); otherwise bExit is
		// set, a message is queued to clear it after 2000 ms and a warning is shown. The key is
		// always consumed.
		if (bExit) {
			exit();
			finish();
		} else {
			bExit = true;
			mHandler.sendEmptyMessageDelayed(0x100, 2000);
			showWarningToast("若要退出请再按一下");
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The pending reset message is removed and the banner timer stopped before the activity
		// goes away.
		if (mHandler.hasMessages(0x100))
			mHandler.removeMessages(0x100);
		viewFlow.stopAutoFlowTimer();
		super.onDestroy();
	}
}
