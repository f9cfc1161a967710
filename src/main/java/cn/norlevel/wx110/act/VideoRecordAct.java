/*
 * Shows video call records in a pull-to-refresh list that loads pages from the server. Pull-down
 * resets page to 0 and reloads, and pull-up asks for the current page. A successful response
 * clears the adapter when page is 0, appends the rows and advances page, so page names the next
 * page to fetch.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.widget.ListView;

import cn.norlevel.adapter.VideoRecordAdapter;
import cn.norlevel.protocol.VideoRecoredRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshListView;

public class VideoRecordAct extends HttpLoginMyActBase {

	private VideoRecordAdapter adapter;
	private PullToRefreshListView list;
	private static int ID_LIST = 16;
	/**
	 * Advances only on successful responses, so a failed fetch is retried with the same page
	 * number.
	 */
	private int page = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextNav("视频连线记录");
		addViewFillInRoot(R.layout.act_video_record);
		list = (PullToRefreshListView) findViewById(R.id.list);

		adapter = new VideoRecordAdapter();
		list.setAdapter(adapter);
		list.getRefreshableView().setDivider(null);
		list.setMode(PullToRefreshBase.Mode.BOTH);// 二个方向都刷新
		list.getRefreshableView().setDivider(null);
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				page = 0;
				onRefresh();
				hideLoading();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onRefresh();
				hideLoading();
			}
		});
		onRefresh();
	}

	@Override
	public void onHttpForResult(int requestId, HttpResultBeanBase responseInfo, Object userObj) {
		super.onHttpForResult(requestId, responseInfo, userObj);
		// Stops the refresh animation after every response, successful or not.
		list.onRefreshComplete();
	}

	@Override
	protected void onRefresh() {
		quickHttpRequest(ID_LIST, new VideoRecoredRun(page));
	}

	@Override
	protected void onHttpResult(int requestId, HttpResultBeanBase responseInfo, Object userObj) {
		if (ID_LIST == requestId) {
			if (responseInfo.isOK()) {
				VideoRecoredRun.VideoRecoredResultBean res = (VideoRecoredRun.VideoRecoredResultBean) responseInfo;
				// Page 0 results replace the old rows, and later pages are appended after them.
				if (page == 0) {
					adapter.clear();
				}
				adapter.addToListBack(res.getList());
				page++;
			} else {
				showErrorToast(responseInfo.getMsg());
			}
			// The empty view appears whenever the adapter holds no rows, such as a first page with
			// no records or a failure before anything loaded.
			if (adapter.getCount() <= 0) {
				list.setEmptyView(getLayoutInflater(R.layout.empty));
			} else {
				removeEmptyView();
			}
		}
	}

}
