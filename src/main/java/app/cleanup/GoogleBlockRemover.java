/*
 * Strips marked blocks from a fixed set of manifests, Java sources and a Gradle script in this
 * module and its sibling modules, deletes listed files and directories, and finally swaps in a
 * replacement build script. main calls the helpers in order. stripGoogleBlocks copies each file
 * line by line through a toggle filter into a same-named file in the working directory, then
 * deletes the original and renames the copy onto its path. deleteDir clears one directory level
 * via deleteFile, and renameFile moves one path onto another. Every path is relative, so the
 * working directory must be this module, with siblings reached through ..; each step prints its
 * outcome and no failure stops later steps.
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

public class GoogleBlockRemover {


    /**
     * Slash-style begin marker, used for Java sources and the Gradle script. It is found with
     * contains, so it can follow indentation on its line.
     */
    private static final String slashGoogleBegin = "////@remove_google_begin";

    private static final String slashGoogleEnd = "////@remove_google_end";



    /**
     * HTML-comment markers, picked when isStartWithSlash is false, as for the three manifest calls
     * in main.
     */
    private static final String htmlGoogleBegin = "<!--@remove_google_begin";

    private static final String htmlGoogleEnd = "<!--@remove_google_end";





    /**
     * Swallows and prints a close failure so the writer is still closed after a failing reader; a
     * null handle, left when a stream constructor threw, is skipped.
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
     * Visits only the directory's direct entries, each through deleteFile, and then deletes the
     * directory itself. File.delete refuses a non-empty directory, so a nested subdirectory with
     * contents survives, and so does its parent, with both reported failed. A path naming a plain
     * file skips the listing and is deleted directly.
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
     * Silent when the path does not exist, so a target already removed by an earlier run causes no
     * output.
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
     * isStartWithSlash chooses the marker pair; a missing file prints a notice and nothing is
     * created or deleted.
     */
    private void stripGoogleBlocks(File file,boolean isStartWithSlash){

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



                // count++ == 100 is true on the 101st line read; the writer is flushed and count
                // reset, giving a flush every 101 lines. Skipped lines count toward this;
                // end-marker lines do not, since they continue first.
                int count = 0;

                String begin = isStartWithSlash ? slashGoogleBegin : htmlGoogleBegin;

                String end = isStartWithSlash ? slashGoogleEnd : htmlGoogleEnd;

                String line;

                boolean isAppend = true;

                // The flag flips on every marker line. With A, begin, B, end, C: A is kept. The
                // begin line sets isAppend to false and is not written. B is dropped. The end line
                // sets it to true and continues, so it is dropped too. C is kept. An unmatched
                // begin drops everything after it.
                while ((line = reader.readLine()) != null) {

                    if(line.contains(begin) || line.contains(end)){ // 如果遇到时结束符获取开始符，则停止写入数据，如果写入则继续写入

                        isAppend = !isAppend;

                        if(isAppend){

                            continue;

                        }

                    }

                    // 中断写入不需要的代码

                    if(isAppend){

                        // Line terminators are lost by readLine, so each kept line gets exactly
                        // one newline, even the last.
                        writer.write(line + "\n"); // 写入剩余的代码

                    }



                    if(count++ == 100){

                        writer.flush();

                        count = 0;

                    }

                }

                // Writes out the lines buffered since the last periodic flush before the streams
                // are closed in finally.
                writer.flush();

            } catch (IOException e) {

                isSuccess = false;

                e.printStackTrace();

            } finally {

                closeQuietly(reader);

                closeQuietly(writer);

                // The original is swapped out only after the whole file was read and written
                // without an IOException; otherwise it stays in place.
                if(isSuccess){

                    String filePath = file.getAbsolutePath();

                    if(file.delete()){

                        System.out.println("delete file : " + file.getAbsoluteFile() + " success !");

                    }else{

                        System.out.println("delete file : " + file.getAbsoluteFile() + " failed !");

                    }

                    // temp sits in the working directory under the same name; this moves it to the
                    // original's absolute path, and a false result is only printed.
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
     * Moves sourcePath onto targetPath with File.renameTo, which signals failure by returning
     * false rather than throwing.
     */
    private void renameFile(String sourcePath, String targetPath){

        File source = new File(sourcePath);

        // 建立目的地路徑

        File dest = new File(targetPath);



        // 移动文件，并获得移动结果（true 或者 false）

        boolean result = source.renameTo(dest);



        if(result){

            System.out.println("renameTo success !");

        }else{

            System.out.println("renameTo fail !");

        }

    }



    /**
     * Order matters only at the end: build.gradle is deleted before the replacement is renamed
     * onto that name.
     */
    public static void main(String[] args) {

        GoogleBlockRemover googleBlockRemover = new GoogleBlockRemover();

        // The manifest uses the HTML-comment markers; the sibling modules' manifests below are
        // reached relative to this module's directory.
        googleBlockRemover.stripGoogleBlocks(new File("src/main/AndroidManifest.xml"),false);



        googleBlockRemover.stripGoogleBlocks(new File("../subaocommon/src/main/AndroidManifest.xml"),false);

        googleBlockRemover.stripGoogleBlocks(new File("../viewcommon/src/main/AndroidManifest.xml"),false);



        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ad/TTAdWrapper.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/event/UmengPush.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityMain.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityOfflinePush.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/statistic/Statistic.java"),true);

        // Second call on this path. Once a pass has removed every marker, another pass copies the
        // file through with the same lines.
        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ad/TTAdWrapper.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityOfflinePush.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/accel/progress/MainAccelProgressController.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/accel/detail/FragmentAccDetail.java"),true);

        // Path into a sibling module; it resolves only when the working directory is this module.
        googleBlockRemover.stripGoogleBlocks(new File("../subaocommon/src/main/java/com/dalvolin/common/parallel/dualwifi/ExtWifi.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/tabvip/FragmentVipPresenter.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/tabvip/FragmentVipH5Presenter.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/tabmain/FragmentMainPresenter.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/pay/vault/PaymentStrategy.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/pay/vault/HuaweiWithHoldPaymentStrategy.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/user/AuthenticatorHuaWei.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/user/FragmentUserLoginWay.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/user/ThirdPartLoginManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/tools/LoginHelper.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityOneClickPreLogin.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/user/PasswordLoginCallBack.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityUserAccount.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/AppMain.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/apk/Downloader.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/apk/DownloaderManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/resource/ResourceDownloader.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/resource/ResourceDownloaderManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/chinesization/ChineseResDownloader.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/download/chinesization/ChineseResDownloaderManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/data/UserSession.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityTutorial.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/uiutils/UiUtils.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/uiutils/AESUtils.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/pay/PaymentExecutor.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/share/GameMasterShareManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityMessageView.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityWeb.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/ActivityPointCenter.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/adapter/accelgamelist/AccelGameListViewHolder.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/adapter/accelgamelist/AccelGameListResDownloadViewHolder.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/apksinstaller/installer/rootless/RootlessSAIPIService.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/freeVip/FreeVipCenterDataManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/user/UserLevelAccount.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/user/FragmentUserLoginHuawei.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/statistic/StatisticSensors.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/data/HwPmsProductsManager.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/pay/PayHelper.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/view/Web.java"),true);





        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameResDownloadView.java"),true);

        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameFeedAdViewTripartite.java"),true);



        googleBlockRemover.stripGoogleBlocks(new File("src/main/java/cn/valnetia/gamemaster/ui/gamedetails/GameHanhuaView.java"),true);



        // Whole-file removals. Each is skipped silently if the file is already gone.
        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/MeizuPushNullReceiver.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/wxapi/WXEntryActivity.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/wxapi/WXPayEntryActivity.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/pay/model/AliPayOrdersResp.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/pay/model/WXPayOrdersResp.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/share/WeixinShareManager.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/share/QQShareManager.java");

        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/wxapi/WeixinUtils.java");



        googleBlockRemover.deleteFile("src/main/java/cn/valnetia/gamemaster/tools/HWDualWifiHelper.java");



        googleBlockRemover.deleteFile("../subaocommon/src/main/java/com/dalvolin/common/parallel/dual/dsda/StrategyMiui.java"); // xiaomi





        // Library archive in a sibling module's libs folder, removed as a plain file.
        googleBlockRemover.deleteFile("../subaocommon/libs/com.xiaomi.NetworkBoost.jar");



        // 移除支付宝sdk的代码

        googleBlockRemover.deleteFile("libs/alipaySdk-15.6.5-20190718211159-noUtdid.aar");

        googleBlockRemover.deleteFile("libs/open_sdk_3.5.14.3_rc26220c_lite.jar");



        // 移除AliPay相关数据的代码

        googleBlockRemover.deleteDir("libs/aliauthnumber/");

        // Each directory loses only its direct entries; any nested subdirectory with contents
        // keeps it from being deleted.
        googleBlockRemover.deleteDir("src/main/java/cn/valnetia/gamemaster/pay/AliPay/");

        // 移除微信支付相关的代码

        googleBlockRemover.deleteDir("src/main/java/cn/valnetia/gamemaster/pay/weixin/");

        // 移除华为支付相关代码

        googleBlockRemover.deleteDir("src/main/java/cn/valnetia/gamemaster/pay/huawei/");



        googleBlockRemover.deleteDir("../thirdpart/src/main/java/com/liulishuo/okdownload/core/file/");



        // A Gradle script uses slash comments, so the slash markers apply here.
        googleBlockRemover.stripGoogleBlocks(new File("../thirdpart/build.gradle"),true);



        googleBlockRemover.deleteFile("build.gradle");

        // Runs after build.gradle is deleted so the destination is free; File.renameTo can fail on
        // some platforms when the target exists.
        googleBlockRemover.renameFile("buildGoogle.gradle","build.gradle");

    }



}
