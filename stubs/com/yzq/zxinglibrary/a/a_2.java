// Working replacement for the yzq zxing wrapper's scan config (not served): the colours and the
// scan-line picture the viewfinder draws and the switches the capture screen acts on. It travels
// in the capture screen's "zxingConfig" extra. Decoding itself is zxing core's.
package com.yzq.zxinglibrary.a;

import java.io.Serializable;

public class a_2 implements Serializable {

    /** Play a beep when a code is read. */
    private boolean playBeep = true;
    /** Vibrate when a code is read. */
    private boolean shake = true;
    /** Read bar codes too, not only QR codes. */
    private boolean decodeBarCode = true;
    /** Colour resource of the frame's corners. */
    private int cornerColor = android.R.color.white;
    /** Colour resource of the frame's outline; -1 draws none. */
    private int frameLineColor = -1;
    /** Colour resource of the scan line. */
    private int scanLineColor = android.R.color.white;
    /** Drawable resource of the scan line; 0 draws a plain line. */
    private int scanLineResId;

    public void a(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public void b(boolean playBeep) {
        this.playBeep = playBeep;
    }

    public void c(boolean shake) {
        this.shake = shake;
    }

    public void a(int cornerColor) {
        this.cornerColor = cornerColor;
    }

    public void b(int scanLineResId) {
        this.scanLineResId = scanLineResId;
    }

    public int a() {
        return frameLineColor;
    }

    public int b() {
        return scanLineColor;
    }

    public int c() {
        return cornerColor;
    }

    public int k() {
        return scanLineResId;
    }

    public boolean d() {
        return playBeep;
    }

    public boolean e() {
        return shake;
    }

    public boolean f() {
        return decodeBarCode;
    }
}
