// Stand-in for the UI engine's receiver of whether a key event was handled (a host that can't be
// had here).
package keyevent;

public interface KeyEventSink {
    void handle(boolean handled);
}
