// Stand-in for the Umeng push SDK: a push message.
package com.umeng.message.entity;

public class UMessage {

    public String title;
    public String text;
    public String url;
    public String custom;
}
