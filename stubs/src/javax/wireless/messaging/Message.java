// Stand-in for the phone's SMS service (JSR 120), which no served package has: only what the client calls.
package javax.wireless.messaging;

public interface Message {
}
