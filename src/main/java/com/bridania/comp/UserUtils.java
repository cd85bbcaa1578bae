/*
 * Wraps calls to the app's web service for accounts, social logins, feedback, comments, payment
 * and exchange logs, profile edits, notes and account cancellation, as methods that return the
 * parsed reply. Each method builds a "g" value with CFun.CreateGUKey from its own mix of request
 * values plus the guKey salt, posts it with the other form fields through
 * CommonHttpTools.GetJsonObj, and maps the JSON reply with Gson. Replies that carry an "errStatus"
 * key become ZheStatus, and others become the method's own payload type, so methods returning
 * Object leave the caller to test the runtime type. Every method catches all exceptions, prints
 * the stack trace and returns null, which also happens when GetJsonObj yields null.
 */
package com.bridania.comp;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridania.MApplication;
import com.bridania.entities.AppComment;
import com.bridania.entities.AppExchangeLog;
import com.bridania.entities.AppFeedBack;
import com.bridania.entities.AppNoteTotal;
import com.bridania.entities.AppPaymentLog;
import com.bridania.entities.AppUserInfo;
import com.bridania.entities.AppWXPayEntity;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.ReadConstant;
import com.bridania.local.CommonLocal;

import java.io.File;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserUtils {
	// Salt mixed into the request signature sent as "g"
	private static final String guKey="YOUR_GU_KEY";
	/**
	 * Read on every call, so a change to MApplication.WebUrl applies to the next request; endpoint
	 * names are appended with no separator, e.g. WebUrl + "reguser".
	 */
	private static String getUrl(){
		return MApplication.WebUrl;
	}
	/**
	 * Unlike the other endpoints, the upload target is a fixed page path under the same base URL.
	 */
	private static String getUploadImgUrl(){
		return MApplication.WebUrl+"apptools/uploadlogo.aspx";
	}
	/**
	 * The reply is always parsed as ZheStatus, whether or not it carries "errStatus"; null means
	 * no reply or a failure during the call.
	 */
	public static  ZheStatus registerUser(final String uname,String upass,String mc){
		ZheStatus result=null;
		try{
			// The order of the concatenation is part of the value: for uname "a" and mc "m" the
			// input is "a", then guKey, then "m", and swapping them gives a different "g".
			String gu=CFun.CreateGUKey(uname+guKey+mc);
			RequestBody reqbody=new FormBody.Builder()
					.add("uphone",uname)
					.add("upass",upass)
					.add("mc",mc)
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			// When GetJsonObj returns null the Gson step is skipped and result stays null.
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"reguser",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Signed exactly like registerUser (uname, salt, mc), so uid and ccode are sent in the form
	 * but are not part of the CreateGUKey input.
	 */
	public static  ZheStatus BindMobile(final String uname,int uid,String mc,String ccode){
		ZheStatus result=null;
		try{
			String gu=CFun.CreateGUKey(uname+guKey+mc);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",uname)
					.add("u",String.valueOf(uid))
					.add("ccode",ccode)
					.add("mc",mc)
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"bindmobile",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * The CreateGUKey input starts from the numeric id and ends with the old password, e.g. uid 42
	 * gives "42", then guKey, then oldpass; the new password is not part of it.
	 */
	public static  ZheStatus changePassWord(int uid,String oldpass,String newpass){
		ZheStatus result=null;
		try{
			String gu=CFun.CreateGUKey(uid+guKey+oldpass);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(uid))
					.add("oldp",oldpass)
					.add("newp",newpass)
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"chgpass",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Delegates with an empty ccode, so the "ccode" field is still sent, as an empty string.
	 */
	public static Object login(String uname,String mc,int uid){
		return login(uname,mc,"",uid);
	}
	/**
	 * Posts to "loginnew" and returns either ZheStatus or AppUserInfo, so callers must check the
	 * type with instanceof before using the result.
	 */
	public static Object login(String uname,String mc,final String ccode,int uid){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(uname+guKey+mc);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",uname)
					.add("ccode",ccode)
					.add("mc",mc)
					.add("u",String.valueOf(uid))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"loginnew",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				// Only the presence of the "errStatus" key decides the type, not its value, so any
				// reply containing that key is returned as ZheStatus.
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Same request as the four-argument loginnew overload plus a "b" field; bid is not part of the
	 * CreateGUKey input, so the "g" value matches the call without bid.
	 */
	public static Object login(String uname,String mc,final String ccode,int uid,int bid){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(uname+guKey+mc);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",uname)
					.add("ccode",ccode)
					.add("mc",mc)
					.add("g",gu)
					.add("u",String.valueOf(uid))
					.add("b",String.valueOf(bid))
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"loginnew",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}


	/**
	 * Overload choice rests on the last parameter: a String here selects this "loginbypass" call,
	 * while an int selects the "loginnew" overloads. The CreateGUKey input starts from upass
	 * rather than uname.
	 */
	public static Object login(String uname,String upass,final String mc,String ccode){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(upass+guKey+mc);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",uname)
					.add("upass",upass)
					.add("ccode",ccode)
					.add("mc",mc)
					.add("g",gu)
					.add("ai", MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"loginbypass",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * The CreateGUKey input joins ccode, guKey, mc and u, with u already a String and appended as
	 * given; the other profile fields are sent in the form but are not part of it.
	 */
	public static Object loginQQ(final String nickname,final String mc,final String ccode,final String hurl,
								 final String sex,final String exp,final String token,final String u){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(ccode+guKey+mc+u);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",nickname)
					.add("ccode",ccode)
					.add("mc",mc)
					.add("hurl",hurl)
					.add("sex",sex)
					.add("exp",exp)
					.add("token",token)
					.add("g",gu)
					.add("u",u)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"loginqq",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}


	/**
	 * Builds the same fields and CreateGUKey input as loginQQ and differs only in posting to
	 * "loginwb".
	 */
	public static Object loginWeiBo(final String nickname,final String mc,final String ccode,final String hurl,final String sex,final String exp,
									final String token,final String u)
	{
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(ccode+guKey+mc+u);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",nickname)
					.add("ccode",ccode)
					.add("mc",mc)
					.add("hurl",hurl)
					.add("sex",sex)
					.add("exp",exp)
					.add("token",token)
					.add("g",gu)
					.add("u",u)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"loginwb",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Unlike the rest of this class this method is not static, so it is called on a UserUtils
	 * instance; it adds "rtoken" and "unionid" to the loginQQ field set.
	 */
	public  Object loginWX(final String nickname,final String mc,final String ccode,final String hurl,final String sex,final String exp,
						   final String token,final String rtoken,String unionid,int expires_in,final String u)
	{
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(ccode+guKey+mc+u);
			RequestBody reqbody=new FormBody.Builder()
					.add("uname",nickname)
					.add("ccode",ccode)
					.add("mc",mc)
					.add("hurl",hurl)
					.add("sex",sex)
					.add("exp",String.valueOf(expires_in))
					.add("token",token)
					.add("rtoken",rtoken)
					.add("unionid",unionid)
					.add("g",gu)
					.add("u",u)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"loginwx",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The CreateGUKey input is only guKey followed by mc, so uid and detail do not change the "g"
	 * value.
	 */
	public static ZheStatus replyMessage(String detail,int uid,String mc){
		ZheStatus result=null;
		try{
			String gu=CFun.CreateGUKey(guKey+mc);
			RequestBody reqbody=new FormBody.Builder()
					.add("detail",detail)
					.add("u",String.valueOf(uid))
					.add("mc",mc)
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"feedback",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Page and page size are passed to "feedbacklist" without checks; a success reply maps to
	 * AppFeedBack, an error reply to ZheStatus.
	 */
	public static Object getReplyMessage(int uid,int page,int pagesize){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(uid+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("page",String.valueOf(page))
					.add("pagesize",String.valueOf(pagesize))
					.add("u",String.valueOf(uid))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"feedbacklist",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppFeedBack.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Sends "aid" as "0" through the four-argument overload.
	 */
	public static ZheStatus saveComment(String comments,int u,int bid){
		return saveComment(comments,u,bid,0);
	}

	public static ZheStatus saveComment(String comments,int u,int bid,int aid){
		ZheStatus result=null;
		try{
			// For bid 7 and u 3 the input is "7", then guKey, then "3"; the comment text and aid
			// are not part of it.
			String gu=CFun.CreateGUKey(bid+guKey+u);
			RequestBody reqbody=new FormBody.Builder()
					.add("comments",comments)
					.add("u",String.valueOf(u))
					.add("bid",String.valueOf(bid))
					.add("aid",String.valueOf(aid))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"newcomment",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}
	/**
	 * Delegates with bid 0, which is sent as "0" and also becomes the first part of the
	 * CreateGUKey input.
	 */
	public static Object getComment(int u, int page, int pagesize){
		return getComment(u,0,page,pagesize);
	}
	/**
	 * Returns AppComment on success or ZheStatus when the reply has "errStatus"; null when the
	 * call fails.
	 */
	public static Object getComment(int u,int bid, int page, int pagesize){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(bid+guKey+u);
			RequestBody reqbody=new FormBody.Builder()
					.add("bid",String.valueOf(bid))
					.add("page",String.valueOf(page))
					.add("pagesize",String.valueOf(pagesize))
					.add("u",String.valueOf(u))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"commentlist",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppComment.class);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}
	/**
	 * The CreateGUKey input is the id followed by guKey, e.g. 42 gives "42" then guKey.
	 */
	public static Object getUserInfo(int u){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(u+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(u))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"userinfo",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppUserInfo.class);
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The type argument is sent under the form key "dbn"; a success reply must hold a "rows"
	 * array, which becomes a List of AppExchangeLog.
	 */
	public static Object getExchangeLog(int userId,int page,int pagesize,int type){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(userId+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("page",String.valueOf(page))
					.add("pagesize",String.valueOf(pagesize))
					.add("u",String.valueOf(userId))
					.add("dbn",String.valueOf(type))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"getbooking",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else {
					// org.json's getJSONArray throws JSONException when "rows" is missing or is
					// not an array, which the catch below turns into a null result.
					JSONArray array=obj.getJSONArray("rows");
					if(array!=null){
						// The anonymous TypeToken subclass keeps the generic element type at
						// runtime; a raw List type would make Gson build maps instead of
						// AppExchangeLog objects.
						Type listType = new TypeToken<List<AppExchangeLog>>() {}.getType();
						result= gson.fromJson(array.toString(), listType);
					}
				}
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * Same shape as getExchangeLog but posts to "getcz", sends no type field, and maps "rows" to a
	 * List of AppPaymentLog.
	 */
	public static Object getPaymentLog(int uid,int page,int pagesize){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(uid+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("page",String.valueOf(page))
					.add("pagesize",String.valueOf(pagesize))
					.add("u",String.valueOf(uid))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"getcz",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else {
					JSONArray array=obj.getJSONArray("rows");
					if(array!=null){
						Type listType = new TypeToken<List<AppPaymentLog>>() {}.getType();
						result= gson.fromJson(array.toString(), listType);
					}
				}
			}
		}catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * The type argument picks the endpoint, and the CreateGUKey input joins the user id, guKey and
	 * amount, e.g. user 5 paying 100 gives "5", then guKey, then "100".
	 */
	public static Object createNewPay(int userId,int type,int rmb){
		Object result=null;
		try{
			String gu=CFun.CreateGUKey(userId+guKey+rmb);
			RequestBody reqbody=new FormBody.Builder()
					.add("rmb",String.valueOf(rmb))
					.add("u",String.valueOf(userId))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj=null;
			// Any type other than the two ReadConstant values leaves obj null, so no request is
			// made and null is returned.
			if (type==ReadConstant.TYPE_WEIXIN) {
				obj = CommonHttpTools.GetJsonObj(getUrl() + "GetWXPayInfo", reqbody);
			}
			else if (type==ReadConstant.TYPE_ZHIFUBAO){
				obj = CommonHttpTools.GetJsonObj(getUrl() + "paystart", reqbody);
			}
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else if(obj.has("timestamp")){
					result= gson.fromJson(obj.toString(), AppWXPayEntity.class);
				}
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * The nickname is sent under "n" and is not part of the CreateGUKey input, which is only the
	 * id followed by guKey.
	 */
	public static ZheStatus updateNickname(int uid,String nickname){
		ZheStatus result=null;
		try{
			String gu=CFun.CreateGUKey(uid+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("n",nickname)
					.add("u",String.valueOf(uid))
					.add("g",gu)
					.add("ai",MApplication.appId)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"updatenicename",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Sends a multipart form instead of a url-encoded one; the file part always uses the name
	 * "file1.jpg" whatever filePath points to, and no "ai" part is sent.
	 */
	public static ZheStatus uploadImg(int uid,String filePath){
		ZheStatus result=null;
		try{
			RequestBody reqbody=new MultipartBody.Builder()
					.setType(MultipartBody.FORM)
					.addFormDataPart("u",String.valueOf(uid))
					.addFormDataPart("g",CFun.CreateGUKey(uid+guKey))
					.addFormDataPart("v",String.valueOf(MApplication.currentVesionNumber))
					.addFormDataPart("file","file1.jpg",RequestBody.create(MediaType.parse("multipart/form-data"),
					new File(filePath)))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUploadImgUrl(),reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * The "sex" field comes from the CommonLocal singleton rather than an argument, and this
	 * request sends no "ai" field.
	 */
	public static ZheStatus createUser(String mc){
		ZheStatus result=null;
		try{
			String gu=CFun.CreateGUKey(mc+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("sex",String.valueOf(CommonLocal.getInstance().getSex()))
					.add("mc",mc)
					.add("g",gu)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"createnew",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * The comment id is sent under "a" and posted to "prise"; the CreateGUKey input is user id,
	 * guKey, then comment id.
	 */
	public static ZheStatus commend(int u,int commentId){
		ZheStatus result=null;

		try{
			String gu=CFun.CreateGUKey(u+guKey+commentId);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(u))
					.add("a",String.valueOf(commentId))
					.add("g",gu)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"prise",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Returns AppNoteTotal on success or ZheStatus on an error reply; like the methods after it,
	 * this request omits "ai".
	 */
	public static Object GetNoteInfo(int u){
		Object result=null;

		try{
			String gu=CFun.CreateGUKey(u+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(u))
					.add("g",gu)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"getnote",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				if(obj.has("errStatus"))
					result= gson.fromJson(obj.toString(), ZheStatus.class);
				else
					result= gson.fromJson(obj.toString(), AppNoteTotal.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * The ctype argument is sent under "c" and does not affect the "g" value.
	 */
	public static ZheStatus ClearNoteInfo(int u,int ctype){
		ZheStatus result=null;

		try{
			String gu=CFun.CreateGUKey(u+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(u))
					.add("c",String.valueOf(ctype))
					.add("g",gu)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"clearnote",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Posts the free-text detail to "canceluser"; the CreateGUKey input is only the id followed by
	 * guKey.
	 */
	public static ZheStatus UserDestory(int u,String detail){
		ZheStatus result=null;

		try{
			String gu=CFun.CreateGUKey(u+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(u))
					.add("g",gu)
					.add("detail",detail)
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"canceluser",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}

	/**
	 * Posts to the same "canceluser" endpoint with the same CreateGUKey input as UserDestory,
	 * differing only in sending "type" instead of "detail".
	 */
	public static ZheStatus UserDestoryDel(int u,int type){
		ZheStatus result=null;

		try{
			String gu=CFun.CreateGUKey(u+guKey);
			RequestBody reqbody=new FormBody.Builder()
					.add("u",String.valueOf(u))
					.add("g",gu)
					.add("type",String.valueOf(type))
					.add("v",String.valueOf(MApplication.currentVesionNumber))
					.build();
			JSONObject obj= CommonHttpTools.GetJsonObj(getUrl()+"canceluser",reqbody);
			if(obj!=null) {
				Gson gson =new Gson();
				result= gson.fromJson(obj.toString(), ZheStatus.class);
			}
		}catch (Exception ex){
			ex.printStackTrace();

		}
		return result;
	}
}
