/*
 * Holds the logged-in user's name, password and login result in a process-wide singleton loaded
 * from LoginDB. The saveUser methods and saveUser2DB write the in-memory values back through
 * LoginDB.saveToDB, together with the current LURLInterface test flag. The setNull methods drop
 * the singleton, so the next getInstance builds a fresh one from whatever the database then holds.
 * Holders of the old reference keep its stale fields.
 */
package cn.norlevel.entity;

import cn.norlevel.db.LoginDB;
import cn.norlevel.protocol.LURLInterface;
import cn.norlevel.protocol.LoginRun;

import com.norlevel.utils.ParamsCheckUtils;

/**
 * 该类是全局变量类
 */
public class DataInstance {

    /**
     * Created eagerly when the class loads, so LoginDB must be usable at that point.
     */
    private static DataInstance instance = new DataInstance();
    private String name = null;
    private String pwd = null;
    private LoginRun.LoginResultBean userBody = null;

    public static DataInstance getInstance() {
        // Rebuilds after one of the setNull methods cleared the field, re-reading name, password
        // and bean from LoginDB.
        if (instance == null)
            instance = new DataInstance();
        return instance;

    }

    public boolean isMgr() {
        // Goes through getInstance rather than this object, so on a dropped instance it checks the
        // freshly loaded one. The role must be exactly the string "1", "3" or "4".
        if (getInstance().getUserBody() == null)
            return false;
        String role = getInstance().getUserBody().getROLES_ID();
        if (role == null)
            return false;
        return role.equals("1") || role.equals("3") || role.equals("4");
    }

    public boolean isAuth(){
        // Counts as authenticated only when the login result has both an ID name and an ID number.
        if(ParamsCheckUtils.isNull(userBody))return false;
        return !ParamsCheckUtils.isNull(userBody.getID_NAME()) && !ParamsCheckUtils.isNull(userBody.getID_NO());
    }
    public boolean isMobile(){
       return !ParamsCheckUtils.isNull(userBody.getMOBILE_NO()) ;
    }

    public boolean isRegister(){
        return userBody.getIsregister();
    }

    private DataInstance() {
        InitDataInstance();
    }

    private void InitDataInstance() {
        name = LoginDB.getInstance().getUsernameFromDB();
        pwd = LoginDB.getInstance().getPasswordFromDB();
        userBody = LoginDB.getInstance().getUserBean();
    }

    /**
     * 注销
     */
    public void setNull() {
        // Only forgets the singleton; the database keeps its values, so the next getInstance
        // reloads the same user.
        instance = null;
    }

    /**
     * 注销
     */
    public void setNull2DBWithOutAccount() {
        // Keeps the account name and password in the database but clears the stored login result
        // there.
        saveUser(name, pwd, null);
        instance = null;
    }

    /**
     * 注销
     */
    public void setNull2DB() {
        // Overwrites the stored name and password with empty strings and clears the login result.
        saveUser("", "", null);
        instance = null;
    }


    public void setUserNull() {
        // Clears memory only; the database still holds the user, so a later reload brings the user
        // back.
        name = null;
        pwd = null;
        userBody = null;
    }

    /**
     * 小弟帐号名
     */
    public final String getName() {
        return name;
    }

    /**
     * 获取小弟密码
     */
    public final String getPwd() {
        return pwd;
    }

    /**
     * 是否已经登录
     * 
     * @return true已登录
     */
    public boolean isLogin() {
        return !ParamsCheckUtils.isNull(userBody) ;
    }

    /**
     * 获取token
     */
    public String getToken() {
        // Returns an empty string, not null, when there is no login result.
        return userBody != null ? userBody.getToken() : "";
    }

    /**
     * 保存小弟帐号、密码到一个内存中
     * 
     * @param name
     * @param pwd
     * @param userBody
     */
    public void saveUser(String name, String pwd, LoginRun.LoginResultBean userBody) {
        this.name = name;
        this.pwd = pwd;
        this.userBody = userBody;
        // update db
        LoginDB.getInstance().saveToDB(this.name, this.pwd, userBody,
                LURLInterface.isTest());
    }

    /**
     * 保存用户信息到一个内存中
     * 
     * @param userBody
     */
    public void saveUser(LoginRun.LoginResultBean userBody) {
        // Keeps the current name and password and persists them along with the new result.
        this.userBody = userBody;
        // update db
        LoginDB.getInstance().saveToDB(this.name, this.pwd, userBody,
                LURLInterface.isTest());
    }

    /**
     * 更新Userinfo到数据库
     */
    public void saveUser2DB() {
        // Persists the current in-memory state, e.g. after changing fields on the bean returned by
        // getUserBody.
        LoginDB.getInstance().saveToDB(this.name, this.pwd, userBody,
                LURLInterface.isTest());
    }

    /**
     * 获取小弟信息
     */
    public final LoginRun.LoginResultBean getUserBody() {
        return userBody;
    }


}
