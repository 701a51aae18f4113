/*
 * Public-field holder for a dialog's button labels, text, name and URL.
 */
package com.vallavan.lib.leto.model;

public class GameInfoBean {
    public String okText;
    public String cancelText;
    public String title;
    public String content;
    public String name;
    public String url;

}
