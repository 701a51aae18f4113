/*
 * Pairs a login error code with its message; the constructor takes the code first.
 */
package com.pelnefen.game.base.bean;

public class LoginErrorMsg {
    public String msg;
    public String code;

    public LoginErrorMsg(String code,String msg)
    {
        this.code = code;
        this.msg = msg;
    }
}
