/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the outcome of a file operation. */
package com.jieli.filebrowse.interfaces;

public interface OperatCallback {
    void onSuccess();

    void onError(int code);
}
