package cn.valnetia.gamemaster.pb;

import com.a.a.cx;
import com.a.a.di;
import com.a.a.dq;
import com.a.a.eg;

public final class Proto {
    static di descriptor;
    static cx internal_static_cn_valnetia_gamemaster_pb_AccelDetails_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_AccelDetails_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecordList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecordList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecord_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecord_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_GameInfo_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_GameInfo_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_GameManager_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_GameManager_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_Game_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_Game_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_InitData_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_InitData_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_NodeInfoList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_NodeInfoList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_NodeInfo_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_NodeInfo_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecord_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecord_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecords_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecords_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_SupportAppInfoList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_SupportAppInfoList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_SupportAppInfo_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_SupportAppInfo_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_SupportGameInfoList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_SupportGameInfoList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_SupportGameInfo_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_SupportGameInfo_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UUID_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UUID_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UploadData_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UploadData_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserActionList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserActionList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserAction_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserAction_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserFeedbackList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserFeedbackList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserFeedbackQueryReply_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserFeedbackQueryReply_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReplyList_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReplyList_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReply_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReply_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserFeedback_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserFeedback_fieldAccessorTable;
    static cx internal_static_cn_valnetia_gamemaster_pb_UserInfo_descriptor;
    static eg internal_static_cn_valnetia_gamemaster_pb_UserInfo_fieldAccessorTable;

    static {
        String[] strArr = new String[]{"", "", "", "", "", "", "", ""};
        DescriptorAssigner assigner = new DescriptorAssigner();
        di.a(strArr, new di[0], assigner);
    }

    private Proto() {
    }

    static eg access$81() {
        return internal_static_cn_valnetia_gamemaster_pb_SupportAppInfoList_fieldAccessorTable;
    }

    static eg access$97() {
        return internal_static_cn_valnetia_gamemaster_pb_Game_fieldAccessorTable;
    }

    static eg access$98() {
        return internal_static_cn_valnetia_gamemaster_pb_UserInfo_fieldAccessorTable;
    }

    public static di getDescriptor() {
        return descriptor;
    }

    public static void registerAllExtensions(dq registry) {
    }
}
