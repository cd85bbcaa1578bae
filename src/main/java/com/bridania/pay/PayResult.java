/*
 * Pulls the resultStatus value out of a semicolon-separated payment result string, taking the text
 * between "resultStatus={" and the closing brace.
 */
package com.bridania.pay;

/**
 * 支付宝返回串 resultStatus={9000};result={...};memo={...} 的解析
 */
public class PayResult {
    private static final String STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        // The first matching part wins; if none matches, resultStatus stays null.
        for (String part : rawResult.split(";")) {
            if (part.startsWith(STATUS) && part.endsWith("}")) {
                resultStatus = part.substring(STATUS.length(), part.length() - 1);
                break;
            }
        }
    }

    /** 9000 成功，8000 处理中，其余失败 */
    public String getResultStatus() {
        return resultStatus;
    }
}
