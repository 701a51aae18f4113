/*
 * Builds an order request from product ID, quantity and sale flag plus the device model. It adds
 * chip type and device ID only when DalvolinVpnClient.isSupportMtk() is true, then serializes
 * every field to JSON with Gson.
 */
package cn.valnetia.gamemaster.pay.model;

import android.os.Build;

import cn.valnetia.gamemaster.tools.DalvolinVpnClient;

import com.google.gson.Gson;

public class OrdersReq {

    /**
     * Left null unless addMtkParam runs; default Gson omits null fields, so these keys only appear
     * for MTK devices.
     */
    public String chipType;
    public String deviceId;

    final public String productId;
    final public int num;
    final public boolean sale;
    final public String phoneModel;

    public OrdersReq(String productId, int num, boolean isSale) {
        this.productId = productId;
        this.num = num;
        this.sale = isSale;
        this.phoneModel = Build.MODEL;
        if (DalvolinVpnClient.isSupportMtk()) {
            addMtkParam();
        }
    }

    private void addMtkParam() {
        this.chipType = "MTK";
        this.deviceId = DalvolinVpnClient.getMtkDeviceId();

    }

    public String serialer() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
