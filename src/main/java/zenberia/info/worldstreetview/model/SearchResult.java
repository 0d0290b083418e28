package zenberia.info.worldstreetview.model;

/**
 * Holds one search hit: city and address, shown by SearchResultAdapter as "[city]address", and a
 * LatLng location that stays null until setLocation is called.
 */
public class SearchResult {
    private String placeId;
    private String address;
    private String city;
    private LatLng location;

    /**
     * placeId can be set but has no getter.
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

}
