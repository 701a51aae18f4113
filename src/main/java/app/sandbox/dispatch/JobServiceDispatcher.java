/*
 * Routes job scheduler callbacks to job services loaded inside the sandbox, keeping one JobService
 * instance per job id in jobRecords. getJobService lazily looks up a JobRecord from
 * SandboxManager's job store for the current user, creates the service through the activity thread
 * and caches it. startJob and stopJob both go through that lookup, and stopJob destroys the
 * service and drops its cache entry. The network, configuration, trim-memory and low-memory
 * methods fan out to every cached service.
 */
package app.sandbox.dispatch;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.app.job.JobWorkItem;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;

import com.pelrevik.sandbox.entity.JobRecord;

import f.SystemBridge;

import j.SandboxManager;

import app.support.ErrorLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * jobservice分发器。
 */
public class JobServiceDispatcher {
    public static final JobServiceDispatcher INSTANCE = new JobServiceDispatcher();
    /**
     * Cache keyed by job id; an entry is put only after its jobService was created, and it is
     * removed in stopJob.
     */
    public final Map<Integer, JobRecord> jobRecords = new HashMap<>();

    public static JobServiceDispatcher getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the cached service when present; otherwise loads the record for the current user id
     * and job id, instantiates its component and caches it. Returns null when no record exists,
     * creation yields null, or any exception occurs, and nothing is cached in those cases. The
     * lookup runs under the jobRecords lock, so two callers cannot create two instances for one
     * id.
     */
    public JobService getJobService(int jobId) {
        JobService jobService;
        synchronized (jobRecords) {
            JobRecord record = jobRecords.get(jobId);
            if (record != null && record.jobService != null) {
                jobService = record.jobService;
            } else {
                try {
                    record = SandboxManager.getJobStore().findJobRecord(SystemBridge.getCurrentUserId(), jobId);
                    if (record == null) {
                        ErrorLogger.logWarning("record == null, jobId=" + jobId);
                        return null;
                    } else {
                        record.jobService = SystemBridge.getActivityThread().createJobService(record.componentName);
                        if (record.jobService == null) {
                            ErrorLogger.logWarning("record.mJobService == null");
                            return null;
                        }
                        jobRecords.put(jobId, record);
                        jobService = record.jobService;
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                    return null;
                }
            }
            return jobService;
        }
    }

    public void onNetworkChanged(JobParameters params) {
        for (JobRecord record : jobRecords.values()) {
            // JobService.onNetworkChanged exists only from API 34 (UPSIDE_DOWN_CAKE), so older
            // devices skip the call.
            if (record.jobService != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                record.jobService.onNetworkChanged(params);
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        for (JobRecord record : jobRecords.values()) {
            if (record.jobService != null) {
                record.jobService.onConfigurationChanged(newConfig);
            }
        }
    }

    /**
     * Only logs and returns true; no cached service is touched.
     */
    public boolean handleUnbind(Intent intent) {
        ErrorLogger.logInfo("unbind " + intent);
        return true;
    }

    /**
     * Only logs; cached services are neither destroyed nor removed.
     */
    public void destroyAll() {
        ErrorLogger.logInfo("destroy");
    }

    public void trimMemory(int level) {
        for (JobRecord record : jobRecords.values()) {
            if (record.jobService != null) {
                record.jobService.onTrimMemory(level);
            }
        }
    }

    /**
     * Returns the service's onStartJob result when a service is found; every other path returns
     * false.
     */
    public boolean startJob(JobParameters params) {
        try {
            // A null current record is treated as a start by the system rather than through the
            // sandbox, and the process exits.
            if (SystemBridge.getCurrentRecord() == null) {
                ErrorLogger.logWarning("onstartjob:start by system, exit");
                System.exit(0);
            }

            JobService jobService = getJobService(params.getJobId());
            if (jobService != null) {
                return jobService.onStartJob(params);
            }
            // When no service could be made, on API 26+ (where JobWorkItem exists) the stored work
            // item's intent is bound with auto-create; false is still returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    JobWorkItem work = SandboxManager.getJobStore().findJobWorkItem(
                            SystemBridge.getCurrentRecord().componentName, params.getJobId());
                    if (work != null) {
                        SandboxManager.getContext().bindService(work.getIntent(), bindConnection, Context.BIND_AUTO_CREATE | Context.BIND_NOT_FOREGROUND);
                    } else {
                        ErrorLogger.logWarning("jobWorkItem == null");
                    }
                } catch (Exception e) {
                    ErrorLogger.logException(e);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
        return false;
    }

    /**
     * Both callbacks are empty, so the binder from the fallback bind is not kept.
     */
    public ServiceConnection bindConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

        }
    };


    public void lowMemoryAll() {
        for (JobRecord record : jobRecords.values()) {
            if (record.jobService != null) {
                record.jobService.onLowMemory();
            }
        }
    }

    /**
     * Returns false for a job without a service; if nothing is cached, getJobService may create
     * the service first just to stop it. Otherwise forwards onStopJob, then calls onDestroy and
     * removes the cache entry so the next start for this id builds a fresh instance, and returns
     * onStopJob's reschedule flag.
     */
    public boolean stopJob(JobParameters params) {
        JobService jobService = getJobService(params.getJobId());
        if (jobService == null) {
            return false;
        } else {
            boolean needsReschedule = jobService.onStopJob(params);
            jobService.onDestroy();
            synchronized (jobRecords) {
                jobRecords.remove(params.getJobId());
            }
            return needsReschedule;
        }
    }
}
