// Stand-in for the QQ SDK's com.tencent.tauth.UiError (not served by any registry): the error of a failed QQ call.
package com.tencent.tauth;

public class UiError {
}
