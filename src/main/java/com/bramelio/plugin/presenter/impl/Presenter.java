package com.bramelio.plugin.presenter.impl;

import com.bramelio.plugin.core.task.dto.TaskMessage;

/**
 * A plug-in page: it receives the answers of the requests its model sends.
 */
public interface Presenter {
    void modelCallBack(TaskMessage message);
}
