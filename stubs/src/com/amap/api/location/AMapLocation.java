// Stand-in for AMap's location fix (device): an Android Location plus the address parts the host
// gives in the fix's extras ("city", "district", "address", "description").
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

public class AMapLocation extends Location {
    private final String city;
    private final String district;
    private final String address;
    private final String description;

    AMapLocation(Location location, boolean needAddress) {
        super(location);
        Bundle extras = location.getExtras();
        boolean withAddress = needAddress && extras != null;
        city = withAddress ? extras.getString("city", "") : "";
        district = withAddress ? extras.getString("district", "") : "";
        address = withAddress ? extras.getString("address", "") : "";
        description = withAddress ? extras.getString("description") : null;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }
}
