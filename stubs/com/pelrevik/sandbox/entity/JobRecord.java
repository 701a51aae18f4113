// Stand-in for the sandbox engine (com.pelrevik.sandbox and its internal packages): the engine runs no guest app here,
// so this keeps no guest state and finds nothing.
package com.pelrevik.sandbox.entity;

import android.app.job.JobService;
import android.content.ComponentName;

/** A guest job: its service class and, once created, the service. */
public class JobRecord {
    public ComponentName componentName;
    public JobService jobService;
}
