/*
 * Carries the code and result of an EasyAccess JSON reply, such as {"code":0,"result":null}; the
 * tests show a non-zero code is reported as a failure.
 */
package org.apache.ranger.admin.client.datatype;

public class EasyAccessResponse {
    private int code;
    private Object result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }
}
