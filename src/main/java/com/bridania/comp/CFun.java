/*
 * Collects static helpers for the client. They persist balances through UserLocal, hash passwords,
 * map an IMSI prefix to a type code, check connectivity and get a device identifier. They also
 * parse and format dates, compute time spans and show a centred toast. The methods share no state
 * beyond the UserLocal singleton and work on their own.
 */
package com.bridania.comp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.bridania.local.UserLocal;
import com.bridania.pay.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CFun {
    /**
     * The native implementation must come from a loaded native library before the first call, or
     * the JVM throws UnsatisfiedLinkError.
     */
    public native static String GetGUKey(String key);
    /**
     * expDate must not be null. An empty expDate updates both money totals but keeps the stored
     * expiry date.
     */
    public static void saveMoney(int moneyTotal,int giveMoneyTotal,String expDate)
    {
        UserLocal.getInstance().setGiveMoneyTotal(giveMoneyTotal);
        UserLocal.getInstance().setMoneyTotal(moneyTotal);
        if(!expDate.equals("")) {
            UserLocal.getInstance().setExpDate(expDate);
        }
    }
    /**
     * The digest is read as a positive BigInteger and printed in hex, so leading zero nibbles are
     * dropped and the result can be shorter than 32 characters. If hashing fails, the input is
     * returned unchanged.
     */
    public static String MD5(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(str.getBytes());
            return new BigInteger(1, digest.digest()).toString(16);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str;
    }
    public static String getUserPass(String str)
    {
        try
        {
            // Example: if the encoding gives "YWI=", removing "=" leaves "YWI". Moving the first
            // character to the end gives "WIY", which is then hashed with MD5.
            String tmpPass=Base64.encode(str.getBytes("UTF-8")).replace("=","");
            tmpPass=tmpPass.substring(1)+tmpPass.substring(0,1);
            tmpPass=MD5(tmpPass);
            return tmpPass;
        }catch (UnsupportedEncodingException ex){ex.printStackTrace();}
        return str;
    }
    public static String CreateGUKey(String str)
    {
        String tmp=GetGUKey(str);
        // Only one leading "0" is removed; "00ab" becomes "0ab".
        if(tmp.indexOf("0")==0)tmp=tmp.substring(1);
        return tmp;
    }

    /**
     * Returns 1 for a "46001" prefix and 0 for "46003". An empty or null imsi, or any other
     * prefix, gives 2.
     */
    public static int GetQYTYPE(String imsi) {
        if (TextUtils.isEmpty(imsi) || imsi.startsWith("46003") || imsi.startsWith("46001")) {
            if (TextUtils.isEmpty(imsi))
                return 2;
            else if (imsi.startsWith("46001"))
                return 1;
            else if (imsi.startsWith("46003"))
                return 0;
            else
                return 2;
        } else
            return 2;

    }
    /**
     * A null context or no active network gives false; otherwise it reports whether the active
     * network is available.
     */
    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }
    @SuppressLint("SimpleDateFormat")
    public static Date GetParseDate(String date) {
        // A new formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe. An
        // unparsable string returns null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        Date date_ = null;
        try {
            date_ = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date_;
    }

    @SuppressLint("SimpleDateFormat")
    public static Date GetParseDateTime(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        Date date_ = null;
        try {
            date_ = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date_;
    }
    @SuppressLint("SimpleDateFormat")
    public static String GetCurrentDateTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.SIMPLIFIED_CHINESE);
        return sdf.format(new Date());
    }
    @SuppressLint("SimpleDateFormat")
    public static String GetPreDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.SIMPLIFIED_CHINESE);
        Date date = new Date();// 取时间
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.add(calendar.DATE, -1);// 把日期往前减少一天，若想把日期向后推一天则将负数改为正数
        date = calendar.getTime(); // 这个时间就是日期往前推一天的结果

        String dateString = sdf.format(date);

        // The result is yesterday's date at the fixed time 01:01:01, in "yyyy-MM-dd HH:mm:ss"
        // form.
        return dateString + " 01:01:01";

    }

    /**
     * Counts whole days from date2 to date1 using integer division. A 36-hour gap gives 1, and
     * date1 earlier than date2 gives a negative value. GetHour and GetMinite work the same way.
     */
    public static long GetDay(Date date1, Date date2) {

        long day = (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
        return day;
    }

    public static long GetHour(Date date1, Date date2) {

        long hour = (date1.getTime() - date2.getTime()) / (60 * 60 * 1000);
        return hour;
    }

    public static long GetMinite(Date date1, Date date2) {

        long mins = (date1.getTime() - date2.getTime()) / (60 * 1000);
        return mins;
    }

    /**
     * Null, non-numeric or out-of-range text all give 0, which looks the same as a real "0".
     */
    public static int ParseInt(String str) {
        try {
            return Integer.parseInt(str);
        } catch (Exception ex) {
        }
        return 0;
    }

    /**
     * Uses ANDROID_ID first and falls back to the telephony device id only when that is empty.
     */
    public static String getUUID(Context context) {
        String tmp = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(tmp)) {
            TelephonyManager manager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            tmp = manager.getDeviceId();
        }
        return tmp;
    }
    /**
     * Adds userCode to 50000000 before prefixing; for example, 123 gives "sc50000123".
     */
    public static String makeUserName(int userCode) {
        return new StringBuffer("sc").append(50000000+userCode).toString();
    }

    /**
     * Masks characters 4 to 7, so "12345678901" becomes "1234****901". The phone must have at
     * least 8 characters, or substring throws.
     */
    public static String handlerPhone(String phone) {
        String str="****";
        return new StringBuffer(phone.substring(0,4)).append(str).append(phone.substring(8)).toString();
    }
    public static String getCurrentDate()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.SIMPLIFIED_CHINESE);
        return sdf.format(new Date());
    }
    public static void showToast(Context context,String title)
    {
        Toast toast=Toast.makeText(context, title,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
    @SuppressLint("SimpleDateFormat")
    public static String GetDateDays() {
        // Returns today's day of the month as two digits, e.g. "07".
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("dd");
        return simpleDateFormat.format(new Date());
    }
}
