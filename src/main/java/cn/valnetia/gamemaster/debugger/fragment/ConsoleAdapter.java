/*
 * Runs an external command on a background thread and shows each line of its standard output as a
 * TextView row in a ListView. execute starts a CommandTask only when none is current, and the task
 * sets commandTask back to null when it ends. Lines move from the worker thread through
 * publishProgress to onProgressUpdate on the UI thread, where they are appended to the buffer that
 * the adapter methods read. cancelCommand cancels the task and destroys the process. The listener
 * then gets onFinished(true); a run that ends by itself gets onFinished(false).
 */
package cn.valnetia.gamemaster.debugger.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import collection.RingBuffer;

import com.dalvolin.common.DalvolinLog;
import com.dalvolin.common.thread.ThreadHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ConsoleAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Output buffer with capacity maxLines. It is written in onPreExecute and onProgressUpdate and
     * read by getCount, getItem and getView, all on the UI thread.
     */
    private final RingBuffer<String> lines;
    private final ListView listView;

    private final boolean autoScroll;
    private final OnFinishListener listener;

    /**
     * Non-null from execute until clearTask runs in onPostExecute or onCancelled. While it is set,
     * further execute calls are ignored.
     */
    private CommandTask commandTask;

    private class CommandTask extends AsyncTask<String, String, Void> {

        /**
         * Set once the process has started, so cancelCommand() can end a read that is blocked.
         */
        private volatile Process runningProcess;

        /**
         * Resets the field only while it still refers to this task, so a callback from a task that
         * is no longer current leaves the field alone.
         */
        private void clearTask() {
            if (ConsoleAdapter.this.commandTask == this) {
                ConsoleAdapter.this.commandTask = null;
            }
        }

        @Override
        protected Void doInBackground(String... strings) {
            BufferedReader bufferedReader = null;
            Process process = null;
            try {
                // The arguments are the command and its parameters, for example {"ping", "host"}.
                // If the command cannot be started, start throws IOException, which is logged
                // below, and the task then ends through onPostExecute.
                process = new ProcessBuilder(strings).start();
                // Written from the worker thread and read on the UI thread by cancelCommand; the
                // field is volatile so that read sees it.
                runningProcess = process;
                // Only standard output is read, decoded with the platform default charset.
                bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Cancellation is checked between lines; a line still being read ends when
                // cancelCommand() destroys the process.
                while (true) {
                    if (isCancelled()) {
                        break;
                    }
                    String line = bufferedReader.readLine();
                    if (line == null) {
                        break;
                    }
                    // Each call carries exactly one line, which is why onProgressUpdate reads only
                    // values[0].
                    publishProgress(line);
                }
            } catch (IOException e) {
                // Covers a failed start and a failed read. The error is only logged, and the
                // method still returns normally.
                DalvolinLog.error("", "", e);
            } finally {
                // The reader is closed and the process destroyed on every exit path: end of
                // stream, cancellation or error.
                if (bufferedReader != null) {
                    try {
                        bufferedReader.close();
                    } catch (IOException ignored) {

                    }
                }
                if (process != null) {
                    process.destroy();
                }
            }
            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            clearTask();
            if (ConsoleAdapter.this.listener != null) {
                ConsoleAdapter.this.listener.onFinished(true);
            }
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            clearTask();
            if (ConsoleAdapter.this.listener != null) {
                ConsoleAdapter.this.listener.onFinished(false);
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            lines.add(values[0]);
            ConsoleAdapter.this.notifyDataSetChanged();
            if (ConsoleAdapter.this.autoScroll) {
                // Scrolls toward the end after every appended line, so the newest output stays in
                // view.
                ConsoleAdapter.this.listView.smoothScrollToPosition(lines.size());
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so each run starts with an empty list.
            ConsoleAdapter.this.lines.clear();
        }
    }

    /**
     * The listener may be null; both finish callbacks check for it. listView is used only for
     * auto-scrolling.
     */
    public ConsoleAdapter(Context context, ListView listView, int maxLines, boolean autoScroll, OnFinishListener listener) {
        this.context = context;
        this.listView = listView;
        this.autoScroll = autoScroll;
        this.listener = listener;
        this.lines = new RingBuffer<>(maxLines);
    }

    /**
     * Does nothing when no task is current or it is already cancelled. If the process has not
     * started yet, runningProcess is null and the loop stops at its first isCancelled check.
     */
    public void cancelCommand() {
        if (this.commandTask != null && !this.commandTask.isCancelled()) {
            this.commandTask.cancel(true);
            Process running = this.commandTask.runningProcess;
            if (running != null) {
                running.destroy();
            }
        }
    }

    @Override
    public int getCount() {
        return this.lines.size();
    }

    @Override
    public Object getItem(int position) {
        return this.lines.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String text = this.lines.get(position);
        TextView result;
        // Recycled rows are cast to TextView, which holds because getView only ever creates
        // TextViews.
        if (convertView == null) {
            result = new TextView(this.context);
        } else {
            result = (TextView) convertView;
        }
        result.setText(text);
        return result;
    }

    /**
     * Also ignored after a cancel until onCancelled has cleared commandTask, so a new run cannot
     * overlap one that is still shutting down.
     */
    public void execute(String... value) {
        if (this.commandTask != null) {
            return;
        }
        this.commandTask = new CommandTask();
        this.commandTask.executeOnExecutor(ThreadHelper.getExecutor("adapter-console"), value);
    }

    /**
     * Called on the UI thread from onPostExecute or onCancelled, once per run.
     */
    public interface OnFinishListener {
        /**
         * 命令执行完毕
         *
         * @param isCancelled 标示是否是被取消的
         */
        void onFinished(boolean isCancelled);
    }
}
