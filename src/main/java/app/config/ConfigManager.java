/*
 * Holds one process-wide QNConfig in a lazily created singleton, so a value stored with setConfig
 * is what every later getConfig caller sees.
 */
package app.config;

import com.qn.device.out.QNConfig;

public class ConfigManager {

    private QNConfig config;

    private ConfigManager() {
    }

    public static ConfigManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder{
        private static ConfigManager INSTANCE = new ConfigManager();
    }

    public void setConfig(QNConfig config){
        this.config=config;
    }

    public QNConfig getConfig() {
        return config;
    }

}
