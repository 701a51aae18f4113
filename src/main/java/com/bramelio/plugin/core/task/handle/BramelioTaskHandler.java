/*
 * Dispatches one pay-server answer. handlePre always runs first, then one of three abstract
 * handlers, chosen by the message's status; subclasses supply those three and may override
 * handlePre.
 */
package com.bramelio.plugin.core.task.handle;

import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.core.task.handle.impl.TaskHandler;

/**
 * Runs {@link #handlePre} and then the handler for the way the request ended.
 */
public abstract class BramelioTaskHandler implements TaskHandler {

    @Override
    public void handleTaskResult(TaskMessage message) {
        handlePre(message);
        if (message.status == TaskMessage.Status.SUCCESS) {
            handleSuccess(message);
        } else if (message.status == TaskMessage.Status.NET_TIMEOUT) {
            handleNetTimeOutError(message);
        } else {
            // ERROR and a null status both end up here, since only SUCCESS and NET_TIMEOUT are
            // matched.
            handleError(message);
        }
    }

    public void handlePre(TaskMessage task) {
    }

    public abstract void handleSuccess(TaskMessage task);

    public abstract void handleError(TaskMessage task);

    public abstract void handleNetTimeOutError(TaskMessage task);
}
