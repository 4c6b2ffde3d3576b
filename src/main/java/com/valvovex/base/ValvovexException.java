/*
 * Checked exception that carries a message and an integer code, read back through getCode.
 */
package com.valvovex.base;

public class ValvovexException extends Exception {

    private int code;

    public ValvovexException(String detailMessage, int code) {
        super(detailMessage);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
