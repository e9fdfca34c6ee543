/*
 * Answers a Flutter method call from geolocator callbacks or from replyInt. A location is
 * converted by LocationMapper.a and returned as success. An error code is returned as an error,
 * with its toString as the code and its b() value as the message. Because a MethodChannel.Result
 * takes one reply, only one of these methods should be used per instance.
 */
package geo;

import android.location.Location;

import com.baseflow.geolocator.errors.ErrorCallback;
import com.baseflow.geolocator.errors.ErrorCodes;
import com.baseflow.geolocator.location.LocationMapper;
import com.baseflow.geolocator.location.PositionChangedCallback;

import io.flutter.plugin.common.MethodChannel;

public final class LocationResultForwarder implements ErrorCallback, PositionChangedCallback {
    public final int mode;
    public final MethodChannel.Result result;

    public LocationResultForwarder(MethodChannel.Result result, int mode) {
        this.mode = mode;
        this.result = result;
    }

    public void replyInt(int i) {
        // The int is autoboxed to Integer before reaching the channel.
        this.result.success(i);
    }

    @Override
    public void a(Location location) {
        this.result.success(LocationMapper.a(location));
    }

    @Override
    public void b(ErrorCodes errorCodes) {
        // Both branches send the same code, message and null details, so the mode does not change
        // the reply.
        switch (this.mode) {
            case 1:
                String tostring = errorCodes.toString();
                String b = errorCodes.b();
                this.result.error(tostring, b, null);
                return;
            default:
                String tostring2 = errorCodes.toString();
                String b2 = errorCodes.b();
                this.result.error(tostring2, b2, null);
                return;
        }
    }
}
