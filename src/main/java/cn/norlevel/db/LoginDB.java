/*
 * Keeps the signed-in account in the private preference file logindb, with one key per value:
 * name, pwd, user (the bean as fastjson text) and test. All reads and the single write go through
 * one shared instance, which looks the file up again on each call.
 */
package cn.norlevel.db;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norlevel.protocol.LoginRun;
import cn.norlevel.wx110.act.MyApplet;

import com.alibaba.fastjson.JSON;

/**
 * The signed-in account kept across restarts: name, password, the user bean as JSON and the test
 * flag.
 */
public class LoginDB {
    private static final String LOGIN_XML = "logindb";
    private static final LoginDB instance = new LoginDB();

    public static LoginDB getInstance() {
        return instance;
    }

    private SharedPreferences getPrefer() {
        // MyApplet.getInstance() is set only in MyApplet.onCreate, so every method here needs the
        // application to have started.
        return MyApplet.getInstance().getSharedPreferences(LOGIN_XML,
                Context.MODE_PRIVATE);
    }

    public String getUsernameFromDB() {
        return getPrefer().getString("name", null);
    }

    public String getPasswordFromDB() {
        return getPrefer().getString("pwd", null);
    }

    /**
     * Returns null when no user is saved.
     */
    public LoginRun.LoginResultBean getUserBean() {
        String json = getPrefer().getString("user", null);
        if (json == null)
            return null;
        return JSON.parseObject(json, LoginRun.LoginResultBean.class);
    }

    public boolean isTest() {
        return getPrefer().getBoolean("test", false);
    }

    public void saveToDB(String name, String pwd, LoginRun.LoginResultBean bean, boolean isTest) {
        SharedPreferences.Editor editor = getPrefer().edit();
        editor.putString("name", name);
        editor.putString("pwd", pwd);
        // A null bean removes the saved user.
        editor.putString("user", bean == null ? null : JSON.toJSONString(bean));
        editor.putBoolean("test", isTest);
        // commit writes synchronously on the calling thread; its success result is not checked.
        editor.commit();
    }
}
