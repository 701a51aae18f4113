/*
 * Parses the JSON body of a points exchange response into a result code, error text, session,
 * coupon content, and used and remaining points. Every field is filled once in the constructor and
 * only read through the getters afterwards.
 */
package cn.valnetia.gamemaster.data;

import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.bean.DalvolinUserSession;

import com.dalvolin.common.DalvolinLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换结果
 */
public class PointsExchangeResult {

    /**
     *  成功与否及其他失败原因
     */
    private int resultCode;

    /**
     * 错误提示码对应的错误提示
     */
    private String errorInfo;

    /**
     * 此用户的会话信息
     */
    private DalvolinUserSession sessionInfo;

    /**
     * 优惠券内容
     */
    private String couponContent;

    /**
     * 此用户本次已经使用的积分数
     */
    private int usedPoints = 0;

    /**
     * 此用户剩余的积分数
     */
    private int remainPoints;

    /**
     * get resultCode
     */
    public int getResultCode() {
        return resultCode;
    }

    /**
     * get sessionInfo
     */
    public DalvolinUserSession getSessionInfo() {
        return sessionInfo;
    }

    /**
     * get couponContent
     */
    @Nullable
    public String getCouponContent() {
        return couponContent;
    }

    /**
     * get errorInfo
     */
    public String getErrorInfo() {
        return errorInfo;
    }

    /**
     * get usedPoints
     */
    public int getUsedPoints() {
        return usedPoints;
    }

    /**
     * get remainPoints
     */
    public int getRemainPoints() {
        return remainPoints;
    }

    /**
     * 构造函数：解析
     * @param data      json
     */
    public PointsExchangeResult(byte[] data) {
        try {
            // The bytes are decoded with the platform default charset and parsed as one JSON
            // object. Any JSONException is logged and stops parsing, and fields already set keep
            // their values.
            final JSONObject jsonObject = new JSONObject(new String(data));
            // resultCode is read first with getInt, so a body without it throws before anything
            // else is read. Every field then stays at its default, including resultCode at 0.
            resultCode = jsonObject.getInt("resultCode");
            if (jsonObject.has("errorInfo")) {
                errorInfo = jsonObject.getString("errorInfo");
            }
            if (jsonObject.has("sessionInfo")) {
                // The nested object is turned back into a JSON string and handed to
                // DalvolinUserSession.deSerialer.
                final String sessionString = jsonObject.getJSONObject("sessionInfo").toString();
                sessionInfo = DalvolinUserSession.deSerialer(sessionString);
            }
            if (jsonObject.has("couponContent")) {
                couponContent = jsonObject.getString("couponContent");
            }
            // Optional keys are read only when present. An absent usedPoints or remainPoints stays
            // 0, and a value of the wrong type throws and ends parsing at that key.
            if (jsonObject.has("usedPoints")) {
                usedPoints = jsonObject.getInt("usedPoints");
            }
            if (jsonObject.has("remainPoints")) {
                remainPoints = jsonObject.getInt("remainPoints");
            }
        } catch (JSONException e) {
            DalvolinLog.error("", "", e);
        }
    }
}
