/*
 * Keeps a remembered login in a small JSON file in the app's files directory: a remember flag, a
 * phone, a message phone and a password. The constructor reads the file at once, so a new instance
 * reflects what was last saved. Setters change only memory until save rewrites the whole file. The
 * password goes through CipherUtils.encryptToHex when saved and decryptFromHex when loaded.
 */
package cn.valnetia.gamemaster.data;

import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.io.AppDirectories;
import cn.valnetia.gamemaster.ui.uiutils.CipherUtils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 用于本地化存储登录数据
 */
public class RememberedLogin {

    /**
     * Stays true when the file is missing or unreadable, or when it lacks the is_remember entry.
     */
    private boolean remember = true; // 默认是true
    private String phone;
    private String messagePhone;
    private String password;

    private static final  String REMEMBER_FILE_NAME = "AC47158C-F559-401D-9F4C-37355FED629A.remember";

    private static final String KEY_IS_REMEMBER = "is_remember";
    private static final String KEY_PASSWORD = "xxx";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_MESSAGE_PHONE = "message_phone";

    public RememberedLogin() {
        super();
        this.load();
    }

    private static File getRememberFile() {
        return AppDirectories.getFilesFile(REMEMBER_FILE_NAME);
    }

    /**
     * Static and package-private. It ignores whether the delete succeeded, and an instance that
     * already loaded keeps its in-memory values.
     */
    static void deleteRememberFile() {
        getRememberFile().delete();
    }

    /**
     * Any failure, including a missing file or malformed JSON, is swallowed. Fields read before
     * the failure keep their new values, and the rest keep their defaults. Entries may come in any
     * order, and entries with unknown names are skipped.
     */
    private void load() {
        JsonReader jsonReader = null;
        try {
            jsonReader = new JsonReader(new FileReader(getRememberFile()));
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                final String name = jsonReader.nextName();
                if (KEY_IS_REMEMBER.equals(name)) {
                    this.remember = jsonReader.nextBoolean();
                } else if (KEY_PHONE.equals(name)) {
                    this.phone = jsonReader.nextString();
                } else if (KEY_PASSWORD.equals(name)) {
                    // The stored text goes through CipherUtils.decryptFromHex before being kept;
                    // save writes it with encryptToHex.
                    this.password = CipherUtils.decryptFromHex(jsonReader.nextString());
                } else if (KEY_MESSAGE_PHONE.equals(name)){
                    this.messagePhone = jsonReader.nextString();
                } else {
                    jsonReader.skipValue();
                }
            }
            jsonReader.endObject();
        } catch (Exception ignored) {
        } finally {
            CommonUtils.close(jsonReader);
        }
    }

    public boolean isRemember() {
        return this.remember;
    }

    public String getMessagePhone() {
        return this.messagePhone;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPhone() {
        return this.phone;
    }

    /**
     * FileWriter replaces the file's previous content, so a field that is now null or empty drops
     * out of the file instead of surviving from an earlier save. The remember flag is written on
     * every save, and an IOException is logged rather than thrown.
     */
    public void save() {
        JsonWriter jsonWriter = null;
        try {
            jsonWriter = new JsonWriter(new FileWriter(getRememberFile()));
            jsonWriter.beginObject();
            jsonWriter.name(KEY_IS_REMEMBER).value(this.remember);
            // An empty or null password writes no entry, so the next load leaves password null.
            if (!TextUtils.isEmpty(this.password)) {
                jsonWriter.name(KEY_PASSWORD).value(CipherUtils.encryptToHex(this.password));
            }
            if (!TextUtils.isEmpty(this.phone)) {
                jsonWriter.name(KEY_PHONE).value(this.phone);
            }
            if (!TextUtils.isEmpty(this.messagePhone)) {
                jsonWriter.name(KEY_MESSAGE_PHONE).value(this.messagePhone);
            }
            jsonWriter.endObject();
        } catch (IOException e) {
            DalvolinLog.error("", "", e);
        } finally {
            CommonUtils.close(jsonWriter);
        }
    }

    public void setMessagePhone(String messagePhone) {
        this.messagePhone = messagePhone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRemember(boolean remember) {
        this.remember = remember;
    }

}
