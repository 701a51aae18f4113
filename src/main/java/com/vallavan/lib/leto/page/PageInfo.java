/*
 * Public-field holder for a page's title, URL and message.
 */
package com.vallavan.lib.leto.page;

public class PageInfo {

    public String title;
    public String url;
    public String message;
}
