/*
 * Shows a paged pull-to-refresh list of police news and opens a tapped item in a web view.
 * onRefresh requests the current page with a page size of "10" under request type 16. onHttpResult
 * appends the returned items, clearing the adapter first when page is 0, and then advances page.
 * Pulling down resets page to 0 and pulling up loads the next page. onHttpForResult ends the pull
 * animation when a response arrives.
 */
package cn.norlevel.wx110.act;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.norlevel.adapter.NewsAdapter;
import cn.norlevel.protocol.NewsListRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshListView;

/**
 * @Description: 警务快讯(新闻).
 */
public class NewsAct extends HttpLoginMyActBase implements
		AdapterView.OnItemClickListener {

    private PullToRefreshListView list;
    private NewsAdapter adapter;
    /**
     * Next page index to request, starting at 0; only a successful response advances it, so a
     * failed load retries the same page.
     */
    private int page;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addNavWithUserInfo("警务快讯");
        addViewFillInRoot(R.layout.act_news);

        list = (PullToRefreshListView) findViewById(R.id.list);
        list.setOnItemClickListener(this);
        adapter = new NewsAdapter();
        list.setAdapter(adapter);
        list.setAdapter(adapter);
        list.setMode(PullToRefreshBase.Mode.BOTH);
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting to 0 makes the next successful result clear the adapter instead of
                // appending.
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
    public void onHttpForResult(int requestType, HttpResultBeanBase result, Object exra) {
        super.onHttpForResult(requestType, result, exra);
        list.onRefreshComplete();
    }

    @Override
    protected void onRefresh() {
        quickHttpRequest(16, new NewsListRun(page, "10"));
    }

    @Override
    protected void onHttpResult(int requestType, HttpResultBeanBase result, Object exra) {
        if (requestType == 16) {
            if (result.isOK()) {
                if (page == 0)
                    adapter.clear();
                NewsListRun.NewsResultBean r = (NewsListRun.NewsResultBean) result;
                adapter.addToListBack(r.getList());
                page++;
            } else {
                showErrorToast(result.getMsg());
            }
            // The empty view is set whenever no items remain, including after a failed first load.
            if (adapter.getCount() <= 0) {
                list.setEmptyView(getLayoutInflater(R.layout.empty));
            } else {
                removeEmptyView();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list reports positions one past the adapter index, so tapping the first item gives
        // position 1 and reads adapter item 0.
        NewsListRun.NewsItem alertItem = adapter.getItem(position - 1);
                Intent intent = new Intent(this, ShareWebViewRefreshAct.class);
                intent.putExtra("TITLE", alertItem.getTITLE());
                intent.putExtra("URL", alertItem.getDetailUrl());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                }
}
