/*
 * Rewrites a fixed list of source and manifest files in place, dropping every line between paired
 * channel markers, and deletes one file and one directory outright. main drives it: each
 * stripChannelBlocks call streams one file through a toggle filter into a same-named copy in the
 * working directory, then deletes the original and renames the copy onto its path. deleteDir
 * removes one level of entries through deleteFile before removing the directory itself. All paths
 * are relative, so the tool must run with the module directory as its working directory.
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

public class ChannelBlockRemover {


    /**
     * Begin marker for Java sources. It is matched with contains, so it may sit anywhere in a
     * line, after indentation too.
     */
    private static final String slashChannelBegin = "////@remove_channel_begin";

    private static final String slashChannelEnd = "////@remove_channel_end";



    /**
     * HTML-comment form of the markers, picked when isStartWithSlash is false, as for the manifest
     * call in main.
     */
    private static final String htmlChannelBegin = "<!--@remove_channel_begin";

    private static final String htmlChannelEnd = "<!--@remove_channel_end";





    /**
     * A failed close is printed and swallowed, so a failure closing the reader cannot stop the
     * writer from being closed right after it; a null handle, left when a stream constructor
     * threw, is skipped.
     */
    private void closeQuietly(Closeable handle) {

        if (handle != null) {

            try {

                handle.close();

            } catch (IOException e) {

                e.printStackTrace();

            }

        }

    }



    /**
     * Deletes each entry through deleteFile, then the directory itself. Only one level is visited,
     * and File.delete refuses a non-empty directory, so a nested subdirectory with contents keeps
     * both deletes from succeeding. When the path is a plain file, the listing is skipped and the
     * file is deleted directly.
     */
    private void deleteDir(String root_path){

        File dir = new File(root_path);

        if(dir.isDirectory()){

            String[] files = dir.list();

            if(files != null && files.length > 0){

                for (String file : files) {

                    deleteFile(root_path + "/" + file);

                }

            }

        }



        if(dir.delete()){

            System.out.println("delete dir : " + root_path + " success !");

        }else{

            System.out.println("delete dir : " + root_path + " failed !");

        }

    }



    /**
     * A missing path prints nothing, so absent targets are skipped silently.
     */
    private void deleteFile(String root_path){

        File file = new File(root_path);

        if(file.exists()){

            if(file.delete()){

                System.out.println("delete file : " + root_path + " success !");

            }else{

                System.out.println("delete file : " + root_path + " failed !");

            }

        }

    }



    /**
     * isStartWithSlash picks the slash markers for Java sources or the HTML-comment ones for XML;
     * a missing file only prints a notice and nothing is written.
     */
    private void stripChannelBlocks(File file,boolean isStartWithSlash){

        if(file.exists()){

            System.out.println("delete code for  : " + file.getAbsoluteFile() + " begin");

            // the filtered copy is written to the working directory, then moved over the original
            File temp = new File(file.getName());

            BufferedReader reader = null;

            BufferedWriter writer = null;

            boolean isSuccess = true;

            try {

                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));

                writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(temp), StandardCharsets.UTF_8));



                if(!temp.exists()){

                    temp.createNewFile();

                }



                // count++ == 100 fires on the 101st line read, flushes and resets, so flushes fall
                // every 101 lines. Lines being skipped still count; end-marker lines do not,
                // because they hit continue first.
                int count = 0;

                String begin = isStartWithSlash ? slashChannelBegin : htmlChannelBegin;

                String end = isStartWithSlash ? slashChannelEnd : htmlChannelEnd;

                String line;

                boolean isAppend = true;

                // Trace with lines A, begin, B, end, C. A is written. The begin line flips
                // isAppend to false and falls through unwritten. B is skipped. The end line flips
                // it back to true and hits continue. C is written. A begin with no end drops the
                // rest of the file, and a lone end starts skipping instead.
                while ((line = reader.readLine()) != null) {

                    if(line.contains(begin) || line.contains(end)){ // 如果遇到时结束符获取开始符，则停止写入数据，如果写入则继续写入

                        isAppend = !isAppend;

                        if(isAppend){

                            continue;

                        }

                    }

                    // 中断写入不需要的代码

                    if(isAppend){

                        // readLine strips line terminators, so each kept line, the last included,
                        // is rewritten with a single newline.
                        writer.write(line + "\n"); // 写入剩余的代码

                    }



                    if(count++ == 100){

                        writer.flush();

                        count = 0;

                    }

                }

                writer.flush();

            } catch (IOException e) {

                isSuccess = false;

                e.printStackTrace();

            } finally {

                closeQuietly(reader);

                closeQuietly(writer);

                // The original is replaced only after a pass with no IOException; otherwise it is
                // left as it was.
                if(isSuccess){

                    String filePath = file.getAbsolutePath();

                    if(file.delete()){

                        System.out.println("delete file : " + file.getAbsoluteFile() + " success !");

                    }else{

                        System.out.println("delete file : " + file.getAbsoluteFile() + " failed !");

                    }

                    // temp lives in the working directory, so this moves it back into the
                    // original's folder. File.renameTo reports failure by returning false, which
                    // is only printed.
                    if(temp.renameTo(new File(filePath))){

                        System.out.println("rename file : " + file.getAbsoluteFile() + " success !");

                    }else{

                        System.out.println("rename file : " + file.getAbsoluteFile() + " failed !");

                    }

                }else{

                    System.out.println("delete code for : " + file.getAbsoluteFile() + " failed !");

                }

            }

        } else {

            System.out.println("delete code for  : " + file.getName() + " is not exit");

        }

    }





    /**
     * Each call is independent and prints its own outcome; a failed step does not stop the ones
     * after it.
     */
    public static void main(String[] args) {

        ChannelBlockRemover channelBlockRemover = new ChannelBlockRemover();

        channelBlockRemover.stripChannelBlocks(new File("src/main/AndroidManifest.xml"),false);



        channelBlockRemover.deleteDir("libs/sandbox/");



        // 移除SpaceSdkHelper

        channelBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/space/SpaceSdkHelper.java");



        // 移除AppMain,SpacePluginInstallState 代码

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/AppMain.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/spacegame/SpaceGameInstallState.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/spaceplugin/SpacePluginInstallState.java"),true);



        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceActionButton.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/view/PluginActionButton.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceGameListAdapter.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/accel/AccelUtils.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/AccelDetailView.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameActionButton.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameDetailAccelStateView.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceGamesManager.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceManager.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/SpacePluginManager.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceGameImportHelper.java"),true);

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/SpaceReportUtil.java"),true);



        // SpaceGoogleLoginGuideDialog

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/space/view/SpaceGoogleLoginGuideDialog.java"),true);



        // ActivityGeneralSetting

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/settings/ActivityGeneralSetting.java"),true);





        // DynamicReceiver

        channelBlockRemover.stripChannelBlocks(new File("src/main/java/cn/valnetia/gamemaster/event/DynamicReceiver.java"),true);



    }



}
