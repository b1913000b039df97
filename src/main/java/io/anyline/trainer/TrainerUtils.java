/*
 * Runs three trainer calls off the calling thread: fetching an auth token, fetching a project
 * config and reporting a corrected result. Each public method submits a task to
 * AnylineWorkerThreadPool that serializes the context to JSON and calls TrainerUtil. It then
 * attaches a FutureCallback that runs directly on the thread completing the future. A non-null
 * result is posted to the main looper and handed to the caller's handler there, while a null
 * result or a failure is only printed, so the handler is called at most once and may never be
 * called.
 */
package io.anyline.trainer;

import android.os.Handler;
import android.os.Looper;

import at.nineyards.anyline.core.AssetException;
import at.nineyards.anyline.core.TrainerUtil;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.MoreExecutors;

import io.anyline.AnylineWorkerThreadPool;

import java.util.concurrent.ExecutionException;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainerUtils {

    /**
     * Only AssetException is turned into null here; any other exception propagates out of the pool
     * task.
     */
    private static Object getAuthTokenInternal(ProjectContext projectContext) throws Exception {
        try {
            return TrainerUtil.getAuthToken(projectContext.toJSONObject().toString());
        } catch (AssetException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Unlike the token call, every Exception is caught here and turned into null.
     */
    private static Object getProjectConfigInternal(ProjectContext context) throws Exception {
        try {
            return TrainerUtil.getProjectConfig(context.toJSONObject().toString());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void getAuthToken(final ProjectContext projectContext, final TokenResultHandler tokenResultHandler) throws AssetException, ExecutionException, InterruptedException {
        FutureCallback<Object> anylineWorkerThreadPoolCallback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(@NullableDecl Object result) {
                // A null result means the internal call caught an error, and the handler is not
                // invoked.
                if (result != null) {
                    (new Handler(Looper.getMainLooper())).post(() -> {
                        deliverTokenResult(tokenResultHandler, result);
                    });
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
            }

            private static void deliverTokenResult(TokenResultHandler tokenResultHandler, Object result) {
                // The token call's result is treated as a String.
                String token = (String)result;
                tokenResultHandler.onTokenResult(token);
            }
        };
        Futures.addCallback(AnylineWorkerThreadPool.getInstance().execute(() -> {
            return getAuthTokenInternal(projectContext);
        }), anylineWorkerThreadPoolCallback, MoreExecutors.directExecutor());
    }

    public static void getViewConfigJsonAsync(final ProjectContext projectContext, final ViewConfigResultHandler viewConfigResultHandler) throws AssetException, JSONException, ExecutionException, InterruptedException {
        FutureCallback<Object> anylineWorkerThreadPoolCallback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(@NullableDecl Object result) {
                if (result != null) {
                    try {
                        // Parsing happens before the post, off the main thread; malformed JSON is
                        // printed and the handler is not called.
                        JSONObject viewConfigJson = new JSONObject((String)result);
                        (new Handler(Looper.getMainLooper())).post(() -> {
                            deliverViewConfig(viewConfigResultHandler, viewConfigJson);
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
            }

            private static void deliverViewConfig(ViewConfigResultHandler viewConfigResultHandler, JSONObject viewConfigJson) {
                viewConfigResultHandler.onViewConfigResult(viewConfigJson);
            }
        };
        Futures.addCallback(AnylineWorkerThreadPool.getInstance().execute(() -> {
            return getProjectConfigInternal(projectContext);
        }), anylineWorkerThreadPoolCallback, MoreExecutors.directExecutor());
    }

    /**
     * Despite its name, projectContext accepts any AssetContext; projectID and the corrected
     * result text are passed to TrainerUtil alongside the context's JSON.
     */
    public static void reportCorrectedResults(final AssetContext projectContext, final String projectID, final String correctedScanResult, final ReportCorrectedResultHandler reportCorrectedResultHandler) {
        FutureCallback<Object> anylineWorkerThreadPoolCallback = new FutureCallback<Object>() {
            @Override
            public void onSuccess(@NullableDecl Object result) {
                if (result != null) {
                    String reportResult = (String)result;
                    (new Handler(Looper.getMainLooper())).post(() -> {
                        deliverReportResult(reportCorrectedResultHandler, reportResult);
                    });
                }

            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
            }

            private static void deliverReportResult(ReportCorrectedResultHandler reportCorrectedResultHandler, String result) {
                reportCorrectedResultHandler.onReportCorrectedResult(result);
            }
        };
        Futures.addCallback(AnylineWorkerThreadPool.getInstance().execute(() -> {
            return reportCorrectedResultInternal(projectContext, projectID, correctedScanResult);
        }), anylineWorkerThreadPoolCallback, MoreExecutors.directExecutor());
    }

    /**
     * Every Exception is caught and turned into null, so a failed report never reaches the
     * handler.
     */
    private static Object reportCorrectedResultInternal(AssetContext context, String projectID, String correctedScanResult) throws Exception {
        try {
            return TrainerUtil.reportCorrectedResult(context.toJSONObject().toString(), projectID, correctedScanResult);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * These are functional interfaces so callers can pass lambdas, and each one is invoked on the
     * main thread.
     */
    @FunctionalInterface
    public interface ReportCorrectedResultHandler {
        void onReportCorrectedResult(String result);
    }

    @FunctionalInterface
    public interface TokenResultHandler {
        void onTokenResult(String token);
    }

    @FunctionalInterface
    public interface ViewConfigResultHandler {
        void onViewConfigResult(JSONObject viewConfig);
    }
}
