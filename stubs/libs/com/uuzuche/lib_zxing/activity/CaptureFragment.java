// Stand-in for lib_zxing (com.uuzuche.lib_zxing.activity.CaptureFragment): the scanner; the camera sees the picture named by `device.camera`.
package com.uuzuche.lib_zxing.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.uuzuche.lib_zxing.view.QCSurfaceView;

import java.io.File;

public class CaptureFragment extends Fragment {

    // picture the device's camera sees
    static final String PROPERTY_CAMERA = "device.camera";

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            if (!isResumed() || analyzeCallback == null) {
                return;
            }
            String seen = System.getProperty(PROPERTY_CAMERA);
            if (seen == null || !new File(seen).isFile()) {
                // nothing in front of the camera: nothing to report
                return;
            }
            Bitmap frame = BitmapFactory.decodeFile(seen);
            String text = CodeUtils.decode(frame);
            if (text != null) {
                analyzeCallback.onAnalyzeSuccess(frame, text);
            } else {
                analyzeCallback.onAnalyzeFailed();
            }
        }
    };

    public CaptureFragment() {
    }

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        int layoutId = args != null ? args.getInt(CodeUtils.LAYOUT_ID, -1) : -1;
        if (layoutId != -1) {
            return inflater.inflate(layoutId, container, false);
        }
        return new QCSurfaceView(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        // the camera starts with the screen: look at what it sees
        handler.removeCallbacks(scan);
        handler.post(scan);
    }

    @Override
    public void onPause() {
        super.onPause();
        handler.removeCallbacks(scan);
    }
}
