// Stand-in for the Huawei HMS SDK (not served): answers as a phone without HMS Core.
package com.huawei.hmf.tasks;

/** Completed tasks: listeners added to them are called at once. */
public final class Tasks {

    private Tasks() {
    }

    public static <TResult> Task<TResult> fromResult(TResult result) {
        return new Done<>(result, null);
    }

    public static <TResult> Task<TResult> fromException(Exception e) {
        return new Done<>(null, e);
    }

    private static final class Done<TResult> extends Task<TResult> {
        private final TResult result;
        private final Exception exception;

        Done(TResult result, Exception exception) {
            this.result = result;
            this.exception = exception;
        }

        @Override
        public boolean isComplete() {
            return true;
        }

        @Override
        public boolean isSuccessful() {
            return exception == null;
        }

        @Override
        public TResult getResult() {
            return result;
        }

        @Override
        public Exception getException() {
            return exception;
        }

        /**
         * Listeners run at once on the caller's thread, before the add call returns, where HMS
         * Core's tasks hand them to the main thread.
         */
        @Override
        public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
            if (exception == null) {
                listener.onSuccess(result);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(OnFailureListener listener) {
            if (exception != null) {
                listener.onFailure(exception);
            }
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
            listener.onComplete(this);
            return this;
        }
    }
}
