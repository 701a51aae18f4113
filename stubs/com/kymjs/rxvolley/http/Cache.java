// Stand-in for the RxVolley HTTP library: the request queue's response cache.
package com.kymjs.rxvolley.http;

public interface Cache {

    void clear();
}
