// Small working replacement for the maker's image library (no registry serves it): loads a
// WebImage on an executor and hands the result to the main thread.
package com.ox.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

public class SmartImageTask {
    public interface OnCompleteHandler {
        void onComplete(Bitmap result);
    }

    private final Context context;
    private final WebImage image;
    private OnCompleteHandler handler;

    public SmartImageTask(Context context, WebImage image) {
        this.context = context;
        this.image = image;
    }

    public void setOnCompleteHandler(OnCompleteHandler handler) {
        this.handler = handler;
    }

    public void executeOn(ExecutorService executor) {
        executor.execute(() -> {
            Bitmap bitmap = image.getBitmap(context);
            if (handler != null) {
                new Handler(Looper.getMainLooper()).post(() -> handler.onComplete(bitmap));
            }
        });
    }
}
