/*
 * Runs the social-linkage tab: it loads an address list with one HTTP request (ID 16) at creation
 * and on pull-down, shows it in a grid and opens a tapped item's URL in LinkageWebViewRefreshAct.
 * Every response stops the refresh indicator through onHttpForResult, and onHttpResult handles the
 * data without checking the request ID.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import cn.norlevel.adapter.Tab2Adapter;
import cn.norlevel.protocol.AddressListRun;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshScrollView;
import com.norlevel.tab.HttpMyActTabChildBase;
import com.norlevel.utils.ParamsCheckUtils;
import com.norlevel.view.NoScrollGridView;

public class Tab2HomeAct extends HttpMyActTabChildBase implements
		AdapterView.OnItemClickListener {
	private PullToRefreshScrollView refreshList;
	private NoScrollGridView gridview;
	private Tab2Adapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		addViewFillInRoot(R.layout.act_tab2);
		addNavWithUserInfo("社会联动");
		hideBackNav();
		refreshList = (PullToRefreshScrollView) findViewById(R.id.refreshList);
		gridview = (NoScrollGridView) findViewById(R.id.gridview);
		refreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						Tab2HomeAct.this.onRefresh();
					}
				});
		adapter = new Tab2Adapter();
		refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		onRefresh();
	}

	@Override
	protected void onRefresh() {
		quickHttpRequest(16, new AddressListRun());
	}

	@Override
	public void onHttpForResult(int requestID, HttpResultBeanBase result,
			Object attatch) {
		super.onHttpForResult(requestID, result, attatch);
		refreshList.onRefreshComplete();
	}

	@Override
	protected void onHttpResult(int requestId, HttpResultBeanBase result,
			Object attachObject) {
		if (result.isOK()) {
			AddressListRun.AddressListResultBean rb = (AddressListRun.AddressListResultBean) result;
			// On success the adapter takes the new list; on failure the previous items stay and a
			// retry message is shown.
			adapter.replaceListRef(rb.getList());
		} else
			showErrorToast("请重新刷新一下");
		// The empty view is set whenever the grid has no items, including when the first load
		// fails.
		if (adapter.getCount() <= 0)
			gridview.setEmptyView(getLayoutInflater(R.layout.empty));
		else
			removeEmptyView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AddressListRun.AddressListItem item = adapter.getItem(position);
		// An item with no URL gets an error message instead of an empty web page.
		if (ParamsCheckUtils.isNull(item.getURL())) {
			showErrorToast("要访问的地址不存在");
		} else {
			Intent intent = new Intent(Tab2HomeAct.this,
					LinkageWebViewRefreshAct.class);
			intent.putExtra("TITLE", item.getNAME());
			intent.putExtra("URL", item.getURL());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	}
}
