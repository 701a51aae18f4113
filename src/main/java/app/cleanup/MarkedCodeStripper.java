/*
 * Rewrites source files before a build by dropping every block fenced by remove markers, and
 * removes one library directory and one source file. main runs the steps in a fixed order, all
 * with paths relative to the working directory. stripMarkedCode copies the kept lines into a
 * temporary file, then deletes the original and renames the copy into its place. Each step only
 * prints success or failure and carries on, so one failed step never stops the rest.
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
import java.nio.charset.StandardCharsets;

public class MarkedCodeStripper {

    /**
     * Java sources use the slash markers and the manifest uses the HTML comment markers. A marker
     * counts when it appears anywhere in a line, not only at its start.
     */
    private static final String SLASH_BEGIN_MARKER = "////@remove_meizu_begin";
    private static final String SLASH_END_MARKER = "////@remove_meizu_end";
    private static final String HTML_BEGIN_MARKER = "<!--@remove_meizu_begin";
    private static final String HTML_END_MARKER = "<!--@remove_meizu_end";

    /**
     * Closes the stream if it is not null; a close failure is printed and swallowed, so cleanup in
     * a finally block cannot throw.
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
     * Deletes each direct child through deleteFile and then the directory itself. A child that is
     * itself a non-empty directory is not emptied, so its delete fails, and then the parent's
     * delete reports failure too.
     */
    private void deleteDirectory(String dirPath) {
        File file = new File(dirPath);
        if (file.isDirectory()) {
            String[] children = file.list();
            if (children != null && children.length > 0) {
                for (String child : children) {
                    deleteFile(dirPath + "/" + child);
                }
            }
        }
        if (file.delete()) {
            System.out.println("delete dir : " + dirPath + " success !");
        } else {
            System.out.println("delete dir : " + dirPath + " failed !");
        }
    }

    /**
     * A missing path is skipped silently; only an existing file gets a success or failure line.
     */
    private void deleteFile(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.delete()) {
                System.out.println("delete file : " + filePath + " success !");
            } else {
                System.out.println("delete file : " + filePath + " failed !");
            }
        }
    }

    /**
     * Lines are read as UTF-8 and written back with "\n" endings. On an IOException the original
     * file is left unchanged and the deletion and rename are skipped.
     */
    private void stripMarkedCode(File targetFile, boolean isJava) {
        BufferedReader reader = null;
        BufferedWriter writer = null;
        boolean hasError = false;
        if (!targetFile.exists()) {
            System.out.println("delete code for  : " + targetFile.getName() + " is not exit");
            return;
        }
        System.out.println("delete code for  : " + targetFile.getAbsoluteFile() + " begin");
        // The temporary file takes only the target's name, so it is created in the working
        // directory, not next to the target.
        File tempFile = new File(targetFile.getName());
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(targetFile), StandardCharsets.UTF_8));
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(tempFile), StandardCharsets.UTF_8));

            if (!tempFile.exists()) {
                tempFile.createNewFile();
            }

            String startMarker = isJava ? SLASH_BEGIN_MARKER : HTML_BEGIN_MARKER;
            String endMarker = isJava ? SLASH_END_MARKER : HTML_END_MARKER;
            boolean keepLine = true;
            int lineCount = 0;

            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                // A marker line toggles copying; the closing marker itself is skipped
                if ((line.contains(startMarker) || line.contains(endMarker)) && (keepLine = !keepLine)) {
                    continue;
                }
                if (keepLine) {
                    writer.write(line + "\n");
                }
                // Post-increment flushes on the 101st line of each run: the check sees 0 through
                // 100, then lineCount resets to 0.
                if (lineCount++ == 100) {
                    writer.flush();
                    lineCount = 0;
                }
            }
            writer.flush();
        } catch (IOException e) {
            hasError = true;
            e.printStackTrace();
        } finally {
            closeQuietly(reader);
            closeQuietly(writer);

            // The rename is tried even when deleting the original failed. In that case the
            // temporary copy stays in the working directory.
            if (!hasError) {
                String targetPath = targetFile.getAbsolutePath();
                if (targetFile.delete()) {
                    System.out.println("delete file : " + targetFile.getAbsoluteFile() + " success !");
                } else {
                    System.out.println("delete file : " + targetFile.getAbsoluteFile() + " failed !");
                }
                if (tempFile.renameTo(new File(targetPath))) {
                    System.out.println("rename file : " + targetFile.getAbsoluteFile() + " success !");
                } else {
                    System.out.println("rename file : " + targetFile.getAbsoluteFile() + " failed !");
                }
            } else {
                System.out.println("delete code for : " + targetFile.getAbsoluteFile() + " failed !");
            }
        }
    }

    /**
     * The manifest is stripped with the HTML markers, then the library directory and the single
     * source file are removed, and then each listed Java file is stripped with the slash markers.
     */
    public static void main(String[] args) {
        MarkedCodeStripper stripper = new MarkedCodeStripper();
        stripper.stripMarkedCode(new File("src/main/AndroidManifest.xml"), false);
        stripper.deleteDirectory("libs/sandbox/");
        stripper.deleteFile("src/main/java/cn/valnetia/gamemaster/space/SpaceSdkHelper.java");
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/AppMain.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/download/spacegame/SpaceGameInstallState.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/download/spaceplugin/SpacePluginInstallState.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceActionButton.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/view/PluginActionButton.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceGameListAdapter.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/ui/accel/AccelUtils.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/AccelDetailView.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameActionButton.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameDetailAccelStateView.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceGamesManager.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceManager.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/SpacePluginManager.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceGameImportHelper.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceReportUtil.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceGoogleLoginGuideDialog.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/settings/ActivityGeneralSetting.java"), true);
        stripper.stripMarkedCode(new File("src/main/java/cn/valnetia/gamemaster/event/DynamicReceiver.java"), true);
    }
}
