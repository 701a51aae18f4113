/*
 * Splits the operator string from DalvolinVpnClient into a two-element array whose order depends
 * on whether the leading number equals the WIFI ISP value. For "k.A;x.y.B", a k equal to that
 * value gives {"A","B"}, and any other k gives {"B","A"}.
 */
package cn.valnetia.gamemaster.tools;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dalvolin.common.net.IspTypes;

public class NetworkTypeParser {
    /**
     * 解析用户运营商字符串
     * @return 长度为2的数组；字符串为空时返回null，解析失败时数组可能未填满
     */
    @Nullable
    public static String[] parseNetworkTypes() {
        String userOperaterStr = DalvolinVpnClient.getUserOperator();
        if (TextUtils.isEmpty(userOperaterStr)) {
            return null;
        }

        String[] result = new String[2];
        // 解析出错时忽略，返回当前已解析的结果
        try {
            // 先用分号分割：前一部分以点分割，首段为类型；后一部分取最后一个点之后的内容
            String[] userData = userOperaterStr.split(";");
            String userOrder = userData[0];
            String[] indexList = userOrder.split("\\.");

            // A non-numeric lead leaves both slots null; a missing ";" part keeps only the slot
            // written before the exception.
            if (IspTypes.Isp.WIFI.value == Integer.parseInt(indexList[0])) {
                result[0] = indexList[1];

                String operator = userData[1];
                result[1] = operator.substring(operator.lastIndexOf(".") + 1);
            }else {
                result[1] = indexList[1];

                String operator = userData[1];
                result[0] = operator.substring(operator.lastIndexOf(".") + 1);
            }

        } catch (RuntimeException e) {
        }

        return result;
    }
}
