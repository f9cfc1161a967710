/*
 * Stores one integer version number in a private SharedPreferences file reached through the
 * application singleton: getVer reads it back and saveVer overwrites it.
 */
package cn.norlevel.db;

import android.content.Context;
import android.content.SharedPreferences;

import cn.norlevel.wx110.act.MyApplet;

public class DBVerXml {
    private static final String VER_XML = "dbverxml";
    private SharedPreferences prefer = null;

    public DBVerXml() {
        prefer = MyApplet.getInstance().getSharedPreferences(VER_XML,
                Context.MODE_PRIVATE);
    }

    public final int getVer() {
        // Returns 0 until saveVer has stored a value at least once.
        return prefer.getInt("ver", 0);
    }

    public void saveVer(int ver) {
        SharedPreferences.Editor editor = prefer.edit();
        editor.putInt("ver", ver);
        editor.commit();
    }

}
