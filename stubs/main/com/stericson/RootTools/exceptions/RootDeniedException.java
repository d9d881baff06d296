/* Stand-in for the RootTools library: thrown when the root shell is refused. */
package com.stericson.RootTools.exceptions;

public class RootDeniedException extends Exception {
    public RootDeniedException(String message) {
        super(message);
    }
}
