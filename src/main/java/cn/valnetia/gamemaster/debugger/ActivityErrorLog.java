/*
 * Debug screen that shows the error log CrashReporter writes: the whole file is read as UTF-8 into
 * one text view, a placeholder string shows when there is no file, and a read failure shows the
 * exception's text instead.
 */
package cn.valnetia.gamemaster.debugger;

import android.os.Bundle;
import android.widget.TextView;

import cn.valnetia.gamemaster.CrashReporter;
import cn.valnetia.gamemaster.R;
import cn.valnetia.gamemaster.ui.ActivityBase;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 调试界面：查看错误日志（CrashReporter 记下的异常）
 */
public class ActivityErrorLog extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error_log);
        TextView logView = findViewById(R.id.text_error_log);
        File file = CrashReporter.getErrorLogFile();
        if (!file.isFile()) {
            logView.setText(R.string.debugger_error_log_empty);
            return;
        }
        // The buffer is sized from the file's length cast to int, and readFully must fill it
        // exactly, so a file with fewer bytes than that ends in the IOException branch.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
            logView.setText(new String(data, StandardCharsets.UTF_8));
        } catch (IOException e) {
            logView.setText(e.toString());
        }
    }
}
