/*
 * Builds each API endpoint URL by appending a fixed path to URL_BASE, which is the host from the
 * "wx110.api.host" system property, or a built-in default, plus "/api/". Each getter reads
 * URL_BASE at call time, so requests built after setTest see its recomputed base. The test flag
 * enters no URL; isTest is read by DataInstance when saving to LoginDB.
 */
package cn.norlevel.protocol;

public class LURLInterface {
	/**
	 * Static fields initialise in textual order, so URL_HOST must stay above URL_BASE or URL_BASE
	 * would start with "null".
	 */
	static String URL_HOST = System.getProperty("wx110.api.host", "https://api.example/");
	/**
	 * False until setTest is called.
	 */
	static boolean bTest;
	static String URL_BASE = URL_HOST + "/api/";

	public static void setTest(boolean bTest) {
		LURLInterface.bTest = bTest;
		// Rebuilds the base from URL_HOST the same way the field initialiser does, whatever the
		// flag value.
		URL_BASE = URL_HOST + "/api/";
	}

	public static boolean isTest() {
		return LURLInterface.bTest;
	}


    /*---------------------登录 & 基础---------------------*/
	/**
	 * 短信验证码（POST）
	 *
	 */
	public static String GET_SMS_CODE() {
		return URL_BASE + "User/get_code";
	}
	/**
	 * 登录（POST）
	 *
	 */
	public static String GET_URL_LOGIN() {
		return URL_BASE + "User/login";
	}
    /**
     * 设置角色(POST)
     *
     */
    public static String GET_ROLES_SET() {
        return URL_BASE + "User/set_roles";
    }
    /**
     * 实名认证(POST)
     *
     */
    public static String GET_AUTH() {
        return URL_BASE + "User/certification";
    }
    /**
     * 忘记密码（POST）
     *
     */
    public static String GET_URL_FIND_PWD() {
        return URL_BASE + "User/findpwd";
    }
    /**
     * 意见反馈（POST）
     * 
     */
    public static String GET_URL_FEEDBACK() {
        return URL_BASE + "Feedback/submit";
    }
    /**
     * 微信认证（POST）
     *
     */
    public static String GET_WEIXIN_AUTH() {
        return URL_BASE + "User/access_token";
    }
    /**
     * 房间状态
     *
     */
    public static String GET_ROOM_STATUS() {
        // ExitRoomRun posts its room id to this path.
        return URL_BASE + "Alarmcall/get_room_status";
    }
    /**
     * 获取配置字典表（GET）
     *
     */
    public static String GET_URL_dict() {
        return URL_BASE + "Ssdict/get_data";
    }
    /**
     * 上传头像
     *
     */
    public static String GET_URL_UploadHeadImg() {
        return URL_BASE + "User/update_user_avator";
    }


    /*---------------------常用地区 & 人员设备---------------------*/
    /**
     * 常用地区(POST)
     *
     */
    public static String GET_ADDRESS_LIST() {
        return URL_BASE + "Address/get_list";
    }
    /**
     * 角色总数(POST)
     * 
     */
    public static String GET_URL_ROLES_COUNT() {
        return URL_BASE + "Location/rosecount";
    }
    /**
     * 圆内的人员和设备信息 (POST)
     *
     */
    public static String GET_LOCAL_ROUND() {
        return URL_BASE + "Location/get_local_round";
    }
    /**
     * 圆内人员设备位置(POST)
     *
     */
    public static String GET_LOCAL_DATA() {
        return URL_BASE + "Location/get_all_filter_data";
    }
    /**
     * 事件
     *
     */
    public static String GET_EVENT() {
        return URL_BASE + "Location/events";
    }


    /*---------------------报警 & 上报---------------------*/
    /**
     * 获取已请求的消息列表(POST)
     *
     */
    public static String GET_VIDEO_RECORED() {
        return URL_BASE + "Alarmcall/get_request_list";
    }
    /**
     * 获取已处理的消息列表(POST)
     *
     */
    public static String GET_DEAL_RECORED() {
        return URL_BASE + "Alarmcall/get_deal_list";
    }
    /**
     * 异常事件上报(POST)
     *
     */
    public static String GET_CreateReport_Upload() {
        // CreateReportRun sends its field map here.
        return URL_BASE + "Eventreport/create";
    }
    /**
     * 上报事件列表(POST)
     *
     */
    public static String GET_REPORT_EVENT() {
        return URL_BASE + "Eventreport/get_list";
    }
    /**
     * 获取创建链接(POST)
     *
     */
    public static String GET_CREATE_CONNECTION() {
        return URL_BASE + "Alarmcall/create_connection";
    }
    /**
     * 提交当前坐标(POST)
     *
     */
    public static String GET_LOCATION_SUBMIT() {
        return URL_BASE + "Location/submit";
    }
    /**
     * 获取房间Id(POST)
     *
     */
    public static String GET_ROOMID() {
        return URL_BASE + "Alarmcall/get_room";
    }
    /**
     * 修改状态(POST)
     *
     */
    public static String GET_CHANGE_STATUS() {
        return URL_BASE + "Alarmcall/change_status";
    }
    /**
     * 判断是否需要更新
     *
     */
    public static String getnewAppByVer(String ver) {
        // ver is formatted into the query string as-is; for ver "1.2" the path ends in
        // "Appmgr/showtop?ver=1.2".
        return URL_BASE + String.format("Appmgr/showtop?ver=%s",ver);
    }

    /*---------------------资讯---------------------*/
    /**
     * 资讯(POST)
     *
     */
    public static String GET_GET_NEWS_LIST() {
        return URL_BASE + "News/get_list";
    }
    /**
     * 资讯顶部轮播图(POST)
     *
     */
    public static String GET_CAROUSEL() {
        return URL_BASE + "News/get_carousel";
    }

    /*---------------------配置信息---------------------*/
    /**
     * 帮助提示
     *
     */
    public static String GET_Tip(String id){
        // Same pattern as getnewAppByVer: id "3" gives a path ending in "Help/get_tip?id=3".
        return URL_BASE+String.format("Help/get_tip?id=%s",id);
    }
    /**
     * 上传个推Id
     *
     */
    public static String GET_UploadPushId() {
        return URL_BASE + "User/set_pushid";
    }
}
