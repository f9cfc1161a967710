/*
 * Exchanges a WeChat login code at LURLInterface.GET_WEIXIN_AUTH() for the user's WeChat identity,
 * parsed into WeixinResultBean as union id, nickname and avatar address.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

/**
 * 微信认证
 */
public class WeixinAuthRun extends QuickRunObjectBase {

	/**
	 * Sends the code of a granted WeChat login.
	 */
	public WeixinAuthRun(final String code) {
		super(LURLInterface.GET_WEIXIN_AUTH(), new HashMap<String, String>() {
			private static final long serialVersionUID = 1L;
			{
				put("code", code);
			}
		}, WeixinResultBean.class);
	}

	/**
	 * The WeChat user that LoginRun's third-party form sends on.
	 */
	public static class WeixinResultBean extends HttpResultBeanBase {
		/**
		 * unionid identifies the same WeChat user across the apps of one WeChat account; nickname
		 * and headimgurl are the display name and avatar address.
		 */
		private String unionid;
		private String nickname;
		private String headimgurl;

		public String getUnionid() {
			return unionid;
		}

		public void setUnionid(String unionid) {
			this.unionid = unionid;
		}

		public String getNickname() {
			return nickname;
		}

		public void setNickname(String nickname) {
			this.nickname = nickname;
		}

		public String getHeadimgurl() {
			return headimgurl;
		}

		public void setHeadimgurl(String headimgurl) {
			this.headimgurl = headimgurl;
		}
	}
}
