/*
 * Serializable holder for a server status: an integer code, a remark string and an object code,
 * each with a plain getter and setter. getErrorMessage turns only the code into a Chinese message
 * for display, matching it against StatusCodeConstant values and a few literal numbers; the remark
 * and object code play no part in it. Any code without a case, including 0 on a fresh instance,
 * gets the generic network-failure prompt.
 */
package com.bridania.entities;

import com.bridania.entities.constant.StatusCodeConstant;

import java.io.Serializable;

/**
 * 状态码
 * 
 */
public class ZheStatus implements Serializable {
    /**
     * The serialVersionUID
     */
    private static final long serialVersionUID = 1L;

    /**
     * Status code read by getErrorMessage; 200 maps to the success text and every other listed
     * value names a specific failure.
     */
    private int errStatus;

    /**
     * Free-text remark kept beside the code; getErrorMessage never reads it, so a caller wanting
     * this text must call getErrRemark.
     */
    private String errRemark;

    private int objCode;

    public int getErrStatus() {
        return errStatus;
    }

    public void setErrStatus(int errStatus) {
        this.errStatus = errStatus;
    }

    public String getErrRemark() {
        return errRemark;
    }

    public void setErrRemark(String errRemark) {
        this.errRemark = errRemark;
    }

    public int getObjCode() {
        return objCode;
    }

    public void setObjCode(int objCode) {
        this.objCode = objCode;
    }

    /**
     * Chooses the message by switching on errStatus. Case labels must be distinct constant values,
     * so adding a label whose number is already listed, such as LOGIN_REQUEST_CODE, which shares
     * 101 with CODE_101, would not compile. Example: 14 gives the wrong-verification-code text,
     * 502 the shorter network-failure text, and 18 or 36, which have no case, the default prompt.
     */
    public String getErrorMessage(){
        // Every branch below reassigns this, and the default branch assigns the same text.
        String errorMessage = "访问网络失败，请检查设置或重试";
        switch(this.errStatus){
        case StatusCodeConstant.CODE_101:
        	errorMessage = "无数据";
        	break;
        case StatusCodeConstant.CODE_16:
            errorMessage = "用户已绑定手机号，不能重复绑定。";
            break;
        case StatusCodeConstant.CODE_15:
            errorMessage = "该验证码已过期，请重新获取验证码。";
            break;
        case StatusCodeConstant.CODE_14:
            errorMessage = "验证码错误。";
            break;
        case StatusCodeConstant.CODE_13:
            errorMessage = "验证码发送失败。";
            break;
        case StatusCodeConstant.CODE_12:
            errorMessage = "用户被停用。";
            break;
        case StatusCodeConstant.CODE_11:
            errorMessage = "章节不存在。";
            break;
        case StatusCodeConstant.CODE_10:
            errorMessage = "安装码错误。";
            break;
        case StatusCodeConstant.CODE_9:
            errorMessage = "该手机号已绑定过，请切换账号登录！";
            break;
        case StatusCodeConstant.CODE_8:
            errorMessage = "用户不存在。";
            break;
        case StatusCodeConstant.CODE_7:
            errorMessage = "旧密码不匹配。";
            break;
        case StatusCodeConstant.CODE_6:
            errorMessage = "余额不足。";
            break;
        case StatusCodeConstant.CODE_5:
            errorMessage = "订阅失败。";
            break;
        case StatusCodeConstant.CODE_4:
            errorMessage = "需提示用户订阅信息。";
            break;
        case StatusCodeConstant.CODE_3:
            errorMessage = "余额不足，请充值。";
            break;
        case StatusCodeConstant.CODE_2:
            errorMessage = "请先登录。";
            break;
        case StatusCodeConstant.CODE_1:
            errorMessage = "来源错误。";
            break;
        case StatusCodeConstant.CODE_SUCCESS:
            errorMessage = "操作成功。";
            break;
        case StatusCodeConstant.CODE_UNKNOWN:
            errorMessage = "未知错误";
            break;
        case StatusCodeConstant.CODE_50:
            errorMessage = "数据库错误";
            break;
        case StatusCodeConstant.CODE_17:
            errorMessage = "手机号码格式错误。";
            break;
        case StatusCodeConstant.NETWORK_ERROR:
            errorMessage = "访问网络失败";
            break;
        case StatusCodeConstant.CODE_19:
            errorMessage = "您已被禁言";
            break;
        case StatusCodeConstant.CODE_20:
            errorMessage = "您已赞过";
            break;
        // Codes 21 to 26 are matched as literal numbers because StatusCodeConstant has no names
        // for them.
        case 21:
            errorMessage = "邮箱重复";
            break;
        case 22:
            errorMessage = "邮箱格式错误";
            break;
        case 23:
            errorMessage = "用户名格式错误";
            break;
        case 24:
            errorMessage = "密码格式错误";
            break;
        case 25:
            errorMessage = "书签已存在";
            break;
        case 26:
            errorMessage = "密码错误";
            break;
        case StatusCodeConstant.CODE_27:
            errorMessage = "手机号码已绑定";
            break;
        case StatusCodeConstant.DOWN_ERROR_VIP:
        	errorMessage = "后续无已购章节可进行下载";
        	break;
        case StatusCodeConstant.DOWN_ERROR_FREEBOOK:
        	errorMessage = "限时免费的vip章无法下载";
        	break;
        default:
            errorMessage = "访问网络失败，请检查设置或重试";
        }

        return errorMessage;
    }

}
