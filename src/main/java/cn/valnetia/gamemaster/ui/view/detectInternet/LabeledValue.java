/*
 * Immutable pairing of an integer value with a non-null label; both are fixed in the constructor
 * and exposed only through getters.
 */
package cn.valnetia.gamemaster.ui.view.detectInternet;

public class LabeledValue {
    private final int value;
    @androidx.annotation.NonNull
    private final String label;

    public LabeledValue(int value, @androidx.annotation.NonNull String label) {
        this.value = value;
        this.label = label;
    }

    public @androidx.annotation.NonNull
    String getLabel() {
        return label;
    }

    public int getValue() {
        return value;
    }
}
