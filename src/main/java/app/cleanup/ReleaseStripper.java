/*
 * Prepares a release build by stripping blocks marked with the plain remove markers, deleting
 * payment, ad and sandbox files and directories, and optionally swapping in an alternative build
 * file. stripFile streams each file in UTF-8, keeps the lines outside marker pairs in a temporary
 * file in the working directory, then deletes the original and renames the copy to its absolute
 * path. deleteDirectory clears one level of entries through deleteFile before removing the
 * directory. main calls these in a fixed order; each step only prints its result and never throws,
 * so a failure does not stop the run.
 */
package app.cleanup;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class ReleaseStripper {
    /**
     * Matched with contains, so the marker may sit anywhere on a line; the "////" pair is used for
     * Java sources.
     */
    private static final String slashRemoveBegin = "////@remove_begin";
    private static final String slashRemoveEnd = "////@remove_end";

    private static final String htmlRemoveBegin = "<!--@remove_begin";
    private static final String htmlRemoveEnd = "<!--@remove_end";

    /**
     * Accepts null because stripFile closes its reader and writer in finally even when one was
     * never opened.
     */
    private void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only direct entries are deleted, through deleteFile. File.delete removes a directory only
     * when it is empty, so a subdirectory with contents survives and the final delete then prints
     * failed.
     */
    private void deleteDirectory(String filePath) {
        File f = new File(filePath);
        if (f.isDirectory()) {
            String[] contents = f.list();
            //将删除内容存储在数组中
            if (contents != null && contents.length > 0) {
                for (int i = 0, len = contents.length; i < len; i++) {
                    // With a trailing slash in filePath the separator is doubled, which
                    // java.io.File collapses, so "libs/sandbox/" and "libs/gromore" are handled
                    // alike.
                    deleteFile(filePath + "/" + contents[i]);
                }
            }
        }
        // This runs whether or not filePath is a directory, so a plain file at that path is also
        // deleted.
        if (f.delete()) {
            System.out.println("delete dir : " + filePath + " success !");
        } else {
            System.out.println("delete dir : " + filePath + " failed !");
        }
    }

    /**
     * A missing path is passed over silently.
     */
    private void deleteFile(String filePath) {
        File f = new File(filePath);
        // 文件存在，可以删除
        if (f.exists()) {
            if (f.delete()) {
                System.out.println("delete file : " + filePath + " success !");
            } else {
                System.out.println("delete file : " + filePath + " failed !");
            }
        }
    }

    private void stripFile(File originFile, boolean useSlash) {
        boolean success = true;
        if (originFile.exists()) {
            System.out.println("delete code for  : " + originFile.getAbsoluteFile() + " begin");
            BufferedReader br = null;
            BufferedWriter bw = null;
            File tmpFile = new File(originFile.getName());
            try {
                Charset charset = StandardCharsets.UTF_8;
                br = new BufferedReader(new InputStreamReader(new FileInputStream(originFile), charset));
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), charset));
                // update is true while lines are kept, and each marker line flips it.
                boolean update = true;
                if (!tmpFile.exists()) {
                    tmpFile.createNewFile();
                }
                String rB = useSlash ? slashRemoveBegin : htmlRemoveBegin;
                String rE = useSlash ? slashRemoveEnd : htmlRemoveEnd;
                String str;
                int n = 0;
                while ((str = br.readLine()) != null) {
                    // Trace A, begin, B, end, C: A is written; begin sets update to false and is
                    // not written; B is dropped; end restores true and continue skips it; C is
                    // written. An unmatched begin drops everything to the end of the file, and a
                    // lone end starts a removal.
                    if (str.contains(rB) || str.contains(rE)) {
                        update = !update;
                        if (update) {
                            continue;
                        }
                    }
                    if (update) {
                        // readLine removes terminators, so each kept line gets "\n", which turns
                        // CRLF into LF and adds a final newline.
                        bw.write(str + "\n");
                    }
                    // Lines taken by continue skip this counter, while dropped lines inside a
                    // block still count. n is compared before the increment, so a flush occurs on
                    // every 101st counted line, after which n is set back to 0.
                    if (n++ == 100) {//每写入100行，执行一次刷新
                        bw.flush();
                        n = 0;
                    }
                }
                bw.flush();
            } catch (IOException e) {
                success = false;
                e.printStackTrace();
            } finally {
                // Closing both streams first flushes the copy and releases the original before the
                // delete and rename below.
                closeQuietly(br);
                closeQuietly(bw);
                // Without an IOException the original is deleted and the copy renamed to its
                // absolute path, each result only printed. After an IOException the original is
                // left unchanged.
                if (success) {
                    String oldPath = originFile.getAbsolutePath();
                    if (originFile.delete()) {
                        System.out.println("delete file : " + originFile.getAbsoluteFile() + " success !");
                    } else {
                        System.out.println("delete file : " + originFile.getAbsoluteFile() + " failed !");
                    }
                    if (tmpFile.renameTo(new File(oldPath))) {
                        System.out.println("rename file : " + originFile.getAbsoluteFile() + " success !");
                    } else {
                        System.out.println("rename file : " + originFile.getAbsoluteFile() + " failed !");
                    }
                } else {
                    System.out.println("delete code for : " + originFile.getAbsoluteFile() + " failed !");
                }
            }
        } else {
            System.out.println("delete code for  : " + originFile.getName() + " is not exit");
        }
    }

    public static void main(String[] args) {
        ReleaseStripper stripper = new ReleaseStripper();
        // XML files use useSlash false, so their blocks are delimited by the "<!--" markers.
        stripper.stripFile(new File("src/main/AndroidManifest.xml"), false);
        stripper.stripFile(new File("src/main/res/values/strings.xml"), false);
        stripper.stripFile(new File("src/main/res/values-zh/strings.xml"), false);
        stripper.deleteFile("src/main/res/layouts/dialog/layout/dialog_pay_mode.xml");
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/pay/PaymentExecutor.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/pay/model/OrderDetail.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/pay/vault/PayApiService.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/pay/PayHelper.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ad/TripartiteAdHolder.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityStart.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameFeedAdViewTripartite.java"), true);

        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/pay/model/AliPayOrdersResp.java");
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/pay/model/WXPayOrdersResp.java");
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/wxapi/WXPayEntryActivity.java");
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/ad/tobid/ToBidAdInitializer.java");
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/ad/tobid/ToBidAdWrapper.java");
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/event/DynamicReceiver.java"), true);
        // Paths starting with ../subaocommon reach a sibling module, so main must run from this
        // module's directory.
        stripper.deleteFile("../subaocommon/src/main/java/com/dalvolin/common/parallel/dual/dsda/StrategyMiui.java");
        stripper.deleteFile("../subaocommon/libs/com.xiaomi.NetworkBoost.jar");

        stripper.deleteFile("libs/alipaySdk-15.6.5-20190718211159-noUtdid.aar");
        stripper.deleteDirectory("src/main/java/cn/valnetia/gamemaster/pay/AliPay/");
        stripper.deleteDirectory("src/main/java/cn/valnetia/gamemaster/pay/weixin/");
        stripper.deleteDirectory("libs/gromore");
        //沙盒SDK去除
        stripper.deleteDirectory("libs/sandbox/");

        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/space/SpaceSdkHelper.java");
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/AppMain.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/download/spacegame/SpaceGameInstallState.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/download/spaceplugin/SpacePluginInstallState.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceActionButton.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/view/PluginActionButton.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceGameListAdapter.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/accel/AccelUtils.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/AccelDetailView.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameActionButton.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameDetailAccelStateView.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceGamesManager.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceManager.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/SpacePluginManager.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceGameImportHelper.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceReportUtil.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceGoogleLoginGuideDialog.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/settings/ActivityGeneralSetting.java"), true);
        // build.gradle is deleted first so that renameTo can give buildHuawei.gradle its name.
        // When buildHuawei.gradle is absent, build.gradle is left alone.
        if (new File("buildHuawei.gradle").exists()) {
            stripper.deleteFile("build.gradle");
            stripper.renameFile("buildHuawei.gradle", "build.gradle");
        }
    }

    /**
     * Prints only the boolean result of File.renameTo.
     */
    private void renameFile(String oldPath, String newPath) {
        if (new File(oldPath).renameTo(new File(newPath))) {
            System.out.println("renameTo success !");
        } else {
            System.out.println("renameTo fail !");
        }
    }
}
