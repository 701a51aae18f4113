package app.mivenia;

import kotlin.SinceKotlin;
import kotlin.internal.InlineOnly;

/**
 * Byte and short bitwise helpers. Each one widens both operands to int, operates, then truncates
 * back to the narrow type.
 */
public final class BitwiseOpsKt {

    /**
     * Performs a bitwise AND operation between the two values.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte andByte(byte $this$and, byte other) {
        // The cast is required because & yields int. The result always fits, since AND cannot set
        // bits absent from both operands.
        return (byte)($this$and & other);
    }

    /**
     * Performs a bitwise AND operation between the two values.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short andShort(short $this$and, short other) {
        // Same promotion as for bytes. The int result is truncated back to 16 bits.
        return (short)($this$and & other);
    }

    /**
     * Inverts the bits in this value.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte invByte(byte $this$inv) {
        // Example: ~(byte)0 is int -1, and casting gives (byte)0xFF, i.e. -1.
        return (byte)~$this$inv;
    }

    /**
     * Inverts the bits in this value.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short invShort(short $this$inv) {
        return (short)~$this$inv;
    }

    /**
     * Performs a bitwise OR operation between the two values.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte orByte(byte $this$or, byte other) {
        // Sign extension is harmless here. (byte)0xF0 widens to 0xFFFFFFF0, OR 0x0F gives -1, and
        // the cast yields byte -1.
        return (byte)($this$or | other);
    }

    /**
     * Performs a bitwise OR operation between the two values.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short orShort(short $this$or, short other) {
        return (short)($this$or | other);
    }

    /**
     * Performs a bitwise XOR operation between the two values.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final byte xorByte(byte $this$xor, byte other) {
        // Example: 0x0F ^ 0x0F is 0. Truncation discards any widened high bits.
        return (byte)($this$xor ^ other);
    }

    /**
     * Performs a bitwise XOR operation between the two values.
     */
    @SinceKotlin(version = "1.1")
    @InlineOnly
    private static final short xorShort(short $this$xor, short other) {
        return (short)($this$xor ^ other);
    }
}
