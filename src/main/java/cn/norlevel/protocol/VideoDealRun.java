/*
 * Requests one page of 10 video handling records; it reuses
 * VideoRecoredRun.VideoRecoredResultBean, so changes to that bean change this result too.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 获取视频处理记录
 */
public class VideoDealRun extends QuickRunObjectBase {

	public VideoDealRun(final int page ) {
		super(LURLInterface.GET_DEAL_RECORED(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("count", String.valueOf(10));
				put("page", String.valueOf(page));
			}
		},VideoRecoredRun.VideoRecoredResultBean.class);
	}
}
