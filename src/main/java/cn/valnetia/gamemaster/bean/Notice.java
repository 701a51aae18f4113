package cn.valnetia.gamemaster.bean;

import androidx.annotation.NonNull;

/**
 * 通知公告
 *
 */
public class Notice implements Comparable<Notice> {
    /**
     * mid and tag drive compareTo. The remaining constructor fields have no effect on ordering.
     */
    private final long mid;
    private final String title;
    private final long tag;
    private final long onlineTime;
    private final long offlineTime;
    private final String visibleStatus;
    private final NoticeContent content;

    /**
     * These three fields are mutable and not set by the constructor. They stay null or 0 unless
     * set later, and toString omits them.
     */
    private String contractType;
    private String deductFee;
    private long deductTimeMills;

    public Notice(long mid,
                  String title,
                  long tag,
                  long onlineTime,
                  long offlineTime,
                  String visibleStatus,
                  NoticeContent content) {
        this.mid = mid;
        this.title = title;
        this.tag = tag;
        this.onlineTime = onlineTime;
        this.offlineTime = offlineTime;
        this.visibleStatus = visibleStatus;
        this.content = content;
    }

    /**
     * 公告排序, 基于两条"公告", <br/>
     * 按照以下优先顺序, 依次比较: <br/>
     * <ol>
     * <li> Tag: 越大越小 </li>
     * <li> mid: 越大越小 </li>
     * </ol>
     */
    @Override
    public int compareTo(@NonNull Notice another) {
        // Ascending sort puts higher tag first, then higher mid. For example, (tag 2, mid 5)
        // before (tag 2, mid 3) before (tag 1, mid 9). Explicit comparisons avoid the overflow a
        // long subtraction cast to int could cause.
        if (this.tag > another.tag) {
            return -1;
        }
        if (this.tag < another.tag) {
            return 1;
        }
        if (this.mid > another.mid) {
            return -1;
        }
        if (this.mid < another.mid) {
            return 1;
        }
        // Equal tag and mid give 0 even when other fields differ. equals is not overridden, so a
        // sorted set would keep only one of two such notices.
        return 0;
    }

    public NoticeContent getContent() {
        return this.content;
    }

    public String getContractType() {
        return this.contractType;
    }

    public String getDeductFee() {
        return this.deductFee;
    }

    public long getDeductTimeMills() {
        return this.deductTimeMills;
    }

    public long getMid() {
        return this.mid;
    }

    public long getOfflineTime() {
        return this.offlineTime;
    }

    public long getOnlineTime() {
        return this.onlineTime;
    }

    public long getTag() {
        return this.tag;
    }

    public String getTitle() {
        return this.title;
    }

    public String getVisibleStatus() {
        return this.visibleStatus;
    }

    public void setContractType(String contractType) {
        this.contractType = contractType;
    }

    public void setDeductFee(String deductFee) {
        this.deductFee = deductFee;
    }

    public void setDeductTimeMills(long deductTimeMills) {
        this.deductTimeMills = deductTimeMills;
    }

    @Override
    public String toString() {
        return "Notice{" +
                "mid=" + mid +
                ", title='" + title + '\'' +
                ", tag=" + tag +
                ", onlineTime=" + onlineTime +
                ", offlineTime=" + offlineTime +
                ", visibleStatus='" + visibleStatus + '\'' +
                ", content=" + content +
                '}';
    }
}
