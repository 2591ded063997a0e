// Stand-in for the UI engine's handler of incoming method calls (a host that can't be had here).
package channelhandler;

import callresult.ExportCallback;
import methodcall.MethodCall;

public interface CallHandler {
    void onMethodCall(MethodCall call, ExportCallback result);
}
