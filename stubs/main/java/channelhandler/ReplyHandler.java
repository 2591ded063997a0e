// Stand-in for the UI engine's handler of a reply to a message it was sent (a host that can't be
// had here).
package channelhandler;

public interface ReplyHandler {
    void reply(Object message);
}
