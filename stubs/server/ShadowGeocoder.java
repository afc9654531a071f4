// Stand-in for the device's geocoding service, which is not rebuilt here: under Robolectric,
// Geocoder.getFromLocationName(String, int) answers from the stand-in server's district data. An
// address that begins with a known city and district gets that district's coordinate; any other,
// an empty list. Registered in src/test/resources/robolectric.properties.
package server;

import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Geocoder.class)
public class ShadowGeocoder {
    @Implementation
    protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
        List<Address> found = new ArrayList<>();
        for (String[] d : AppServer.rows("districts.tsv")) {
            if (found.size() < maxResults && locationName.startsWith(d[0] + d[1])) {
                Address address = new Address(Locale.TAIWAN);
                address.setLatitude(Double.parseDouble(d[2]));
                address.setLongitude(Double.parseDouble(d[3]));
                found.add(address);
            }
        }
        return found;
    }
}
