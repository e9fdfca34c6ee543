/*
 * The reply of getCurrentLocation: the coordinates as a map for the Dart side.
 */
package location;

import java.util.HashMap;
import java.util.Map;

public final class LocationFormatter {
    private LocationFormatter() {
    }

    public static Map<String, Double> format(double latitude, double longitude) {
        Map<String, Double> location = new HashMap<>();
        location.put("latitude", latitude);
        location.put("longitude", longitude);
        return location;
    }
}
