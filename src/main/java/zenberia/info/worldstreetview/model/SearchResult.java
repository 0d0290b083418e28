package zenberia.info.worldstreetview.model;

/**
 * Not Serializable. SearchResultAdapter prints city and address as they are, so null values appear
 * as "null". location stays null until it is set.
 */
public class SearchResult {
    private String name;
    private String address;
    private String city;
    private LatLng location;

    public void setName(String name) {
        this.name = name;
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
