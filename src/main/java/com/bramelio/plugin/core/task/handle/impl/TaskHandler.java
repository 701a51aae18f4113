package com.bramelio.plugin.core.task.handle.impl;

import com.bramelio.plugin.core.task.dto.TaskMessage;

/**
 * Handles the answer to one pay-server request.
 */
public interface TaskHandler {
    void handleTaskResult(TaskMessage message);
}
