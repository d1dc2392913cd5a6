/*
 * Holds one process-wide description of the design draft used for layout scaling. A lazily created
 * singleton carries a Config, which callers either install through setConfig or receive as a
 * default built on the first getConfig. Config cannot be changed once built: values pass from the
 * Builder's setters into the private constructor, which validates them before the object is
 * returned.
 */
package com.ixdedex.core.base;

public class AutoLayoutConfig {

    /**
     * Declared volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile AutoLayoutConfig instance;

    private Config config;

    private AutoLayoutConfig() {
    }

    public static AutoLayoutConfig getInstance() {
        // The first null check skips locking once the instance exists. The second check, inside
        // the lock, stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (AutoLayoutConfig.class) {
                if (instance == null) {
                    instance = new AutoLayoutConfig();
                }
            }
        }
        return instance;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        // Filled lazily without locking. A Builder with no setters called leaves targetScreenDp at
        // 0f, deviceType at 0 and deviceName null, and those values pass validate.
        if (config == null)
            config = new Config.Builder().build();
        return config;
    }

    /**
     * 配置参数
     */
    public static class Config {

        private float targetScreenDp;       //设计图屏幕决策指标
        private int deviceType;             //设计图的设备类型
        private String deviceName;          //当前使用的设计图名称

        private Config(Builder builder) {
            this.targetScreenDp = builder.targetScreenDp;
            this.deviceType = builder.deviceType;
            this.deviceName = builder.deviceName;
            validate();
        }

        public float getTargetScreenDp() {
            return targetScreenDp;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public String getDeviceName() {
            return deviceName;
        }

        /**
         * -1 is treated as the "not initialized" marker. For example, setDeviceType(-1) makes
         * build() throw a RuntimeException, while any other value, including 0, is accepted.
         * deviceName is not checked.
         */
        private void validate() {
            if (targetScreenDp == -1f)
                throw new RuntimeException("targetScreenDp未初始化，targetScreenDp = " + targetScreenDp);
            if (deviceType == -1)
                throw new RuntimeException("deviceType未初始化，deviceType = " + deviceType);
        }

        public static final class Builder {

            private float targetScreenDp;       //设计图屏幕决策指标
            private int deviceType;             //设计图的设备类型
            private String deviceName;          //当前使用的设计图名称

            public Builder setTargetScreenDp(float targetScreenDp) {
                this.targetScreenDp = targetScreenDp;
                return this;
            }

            public Builder setDeviceType(int deviceType) {
                this.deviceType = deviceType;
                return this;
            }

            public Builder setDeviceName(String deviceName) {
                this.deviceName = deviceName;
                return this;
            }

            public Config build() {
                return new Config(this);
            }
        }
    }
}
