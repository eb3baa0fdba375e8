/*
 * Captures road-condition media with the camera and passes the uploaded file address on to a web
 * form that depends on the road type. A press on the capture button shorter than 500 ms takes a
 * photo, and a longer press records video. Either capture is uploaded as one multipart POST while
 * a progress dialog is shown. Up to three album photos can be picked instead; each is uploaded
 * through RxJava and their URLs are zipped into one comma-separated string for the form. Opening
 * the form finishes this screen. The street address shown comes from the launching intent or from
 * a map page opened for a result.
 */
package com.valdelix.gxszxc.ui.road;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ObservableField;

import com.aeolou.digital.media.android.tmediapicke.activities.PhotoAlbumActivity;
import com.aeolou.digital.media.android.tmediapicke.models.PhotoInfo;
import com.valdelix.gxszxc.BR;
import com.valdelix.gxszxc.R;
import com.valdelix.gxszxc.bean.UploadResp;
import com.valdelix.gxszxc.databinding.RoadConditionBinding;
import com.valdelix.gxszxc.manager.CameraManager;
import com.valdelix.gxszxc.ui.base.BaseDataBindingActivity;
import com.valdelix.gxszxc.ui.dialog.LoadingDialog;
import com.valdelix.gxszxc.ui.web.WebActivity;
import com.valdelix.gxszxc.utils.JsonUtil;
import com.valdelix.gxszxc.utils.LogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RoadConditionActivity extends BaseDataBindingActivity<RoadConditionBinding> {

    /**
     * Intent extra keys read in initData; the road type picks which form path
     * startWebActivityForRoadData opens.
     */
    public static final String INTENT_ADDRESS = "address";
    public static final String INTENT_ROAD_TYPE = "road_type";
    public static final int TYPE_EXPRESSWAY = 1;//高速
    public static final int TYPE_HIGHWAY = 2;//国道
    /**
     * Used as the request code for the map page and matched again in onActivityResult to read the
     * chosen street.
     */
    public static final int REQUEST_CODE_ROAD_CONDITION = 300;
    public static final String REQUEST_INTENT_ADDRESS = "request_address";

    private CameraManager cameraManager;
    /**
     * Public so the layout bound in beforeInitView can observe it; it is set from the launch
     * intent and replaced by the map result.
     */
    public ObservableField<String> address = new ObservableField<>();
    private int roadType;
    /**
     * Set only by the delayed start runnable, so at release it tells whether the press became a
     * recording.
     */
    private boolean isRecording = false;
    private LoadingDialog loadingDialog;
    /**
     * Main-looper handler that runs the delayed recording start and moves capture callbacks onto
     * the main thread. handleActionUp clears every runnable pending on it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Last whole percent written to the dialog title, so the title only changes when the integer
     * percent changes.
     */
    private int lastProgress = 0;

    @Override
    public boolean isNeedToolbar() {
        return true;
    }

    @Override
    public void beforeInitView() {
        // Exposes this activity to the layout as the vMode variable, which gives bindings access
        // to address and onClick.
        dataBinding.setVariable(BR.vMode, this);
    }

    @Override
    public void initView() {
        // Returning true consumes every touch event, so the view gets ACTION_UP after its own
        // ACTION_DOWN.
        dataBinding.roadConditionTake.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LogUtil.i(tag, "action=" + event.getAction());
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        handleActionUp();
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // a press held longer than 500 ms starts video recording
                        isRecording = false;
                        handler.postDelayed(() -> {
                            startAnim();
                            cameraManager.startRecording();
                            isRecording = true;
                            dataBinding.roadConditionTakeTips.setText("正在拍摄中");
                        }, 500);
                        break;
                }
                return true;
            }
        });

    }

    @Override
    public void initData(Intent intent) {
        String streetAddress = intent.getStringExtra(INTENT_ADDRESS);
        // A missing extra falls back to the expressway form.
        roadType = intent.getIntExtra(INTENT_ROAD_TYPE, TYPE_EXPRESSWAY);
        address.set(streetAddress);
    }

    @Override
    public void initLogic() {
        // The touch handler and onClick both call into cameraManager, so the press handling
        // depends on this being set.
        cameraManager = new CameraManager(this);
        cameraManager.setView(dataBinding.roadConditionPreview, dataBinding.roadConditionFocusview);
        cameraManager.startCamera();
        cameraManager.setOnCaptureListener(new CameraManager.OnCaptureListener() {
            @Override
            public void onCaptureImageSuccess(File file) {
                LogUtil.i(tag, "onCaptureImageSuccess--> file=" + file.getAbsolutePath());
                // The toast and the upload start are posted to the main-looper handler, whatever
                // thread the capture callback runs on.
                handler.post(() -> {
                    Toast.makeText(RoadConditionActivity.this, "拍照成功！", Toast.LENGTH_SHORT).show();
                    uploadFile(file.getAbsolutePath(), "image/png");
                });
            }

            @Override
            public void onCaptureVideoSuccess(File file) {
                LogUtil.i(tag, "onCaptureVideoSuccess--> file=" + file.getAbsolutePath());
                handler.post(() -> {
                    Toast.makeText(RoadConditionActivity.this, "录像成功！", Toast.LENGTH_SHORT).show();
                    uploadFile(file.getAbsolutePath(), "video/mp4");
                });
            }

            @Override
            public void onFail(int type, String errMsg) {
                // A failed capture is only logged: no dialog is shown and no upload starts.
                LogUtil.i(tag, "onFail--> type=" + type + " errMsg=" + errMsg);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_road_condition;
    }

    @Override
    public Toolbar getToolbar() {
        return this.dataBinding.roadConditionToolbar;
    }

    private void startAnim() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.record_anim);
        dataBinding.roadConditionTake.startAnimation(animation);
    }

    private void stopAnim() {
        dataBinding.roadConditionTake.clearAnimation();
    }

    /**
     * Passing null removes every pending runnable on the handler. A release within 500 ms
     * therefore cancels the delayed recording start, and isRecording is still false, so the press
     * becomes a photo. isRecording is reset at the end so the next press starts clean.
     */
    private void handleActionUp() {
        handler.removeCallbacksAndMessages(null);
        stopAnim();
        if (isRecording) {
            cameraManager.stopRecording();
        } else {
            cameraManager.takePhoto();
        }
        isRecording = false;
    }

    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.road_condition_pass_take) {//不上传，直接填写信息

            // An empty URL string opens the form with no attached media.
            startWebActivityForRoadData("");
        } else if (id == R.id.road_condition_switch) {//切换相机位置
            cameraManager.switchCamera();
        } else if (id == R.id.road_condition_choose_photo) {//选择图片
            Intent intent = new Intent(this, PhotoAlbumActivity.class);
            // The album picker gets a limit of 3 and request code 200, which onActivityResult
            // matches.
            intent.putExtra("limit", 3);
            startActivityForResult(intent, 200);
        } else if (id == R.id.road_condition_address_layout) {//街道选择
            startWebActivityForResult();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. For both requests only a null intent, or for the album
        // an empty or missing list, is skipped.
        if (requestCode == REQUEST_CODE_ROAD_CONDITION) {
            if (data != null) {
                address.set(data.getStringExtra(REQUEST_INTENT_ADDRESS));
            }
        } else if (requestCode == 200) {
            if (data != null) {
                ArrayList<PhotoInfo> list = data.getParcelableArrayListExtra("photo");
                if (list != null && list.size() > 0) {
                    // The dialog is shown here because the RxJava path, unlike uploadFile, never
                    // shows it from the upload callbacks.
                    showLoadingDialog();
                    uploadFiles(list);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing keeps the destroyed activity from leaking its
        // window.
        super.onDestroy();
        cameraManager.onDestroy();
        cameraManager = null;
        // uploads still running when the screen closes open no form afterwards
        if (uploadDisposable != null) {
            uploadDisposable.dispose();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * Handle to the zipped album upload, stored in onSubscribe so onDestroy can dispose it.
     */
    private Disposable uploadDisposable;

    private void uploadFiles(ArrayList<PhotoInfo> list) {
        List<Observable<String>> observables = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // The album photos are sent as image/png whatever their real format.
            observables.add(uploadFileByRxJava(list.get(i).getData(), "image/png"));
        }
        // joins all uploaded urls into one comma separated string
        Observable.zip(observables, objects -> {
            StringBuilder urls = new StringBuilder();
            for (int i = 0; i < objects.length; i++) {
                urls.append(objects[i]);
                if (i != objects.length - 1) {
                    urls.append(",");
                }
            }
            return urls.toString();
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        uploadDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull String s) {
                        LogUtil.i(tag, "upload urls=" + s);
                        hideLoadingDialog();
                        startWebActivityForRoadData(s);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // On error the dialog is hidden and no form is opened. The user stays on
                        // the camera screen.
                        hideLoadingDialog();
                    }

                    @Override
                    public void onComplete() {
                        // hideLoadingDialog checks isShowing, so the extra call after onNext has
                        // no effect.
                        hideLoadingDialog();
                    }
                });
    }

    private Observable<String> uploadFileByRxJava(String path, String contentType) {
        // Wraps one callback-based upload in a cold Observable. The POST starts only when zip
        // subscribes, and the observable emits exactly one URL and then completes, or fails.
        return Observable.create((ObservableOnSubscribe<String>) e -> uploadFileByRxJava(e, path, contentType))
                .observeOn(Schedulers.io());
    }

    private void uploadFileByRxJava(ObservableEmitter<String> e, String path, String contentType) {
        RequestParams params = new RequestParams("https://api.example/v3/upload/index");
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path), contentType);

        // The network call in this RxJava variant leaves the dialog alone; uploadFiles shows and
        // hides it.
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                LogUtil.i(tag, "onWaiting!!!");
            }

            @Override
            public void onStarted() {
                LogUtil.i(tag, "onStarted!!!");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i(tag, "onLoading!!!");
            }

            @Override
            public void onSuccess(String result) {
                Log.i(tag, "uploadFile-->onSuccess  result=" + result);
                UploadResp resp = JsonUtil.fromJson(result, UploadResp.class);
                // The URL is read from the data object of the parsed response.
                e.onNext(resp.getData().getUrl());
                e.onComplete();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "onError!!! ex=" + ex.toString());
                // tryOnError is used so an error arriving after the chain was disposed is dropped
                // rather than sent to the global RxJava error handler.
                e.tryOnError(ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                // Cancellation only logs here and does not emit a value or an error.
                LogUtil.i(tag, "CancelledException!!! cex=" + cex.toString());
            }

            @Override
            public void onFinished() {
                LogUtil.i(tag, "onFinished!!!");
            }
        });
    }

    private void uploadFile(String path, String contentType) {
        Log.i(tag, "logger-->uploadFile!!! url=https://api.example/v3/upload/index");
        Log.i(tag, "logger-->uploadFile!!! path=" + path);
        RequestParams params = new RequestParams("https://api.example/v3/upload/index");
        params.setMultipart(true);
        params.addBodyParameter("file", new File(path), contentType);

        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                LogUtil.i(tag, "onWaiting!!!");
            }

            @Override
            public void onStarted() {
                LogUtil.i(tag, "onStarted!!!");
                // The dialog appears only once the request has started, so a request that waits
                // first shows nothing yet.
                showLoadingDialog();
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                LogUtil.i(tag, "onLoading!!!");
                // The byte counts widen to float so the percent is computed without integer
                // division; 512 of 2048 bytes gives 25.
                setLoadingProgress(current, total);
            }

            @Override
            public void onSuccess(String result) {
                Log.i(tag, "uploadFile-->onSuccess  result=" + result);
                UploadResp resp = JsonUtil.fromJson(result, UploadResp.class);
                hideLoadingDialog();

                // Opening the form also finishes this activity, so the dialog is hidden first.
                startWebActivityForRoadData(resp.getData().getUrl());
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogUtil.i(tag, "onError!!! ex=" + ex.toString());
                hideLoadingDialog();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogUtil.i(tag, "CancelledException!!! cex=" + cex.toString());
                hideLoadingDialog();
            }

            @Override
            public void onFinished() {
                LogUtil.i(tag, "onFinished!!!");
                // onFinished also hides the dialog, so it is gone after success, error or
                // cancellation alike.
                hideLoadingDialog();
            }
        });
    }

    /**
     * Lazily creates one dialog and reuses it. The isShowing check keeps repeated calls from
     * showing it twice.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
            loadingDialog.setTitle("正在上传中...");
        }
    }

    private void setLoadingProgress(float current, float total) {
        if (loadingDialog != null) {
            // For example 300 of 1200 bytes gives 0.25 × 100 = 25, shown as 正在上传中...25%.
            int progress = (int) (current / total * 100f);
            if (lastProgress != progress) {
                loadingDialog.setTitle("正在上传中..." + progress + "%");
                lastProgress = progress;
            }
        }
    }

    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Picks the form path from roadType. A value other than the two known types passes an empty
     * path. finish() then closes the camera screen, so this screen is not kept behind the form.
     */
    private void startWebActivityForRoadData(String urls) {
        String url = "";
        if (roadType == TYPE_EXPRESSWAY) {//高速
            url = "traffic/high-speed";
        } else if (roadType == TYPE_HIGHWAY) {//国道
            url = "traffic/ordinary";
        }
        WebActivity.startWebActivityForRoad(this, url, false, false, urls);
        finish();
    }

    private void startWebActivityForResult() {
        String url = "traffic/map";
        // Opens the map page for a result; the chosen street comes back under
        // REQUEST_INTENT_ADDRESS.
        WebActivity.startWebActivityForResult(this, url, false, false, REQUEST_CODE_ROAD_CONDITION);
    }

}
