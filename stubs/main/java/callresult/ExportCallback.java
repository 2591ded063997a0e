// Stand-in for the UI engine's result of one method call (a host that can't be had here): exactly
// one of the three answers is given.
package callresult;

public interface ExportCallback {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
