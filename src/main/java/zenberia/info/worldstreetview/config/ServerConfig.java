package zenberia.info.worldstreetview.config;

public class ServerConfig {

    // Each base URL can be set for a run by the system property of its field's name.
    private String gpsApiUrl = System.getProperty("gpsApiUrl", "http://geo-service.example/");
    private String googleUrl = System.getProperty("googleUrl", "http://www.google.cn/");
    private String serverUrl = System.getProperty("serverUrl", "http://203.0.113.15/");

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
     * Each call returns a new instance holding the base URLs set for the run. All three URLs end
     * in a slash.
     */
    public static ServerConfig create() {
        return new ServerConfig();
    }

}
