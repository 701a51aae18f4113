/*
 * Removes marked blocks from a fixed set of project files and deletes whole files and library
 * directories, all in one pass driven by main. stripFile copies a file line by line in UTF-8 to a
 * temporary file in the working directory and leaves out each marked block. It then deletes the
 * original and renames the copy to the original's absolute path. useSlash picks the "////" markers
 * for Java and Gradle sources and the "<!--" markers for XML. Every step only prints its outcome
 * and never throws, so a failed step does not stop the later ones.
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

public class GrayTestStripper {
    /**
     * Markers are matched with contains, so they may follow indentation or other text on the same
     * line.
     */
    private static final String slashGrayBegin = "////@remove_gray_test_begin";
    private static final String slashGrayEnd = "////@remove_gray_test_end";

    private static final String htmlGrayBegin = "<!--@remove_gray_test_begin";
    private static final String htmlGrayEnd = "<!--@remove_gray_test_end";

    /**
     * Null is accepted because stripFile closes both streams even when opening one of them threw;
     * a close failure is printed and swallowed.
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
     * Entries are removed one level deep through deleteFile. File.delete removes a directory only
     * when it is empty, so the final delete succeeds only if every entry went. A trailing slash in
     * filePath doubles the separator, which java.io.File collapses.
     */
    private void deleteDirectory(String filePath) {
        File f = new File(filePath);
        if (f.isDirectory()) {
            String[] contents = f.list();
            //将删除内容存储在数组中
            if (contents != null && contents.length > 0) {
                for (int i = 0, len = contents.length; i < len; i++) {
                    deleteFile(filePath + "/" + contents[i]);
                }
            }
        }
        // This also runs when filePath is not a directory, so a plain file at that path is deleted
        // as well, and a missing path just prints failed.
        if (f.delete()) {
            System.out.println("delete dir : " + filePath + " success !");
        } else {
            System.out.println("delete dir : " + filePath + " failed !");
        }
    }

    /**
     * A missing path is skipped without output, so only existing files produce a success or failed
     * line.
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
            // The name is relative, so the copy lands in the working directory rather than beside
            // the original.
            File tmpFile = new File(originFile.getName() + "_2");
            try {
                Charset charset = StandardCharsets.UTF_8;
                br = new BufferedReader(new InputStreamReader(new FileInputStream(originFile), charset));
                bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tmpFile), charset));
                boolean update = true;
                if (!tmpFile.exists()) {
                    tmpFile.createNewFile();
                }
                String gB = useSlash ? slashGrayBegin : htmlGrayBegin;
                String gE = useSlash ? slashGrayEnd : htmlGrayEnd;
                String str;
                int n = 0;
                while ((str = br.readLine()) != null) {
                    if (str.contains(gB) || str.contains(gE)) {
                        // Each marker flips update, without telling begin from end. Trace A,
                        // begin, B, end, C: A is written; begin sets update to false and falls
                        // through unwritten; B is dropped; end sets it back to true and continue
                        // skips it; C is written. A begin with no end drops the rest of the file,
                        // and a lone end starts a removal.
                        update = !update;
                        if (update) {
                            continue;
                        }
                    }
                    if (update) {
                        // readLine strips line terminators, so each kept line is rewritten with
                        // "\n"; CRLF input becomes LF and the last line always ends with a
                        // newline.
                        bw.write(str + "\n");
                    }
                    // n counts lines that reach this check, dropped lines inside a block included
                    // but not end markers taken by continue. The test sees n before the increment,
                    // so a flush happens on every 101st such line: there n is 100, the test
                    // passes, and n is reset to 0.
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
                // Both streams are closed before the swap so the copy is complete on disk when it
                // replaces the original.
                closeQuietly(br);
                closeQuietly(bw);
                // The swap runs only when copying finished without an IOException; otherwise the
                // original stays as it was.
                if (success) {
                    String oldPath = originFile.getAbsolutePath();
                    if (originFile.delete()) {
                        System.out.println("delete file : " + originFile.getAbsoluteFile() + " success !");
                    } else {
                        System.out.println("delete file : " + originFile.getAbsoluteFile() + " failed !");
                    }
                    // The rename is tried even if the delete above failed, and both results are
                    // only printed.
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

    /**
     * Every path is relative, so main must run from the directory that holds src, libs and
     * build.gradle, with ../subaocommon reachable from there. A missing file at most prints a
     * message.
     */
    public static void main(String[] args) {
        GrayTestStripper stripper = new GrayTestStripper();
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityMain.java"), true);
        stripper.stripFile(new File("../subaocommon/src/main/java/com/dalvolin/common/parallel/dualwifi/ExtWifi.java"), true);
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/tools/HWDualWifiHelper.java");
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/user/PasswordLoginCallBack.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityUserAccount.java"), true);
        stripper.stripFile(new File("src/main/java/cn/valnetia/gamemaster/tools/LoginHelper.java"), true);

        //去除一键登录预登录
        stripper.stripFile(new File("src/main/AndroidManifest.xml"), false);
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/ui/ActivityOneClickPreLogin.java");
        stripper.deleteDirectory("libs/aliauthnumber/");

        stripper.stripFile(new File("build.gradle"), true);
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
    }
}
