// Stand-in for com.yandex.metrica.YandexMetricaConfig (Yandex AppMetrica, an outside analytics
// service; com.yandex.android:mobmetricalib is not served by Maven Central). Only the members the app
// calls: a config holding the API key.
package com.yandex.metrica;

public class YandexMetricaConfig {
    private final String apiKey;

    private YandexMetricaConfig(String apiKey) {
        this.apiKey = apiKey;
    }

    public static Builder newConfigBuilder(String apiKey) {
        return new Builder(apiKey);
    }

    public static class Builder {
        private final String apiKey;

        Builder(String apiKey) {
            this.apiKey = apiKey;
        }

        public YandexMetricaConfig build() {
            return new YandexMetricaConfig(apiKey);
        }
    }
}
