package lib;

/**
 * The client's MIDlet base: the phone's MIDlet with nothing added.
 */
public abstract class MIDlet extends javax.microedition.midlet.MIDlet {
}
