/*
 * Lists video call-out records in a paged pull-to-refresh list. onRefresh sends a VideoDealRun
 * request for the current page under ID_LIST. onHttpResult clears the adapter when page is 0,
 * appends the returned records and advances page. Pulling down restarts from page 0, and pulling
 * up fetches the next page.
 */
package cn.norlevel.wx110.act;

import android.os.Bundle;
import android.widget.ListView;

import cn.norlevel.adapter.PoliceVideoRecordAdapter;
import cn.norlevel.protocol.VideoDealRun;
import cn.norlevel.protocol.VideoRecoredRun;

import com.norlevel.actbase.HttpLoginMyActBase;
import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.pulltorefresh.PullToRefreshBase;
import com.norlevel.pulltorefresh.PullToRefreshListView;

public class PoliceVideoRecordAct extends HttpLoginMyActBase {
    /**
     * Request type passed to quickHttpRequest and checked in onHttpResult to pick out list
     * responses.
     */
    private static int ID_LIST = 16;

    private PullToRefreshListView list;
    private PoliceVideoRecordAdapter adapter;
    /**
     * Next page index; advanced only on success, so a failed request retries the same page on the
     * next pull.
     */
    private int page = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addTextNav("视频处警记录");
        addViewFillInRoot(R.layout.act_video_record);


        list = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new PoliceVideoRecordAdapter();
        list.setAdapter(adapter);
        list.setMode(PullToRefreshBase.Mode.BOTH);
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
    public void onHttpForResult(int requestType, HttpResultBeanBase result, Object exra) {
        super.onHttpForResult(requestType, result, exra);
        // Ends the pull animation so the list accepts another pull gesture.
        list.onRefreshComplete();
    }

    @Override
    protected void onRefresh() {
        quickHttpRequest(ID_LIST, new VideoDealRun(page));
    }

    @Override
    protected void onHttpResult(int requestType, HttpResultBeanBase result, Object exra) {
        if (requestType == ID_LIST) {
            if (result.isOK()) {
                VideoRecoredRun.VideoRecoredResultBean r = (VideoRecoredRun.VideoRecoredResultBean) result;
                if(page==0)
                    adapter.clear();
                adapter.addToListBack(r.getList());
                page++;
            } else {
                showErrorToast(result.getMsg());
            }
            // Shows the empty layout when the adapter holds nothing after the response, otherwise
            // removes it.
            if (adapter.getCount() <= 0) {
                list.setEmptyView(getLayoutInflater(R.layout.empty));
            }else{
                removeEmptyView();
            }
        }
    }
}
