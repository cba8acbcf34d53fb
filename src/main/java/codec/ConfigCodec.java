package codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Storage format of the config, macro and hot-question files: the UTF-8 text in Base64. What
 * encode writes, decode gives back unchanged.
 */
public final class ConfigCodec {
    public static ConfigCodec instance;

    public static ConfigCodec getInstance() {
        if (instance == null) {
            instance = new ConfigCodec();
        }
        return instance;
    }

    public final String encode(String text) {
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public final String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
