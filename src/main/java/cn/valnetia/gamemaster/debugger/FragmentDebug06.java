/*
 * A debug screen that creates test messages and notices, stores a point-history count, shows
 * system and app memory, and exports an installed package's APK files as an archive in the app
 * cache directory. The export starts from the get-files button: storage permissions are requested
 * first, then the install-sources check runs, then collectPackageFiles fills apkFiles and
 * extraFiles, and copyPackageFiles hands snapshots of them to one of three Runnable tasks on a
 * background thread. The tasks report progress through postLogLine, which posts each line to the
 * main thread for the RecyclerView log. Each task re-enables the button when it finishes.
 */
package cn.valnetia.gamemaster.debugger;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Debug;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.valnetia.gamemaster.MainThreadHandler;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.bean.Notice;
import cn.valnetia.gamemaster.bean.NoticeContent;
import cn.valnetia.gamemaster.data.AppSettings;
import cn.valnetia.gamemaster.message.MessageCenter;
import cn.valnetia.gamemaster.permission.PermissionResultAction;
import cn.valnetia.gamemaster.permission.PermissionsManager;

import com.brisario.viewcommon.utils.ToastUtil;
import com.dalvolin.common.AppCacheDir;
import com.dalvolin.common.thread.ThreadHelper;
import com.dalvolin.common.utils.ApkArchiver;
import com.dalvolin.common.utils.FileUtils;
import com.dalvolin.common.utils.DalvolinEnvUtils;
import com.dalvolin.common.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dalvolin.logging.SdkLog;

/**
 * Views are bound in initView; apkFiles, extraFiles and packageName are rebuilt on every get-files
 * click and read when the copy task is chosen.
 */
public class FragmentDebug06 extends BaseDebugFragment {

    private EditText historyCountInput;
    private TextView memoryText;
    private EditText packageNameInput;
    private Button getFilesButton;
    private RecyclerView fileRecyclerView;
    private FileListAdapter fileAdapter;
    private GetFilesClickListener clickListener;

    /**
     * APK files found next to the package's installed source file; clearing it on each click keeps
     * results from earlier lookups out of a new export.
     */
    @NonNull
    private final ArrayList<File> apkFiles = new ArrayList<>(4);
    /**
     * OBB files from the package's external obb folder, collected only when exactly one APK is
     * found.
     */
    private final ArrayList<File> extraFiles = new ArrayList<>(4);
    /**
     * Set only after a lookup finds at least one APK, so it is non-null whenever apkFiles is
     * non-empty.
     */
    String packageName;

    /**
     * Receives the storage permission outcome; the shown code only calls it with true, since a
     * denial shows a toast instead.
     */
    private interface PermissionResultCallback {
        void onResult(boolean granted);
    }

    /**
     * Starts the export chain for the get-files button: permission request, then
     * install-permission check, then collect and copy.
     */
    private class GetFilesClickListener implements View.OnClickListener {

        /**
         * A denial is already reported by the toast in requestPermission, so nothing happens here
         * when granted is false.
         */
        private void onPermissionResult(boolean granted) {
            if (granted) {
                checkInstallPermission(FragmentDebug06.this.getActivity());
            }
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_get_files) {
                requestPermission(FragmentDebug06.this.getActivity(), this::onPermissionResult);
            }
        }
    }

    /**
     * Builds an .xapk for a single APK with OBB files: the APK goes to the root of targetDir, the
     * OBB files go under Android/obb/<package> inside it, and the result is compressed.
     */
    private class FolderCopyTask implements Runnable {

        private final ArrayList<File> apkFiles;
        private final ArrayList<File> extraFiles;
        private final String packageName;
        private final File targetDir;

        /**
         * The lists are copied so the background thread keeps a fixed snapshot even when the
         * fragment clears its own lists on the next click.
         */
        private FolderCopyTask(@NonNull String packageName, @NonNull ArrayList<File> apkFiles, @NonNull ArrayList<File> extraFiles, File targetDir) {
            this.packageName = packageName;
            this.apkFiles = new ArrayList<>(apkFiles);
            this.extraFiles = new ArrayList<>(extraFiles);
            this.targetDir = targetDir;
        }

        /**
         * Posted to the main thread because it touches the button and shows a toast.
         */
        private void onCopyDone() {
            getCopyButton(FragmentDebug06.this).setEnabled(true);
            ToastUtil.showToast("抓包完成");
        }

        /**
         * A failed copy is logged and skipped, so the loop goes on and the archive is built from
         * whatever files did copy.
         */
        @Override
        public void run() {
            for (File srcFile : apkFiles) {
                try {
                    String destName = targetDir.getAbsolutePath() + File.separator + srcFile.getName();
                    postLogLine("Copy file " + srcFile.getName());
                    FileUtils.copyFile(srcFile.getAbsolutePath(), destName);
                    postLogLine("Copy success.");
                } catch (IOException e) {
                    SdkLog.logException(e, "");
                }
            }
            if (!extraFiles.isEmpty()) {
                // Mirrors the device layout, so for package com.x the OBB files land in
                // targetDir/Android/obb/com.x.
                File dir = new File(targetDir, "/Android/obb/" + packageName);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                for (File file : extraFiles) {
                    String destFolder = dir.getAbsolutePath();
                    try {
                        String destName = destFolder + File.separator + file.getName();
                        postLogLine("Copy file " + file.getName());
                        FileUtils.copyFile(file.getAbsolutePath(), destName);
                        postLogLine("Copy success.");
                    } catch (IOException e) {
                        SdkLog.logException(e, "");
                    }
                }
            }
            // With one APK copied plus the Android folder, targetDir has two entries, so the
            // length > 1 check passes and compression runs.
            File[] fileList = targetDir.listFiles();
            if (fileList != null && fileList.length > 1) {
                List<File> params = new ArrayList<>();
                // Only the top-level files (the APKs) are passed as the file list; the OBB tree
                // goes in separately through fileDir.
                for (File value : fileList) {
                    if (!value.isDirectory()) {
                        params.add(value);
                    }
                }
                File fileDir = new File(targetDir, "/Android");
                postLogLine("CompressFile xapk start.");
                ApkArchiver.compressXapk(AppCacheDir.getDir().getAbsolutePath(), params, fileDir, FragmentDebug06.this.packageName + ".xapk");
                postLogLine("CompressFile xapk success.");
            }
            // The staging folder is deleted whether or not compression ran; only the archive in
            // the cache directory is kept.
            FileUtils.deleteFileTree(targetDir);
            postLogLine("抓包完成");
            MainThreadHandler.getInstance().post(this::onCopyDone);
        }
    }

    /**
     * Packs several APKs, such as a base APK with split APKs, into a single .apks archive named
     * after the package.
     */
    private class ApksCopyTask implements Runnable {

        private final ArrayList<File> apkFiles;
        private final File targetDir;

        private ApksCopyTask(@NonNull ArrayList<File> apkFiles, File targetDir) {
            this.apkFiles = new ArrayList<>(apkFiles);
            this.targetDir = targetDir;
        }

        private void onCopyDone() {
            getCopyButton(FragmentDebug06.this).setEnabled(true);
            ToastUtil.showToast("抓包完成");
        }

        /**
         * Every source APK is copied flat into targetDir; a failed copy is logged and the loop
         * moves on to the next file.
         */
        @Override
        public void run() {
            for (File srcFile : apkFiles) {
                try {
                    String destName = targetDir.getAbsolutePath() + File.separator + srcFile.getName();
                    postLogLine("Copy file " + srcFile.getName());
                    FileUtils.copyFile(srcFile.getAbsolutePath(), destName);
                    postLogLine("Copy success.");
                } catch (IOException e) {
                    SdkLog.logException(e, "");
                }
            }
            File[] fileList = targetDir.listFiles();
            // Every entry in targetDir is archived; the staging folder is deleted only inside this
            // branch, so with one entry or a null listing it stays in place.
            if (fileList != null && fileList.length > 1) {
                postLogLine("CompressFile apks start.");
                ApkArchiver.compressApks(AppCacheDir.getDir().getAbsolutePath(),
                        new ArrayList<>(Arrays.asList(fileList)), packageName + ".apks");
                postLogLine("CompressFile apks success.");
                FileUtils.deleteFileTree(targetDir);
            }
            postLogLine("抓包完成");
            MainThreadHandler.getInstance().post(this::onCopyDone);
        }
    }

    /**
     * Handles the plain case of one APK and no OBB files by copying it out as <package>.apk with
     * no archive step.
     */
    private class SingleFileCopyTask implements Runnable {

        private final ArrayList<File> files;
        private final String baseName;
        private final File destDir;

        private SingleFileCopyTask(@NonNull String baseName, @NonNull ArrayList<File> files, File destDir) {
            this.baseName = baseName;
            this.files = new ArrayList<>(files);
            this.destDir = destDir;
        }

        private void onCopyDone() {
            getCopyButton(FragmentDebug06.this).setEnabled(true);
            ToastUtil.showToast("抓包完成");
        }

        /**
         * destDir is cacheDir/<package>, so its parent is the cache directory; with package com.x
         * the output is cacheDir/com.x.apk and the empty staging folder is removed afterwards.
         */
        @Override
        public void run() {
            for (File srcFile : files) {
                try {
                    // The target name does not depend on srcFile; with the single-file list passed
                    // in by copyPackageFiles this gives exactly one output file.
                    String destName = destDir.getParent() + File.separator + baseName + ".apk";
                    postLogLine("Copy file " + srcFile.getName());
                    FileUtils.copyFile(srcFile.getAbsolutePath(), destName);
                    postLogLine("Copy success.");
                } catch (IOException e) {
                    SdkLog.logException(e, "");
                }
            }
            FileUtils.deleteFileTree(destDir);
            postLogLine("抓包完成");
            MainThreadHandler.getInstance().post(this::onCopyDone);
        }
    }

    /**
     * 列出指定包安装目录下的 apk 文件
     *
     * @param context
     */
    public static File[] foreachFiles(Context context, String packageName) {
        // Returns null for a null context, an unknown package (the exception leaves fileArray
        // null), a source path with no parent, or a folder that cannot be listed.
        if (context == null) {
            return null;
        }
        File[] fileArray = null;
        try {
            ApplicationInfo relatedInfo = null;
            relatedInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            // The APK's parent folder is used because split APKs of one install sit next to the
            // base APK in that same folder.
            File apkParentDir = new File(relatedInfo.sourceDir).getParentFile();
            if (apkParentDir == null) {
                return null;
            }
            fileArray = apkParentDir.listFiles((dir1, name) -> isApkFile(dir1, name));
        } catch (Exception e) {
            SdkLog.logException(e, "");
        }
        return fileArray;

    }


    /**
     * The dir argument is ignored and the suffix test is case-sensitive, so a name ending in .APK
     * is not matched.
     */
    private static boolean isApkFile(File dir, String name) {
        return name.endsWith(".apk");
    }


    /**
     * Holds one log line of the file-copy list.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        TextView messageView;

        public BaseViewHolder(@NonNull View itemView) {
            super(itemView);
            messageView = itemView.findViewById(R.id.text_message);
        }

        public void setMessage(String message) {
            messageView.setText(message);
        }
    }

    /**
     * Backs the file and progress log list; every change redraws the whole list.
     */
    private static class FileListAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private final ArrayList<String> lines = new ArrayList<>();

        /**
         * The given list is copied in, so later edits by the caller do not change what is shown.
         */
        public FileListAdapter(@NonNull ArrayList<String> list) {
            lines.addAll(list);
        }

        public void addLine(String line) {
            lines.add(line);
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            holder.setMessage(lines.get(position));
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_copy_message, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }

        /**
         * Clears and refills the list in one step, so a new lookup replaces the earlier output
         * rather than appending to it.
         */
        public void replaceItems(ArrayList<String> list) {
            lines.clear();
            lines.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * Adds one "File:" line per OBB file to the lines already built for the APKs, and records each
     * file in extraFiles; both branches then show the list, so APK names appear even with no OBB
     * files.
     */
    private void showObbFiles(String packageName, ArrayList<String> list) {
        File[] obbFiles = listObbFiles(packageName);
        if (obbFiles != null && obbFiles.length > 0) {
            for (File obbFile : obbFiles) {
                list.add("File: " + obbFile.getName());
                extraFiles.add(obbFile);
            }
            fileAdapter.replaceItems(list);
        } else {
            fileAdapter.replaceItems(list);
        }
    }

    /**
     * Returns null when the external storage root cannot be read or the obb folder is missing; for
     * root /sd and package com.x it lists /sd/Android/obb/com.x.
     */
    private File[] listObbFiles(String packageName) {
        String sdDir = null;
        try {
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } catch (Exception e) {
        }
        if (sdDir == null) {
            return null;
        }
        String obbDir = String.format("%s%s%s", sdDir, "/Android/obb/", packageName);
        File dir = new File(obbDir);
        if (!dir.exists()) {
            return null;
        }
        return dir.listFiles();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_debug_06;
    }

    /**
     * Sets up the four sections of the screen: message buttons, history count, memory text, then
     * the file list.
     */
    @Override
    protected void initView(View view) {
        initMessageButtons(view);
        initPointHistoryInput(view);
        initMemoryView(view);
        initFileList(getContext(), view);
    }

    /**
     * The adapter starts empty and is filled by the first lookup; the list is vertical and not
     * reversed, so new log lines are added at the bottom.
     */
    private void initFileList(Context context, View view) {
        clickListener = new GetFilesClickListener();
        packageNameInput = view.findViewById(R.id.et_package_name);
        getFilesButton = view.findViewById(R.id.btn_get_files);
        getFilesButton.setOnClickListener(clickListener);
        fileRecyclerView = view.findViewById(R.id.rv_file_message);
        fileRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        fileAdapter = new FileListAdapter(new ArrayList<>());
        fileRecyclerView.setAdapter(fileAdapter);
    }

    /**
     * Memory is read once on creation and again on each tap on the text; the figures do not
     * refresh on their own.
     */
    private void initMemoryView(View view) {
        memoryText = view.findViewById(R.id.debug_text_show_memory);
        memoryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshMemoryInfo(v.getContext());
            }
        });
        refreshMemoryInfo(view.getContext());
    }

    private void refreshMemoryInfo(Context context) {
        String memoryInfo = buildMemoryInfo(context);
        memoryText.setText(getString(R.string.debugger_memory_status_refresh) + memoryInfo);
    }

    /**
     * Used memory is derived as totalMem minus availMem, so 4 GB total with 1.5 GB available shows
     * 2.5 GB used.
     */
    private static String buildMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        String SystemTotalMemory = "System total memory: " + Formatter.formatFileSize(context, memoryInfo.totalMem);
        String SystemUsedMemory = "System used memory: " + Formatter.formatFileSize(context, memoryInfo.totalMem - memoryInfo.availMem);
        String systemFreeMemory = "System free memory: " + Formatter.formatFileSize(context, memoryInfo.availMem);
        Debug.MemoryInfo[] processMemoryInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
        // getTotalPss reports kilobytes, so 51200 becomes 51200 * 1024 = 52428800 bytes before
        // formatting.
        int totalPrivateDirty = processMemoryInfo[0].getTotalPss();
        String AppUsedMemory = "App used memory: " + Formatter.formatFileSize(context, totalPrivateDirty * 1024);
        return SystemTotalMemory + "\n" + SystemUsedMemory + "\n" + systemFreeMemory + "\n" + AppUsedMemory;
    }

    /**
     * Each button injects sample data into MessageCenter so its screens can be tested without
     * server data.
     */
    private void initMessageButtons(View view) {
        view.findViewById(R.id.message_center_createtext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCenter.getInstance().addMessage(getString(R.string.debugger_test_text_message_title), getString(R.string.debugger_test_text_message), 2);
                ToastUtil.showStringResToast(R.string.debugger_toast_had_created);
            }
        });
        view.findViewById(R.id.message_center_createurl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageCenter.getInstance().addMessage(getString(R.string.debugger_test_link_message), "http://www.baidu.com", 1);
                ToastUtil.showStringResToast(R.string.debugger_toast_had_created);
            }
        });
        view.findViewById(R.id.message_center_createnotice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title;
                int displayRange;

                title = "通知";
                displayRange = 7;
                NoticeContent noticeContent = new NoticeContent("1", title, null, "纯文本消息", displayRange+"", null);
                NoticeContent noticeContent1 = new NoticeContent("2", title, "http://attachments.gfan.net.cn/forum/201706/03/1745534pzl6p0qpq1gb9lf.jpg", "图片消息", displayRange+"", null);
                NoticeContent noticeContent2 = new NoticeContent("3", title, "http://5b0988e595225.cdn.sohucs.com/images/20180605/2b84b61ddb52446cbb2ebb5fa40698c9.jpeg", "《深渊》\n" +
                        "我接吻了死寂的深渊\n" +
                        "。一层一层，如纱的深渊，靠近生命之悲痛。\n" +
                        "走不尽的雨水空巷，我闻到阵阵柔嫩的人生无常之低语，徐徐微风一般。在难以抗拒的忧伤面前，地狱之火，寂静地燃烧。\n" +
                        "这是一个没有门的住所。却充满玫瑰的日子。秋夜，像一丝篱笆的寒意，隔开你我，风景坠落，一切静悄悄，我的脚步声惊慌不安，只带着孤零零的目光，随夜风而冥灭……   \n" +
                        "我歌唱恐怖的深渊。暴风雨在结网的空中震颤，我已潜入悲痛之洞穴。有只夜萤暗淡而坚强，凄楚又和鸣。钟声布满奇异的冰凉，我是你最跳动的心，撕扯在你梦的枝头，不，在众多赞美曲的十字架上。\n" +
                        "\n" +
                        "我的疲惫在艰难里回顾天翻地覆，知了沿着蚁队传来喧嚣的悸动。我晶莹的摇曳如履薄冰，帷幄抖落，有一张告示，在最深的胡同里。\n" +
                        "我接吻了死寂的深渊。然而，被疯狂裂碎的笛音，正在开启另一荒台，所有的遗迹将再次枯萎，包括啃噬了的台阶上葡伏的苔藓，虽然一丝不苟。\n" +
                        "但同时，田野里隐隐的絮语却将昂然前行。    我接吻了死寂的深渊，只到幸福的泪珠滚滚而出……\n", "0", null);
                long localTime = System.currentTimeMillis();

                // Each notice is valid from offsetTime(now, -1) to offsetTime(now, 1), so it
                // counts as current when created; only the three notices added below are passed to
                // updateNotices.
                Notice notice = new Notice(123, "测试公告消息", 125, TimeUtils.offsetTime(localTime, -1), TimeUtils.offsetTime(localTime, 1)
                        , "1,2,3,4,5,7", noticeContent);
                Notice notice1 = new Notice(1231, "文本消息测试", 123, TimeUtils.offsetTime(localTime, -1), TimeUtils.offsetTime(localTime, 1)
                        , "1,2,3,4,5,6,7", noticeContent);
                Notice notice2 = new Notice(1239, "图片消息测试", 123, TimeUtils.offsetTime(localTime, -1), TimeUtils.offsetTime(localTime, 1)
                        , "1,2,3,4,5,6,7", noticeContent1);
                Notice notice3 = new Notice(1237, "混合消息测试", 123, TimeUtils.offsetTime(localTime, -1), TimeUtils.offsetTime(localTime, 1)
                        , "1,2,3,4,5,6,7", noticeContent2);


                List<Notice> dataList = new ArrayList<>();
                dataList.add(notice1);
                dataList.add(notice2);
                dataList.add(notice3);
                MessageCenter.getInstance().updateNotices(dataList);
                ToastUtil.showStringResToast(R.string.debugger_toast_had_created);
            }
        });

    }

    /**
     * Empty input resets to the default count, a number is stored, and unparsable or out-of-range
     * input such as "abc" or "99999999999" is logged and also resets.
     */
    private void initPointHistoryInput(View view) {
        historyCountInput = view.findViewById(R.id.debug_point_histroy_number);
        view.findViewById(R.id.debug_point_histroy_number_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String countText = getHistoryInput(FragmentDebug06.this).getText().toString();
                if (TextUtils.isEmpty(countText)) {
                    AppSettings.getInstance().resetPointHistoryCount();
                    ToastUtil.showStringResToast(R.string.debugger_set_default_point_history_count);
                } else {
                    try {
                        // Integer.valueOf accepts a sign, so "-5" is stored as is and is not
                        // treated as an error.
                        AppSettings.getInstance().setPointHistoryCount(Integer.valueOf(countText));
                        ToastUtil.showStringResToast(R.string.debugger_set_point_history_count_succeed);
                    } catch (NumberFormatException e) {
                        SdkLog.logException(e, "");
                        ToastUtil.showStringResToast(R.string.debugger_set_default_point_history_count);
                        AppSettings.getInstance().resetPointHistoryCount();
                    }
                }
            }
        });
        // The stored count is put in the box only when it is zero or more, so a negative value
        // leaves the box empty.
        int count = AppSettings.getInstance().getPointHistoryCount();
        if (count >= 0)
            historyCountInput.setText(String.valueOf(count));
    }

    /**
     * 线程安全的日志
     *
     * @param line 日志
     */
    private synchronized void postLogLine(String line) {
        // Called from copy threads; the line is posted to the main thread because the adapter and
        // RecyclerView must be changed only there.
        MainThreadHandler.getInstance().post(() -> appendLog(line));
    }

    /**
     * 日志显示
     *
     * @param line:日志
     */
    private void appendLog(final String line) {
        // Runs on the main thread through postLogLine, appending the line and then keeping it in
        // view.
        fileAdapter.addLine(line);
        scrollToLatest();
    }

    /**
     * Picks the task by what was found: one APK without OBB files gives a plain copy, one APK with
     * OBB files gives .xapk, and two or more APKs give .apks.
     */
    private void copyPackageFiles() {
        if (!apkFiles.isEmpty()) {
            ToastUtil.showToast("开始复制");
            // Disabling the button stops a second export from starting while this one runs; the
            // task's onCopyDone turns it back on.
            getCopyButton(this).setEnabled(false);
            // Staging folder cacheDir/<package>; each task writes its output next to it or under
            // it and deletes it afterwards.
            String folderPath = AppCacheDir.getDir() + File.separator + packageName;
            File folderFile = new File(folderPath);
            if (!folderFile.exists()) {
                folderFile.mkdirs();
            }
            Runnable task;
            if (apkFiles.size() == 1) {
                if (extraFiles.isEmpty()) {
                    task = new SingleFileCopyTask(packageName, apkFiles, folderFile);
                } else {
                    task = new FolderCopyTask(packageName, apkFiles, extraFiles, folderFile);
                }
            } else {
                task = new ApksCopyTask(apkFiles, folderFile);
            }
            ThreadHelper.startThread("copy-apk", task);
        } else {
            ToastUtil.showToast("获取文件失败，请检查权限");
        }
    }

    // 保证每次点击获取文件都能够得到最新的文件
    private void collectPackageFiles(Context context) {
        apkFiles.clear();
        extraFiles.clear();
        // Reset before validation, so an empty or unknown package leaves apkFiles empty and
        // copyPackageFiles then shows the failure toast instead of copying.
        packageName = null;
        String pkgName = packageNameInput.getText().toString();
        if (TextUtils.isEmpty(pkgName)) {
            ToastUtil.showToast("请填写包名");
            return;
        }
        File[] files = FragmentDebug06.foreachFiles(context, pkgName);
        if (files != null && files.length > 0) {
            packageName = pkgName;
            ArrayList<String> list = new ArrayList<>();
            for (File file : files) {
                list.add("File: " + file.getName());
                apkFiles.add(file);
            }
            // A multi-APK package shows only its APK names; OBB lookup is skipped, so extraFiles
            // stays empty and the .apks path is taken.
            if (apkFiles.size() > 1) {
                //  apks压缩包只显示对应的文件
                fileAdapter.replaceItems(list);
            } else {
                showObbFiles(pkgName, list);
            }
        } else {
            ToastUtil.showToast("获取失败");
        }
    }

    /**
     * Always runs the copy step, even when collection fails; copyPackageFiles handles an empty
     * result with a toast.
     */
    private void resetAndCopy(Context context) {
        collectPackageFiles(context);
        copyPackageFiles();
    }

    /**
     * Asks for read and write external storage; the callback runs only on grant, while a denial
     * only shows a toast.
     */
    private void requestPermission(Activity activity, PermissionResultCallback callback) {
        PermissionsManager.getInstance().requestPermissionsWithCallback(activity, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new PermissionResultAction() {
            @Override
            public void onPermissionDenied(String permission) {
                ToastUtil.showToast("请授予存储权限");
            }

            @Override
            public void onPermissionGranted() {
                // 开始处理点击事件
                callback.onResult(true);
            }
        });
    }

    /**
     * An empty list has no last position, and smoothScrollToPosition(-1) would be out of range, so
     * the call is skipped.
     */
    private void scrollToLatest() {
        int index = fileAdapter.getItemCount();
        if (index <= 0) {
            return;
        }
        fileRecyclerView.smoothScrollToPosition(index - 1);
    }

    /**
     * The export runs at once when DalvolinEnvUtils reports the install permission is not needed
     * or when it is already granted; otherwise the settings screen opens and this path returns
     * without copying.
     */
    private void checkInstallPermission(Activity activity) {
        if (DalvolinEnvUtils.isInstallPermissionNotRequired() == true) {
            resetAndCopy(getContext());
            return;
        }
        // 未获得安装权限时跳转到设置页
        PackageManager pm = activity.getPackageManager();
        boolean isGrant = pm.canRequestPackageInstalls();
        if (!isGrant) {
            uriApplicationDetailsSettings(activity);
        } else {
            resetAndCopy(getContext());
        }
    }

    /**
     * Opens the system screen for allowing unknown app sources when
     * DalvolinEnvUtils.canManageUnknownSources allows it, and does nothing otherwise.
     */
    private void uriApplicationDetailsSettings(Activity activity) {
        if (!DalvolinEnvUtils.canManageUnknownSources()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
        activity.startActivityForResult(intent, 10000 * 2);
    }

    /**
     * Lets inner classes and other code holding a fragment reference read the history input.
     */
    static EditText getHistoryInput(FragmentDebug06 debug) {
        return debug.historyCountInput;
    }

    /**
     * Gives the copy tasks the button they turn back on in onCopyDone.
     */
    static Button getCopyButton(FragmentDebug06 debug) {
        return debug.getFilesButton;
    }

    /**
     * Delegates to postLogLine, so the message reaches the log list on the main thread.
     */
    static void forwardLog(FragmentDebug06 debug, String message) {
        debug.postLogLine(message);
    }

    /**
     * Delegates to refreshMemoryInfo, which must run on the main thread because it sets text on a
     * view.
     */
    static void forwardRefreshMemory(FragmentDebug06 debug, Context context) {
        debug.refreshMemoryInfo(context);
    }

    /**
     * Delegates to checkInstallPermission, which can start an export or open the settings screen.
     */
    static void forwardCheckInstall(FragmentDebug06 debug, Activity activity) {
        debug.checkInstallPermission(activity);
    }

    /**
     * Delegates to requestPermission with the given activity and callback.
     */
    static void forwardRequestPermission(FragmentDebug06 debug, Activity activity, PermissionResultCallback callback) {
        debug.requestPermission(activity, callback);
    }
}
