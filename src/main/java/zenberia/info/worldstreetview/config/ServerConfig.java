package zenberia.info.worldstreetview.config;

public class ServerConfig {

    private String gpsApiUrl = "http://geo-service.example/";
    private String googleUrl = "http://www.google.cn/";
    private String serverUrl = "http://203.0.113.15/";

    public String getGpsApiUrl() {
        return gpsApiUrl;
    }

    public String getGoogleUrl() {
        return googleUrl;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * Each call returns a new instance holding the same fixed base URLs. All three URLs end in a
     * slash.
     */
    public static ServerConfig create() {
        return new ServerConfig();
    }

}
