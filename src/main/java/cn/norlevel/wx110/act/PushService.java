package cn.norlevel.wx110.act;

import cn.jpush.android.service.JCommonService;

/**
 * 极光推送服务service
 */
public class PushService extends JCommonService {
}
