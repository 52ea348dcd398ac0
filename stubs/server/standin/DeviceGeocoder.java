package standin;

import android.location.Address;
import android.location.Geocoder;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the device's geocoding service behind android.location.Geocoder (on a phone a system
 * service of Google's location services, which cannot run here; Robolectric's own shadow answers
 * nothing unless a test hands it a list). Each reverse lookup is answered with the street address
 * the stand-in Google geocoder gives that point. A test names it in @Config(shadows = ...).
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    public static String country = "United States", countryCode = "US";

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        JsonArray results = GoogleStandIn.answer("/maps/api/geocode/json", Map.of("latlng", latitude + "," + longitude),
                country, countryCode).getAsJsonArray("results");
        List<Address> list = new ArrayList<>();
        for (int i = 0; i < results.size() && i < maxResults; i++) {
            JsonObject r = results.get(i).getAsJsonObject();
            Address a = new Address(Locale.getDefault());
            a.setAddressLine(0, Backend.str(r, "formatted_address"));
            a.setLatitude(latitude);
            a.setLongitude(longitude);
            for (JsonElement e : r.getAsJsonArray("address_components")) {
                JsonObject c = e.getAsJsonObject();
                String type = c.getAsJsonArray("types").get(0).getAsString(), name = Backend.str(c, "long_name");
                if (type.equals("street_number")) a.setSubThoroughfare(name);
                if (type.equals("route")) a.setThoroughfare(name);
                if (type.equals("sublocality_level_1")) a.setSubLocality(name);
                if (type.equals("locality")) a.setLocality(name);
                if (type.equals("administrative_area_level_2")) a.setSubAdminArea(name);
                if (type.equals("administrative_area_level_1")) a.setAdminArea(name);
                if (type.equals("postal_code")) a.setPostalCode(name);
                if (type.equals("country")) {
                    a.setCountryName(name);
                    a.setCountryCode(Backend.str(c, "short_name"));
                }
            }
            list.add(a);
        }
        return list;
    }
}
