/*
 * Listens to raw NMEA sentences and keeps the most recent GGA sentence on the NmeaClient, storing
 * it in field f and the current time in field i.
 */
package melvazo;

import android.location.OnNmeaMessageListener;

import com.baseflow.geolocator.location.NmeaClient;

import java.util.Calendar;

public final class NmeaMessageForwarder implements OnNmeaMessageListener {
    public final NmeaClient client;

    public NmeaMessageForwarder(NmeaClient nmeaClient) {
        this.client = nmeaClient;
    }

    @Override
    public final void onNmeaMessage(String str, long j) {
        NmeaClient nmeaClient = this.client;
        // Example: "$GPGGA,…" matches because any two characters may follow the dollar sign, while
        // "$GPRMC,…" does not. Surrounding whitespace is trimmed before matching.
        if (str.trim().matches("^\\$..GGA.*$")) {
            nmeaClient.f = str;
            nmeaClient.i = Calendar.getInstance();
        }
    }
}
