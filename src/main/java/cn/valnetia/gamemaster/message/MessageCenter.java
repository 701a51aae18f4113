/*
 * Keeps the app's message list: a singleton Observable owns one MessageStore whose records are
 * kept sorted by id. After each change the store is rewritten in full as a JSON array to the data
 * file "msg" through MessageStoreSaver, and observers are told with the store as argument. start
 * reads that file once along with a comma-separated id list from "msg_local", and stop clears the
 * store so start can run again. loadAll fires two asynchronous notice requests and merges their
 * results; once both have answered, updateNotices turns the notices into notice or contract
 * records and carries over read flags. Other records are added from text, HTML assets or typed
 * content, each taking the next id above the current maximum.
 */
package cn.valnetia.gamemaster.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.JsonReader;
import android.util.JsonWriter;
import android.util.LongSparseArray;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ad.AdCallbackManager;
import cn.valnetia.gamemaster.bean.Notice;
import cn.valnetia.gamemaster.ui.user.UserAuthManager;

import com.dalvolin.common.CommonUtils;
import com.dalvolin.common.io.AppDirectories;
import com.dalvolin.common.utils.FileUtils;

import dalvolin.logging.SdkLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Observers receive the MessageStore as the notifyObservers argument, and notification happens
 * only from MessageStore.notifyChanged.
 */
public class MessageCenter extends Observable {

    /**
     * Data file holding the JSON array of every stored record; each store change overwrites it.
     */
    static final String msgFileName = "msg";
    /**
     * Data file holding the comma-separated type ids already handled by start, written with a
     * trailing comma.
     */
    static final String localMsgFileName = "msg_local";

    @Deprecated
    private static final int legacyTypeMinus1 = -1;
    @Deprecated
    private static final int legacyTypeMinus2 = -2;
    @Deprecated
    private static final int legacyTypeMinus3 = -3;
    @Deprecated
    private static final int legacyTypeMinus4 = -4;
    @Deprecated
    private static final int legacyTypeMinus5 = -5;
    @Deprecated
    private static final int legacyTypeMinus6 = -6;
    @Deprecated
    private static final int legacyTypeMinus7 = -7;
    @Deprecated
    private static final int legacyTypeMinus8 = -8;
    /**
     * Ids from -8 up to 0 are rejected when reading from file, while -9 and lower are kept.
     */
    private static final int typeMinus9 = -9;
    @Deprecated
    private static final int legacyTypeMinus10 = -10;
    @Deprecated
    private static final int legacyTypeMinus11 = -11;


    private static final MessageCenter instance = new MessageCenter();


    /**
     * Guards start so it does its work once until stop resets the flag.
     */
    private boolean started;
    private final MessageStore store = new MessageStore(new MessageStoreSaver());
    /**
     * Replaced by each loadAll call with that load's own counter; the callbacks count against the
     * captured local, not this field.
     */
    AtomicInteger loadCounter = new AtomicInteger(0);

    /**
     * Asset names whose HTML is used as a format string: addHtmlMessage fills its placeholder with
     * the date part of the expiry time.
     */
    public static final String autoBuyWillExpireHtml = "message_auto_buy_will_expire.html";
    public static final String autoBuyHtml = "message_auto_buy.html";


    /**
     * Maps records to and from JSON objects with the keys below; unknown keys are skipped on read.
     */
    static class MessageJson {
        private static final String KEY_ID = "Id";
        private static final String KEY_TYPE = "Type";
        private static final String KEY_TIME = "Time";
        private static final String KEY_TITLE = "Title";
        private static final String KEY_CONTENT = "Content";
        private static final String KEY_READ = "Read";
        private static final String KEY_EXTRA = "extra";
        private static final String KEY_NOTICE_INDEX = "NoticeIndex";

        /**
         * Null title, content, extra and notice index are left out, and Read is written only when
         * true, because readMessage defaults a missing Read to false. Contract type, deduct fee
         * and deduct time are not written, so records read back from file have them unset. An
         * IOException is swallowed.
         */
        static void writeMessage(Message2 record, JsonWriter w) {
            try {
                w.beginObject();
                w.name(KEY_ID).value(record.id);
                w.name(KEY_TYPE).value(record.type);
                w.name(KEY_TIME).value(record.time);
                if (record.extra != null) {
                    w.name(KEY_EXTRA).value(record.extra);
                }
                if (record.title != null) {
                    w.name(KEY_TITLE).value(record.title);
                }
                if (record.content != null) {
                    w.name(KEY_CONTENT).value(record.content);
                }
                if (null != record.noticeIndex) {
                    w.name(KEY_NOTICE_INDEX);
                    NoticeIndex.write(w, record.noticeIndex);
                }
                if (Message2.peekRead(record)) {
                    w.name(KEY_READ).value(Message2.peekRead(record));
                }
                w.endObject();
            } catch (IOException e) {
                // pass
            }
        }

        /**
         * Returns null on a parse error, when the id or type is missing or zero, and for ids -8
         * through 0.
         */
        @Nullable
        public static Message2 readMessage(JsonReader r) {
            int id = 0;
            int type = 0;
            long time = 0;
            String extra = null;
            String title = null;
            String content = null;
            NoticeIndex noticeIndex = null;
            boolean read = false;

            try {
                r.beginObject();
                while (r.hasNext()) {
                    String name = r.nextName();
                    if (KEY_ID.equals(name)) {
                        id = r.nextInt();
                    } else if (KEY_TYPE.equals(name)) {
                        type = r.nextInt();
                    } else if (KEY_TIME.equals(name)) {
                        time = r.nextLong();
                    } else if (KEY_TITLE.equals(name)) {
                        title = r.nextString();
                    } else if (KEY_CONTENT.equals(name)) {
                        content = r.nextString();
                    } else if (KEY_READ.equals(name)) {
                        read = r.nextBoolean();
                    } else if (KEY_EXTRA.equals(name)) {
                        extra = r.nextString();
                    } else if (KEY_NOTICE_INDEX.equals(name)) {
                        noticeIndex = NoticeIndex.read(r);
                    } else {
                        r.skipValue();
                    }
                }
                r.endObject();
            } catch (IOException | RuntimeException e) {
                SdkLog.logException(e, "");
                return null;
            }
            if (id == 0 || type == 0) {
                return null;
            }
            // Example: {"Id":-9,"Type":2} passes this check, while {"Id":-3,"Type":2} is dropped.
            if (id > typeMinus9 && id <= 0) {
                return null;
            }
            return new Message2(id, type, time, title, content, extra, noticeIndex, read);
        }
    }

    /**
     * Links a record to its source Notice by mid and tag; for the same mid, a different tag makes
     * updateNotices reset the read flag.
     */
    public static class NoticeIndex {

        private static final String KEY_MID = "Mid";
        private static final String KEY_TAG = "Tag";

        private final long mid;
        private final long tag;

        public NoticeIndex(long mid, long tag) {
            this.mid = mid;
            this.tag = tag;
        }

        /**
         * Compares mid and tag; Message2.equals reaches it through CommonUtils.objectsEqual.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof NoticeIndex) {
                NoticeIndex other = (NoticeIndex)obj;
                return (mid == other.mid) && (tag == other.tag);
            }
            return false;
        }

        static long getMid(NoticeIndex noticeIndex) {
            return noticeIndex.mid;
        }

        static long getTag(NoticeIndex noticeIndex) {
            return noticeIndex.tag;
        }

        /**
         * A null index writes nothing, so a caller that has already written a name must check for
         * null first, as writeMessage does.
         */
        public static void write(@NonNull JsonWriter w, NoticeIndex obj) throws IOException {
            if (obj == null) {
                return;
            }
            w.beginObject();
            w.name(KEY_MID).value(obj.mid);
            w.name(KEY_TAG).value(obj.tag);
            w.endObject();
        }

        /**
         * Missing fields default to 0, and a mid of 0 yields null, so an index without a usable
         * mid is dropped.
         */
        public static NoticeIndex read(@NonNull JsonReader r) throws IOException {
            long mid = 0, tag = 0;
            r.beginObject();
            while (r.hasNext()) {
                String name = r.nextName();
                if (KEY_MID.equals(name)) {
                    mid = r.nextLong();
                } else if (KEY_TAG.equals(name)) {
                    tag = r.nextLong();
                } else {
                    r.skipValue();
                }
            }
            r.endObject();
            return mid != 0 ? new NoticeIndex(mid, tag) : null;
        }
    }

    /**
     * One stored message. The id, type, time and text are fixed, and only the read flag changes,
     * from false to true. toMessages sets the contract fields after construction.
     */
    public static class Message2 {

        private String contractType;
        private String deductFee;
        private long deductTimeMills;

        /**
         * Type codes stored in JSON; 0 cannot be used because readMessage treats it as missing.
         */
        public static final int TYPE_ONE = 1;
        public static final int TYPE_HTML = 2;
        public static final int TYPE_URL = 4;
        public static final int TYPE_PLAIN = 5;
        public static final int TYPE_ACCEL_REPORT = 6;
        public static final int TYPE_NOTICE = 7; // 公告消息
        @Deprecated
        public static final int TYPE_EIGHT = 8;
        public static final int TYPE_COMMUNITY = 9;
        public static final int TYPE_CONTRACT = 10; // 电子合同消息

        public final int id;
        public final int type;
        public final long time;
        public final String title;
        public final String content;
        public final NoticeIndex noticeIndex;
        public final String extra;

        /**
         * Changed only through markRead, which never sets it back to false.
         */
        private boolean read;


        public Message2(int id, int type, long time, String title, String content, String extra, NoticeIndex noticeIndex, boolean read) {
            this.id = id;
            this.type = type;
            this.time = time;
            this.title = title;
            this.content = content;
            this.extra = extra;
            this.noticeIndex = noticeIndex;
            this.read = read;
        }

        static boolean peekRead(Message2 record) {
            return record.read;
        }

        /**
         * Returns true only on the first call per record, which lets MessageStore.markRead skip
         * persisting when nothing changed.
         */
        static boolean markRead(Message2 record) {
            return record.tryMarkRead();
        }

        // 仅在read由false变为true时返回true
        private boolean tryMarkRead() {
            if (!this.read) {
                this.read = true;
                return true;
            }
            return false;
        }

        public String getContractType() {
            return contractType;
        }

        public void setContractType(String contractType) {
            this.contractType = contractType;
        }

        public String getDeductFee() {
            return deductFee;
        }

        public void setDeductFee(String deductFee) {
            this.deductFee = deductFee;
        }

        public long getDeductTimeMills() {
            return deductTimeMills;
        }

        public void setDeductTimeMills(long deductTimeMills) {
            this.deductTimeMills = deductTimeMills;
        }

        /**
         * extra and the three contract fields are not compared, so two records that differ only
         * there are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (obj == this) {
                return true;
            }
            if (obj instanceof Message2) {
                Message2 other = (Message2) obj;
                return id == other.id && type == other.type && time == other.time && this.read == other.read
                        && CommonUtils.objectsEqual(title, other.title)
                        && CommonUtils.objectsEqual(content, other.content)
                        && CommonUtils.objectsEqual(noticeIndex, other.noticeIndex);
            }
            return false;
        }

        public boolean isRead() {
            return read;
        }

        public boolean isContract() {
            return TYPE_CONTRACT == type;
        }

        @Override
        @NonNull
        public String toString() {
            return "Record{" +
                    "id=" + id +
                    ", type=" + type +
                    ", time=" + time +
                    ", title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", extra='" + extra +'\'' +
                    ", noticeIndex=" + noticeIndex +
                    ", read=" + read +
                    '}';
        }
    }


    /**
     * Rewrites the whole "msg" file with append off on every store change; errors are logged and
     * not rethrown.
     */
    private static class MessageStoreSaver implements MessageStore.StoreListener {

        @Override
        public void onStoreChanged(MessageStore store) {
            if (store == null) {
                return;
            }
            // Closed in finally even when writing fails; closing the JsonWriter also closes the
            // FileWriter under it.
            JsonWriter w = null;
            try {
                w = new JsonWriter(new FileWriter(AppDirectories.getDataFile(msgFileName), false));
                store.writeTo(w);
                w.flush();
            } catch (IOException e) {
                SdkLog.logException(e, "");
            } finally {
                CommonUtils.closeQuietly(w);
            }
        }
    }

    /**
     * Sorts the notices by their natural order so that their positions match the ascending ids
     * toMessages assigns, which isListChanged relies on. A null or empty list removes only
     * TYPE_NOTICE records, and contract records stay. If every mid and tag still match, the store
     * is left untouched.
     */
    public void updateNotices(List<Notice> notices) {
        if (notices != null && !notices.isEmpty()) {
            Collections.sort(notices);
        }

        // Keeps a copy for findNoticeOf, so later changes to the caller's list do not affect
        // lookups.
        this.store.setSourceNotices(notices == null ? null : new ArrayList<>(notices));

        // Read before anything is removed so that read flags can be carried over.
        final List<Message2> old = this.store.getNoticeMessages();
        if (notices == null || notices.isEmpty()) {
            this.store.removeNoticeMessages();
        } else if (isListChanged(notices, old)) {
            final LongSparseArray<Boolean> noticeReadFlags = computeReadFlags(notices, old);
            // Both types are removed without persisting; replaceAll below persists and notifies
            // once. Removing them first also keeps maxId from counting the old notice ids.
            this.store.removeByType(Message2.TYPE_NOTICE);
            this.store.removeByType(Message2.TYPE_CONTRACT);
            final List<Message2> records = toMessages(notices, noticeReadFlags);
            this.store.replaceAll(records);
        }
    }

    /**
     * Builds a map from mid to read flag out of the old read records. Example: an old record with
     * mid 7 and tag 100 is read; a new notice with mid 7 and tag 100 gives true, while tag 120
     * gives false, so the record shows as unread again. Unread old records add nothing, and the
     * result is null when there were no old records.
     */
    private LongSparseArray<Boolean> computeReadFlags(@NonNull List<Notice> notices, List<Message2> old) {
        LongSparseArray<Boolean> result = null;
        if (old != null && !old.isEmpty()) {
            // 把现存Message中和notices交集部分的，然的read字段读出来
            // 然后，使用store.replaceAll来更新现有的message
            // 不在notices内的，自然被remove掉
            result = new LongSparseArray<>();
            final int oldSize = old.size();
            for (int i = 0; i < oldSize; ++i) {
                final Message2 msg = old.get(i);
                if (msg.noticeIndex == null) {
                    continue;
                }
                if (!Message2.peekRead(msg)) {
                    continue;
                }
                final Notice notice = findNotice(notices, NoticeIndex.getMid(msg.noticeIndex));
                // 新的notices未包含该旧消息，就直接忽略该notice进行后续处理
                if (null != notice && notice.getTag() != NoticeIndex.getTag(msg.noticeIndex)) {
                    // 这一项是个特意的标志
                    result.put(NoticeIndex.getMid(msg.noticeIndex), false);
                    continue;
                }
                // 原来的消息为已读，并且新旧消息的Tag值相等，将此消息设置为已读
                result.put(NoticeIndex.getMid(msg.noticeIndex), true);
            }
        }
        return result;
    }

    /**
     * Assigns ids maxId+1, maxId+2, and so on in list order, uses the tag as the record time, and
     * marks a notice whose mid equals its tag as a contract. Example: with maxId 12, notices (mid
     * 3, tag 3) then (mid 5, tag 9) give contract id 13 and notice id 14.
     */
    private List<Message2> toMessages(@NonNull List<Notice> notices, LongSparseArray<Boolean> noticeReadFlags) {
        List<Message2> result = new ArrayList<>(notices.size());
        final int maxId = store.maxId();
        final int noticeSize = notices.size();
        for (int i = 0; i < noticeSize; ++i) {
            final Notice notice = notices.get(i);
            final NoticeIndex noticeIndex = new NoticeIndex(notice.getMid(), notice.getTag());
            final boolean read = isRead(noticeReadFlags, notice.getMid());
            int msgType = (notice.getMid() == notice.getTag()) ? Message2.TYPE_CONTRACT : Message2.TYPE_NOTICE;
            final Message2 message = new Message2(maxId + i + 1, msgType, notice.getTag(), notice.getTitle(), null, null, noticeIndex, read);
            message.setContractType(notice.getContractType());
            message.setDeductFee(notice.getDeductFee());
            message.setDeductTimeMills(notice.getDeductTimeMills());

            result.add(message);
        }
        return result;
    }

    /**
     * Returns null when the asset cannot be read, which makes addHtmlMessage add nothing.
     */
    private static byte[] readAsset(Context context, String fileName) {
        try {
            return FileUtils.readAssetBytes(context, fileName);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Uses the next id above the current maximum and the current time; store.add rejects the
     * record if that id is already present.
     */
    public void addMessage(String title, String content, int type) {
        Message2 msg = new Message2(store.maxId() + 1, type, Calendar.getInstance().getTimeInMillis(), title, content, null, null, false);
        store.add(msg);
    }

    /**
     * The id is taken before the asset read and before any early return, and the bytes are decoded
     * with the platform default charset. An empty result adds nothing, and neither does an
     * auto-buy page when no expiry time is known.
     */
    public void addHtmlMessage(Context context, String fileName, String title) {
        int newMsgId = store.maxId() + 1;
        byte[] htmlData = readAsset(context, fileName);
        if (htmlData == null) {
            return;
        }

        String content = new String(htmlData);
        if (fileName.equals(autoBuyWillExpireHtml) || fileName.equals(autoBuyHtml)) {
            String time = UserAuthManager.getAccelExpiredTime();
            if (TextUtils.isEmpty(time)) {
                return;
            }
            // Keeps the text before the first space, so a date-and-time value becomes just its
            // date part.
            time = time.split(" ")[0];
            // The asset text is the pattern here, and the date fills its placeholder.
            content = String.format(content, time);
        }

        if (TextUtils.isEmpty(content)) {
            return;
        }

        Message2 msg = new Message2(newMsgId, Message2.TYPE_HTML, System.currentTimeMillis(),
                title, content, null, null, false);
        store.add(msg);
    }

    /** 添加自定义类型消息 */
    public void addTypedMessage(@NonNull Context context, int type, String title, String content, String extra) {
        Message2 msg;
        int newMsgId = store.maxId() + 1;

        if (Message2.TYPE_URL == type) {
            msg = new Message2(newMsgId, type, System.currentTimeMillis(),
                    title, content, extra, null, false);
        } else {
            msg = new Message2(
                    newMsgId, type, System.currentTimeMillis(),
                    title, context.getString(R.string.text_clip_to_watch), extra, null, false);
        }
        store.add(msg);
    }

    /**
     * Same as loadAll without a callback.
     */
    public void load(@NonNull Context context) {
        loadAll(context, null);
    }

    /**
     * Starts both requests and returns at once. Results arrive through callbacks, and whichever
     * callback finishes second, success or failure, triggers updateNotices. Successful results are
     * merged under the list's lock.
     */
    public void loadAll(@NonNull Context context, @Nullable AdCallbackManager.AdCallback callback) {
        final AtomicInteger counter = new AtomicInteger(0);
        // Publishes the counter for this load; the callbacks use the captured local counter.
        this.loadCounter = counter;
        // Each load merges into its own list, so a late callback of an earlier load adds nothing here.
        final List<Notice> notices = new ArrayList<>();

        NoticeRequest.loadCachedNotices(context, new NoticeRequest.ResultCallback() {
            @Override public void onFailure() {
                tryFinishLoad(MessageCenter.this, counter, notices, callback);
            }

            @Override public void onSuccess(@Nullable List<Notice> parsed) {
                synchronized (notices) {
                    if (parsed != null) {
                        notices.addAll(parsed);
                    }
                    tryFinishLoad(MessageCenter.this, counter, notices, callback);
                }
            }
        });

        ContractMassageRequester.requestContractMessages(new ContractMassageRequester.ResultCallback() {
            @Override
            public void onFailure() {
                tryFinishLoad(MessageCenter.this, counter, notices, callback);
            }

            @Override
            public void onSuccess(@Nullable List<Notice> parsed) {
                synchronized (notices) {
                    if (parsed != null) {
                        notices.addAll(parsed);
                    }
                    tryFinishLoad(MessageCenter.this, counter, notices, callback);
                }
            }
        });
    }

    /**
     * Static entry point used from the anonymous callbacks; it forwards to onLoadPartDone.
     */
    static void tryFinishLoad(MessageCenter messageCenter, AtomicInteger counter, List<Notice> notices, AdCallbackManager.AdCallback callback) {
        messageCenter.onLoadPartDone(counter, notices, callback);
    }

    /**
     * Counts finished requests for one load, and only the call that brings the count to 2 goes on.
     * Example: cache success with three notices gives count 1, and a contract failure gives count
     * 2, leading to updateNotices with three notices and then onDownloadSuccess. If both return
     * nothing, updateNotices gets null, which removes notice records, and onDownloadFail is
     * called.
     */
    private void onLoadPartDone(AtomicInteger counter, List<Notice> notices, AdCallbackManager.AdCallback callback) {
        final int finishedCount = counter.incrementAndGet();
        if (finishedCount != 2/* both requests finished */) {
            return;
        }
        updateNotices(notices.isEmpty() ? null : notices);
        if (null != callback) {
            if (!notices.isEmpty()) {
                callback.onDownloadSuccess();
            } else {
                callback.onDownloadFail();
            }
        }
    }

    /**
     * Returns the extra of the first TYPE_ACCEL_REPORT record in store order, or null when there
     * is none.
     */
    public String getAccelReportExtra() {
        for (Message2 record : this.store) {
            if (Message2.TYPE_ACCEL_REPORT == record.type) {
                return record.extra;
            }
        }
        return null;
    }

    /**
     * A mid missing from the flags, or no flags at all, means unread.
     */
    private boolean isRead(LongSparseArray<Boolean> noticeReadFlags, long mid) {
        if (noticeReadFlags == null || noticeReadFlags.size() <= 0) {
            return false;
        }
        Boolean v = noticeReadFlags.get(mid);
        return v == null ? false : v;
    }

    /**
     * Linear search returning the first notice with this mid, or null.
     */
    static Notice findNotice(@NonNull List<Notice> notices, long mid) {
        for (Notice notice : notices) {
            if (mid == notice.getMid()) {
                return notice;
            }
        }
        return null;
    }

    public static MessageCenter getInstance() {
        return instance;
    }

    /**
     * Compares new notices with old notice records position by position on mid and tag. An empty
     * old list, a size difference or an old record without an index counts as changed. The
     * comparison works because getNoticeMessages returns records in the order toMessages created
     * them.
     */
    private boolean isListChanged(@NonNull List<Notice> notices, List<Message2> old) {
        if (old == null || old.isEmpty()) {
            return true;
        }
        if (notices.size() != old.size()) {
            return true;
        }
        final int noticeSize = notices.size();
        for (int i = 0; i < noticeSize; ++i) {
            final Notice notice;
            // An element that is not actually a Notice is logged and skipped rather than counted
            // as a change.
            try {
                notice = notices.get(i);
            } catch (ClassCastException e) {
                SdkLog.logException(e, "");
                continue;
            }
            final Message2 message = old.get(i);

            if (message.noticeIndex == null) {
                return true;
            }
            if (notice.getMid() != NoticeIndex.getMid(message.noticeIndex)
                    || notice.getTag() != NoticeIndex.getTag(message.noticeIndex)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public MessageStore getStore() {
        return this.store;
    }

    /**
     * Source of a record for start; its getType value is what addEligibleIds records in the local
     * id list.
     */
    private interface MessageProvider {
        @Nullable Message2 createMessage(@NonNull Context context);
        int getType();
    }

    /**
     * For each provider whose type is not yet in localIds, creates its record and adds it. The
     * type is recorded only when the store accepts the record, and the return value says whether
     * localIds grew.
     */
    private static boolean addEligibleIds(Context context, MessageStore store, List<Integer> localIds) {
        boolean result = false;
        List<MessageProvider> providers = new ArrayList<>(3);

        for (MessageProvider provider : providers) {
            final int type = provider.getType();
            if (localIds.contains(type)) {
                continue;
            }
            Message2 record = provider.createMessage(context);
            if (store.add(record)) {
                localIds.add(type);
                result = true;
            }
        }

        return result;
    }

    /**
     * Must run on the main thread, and only the first call after construction or stop does
     * anything. Stored records are loaded first so that maxId and the duplicate checks see them.
     * The store and id list are saved only if records were added.
     */
    @MainThread
    public void start(Context context) {
        if (this.started) {
            return;
        }
        this.started = true;

        loadFromFile();
        final List<Integer> localIds = readLocalIds();
        if (addEligibleIds(context, this.store, localIds)) {
            this.store.persist();
            saveLocalIds(localIds);
        }
    }

    /**
     * clear persists the now empty store, so the "msg" file is emptied too, and started is reset
     * so start can run again.
     */
    void stop() {
        this.store.clear();
        this.started = false;
    }

    /**
     * Active when now lies between the online and offline times, both ends included; a null notice
     * is inactive.
     */
    public static boolean isActive(Notice notice) {
        if (notice == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        long onlineTime = notice.getOnlineTime();
        long offlineTime = notice.getOfflineTime();
        return onlineTime <= now && now <= offlineTime;
    }

    /**
     * Makes a single read of at most 1024 bytes, splits it on commas, and keeps each parseable id
     * once in file order. A missing or empty file gives an empty list. Example: "3,5,3," gives [3,
     * 5].
     */
    private static List<Integer> readLocalIds() {
        List<Integer> result = new ArrayList<>(8);

        File file = AppDirectories.getDataFile(localMsgFileName);

        if (!file.exists()) {
            return result;
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            byte[] data = new byte[1024];
            int n = fis.read(data);
            if (n <= 0) {
                return result;
            }

            String line = new String(data, 0, n);
            String[] ids = line.split(",");
            if (ids.length == 0) {
                return result;
            }
            for (String id : ids) {
                try {
                    int value = Integer.parseInt(id);
                    if (!result.contains(value)) {
                        result.add(value);
                    }
                } catch (NumberFormatException e) {
                    // pass
                }
            }
        } catch (IOException e) {
            SdkLog.logException(e, "");
        } finally {
            CommonUtils.closeQuietly(fis);
        }

        return result;
    }

    /**
     * Writes each id followed by a comma, so [3, 5] becomes "3,5,"; split in readLocalIds drops
     * the empty trailing piece. The builder size is only an initial capacity of four chars per id.
     */
    private static void saveLocalIds(List<Integer> ids) {
        FileOutputStream fout = null;
        try {
            File file = AppDirectories.getDataFile(localMsgFileName);

            fout = new FileOutputStream(file, false);

            StringBuilder sb = new StringBuilder(ids.size() << 2);
            for (Integer myId : ids) {
                sb.append(myId);
                sb.append(',');
            }

            // Encoded with the platform default charset, the same charset readLocalIds decodes
            // with.
            fout.write(sb.toString().getBytes());
        } catch (IOException e) {
            SdkLog.logException(e, "");
        } finally {
            CommonUtils.closeQuietly(fout);
        }
    }

    /**
     * A missing or unopenable file is ignored and leaves the store as it was; lenient parsing
     * accepts minor JSON irregularities.
     */
    private void loadFromFile() {
        JsonReader reader = null;
        try {
            reader = new JsonReader(new FileReader(AppDirectories.getDataFile(msgFileName)));
            reader.setLenient(true);
            this.store.readFrom(reader);
        } catch (IOException | RuntimeException e) {
            //pass
        } finally {
            CommonUtils.closeQuietly(reader);
        }
    }

    /**
     * Record list kept sorted by id. Negative ids come first, then positive ones, and each group
     * is ordered by decreasing magnitude, so the newest positive id follows the negatives.
     * Example: [-11, -9, 14, 12, 3]. Every insert goes through insertSorted, which also rejects
     * duplicate ids.
     */
    public static class MessageStore implements Iterable<Message2> {
        private final List<Message2> messages = new ArrayList<>(8);
        private final StoreListener listener;
        /**
         * The last notices passed to updateNotices, used to find a record's source notice by mid.
         * They are not written to the file, so after start this stays null until a load finishes.
         */
        private List<Notice> sourceNotices;

        MessageStore(StoreListener listener) {
            this.listener = listener;
        }

        /**
         * Writes one JSON array; a write error stops output without a message, and
         * MessageStoreSaver still flushes whatever was written.
         */
        void writeTo(JsonWriter w) {
            try {
                w.beginArray();
                for (Message2 record : this.messages) {
                    MessageJson.writeMessage(record, w);
                }
                w.endArray();
            } catch (IOException e) {
                // pass
            }
        }

        /**
         * Clears first. A parse error stops reading but keeps the records already read, which are
         * then persisted. Accepted records are inserted directly; the store persists and notifies
         * once after reading.
         */
        void readFrom(JsonReader r) {
            this.messages.clear();

            try {
                r.beginArray();
                while (r.hasNext()) {
                    Message2 record = MessageJson.readMessage(r);
                    if (record != null) {
                        insertSorted(record);
                    }
                }
                r.endArray();
            } catch (IOException | RuntimeException e) {
                SdkLog.logException(e, "");
            }

            // An empty result is not persisted, so a file that yields no records is left as it is.
            if (!this.messages.isEmpty()) {
                persist();
                notifyChanged();
            }
        }

        /**
         * Rejects null or an id already in use with false; otherwise the record is inserted in
         * order, persisted and announced.
         */
        boolean add(@Nullable Message2 record) {
            if (record != null) {
                if (insertSorted(record)) {
                    persist();
                    notifyChanged();
                    return true;
                }
            }
            return false;
        }

        /**
         * Persists and notifies even when records is null or every id was already present.
         */
        void replaceAll(List<Message2> records) {
            if (records != null) {
                for (Message2 record : records) {
                    insertSorted(record);
                }
            }
            persist();
            notifyChanged();
        }

        /**
         * Returns whether anything was removed; an empty store is neither persisted nor announced.
         */
        public boolean clear() {
            if (!this.messages.isEmpty()) {
                this.messages.clear();
                persist();
                notifyChanged();
                return true;
            } else {
                return false;
            }
        }

        // should call persist()
        public void removeByType(int targetType) {
            final Iterator<Message2> iterator = this.messages.iterator();
            while (iterator.hasNext()) {
                if (targetType == iterator.next().type) {
                    iterator.remove();
                }
            }
        }

        public int getCount() {
            return messages.size();
        }

        /**
         * Unknown ids are ignored without persisting.
         */
        public void removeById(int id) {
            int i = indexOfId(id);
            if (i < 0) {
                return;
            }
            messages.remove(i);
            persist();
            notifyChanged();
        }

        public boolean isEmpty() {
            return this.messages.isEmpty();
        }

        /**
         * Iterates the live list; removing through this iterator skips persisting and
         * notification.
         */
        @Override
        @NonNull
        public Iterator<Message2> iterator() {
            return messages.iterator();
        }

        /**
         * The index follows the sorted order described on the class; an index outside 0 to
         * getCount()-1 throws.
         */
        @NonNull
        public Message2 getAt(int index) {
            return messages.get(index);
        }

        /**
         * Returns the largest positive id, or 0 when there is none, so new ids start at 1 and
         * negative ids never affect numbering.
         */
        int maxId() {
            final int size = this.messages.size();
            int max = 0;
            for (int i = 0; i < size; ++i) {
                final int id = this.messages.get(i).id;
                if (max < id) {
                    max = id;
                }
            }
            return max;
        }

        /**
         * Looks up only notice and contract records that have an index, by mid in sourceNotices;
         * returns null otherwise, including before any load.
         */
        public Notice findNoticeOf(Message2 message) {
            if (message != null) {
                int type = message.type;
                if ((Message2.TYPE_NOTICE == type || Message2.TYPE_CONTRACT == type) && message.noticeIndex != null) {
                    if (this.sourceNotices != null && !this.sourceNotices.isEmpty()) {
                        final int size = this.sourceNotices.size();
                        for (int i = 0; i < size; ++i) {
                            Notice notice = this.sourceNotices.get(i);
                            if (notice.getMid() == NoticeIndex.getMid(message.noticeIndex)) {
                                return notice;
                            }
                        }
                    }
                }
            }
            return null;
        }

        /**
         * Walks the list backwards, which turns the descending positive ids into ascending order.
         * That is the order in which toMessages assigned them, so isListChanged can compare by
         * position.
         */
        public List<Message2> getNoticeMessages() {
            List<Message2> result = new ArrayList<>();
            for (int i = this.messages.size() - 1; i >= 0; --i) {
                final Message2 msg = this.messages.get(i);
                if (Message2.TYPE_NOTICE == msg.type || Message2.TYPE_CONTRACT == msg.type) {
                    result.add(msg);
                }
            }
            return result;
        }

        /**
         * Returns a new list; the store is unchanged.
         */
        public List<Message2> filterOutType(int targetType) {
            final List<Message2> filtered = new ArrayList<>();
            for (Message2 message : this.messages) {
                if (targetType != message.type) {
                    filtered.add(message);
                }
            }
            return filtered;
        }

        /**
         * Returns a copy without the excluded types; the store is unchanged.
         */
        public List<Message2> removeTypes(int[] excludes) {
            List<Message2> filtered = new ArrayList<>(this.messages);
            for (Iterator<Message2> it = filtered.iterator(); it.hasNext();) {
                Message2 message = it.next();
                for (int exclude : excludes) {
                    if (exclude == message.type) {
                        it.remove();
                    }
                }
            }
            return filtered;
        }

        /**
         * A TYPE_NOTICE record is visible only if its source notice lists the user status among
         * its comma-separated visible statuses. Example: visible status "1, 3" and uidStr "3"
         * match after trimming. A missing notice, an empty status list or an empty uidStr hides
         * the record.
         */
        private boolean isVisibleTo(Message2 message, String uidStr) {
            if (message == null) {
                return false;
            }
            if (Message2.TYPE_NOTICE != message.type) { // 非公告，都是可见的
                return true;
            }
            final Notice notice = findNoticeOf(message);
            if (notice == null) {
                return false;
            }
            if (TextUtils.isEmpty(notice.getVisibleStatus()) || TextUtils.isEmpty(uidStr)) {
                return false;
            }
            final String[] visibleStatusList = notice.getVisibleStatus().split(",");
            for (String status : visibleStatusList) {
                if (!TextUtils.isEmpty(status) && uidStr.equals(status.trim())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Keeps notice and contract records whose source notice is active and that pass
         * isVisibleTo; a record without a source notice is skipped because isActive(null) is
         * false.
         */
        public List<Message2> getVisibleNotices() {
            // The user status is compared as text against the notice's visible statuses.
            String uidStr = "" + UserAuthManager.getUserStatus();

            final List<Message2> result = new ArrayList<>();
            for (Message2 message : this.messages) {
                if (Message2.TYPE_NOTICE != message.type && Message2.TYPE_CONTRACT != message.type) {
                    continue;
                }
                if (!isActive(findNoticeOf(message))) {
                    continue;
                }
                if (isVisibleTo(message, uidStr)) {
                    result.add(message);
                }
            }
            return result;
        }

        public Message2 findById(int targetId) {
            int i = indexOfId(targetId);
            return i >= 0 ? this.messages.get(i) : null;
        }

        /**
         * Any unread non-notice record counts, contract records included; an unread notice counts
         * only when it is active and visible.
         */
        public boolean hasPending() {
            String uidStr = "" + UserAuthManager.getUserStatus();
            // 非已读的，公告，需要考虑是否可见，可见则返回true
            // 如果不是公告，直接返回true
            for (Message2 message : messages) {
                if (Message2.peekRead(message)) {
                    continue;
                }
                if (Message2.TYPE_NOTICE == message.type
                        && isActive(findNoticeOf(message))
                        && isVisibleTo(message, uidStr)) {
                    return true;
                }
                if (Message2.TYPE_NOTICE != message.type) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Persists and notifies only when the flag actually flips.
         */
        public void markRead(int messageId) {
            Message2 msg = findById(messageId);
            if (msg != null && Message2.markRead(msg)) {
                persist();
                notifyChanged();
            }
        }

        /**
         * Hands the whole store to the listener, which for the singleton rewrites the "msg" file.
         */
        public void persist() {
            if (this.listener != null) {
                this.listener.onStoreChanged(this);
            }
        }

        /**
         * Binary search over the order described on the class. It first finds the border between
         * negative and positive ids, then searches only the matching side, comparing magnitudes,
         * and returns the index or ~insertionIndex. Example: for ids [-9, 5, 3] and target 4, the
         * border probe ends at 0 and the search over 1..2 passes 5 and stops at 3 with delta -1.
         * That returns -3, meaning insert at 2, giving [-9, 5, 4, 3].
         */
        int indexOfId(int targetId) {
            int loIdx, hiIdx;

            final int size = messages.size();
            if (size == 0) {
                return -1;
            }

            // 找一个最后一个负数message ID
            int loop = findFirstNonNegativeIndex();

            // loop is the last index probed, which is the border or the index just before it, so
            // each bound is adjusted by checking that record's sign.
            if (targetId > 0) {
                loIdx = messages.get(loop).id > 0 ? loop : loop + 1;
            } else {
                loIdx = 0;
            }

            if (targetId < 0) {
                hiIdx = messages.get(loop).id < 0 ? loop : loop - 1;
            } else {
                hiIdx = messages.size() - 1;
            }

            int delta = -1;

            while (loIdx <= hiIdx) {
                loop = midpoint(loIdx, hiIdx);
                delta = messages.get(loop).id - targetId;
                // Negating makes delta the difference of magnitudes for negative ids too, so both
                // sides are searched in decreasing magnitude.
                if (targetId < 0) {
                    delta = -delta;
                }

                if (delta > 0) {
                    // target lies after loop, ignore the part up to loop
                    loIdx = loop + 1;
                } else if (delta == 0) {
                    // found it
                    return loop;
                } else {
                    // target lies before loop, ignore the part from loop on
                    hiIdx = loop - 1;
                }
            }

            // not found, return ~(insertion index)
            if (targetId < 0) {
                // -loop-1 means insert at loop, and -loop-2 means insert after it, depending on
                // which side of the last probed record the target falls.
                return -loop - (delta >= 0 ? 2 : 1);
            }
            return -loop - (messages.get(loop).id > 0 && delta < 0 ? 1 : 2);
        }

        /**
         * Returns the last midpoint probed, which is the first non-negative index or the one
         * before it. Relies on every negative id preceding the positive ones.
         */
        private int findFirstNonNegativeIndex() {
            int loop = this.messages.size();
            int startIdx = 0, endIdx = this.messages.size() - 1;
            while (startIdx <= endIdx) {
                loop = midpoint(startIdx, endIdx);
                if (messages.get(loop).id >= 0) {
                    endIdx = loop - 1;
                } else {
                    startIdx = loop + 1;
                }
            }
            return loop;
        }

        /**
         * The unsigned shift keeps the sum from overflowing into a negative index.
         */
        private int midpoint(int loIdx, int hiIdx) {
            return (loIdx + hiIdx) >>> 1;
        }

        /**
         * Returns false for a duplicate id; otherwise adds at the insertion index decoded from
         * indexOfId with ~. It neither persists nor notifies.
         */
        private boolean insertSorted(Message2 message) {
            int i = indexOfId(message.id);
            if (i >= 0) {
                return false;
            } else {
                // 插入的位置，反算
                this.messages.add(~i, message);
                return true;
            }
        }

        /**
         * Removes only TYPE_NOTICE records, leaving contract records, and persists only if
         * something was removed.
         */
        private void removeNoticeMessages() {
            boolean has = false;
            final Iterator<Message2> iterator = this.messages.iterator();
            while (iterator.hasNext()) {
                if (Message2.TYPE_NOTICE == iterator.next().type) {
                    iterator.remove();
                    has = true;
                }
            }
            if (has) {
                persist();
                notifyChanged();
            }
        }

        /**
         * Only the singleton's store notifies; setChanged must come first or
         * Observable.notifyObservers does nothing.
         */
        private void notifyChanged() {
            final MessageCenter messageCenter = MessageCenter.getInstance();
            if (messageCenter != null && this == messageCenter.getStore()) {
                messageCenter.setChanged();
                messageCenter.notifyObservers(this);
            }
        }

        public void setSourceNotices(List<Notice> sourceNotices) {
            this.sourceNotices = sourceNotices;
        }

        /**
         * Called by persist with the store to save.
         */
        interface StoreListener {
            void onStoreChanged(MessageStore store);
        }
    }
}
