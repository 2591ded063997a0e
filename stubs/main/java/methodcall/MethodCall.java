// Stand-in for the UI engine's method call (a host that can't be had here): a method name and its
// arguments, as the engine sends them on a channel.
package methodcall;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** Reads one value of an arguments map; null when the key or the map is missing. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        // A non-map argument gives null in this stub, unlike the engine's own MethodCall, which
        // also reads a JSONObject and throws on other types.
        return arguments instanceof Map ? (T) ((Map<?, ?>) arguments).get(key) : null;
    }
}
