package exceptions;

import java.io.IOException;

/**
 * A copy of game data (data or obb files) into another app's storage failed.
 */
public class CopyFailedException extends IOException {

    public CopyFailedException(String message) {
        super(message);
    }
}
