/*
 * Holds a fixed drawing position and replaceable text for one label. WifiDiagnosisView draws it
 * and sets the text to null when there is no result, in which case nothing is drawn.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

import androidx.annotation.NonNull;

/**
 * 文本标签类，显示文字
 */
public class TextLabel {
    //文字绘制的位置
    @NonNull
    private final DiagramPoint position;
    private String text;

    public TextLabel(@NonNull DiagramPoint position, @NonNull String text) {
        this.position = position;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public @NonNull
    DiagramPoint getPosition() {
        return position;
    }

    public void setText(String text) {
        this.text = text;
    }
}
