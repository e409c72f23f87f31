/*
 * Hands out UserDataManager, AuthenticationManager and DeviceManager instances, each constructed
 * with the same fixed service address.
 */
package ixsanex.app.base.server;

public class ServerManagerBuilder {
    private String url = "https://live.service.example/api";

    public ServerManagerBuilder() {

    }

    public UserDataManager createUserDataManager() {
        return new UserDataManager(url);
    }

    public AuthenticationManager createAuthenticationManager() {
        return new AuthenticationManager(url);
    }

    public DeviceManager createDeviceManager() {
        return new DeviceManager(url);
    }
}
