/* Stand-in for the Jieli Bluetooth SDK (vendor library, served by no registry): the answer to an action. */
package com.jieli.bluetooth.interfaces;

import com.jieli.bluetooth.bean.base.BaseError;

public interface IActionCallback<T> {
    void onSuccess(T message);

    void onError(BaseError error);
}
