/*
 * Tells a first launch apart from a later one by whether a stored machine code exists. On first
 * launch it creates and saves the code, then reports an install and logs in a placeholder user.
 * Otherwise it reports a login. The reports run on new background threads, so updateStatus returns
 * before they finish; it returns true only for the first launch.
 */
package com.bridania.comp;

import android.text.TextUtils;
import android.text.format.DateFormat;

import com.bridania.entities.User;
import com.bridania.local.MainPreferences;
import com.bridania.local.UserLocal;

import java.util.Random;

public class LoginHistory {

    public static boolean updateStatus() {
        String mCode=MainPreferences.getInstance().getMCode();
        if(TextUtils.isEmpty(mCode)) {
            // The code is a yyyyMMddHHmmss timestamp, a dash and a random number from 0 to 99998.
            // It is saved before the install thread starts.
            mCode= DateFormat.format("yyyyMMddHHmmss",System.currentTimeMillis()).toString();
            mCode+= "-"+new Random().nextInt(99999);
            MainPreferences.getInstance().setMCode(mCode);
            UpdateNewInstall(mCode);
            return true;
        }
        else
        {
            UpdateLoginHistory(mCode);
        }
        return false;
    }
    private static void UpdateNewInstall(final String mCode) {
        Thread tmpThread=new Thread(){
            public void run()
            {
                AppTools.InstallLogo(mCode);
                // Placeholder account with id 0, empty username and phone, and uFrom 10, logged in
                // locally after the install report.
                User user=new User();
                user.setId(0);
                user.setUsername("");
                user.setPhone("");
                user.setuFrom(10);
                UserLocal.getInstance().login(user);
            }
        };
        tmpThread.start();
    }
    private static void UpdateLoginHistory(final String mCode) {
        Thread tmpThread=new Thread(){
            public void run()
            {
                AppTools.LoginLogo(mCode);
            }
        };
        tmpThread.start();
    }
}
