/*
 * Builds the login request in two shapes, mobile login and WeChat login. Both funnel into one
 * private constructor that always sends the same seven parameters, and the reply is parsed into
 * LoginResultBean. DataInstance keeps that bean and reads its role id, ID name and number, mobile
 * number, register flag and token to answer isMgr, isAuth, isMobile, isRegister and getToken.
 */
package cn.norlevel.protocol;

import com.norlevel.protocolbase.HttpResultBeanBase;
import com.norlevel.protocolbase.QuickRunObjectBase;

import java.util.HashMap;

public class LoginRun extends QuickRunObjectBase {

    public LoginRun(String mobile, String code, int type) {
        // Mobile login (SMS code or password, by type): the third-party fields go as empty
        // strings, not null.
        this(mobile, code, type, "", "", "");
    }

    //微信认证
    public LoginRun(String unionid, String nickname, String headimgurl) {
        // Fixes type to 6 and sends empty mobile and code, mirroring how the mobile constructor
        // empties the third-party fields.
        this("", "", 6, unionid, nickname, headimgurl);
    }

    private LoginRun(final String mobile, final String code, final int type,
                     final String unionid, final String nickname, final String headimgurl) {
        super(LURLInterface.GET_URL_LOGIN(), new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                // Every key is put even when its value is empty, so both constructors produce the
                // same key set.
                put("mobile", mobile);
                put("code", code);
                // type goes as decimal text, e.g. 6 becomes "6".
                put("type", String.valueOf(type));
                // The os value is fixed to "android" for every login.
                put("os", "android");

                put("unionid", unionid);
                put("nickname", nickname);
                put("headimgurl", headimgurl);
            }
        }, LoginResultBean.class);
    }

    public static class LoginResultBean extends HttpResultBeanBase {

        /**
         * Read through getIsregister; DataInstance.isRegister returns it directly.
         */
        private boolean isregister;
        /**
         * DataInstance.isMgr compares this as a string with "1", "3" and "4".
         */
        private String ROLES_ID;
        private String MOBILE_NO;
        private String AVATAR_PATH;

        /**
         * DataInstance.isAuth is true only when this and ID_NAME are both present.
         */
        private String ID_NO;

        private String privateMapKey;
        private String ACCOUNT_NAME;
        private String USER_ID;
        private String usersig;
        private String ID_NAME;
        /**
         * DataInstance.getToken returns this, or an empty string when there is no bean.
         */
        private String token;
        /**
         * Stays 0 unless set.
         */
        private int sdkappid;
        public boolean getIsregister() {
            return isregister;
        }
        public void setIsregister(boolean isregister) {
            this.isregister = isregister;
        }

        public int getSdkappid() {
            return sdkappid;
        }

        public void setSdkappid(int sdkappid) {
            this.sdkappid = sdkappid;
        }

        public String getROLES_ID() {
            return ROLES_ID;
        }

        public void setROLES_ID(String ROLES_ID) {
            this.ROLES_ID = ROLES_ID;
        }

        public String getMOBILE_NO() {
            return MOBILE_NO;
        }

        public void setMOBILE_NO(String MOBILE_NO) {
            this.MOBILE_NO = MOBILE_NO;
        }

        public String getAVATAR_PATH() {
            return AVATAR_PATH;
        }

        public void setAVATAR_PATH(String AVATAR_PATH) {
            this.AVATAR_PATH = AVATAR_PATH;
        }

        public String getID_NO() {
            return ID_NO;
        }

        public void setID_NO(String ID_NO) {
            this.ID_NO = ID_NO;
        }

        public String getPrivateMapKey() {
            return privateMapKey;
        }

        public void setPrivateMapKey(String privateMapKey) {
            this.privateMapKey = privateMapKey;
        }

        public String getACCOUNT_NAME() {
            return ACCOUNT_NAME;
        }

        public void setACCOUNT_NAME(String ACCOUNT_NAME) {
            this.ACCOUNT_NAME = ACCOUNT_NAME;
        }

        public String getUSER_ID() {
            return USER_ID;
        }

        public void setUSER_ID(String USER_ID) {
            this.USER_ID = USER_ID;
        }

        public String getUsersig() {
            return usersig;
        }

        public void setUsersig(String usersig) {
            this.usersig = usersig;
        }

        public String getID_NAME() {
            return ID_NAME;
        }

        public void setID_NAME(String ID_NAME) {
            this.ID_NAME = ID_NAME;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }

}
