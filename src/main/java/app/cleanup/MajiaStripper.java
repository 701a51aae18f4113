/*
 * Drops blocks marked with the majia markers from the manifest and build.gradle, deletes two files
 * and swaps one launcher icon for another, all in the order main gives. stripFile writes the kept
 * lines in UTF-8 to a temporary file in the working directory, deletes the original and renames
 * the copy into its place. Each step only prints its outcome, so later steps run even when earlier
 * ones fail.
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

public class MajiaStripper {

    private static final String slashMajiaBegin = "////@remove_majia_begin";
    private static final String slashMajiaEnd = "////@remove_majia_end";

    /**
     * The "<!--" pair is chosen when stripFile gets useSlash false, as it does for the manifest.
     */
    private static final String htmlMajiaBegin = "<!--@remove_majia_begin";
    private static final String htmlMajiaEnd = "<!--@remove_majia_end";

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
     * Nothing is printed for a path that does not exist.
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
            // Relative name, so the copy is created in the working directory rather than next to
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
                String mB = useSlash ? slashMajiaBegin : htmlMajiaBegin;
                String mE = useSlash ? slashMajiaEnd : htmlMajiaEnd;
                String str;
                int n = 0;
                while ((str = br.readLine()) != null) {
                    if (str.contains(mB) || str.contains(mE)) {
                        // Any marker line flips update; on a begin marker update becomes false and
                        // the line falls through unwritten, and on an end marker it becomes true
                        // and continue skips it. So both markers and everything between them are
                        // dropped.
                        update = !update;
                        if (update) {
                            continue;
                        }
                    }
                    if (update) {
                        bw.write(str + "\n");
                    }
                    // Because the test reads n before the increment, the writer is flushed on
                    // every 101st line that reaches this check.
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
                closeQuietly(br);
                closeQuietly(bw);
                if (success) {
                    String oldPath = originFile.getAbsolutePath();
                    if (originFile.delete()) {
                        System.out.println("delete file : " + originFile.getAbsoluteFile() + " success !");
                    } else {
                        System.out.println("delete file : " + originFile.getAbsoluteFile() + " failed !");
                    }
                    // The rename is attempted even when deleting the original failed; only the
                    // printed messages tell which happened.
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
        MajiaStripper stripper = new MajiaStripper();
        // This delete must run before the rename below, so that the target name of the icon is
        // free.
        stripper.deleteFile("src/main/res/mipmap-xhdpi/xunyou_gamemaster.png");
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/MeizuPushNullReceiver.java");
        stripper.renameFile("src/main/res/mipmap-xhdpi/xunyou_gamemaster_majia.png","src/main/res/mipmap-xhdpi/xunyou_gamemaster.png");
        stripper.stripFile(new File("src/main/AndroidManifest.xml"), false);
        stripper.stripFile(new File("build.gradle"), true);
    }

    /**
     * Prints only whether File.renameTo succeeded; no existing target is removed here.
     */
    private void renameFile(String oldPath, String newPath) {
        if (new File(oldPath).renameTo(new File(newPath))) {
            System.out.println("renameTo success !");
        } else {
            System.out.println("renameTo fail !");
        }
    }
}
