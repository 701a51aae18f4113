/*
 * Gson model for the downloaded message-assistant configuration, which is parsed as a list. Each
 * entry names a game by id and name and carries a validity window as startTime and endTime, in
 * seconds, since the request code multiplies them by 1000 before comparing with the clock. It also
 * holds a course string and a list of MsgAssistant groups. Each group has a type string and its
 * MsgDetail entries, and each entry holds a Chinese and an English text. Gson fills fields by
 * reflection; only the group list has a setter.
 */
package cn.valnetia.gamemaster.gametools.plugin.gamemessage.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GameMessageConfig {

    @SerializedName("gameId")
    private String gameId;

    @SerializedName("gameName")
    private String gameName;

    /**
     * Seconds; GameMessageConfigRequest converts it to milliseconds. A key missing from the JSON
     * leaves 0.
     */
    @SerializedName("startTime")
    private long startTime;

    @SerializedName("endTime")
    private long endTime;

    @SerializedName("course")
    private String course;

    /**
     * Null when the key is absent from the JSON.
     */
    @SerializedName("msgAssistantList")
    private List<MsgAssistant> msgAssistantList;

    public String getCourse() {
        return course;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public List<MsgAssistant> getMsgAssistantList() {
        return msgAssistantList;
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * The only mutator, letting callers replace the groups after parsing.
     */
    public void setMsgAssistantList(List<MsgAssistant> msgAssistantList) {
        this.msgAssistantList = msgAssistantList;
    }

    @Override
    public String toString() {
        return "GameMessageConfig{" +
                "gameId='" + gameId + '\'' +
                ", gameName='" + gameName + '\'' +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", course='" + course + '\'' +
                ", msgAssistantList=" + msgAssistantList +
                '}';
    }


    public static class MsgAssistant {

        @SerializedName("msgType")
        private String msgType;

        @SerializedName("msgDetails")
        private List<MsgDetail> msgDetails;

        public List<MsgDetail> getMsgDetails() {
            return msgDetails;
        }

        public String getMsgType() {
            return msgType;
        }

        @Override
        public String toString() {
            return "MsgAssistant{" +
                    "msgType='" + msgType + '\'' +
                    ", msgDetails=" + msgDetails +
                    '}';
        }
    }

    /**
     * msgCn is shown in the list and sent in analytics; msgEn is sent only when the list language
     * setting is 0.
     */
    public static class MsgDetail {

        @SerializedName("msgCn")
        private String msgCn;

        @SerializedName("msgEn")
        private String msgEn;

        public String getMsgCn() {
            return msgCn;
        }

        public String getMsgEn() {
            return msgEn;
        }

        @Override
        public String toString() {
            return "MsgDetail{" +
                    "msgCn='" + msgCn + '\'' +
                    ", msgEn='" + msgEn + '\'' +
                    '}';
        }
    }
}
