/*
 * Adapts geolocator callbacks to a Flutter EventSink. Each location is converted by
 * LocationMapper.a and sent as a success event. Each error code is sent as an error event, with
 * its toString as the code and its b() value as the message. Mode 0 in a and mode 1 in b read the
 * static GeolocatorLocationService.l before sending, and the events sent are otherwise identical
 * in every mode. The sink stays open, so one instance can deliver many events.
 */
package geo;

import android.location.Location;

import com.baseflow.geolocator.GeolocatorLocationService;
import com.baseflow.geolocator.errors.ErrorCallback;
import com.baseflow.geolocator.errors.ErrorCodes;
import com.baseflow.geolocator.location.LocationMapper;
import com.baseflow.geolocator.location.PositionChangedCallback;

import io.flutter.plugin.common.EventChannel;

public final class PositionEventForwarder implements PositionChangedCallback, ErrorCallback {
    public final int mode;
    public final EventChannel.EventSink sink;

    public PositionEventForwarder(EventChannel.EventSink sink, int mode) {
        this.mode = mode;
        this.sink = sink;
    }

    @Override
    public void a(Location location) {
        switch (this.mode) {
            case 0:
                int serviceFlag = GeolocatorLocationService.l;
                this.sink.success(LocationMapper.a(location));
                return;
            default:
                this.sink.success(LocationMapper.a(location));
                return;
        }
    }

    @Override
    public void b(ErrorCodes errorCodes) {
        switch (this.mode) {
            case 1:
                int serviceFlag = GeolocatorLocationService.l;
                // The third argument, the error details, is always null here.
                this.sink.error(errorCodes.toString(), errorCodes.b(), null);
                return;
            default:
                this.sink.error(errorCodes.toString(), errorCodes.b(), null);
                return;
        }
    }

}
