/*
 * Adapter that acts as a callback handler, plus static helpers that cast to, or fetch, platform
 * camera, media and surface types. In onCallback, kind 1 tells a FileObserver that a file read
 * started. Any other kind treats the observer as an
 * LrcReadObserverCbManager and posts a new adapter with kind 2 to it.
 */
package support;

import android.graphics.ImageDecoder;
import android.hardware.camera2.CameraCharacteristics;
import android.media.EncoderProfiles;
import android.view.SurfaceControl;

import com.jieli.bluetooth.tool.callback.CbBasicHelper;
import com.jieli.filebrowse.callback.LrcReadObserverCbManager;
import com.jieli.filebrowse.interfaces.FileObserver;

public final class ObserverAdapter
  implements CbBasicHelper.ICallbackHandler {
  public final int kind;

  public ObserverAdapter(int kind) {
    this.kind = kind;
  }

  @Override
  public void onCallback(Object observer) {
    switch (kind) {
      case 1: {
        ((FileObserver) observer).onFileReadStart();
        return;
      }

      default: {
        ((LrcReadObserverCbManager) observer).postCbEvent(new ObserverAdapter(2));
        return;
      }
    }
  }

  public static ImageDecoder.Source toImageSource(Object value) {
    return (ImageDecoder.Source) value;
  }

  public static EncoderProfiles.VideoProfile toVideoProfile(Object value) {
    return (EncoderProfiles.VideoProfile) value;
  }

  /**
   * Returns the camera characteristics key for the supported zoom-ratio range, which Android
   * defines from API level 30.
   */
  public static CameraCharacteristics.Key zoomRatioRangeKey() {
    return CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE;
  }

  public static SurfaceControl.Transaction toTransaction(Object value) {
    return (SurfaceControl.Transaction) value;
  }
}
