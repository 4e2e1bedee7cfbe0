package app.errors;

import g2.f_2;

import platform.ThrowableHandler;

// Only validates its arguments; nothing is recorded.
public class SuppressingThrowableHandler extends ThrowableHandler {
    @Override
    public void addSuppressed(Throwable cause, Throwable exception) {
        // The exception is never added to the suppressed list of cause.
        f_2.d(cause, "cause");
        f_2.d(exception, "exception");
    }
}
