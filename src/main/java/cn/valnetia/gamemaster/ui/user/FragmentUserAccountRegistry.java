/*
 * Keeps a static, process-wide map from an integer id to a FragmentUserAccount so that code can
 * look up a fragment by id. Registering an id that already exists replaces the old entry, and
 * getAccount returns null for an unknown id.
 */
package cn.valnetia.gamemaster.ui.user;

import android.annotation.SuppressLint;

import java.util.HashMap;
import java.util.Map;

/*
* FragmentUserAccount 注册管理
 */
public class FragmentUserAccountRegistry {

    @SuppressLint("UseSparseArrays")
    static Map<Integer, FragmentUserAccount> accounts = new HashMap<>();

    public static void registerAccount(int id,FragmentUserAccount account){
        accounts.put(id, account);
    }

    public static FragmentUserAccount getAccount(int id) {
        return accounts.containsKey(id)? accounts.get(id): null;
    }

    public static void removeAccount(int id){
        accounts.remove(id);
    }

}
