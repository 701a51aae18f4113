// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package rom;

import android.os.Build;

/** Which vendor ROM the phone runs, from its build fingerprint. */
public class RomUtils {
    public enum RomType {
        MagicOS, EMUI, MIUI, ColorOS, OriginOS, Other
    }

    public static RomType getRomType() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("honor")) return RomType.MagicOS;
        if (manufacturer.contains("huawei")) return RomType.EMUI;
        if (manufacturer.contains("xiaomi")) return RomType.MIUI;
        if (manufacturer.contains("oppo")) return RomType.ColorOS;
        if (manufacturer.contains("vivo")) return RomType.OriginOS;
        return RomType.Other;
    }
}
