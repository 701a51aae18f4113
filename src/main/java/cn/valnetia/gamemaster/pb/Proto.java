/*
 * Holds the protobuf schema of the app's messages: one file descriptor plus a message Descriptor
 * and FieldAccessorTable for each message type. The static initializer joins the string parts into
 * a FileDescriptor through protobuf's internalBuildGeneratedFileFrom, with no dependency files,
 * and hands the result to a DescriptorAssigner. getDescriptor() returns the file descriptor, and
 * the access$ methods return three of the accessor tables. Loading the class runs all of this
 * first, so a malformed descriptor throws while the class initializes and leaves Proto unusable
 * from then on.
 */
package cn.valnetia.gamemaster.pb;

import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;

public final class Proto {
    /**
     * File-level descriptor returned by getDescriptor(); like every static field here it is null
     * until something assigns it.
     */
    static FileDescriptor descriptor;
    /**
     * Each message type gets a pair: its Descriptor, which lists the message's fields, and a
     * FieldAccessorTable, which GeneratedMessage uses to read and write those fields by
     * reflection.
     */
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_AccelDetails_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_AccelDetails_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecordList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecordList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecord_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_FlowInterceptRecord_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_GameInfo_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_GameInfo_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_GameManager_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_GameManager_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_Game_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_Game_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_InitData_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_InitData_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_NodeInfoList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_NodeInfoList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_NodeInfo_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_NodeInfo_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecord_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecord_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecords_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_ProcessCleanRecords_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_SupportAppInfoList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_SupportAppInfoList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_SupportAppInfo_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_SupportAppInfo_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_SupportGameInfoList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_SupportGameInfoList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_SupportGameInfo_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_SupportGameInfo_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UUID_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UUID_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UploadData_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UploadData_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserActionList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserActionList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserAction_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserAction_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserFeedbackList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserFeedbackList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserFeedbackQueryReply_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserFeedbackQueryReply_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReplyList_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReplyList_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReply_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserFeedbackReply_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserFeedback_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserFeedback_fieldAccessorTable;
    static Descriptor internal_static_cn_valnetia_gamemaster_pb_UserInfo_descriptor;
    static FieldAccessorTable internal_static_cn_valnetia_gamemaster_pb_UserInfo_fieldAccessorTable;

    static {
        // internalBuildGeneratedFileFrom concatenates these parts in order and parses the result
        // as the serialized file description, so their order matters as well as their content.
        String[] strArr = new String[]{"", "", "", "", "", "", "", ""};
        DescriptorAssigner assigner = new DescriptorAssigner();
        // The empty array means no other proto files are supplied as dependencies; a file that
        // declares imports would fail to build with this argument.
        assigner.assignDescriptors(FileDescriptor.internalBuildGeneratedFileFrom(strArr, new FileDescriptor[0]));
    }

    /**
     * Only static members are used, so no instance is ever created.
     */
    private Proto() {
    }

    /**
     * Returns the SupportAppInfoList accessor table; it is null until the field has been assigned.
     */
    static FieldAccessorTable access$81() {
        return internal_static_cn_valnetia_gamemaster_pb_SupportAppInfoList_fieldAccessorTable;
    }

    /**
     * Returns the Game accessor table; like the others it is null before assignment.
     */
    static FieldAccessorTable access$97() {
        return internal_static_cn_valnetia_gamemaster_pb_Game_fieldAccessorTable;
    }

    /**
     * Returns the UserInfo accessor table, with the same null-until-assigned rule.
     */
    static FieldAccessorTable access$98() {
        return internal_static_cn_valnetia_gamemaster_pb_UserInfo_fieldAccessorTable;
    }

    /**
     * Calling this triggers the static initializer on first use, so the descriptor build is
     * attempted before the field is read.
     */
    public static FileDescriptor getDescriptor() {
        return descriptor;
    }

    /**
     * Registers nothing, so the registry passed in is left as it was.
     */
    public static void registerAllExtensions(ExtensionRegistry registry) {
    }
}
