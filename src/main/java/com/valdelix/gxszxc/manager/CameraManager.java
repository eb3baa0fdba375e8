/*
 * Wraps CameraX to show a live preview, save still photos and record video into the app's picture
 * folder, and turn taps and pinches on the preview into focus and zoom. setView must come before
 * startCamera, because the provider listener reads previewView and focusImageView. startCamera
 * requests camera, audio and storage permissions, then on the main thread builds the preview,
 * image-capture and video-capture use cases and binds them to the activity's lifecycle for the
 * selected lens. takePhoto and startRecording/stopRecording use those use cases and report through
 * OnCaptureListener on the single-thread executor. switchCamera flips the lens and repeats
 * startCamera, and onDestroy shuts the executor down.
 */
package com.valdelix.gxszxc.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Point;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.MeteringPointFactory;
import androidx.camera.core.Preview;
import androidx.camera.core.VideoCapture;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LiveData;

import com.google.common.util.concurrent.ListenableFuture;
import com.valdelix.gxszxc.utils.FileUtil;
import com.valdelix.gxszxc.utils.LogUtil;
import com.valdelix.gxszxc.utils.PermissionUtil;
import com.valdelix.gxszxc.widget.camera.CustomPreviewView;
import com.valdelix.gxszxc.widget.camera.FocusImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * 相机管理类
 *
 * @描述 相机管理类，用于拍照和录像
 */
public class CameraManager {

  /**
   * Error codes passed to onFail: 1 marks a failed photo save and 2 a failed video recording.
   */
  public final static int ERROR_TYPE_PHOTO = 1;
  public final static int ERROR_TYPE_VIDEO = 2;

  private final String tag = getClass().getSimpleName();
  private final AppCompatActivity activity;
  private CustomPreviewView previewView;
  private FocusImageView focusImageView;

  //  摄像头选择
  private CameraSelector cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
  /**
   * Single-thread executor, replaced on every startCamera; capture callbacks and focus results run
   * on it, so listener callbacks arrive off the main thread.
   */
  private ExecutorService cameraExecutor;

  private ProcessCameraProvider cameraProvider;
  private ImageCapture imageCapture;
  private VideoCapture videoCapture;
  private Preview preview;
  /**
   * Set from bindToLifecycle; it stays null until a provider has been obtained and bound, and
   * initCameraListener returns early while it is null.
   */
  private Camera camera;

  private OnCaptureListener listener;

  //  是否正在录制视屏
  private boolean isRecording = false;

  public CameraManager(AppCompatActivity activity) {
    this.activity = activity;
  }

  public void setView(CustomPreviewView previewView, FocusImageView focusImageView) {
    this.previewView = previewView;
    this.focusImageView = focusImageView;
  }

  public void startCamera() {
    PermissionUtil.requestPermissionForAll((isGranted) -> {
      // Created inside the permission callback, not the constructor, so it exists only after the
      // request has answered; onDestroy relies on that by checking for null.
      // a camera switch starts again: the previous executor's thread ends first
      if (cameraExecutor != null) {
        cameraExecutor.shutdown();
      }
      cameraExecutor = Executors.newSingleThreadExecutor();
      ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
              ProcessCameraProvider.getInstance(activity);
      // The listener runs on the main executor once the provider future completes, so building and
      // binding the use cases happens on the UI thread.
      cameraProviderFuture.addListener(() -> {
        preview = new Preview.Builder().build();
        preview.setSurfaceProvider(previewView.createSurfaceProvider());

        //拍照用例
        imageCapture = new ImageCapture.Builder().build();

        // ImageAnalysis
        ImageAnalysis imageAnalyzer = new ImageAnalysis.Builder()
                .build();
        imageAnalyzer.setAnalyzer(cameraExecutor, (ImageProxy image) -> {
          LogUtil.i(tag, "Average luminosity: image=" + image.toString());
        });

        //录像用例
        videoCapture = new VideoCapture.Builder().build();

        try {
          // The future has already completed when this listener runs, so get() returns at once; on
          // failure the exception is only printed and the field keeps its earlier value.
          cameraProvider = cameraProviderFuture.get();
        } catch (Exception e) {
          e.printStackTrace();
        }
        // Binding is skipped without a provider, which leaves camera unset and the touch handling
        // uninstalled.
        if (cameraProvider != null) {
          // 必须先清除
          cameraProvider.unbindAll();
          // Bind use cases to camera
          camera = cameraProvider.bindToLifecycle(activity, cameraSelector,
                  preview, imageCapture, videoCapture);
        }
        // Touch handling is attached only after binding, since zoom and focus both need the bound
        // camera's control and info.
        initCameraListener(previewView, focusImageView);
      }, ContextCompat.getMainExecutor(activity));
    }, activity,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  private void initCameraListener(CustomPreviewView previewView, FocusImageView focusImageView) {
    if (camera == null) {
      return;
    }
    // Zoom state is read with getValue at each gesture, which can be null before CameraX posts a
    // first value; both zoom handlers skip in that case.
    LiveData<ZoomState> zoomState = camera.getCameraInfo().getZoomState();
    CustomPreviewView.CustomTouchListener touchListener =
            new CustomPreviewView.CustomTouchListener() {
              @Override
              public void zoom(float delta) {
                if (zoomState.getValue() != null) {
                  float ratio = zoomState.getValue().getZoomRatio();
                  // Pinch zoom multiplies the current ratio by the gesture's delta, e.g. ratio 2.0
                  // with delta 1.1 requests 2.2.
                  camera.getCameraControl().setZoomRatio(ratio * delta);
                }
              }

              @Override
              public void click(float x, float y) {
                // Tap-to-focus works only on the back camera; taps on the front camera are
                // ignored. The reference comparison works because cameraSelector is only ever
                // assigned the two DEFAULT constants.
                if (cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                  MeteringPointFactory factory =
                          previewView.createMeteringPointFactory(cameraSelector);
                  MeteringPoint point = factory.createPoint(x, y);
                  // Requests auto-focus only (FLAG_AF) at the tapped point and cancels the action
                  // after 3 seconds.
                  FocusMeteringAction action = new FocusMeteringAction.Builder(point,
                          FocusMeteringAction.FLAG_AF)
                          .setAutoCancelDuration(3, TimeUnit.SECONDS)
                          .build();
                  // The focus indicator is drawn at the tap's view coordinates before the result
                  // is known, then marked as success or failure when the future completes.
                  focusImageView.startFocus(new Point((int) x, (int) y));
                  ListenableFuture<FocusMeteringResult> future = camera.getCameraControl().startFocusAndMetering(action);
                  // The result listener runs on cameraExecutor, so onFocusSuccess and
                  // onFocusFailed are called off the main thread.
                  future.addListener(() -> {
                    try {
                      FocusMeteringResult result = future.get();
                      if (result.isFocusSuccessful()) {
                        focusImageView.onFocusSuccess();
                      } else {
                        focusImageView.onFocusFailed();
                      }
                    } catch (Exception e) {
                      e.printStackTrace();
                    }
                  }, cameraExecutor);
                }
              }

              @Override
              public void longClick(float x, float y) {

              }

              @Override
              public void doubleClick(float x, float y) {
                // Double tap toggles zoom: if the ratio is above the minimum, it resets to linear
                // zoom 0; otherwise it jumps to the middle of the linear range, 0.5.
                if (zoomState.getValue() != null) {
                  if (zoomState.getValue().getZoomRatio() > zoomState.getValue()
                          .getMinZoomRatio()) {
                    camera.getCameraControl().setLinearZoom(0F);
                  } else {
                    camera.getCameraControl().setLinearZoom(0.5F);
                  }
                }
              }
            };
    previewView.setCustomTouchListener(touchListener);
  }

  public void takePhoto() {
    if (imageCapture == null) {
      return;
    }
    // The file name is the current time to the second, so two photos taken within one second get
    // the same name.
    File file = new File(FileUtil.getPicPath(activity),
            new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA)
                    .format(System.currentTimeMillis()) + ".png");
    ImageCapture.OutputFileOptions outputFileOptions =
            new ImageCapture.OutputFileOptions.Builder(file).build();
    // The saved callback reports the local file built above rather than the Uri in
    // outputFileResults.
    imageCapture.takePicture(outputFileOptions, cameraExecutor,
            new ImageCapture.OnImageSavedCallback() {
              @Override
              public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
                LogUtil.i(tag, "takePhoto-->onImageSaved!!! outputFileResults="
                        + outputFileResults.getSavedUri());
                if (CameraManager.this.listener != null) {
                  CameraManager.this.listener.onCaptureImageSuccess(file);
                }
              }

              @Override
              public void onError(@NonNull ImageCaptureException exception) {
                LogUtil.i(tag, "takePhoto-->onError!!! exception=" + exception.toString());
                if (CameraManager.this.listener != null) {
                  CameraManager.this.listener.onFail(ERROR_TYPE_PHOTO, exception.toString());
                }
              }
            });
  }

  @SuppressLint("RestrictedApi")
  public void startRecording() {
    if (videoCapture == null) {
      return;
    }
    // Ignores a second start while a recording is already in progress.
    if (!isRecording) {
      // Video files go into the same picture folder as photos, named by time to the second with an
      // .mp4 extension.
      File file = new File(FileUtil.getPicPath(activity),
              new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA)
                      .format(System.currentTimeMillis()) + ".mp4");
      videoCapture.startRecording(file, cameraExecutor, new VideoCapture.OnVideoSavedCallback() {
        @Override
        public void onVideoSaved(@NonNull File file) {
          LogUtil.i(tag, "startRecording-->onVideoSaved!!! file=" + file.toString());
          if (CameraManager.this.listener != null) {
            CameraManager.this.listener.onCaptureVideoSuccess(file);
          }
        }

        @Override
        public void onError(int videoCaptureError, @NonNull String message, @Nullable Throwable
                cause) {
          LogUtil.i(tag, "startRecording-->onError!!! videoCaptureError=" + videoCaptureError
                  + " message=" + message);
          if (CameraManager.this.listener != null) {
            CameraManager.this.listener.onFail(ERROR_TYPE_VIDEO, message);
          }
        }
      });
      // The flag is set once recording is requested, not when the file is saved, and only
      // stopRecording clears it.
      isRecording = true;
    }
  }

  @SuppressLint("RestrictedApi")
  public void stopRecording() {
    if (videoCapture == null) {
      return;
    }
    if (isRecording) {
      // Stopping only ends the recording; the finished file arrives later through onVideoSaved on
      // cameraExecutor.
      videoCapture.stopRecording();
      isRecording = false;
    }
  }

  // 切换摄像头
  public void switchCamera() {
    // 做切换相机的操作
    if (cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
      // Any selector other than the front camera switches to the front one.
      cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA;
    } else {
      cameraSelector = CameraSelector.DEFAULT_FRONT_CAMERA;
    }
    // Restarting repeats the permission request and the provider listener, whose unbindAll drops
    // the previous lens's use cases before binding the new one.
    startCamera();
  }

  public void setOnCaptureListener(OnCaptureListener listener) {
    this.listener = listener;
  }

  public void onDestroy() {
    // 未获得权限时线程池尚未创建
    if (cameraExecutor != null) {
      cameraExecutor.shutdown();
    }
  }

  /**
   * All three callbacks are invoked on cameraExecutor, not the main thread.
   */
  public interface OnCaptureListener {

    void onCaptureImageSuccess(File imageFile);

    void onCaptureVideoSuccess(File videoFile);

    /**
     * errorType is ERROR_TYPE_PHOTO or ERROR_TYPE_VIDEO; error is the exception's string for
     * photos and the CameraX message for video.
     */
    void onFail(int errorType, String error);
  }
}
