/*
 * Hands responses and errors to requests on one executor, and wraps a Handler so that its posts
 * act as executions. postResponse and postError record an event on the request and then queue a
 * DeliveryRunnable. That runnable checks cancellation when it runs, so a cancel between posting
 * and running still suppresses delivery. post runs the given task unchanged with no cancellation
 * check, and deliverError behaves exactly as postError.
 */
package com.tencent.teg.network.tcp;

import android.os.Handler;

import com.tencent.teg.network.error.NetworkError;
import com.tencent.teg.network.request.Request;
import com.tencent.teg.network.response.CResponse;

import java.util.concurrent.Executor;

/**
 * Delivers through a Handler (e.g. the main looper) or an Executor (the worker pool). A request
 * cancelled before delivery is not delivered.
 */
public class DefaultDelivery implements Delivery {
    private final Executor executor;

    public DefaultDelivery(final Handler handler) {
        // Each command goes to handler.post, so commands run on the handler's looper thread in the
        // order they were posted.
        this.executor = new Executor() {
            @Override
            public void execute(Runnable command) {
                handler.post(command);
            }
        };
    }

    public DefaultDelivery(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void postResponse(Request<?> request, CResponse<?> response) {
        request.addEvent("post-response");
        executor.execute(new DeliveryRunnable(request, response, null));
    }

    @Override
    public void postError(Request<?> request, NetworkError error) {
        request.addEvent("post-error");
        executor.execute(new DeliveryRunnable(request, null, error));
    }

    @Override
    public void post(CResponse<?> response, Runnable runnable) {
        executor.execute(runnable);
    }

    @Override
    public void deliverError(Request<?> request, NetworkError error) {
        postError(request, error);
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static final class DeliveryRunnable implements Runnable {
        private final Request request;
        private final CResponse response;
        private final NetworkError error;

        DeliveryRunnable(Request<?> request, CResponse<?> response, NetworkError error) {
            this.request = request;
            this.response = response;
            this.error = error;
        }

        @Override
        public void run() {
            if (request.isCanceled()) {
                request.addEvent("canceled-at-delivery");
                return;
            }
            // A null error selects the response path; this is how the runnable from postResponse
            // is told apart from the one from postError.
            if (error == null) {
                request.deliverResponse(response);
            } else {
                request.deliverError(error);
            }
        }
    }
}
