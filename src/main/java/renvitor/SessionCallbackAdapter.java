/*
 * Session callback whose end first removes the DeviceHelper overlay, then forwards onEnd to the
 * manager's tracker; start does nothing.
 */
package renvitor;

class SessionCallbackAdapter implements AdSession {

    final AdManager manager;

    SessionCallbackAdapter(AdManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onEnd() {
        DeviceHelper.removeOverlay();
        manager.tracker.onEnd();
    }
}
