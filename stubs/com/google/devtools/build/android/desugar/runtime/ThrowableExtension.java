// Stand-in for the desugar runtime's ThrowableExtension (not served): the one method the code calls.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
