/*
 * Plain holder for two strings, resultStatus and result; neither is parsed or checked here.
 */
package com.lanmelia.autozhtoword.model;

public class AlipayPayResultModel {
    private String resultStatus;
    private String result;

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
