// Working replacement for the yzq zxing wrapper's viewfinder view type (not served): the view the
// capture screen hands its camera manager to and asks to redraw or stop its animation.
package com.yzq.zxinglibrary.view;

import com.yzq.zxinglibrary.b.c;

public interface a_2 {

    /** Gives the camera manager whose frame rects the view draws around. */
    void setCameraManager(c cameraManager);

    /** A code was read: stop the scan animation. */
    void a();

    /** Redraw the viewfinder (the camera has started). */
    void b();
}
