package com.ixlerel.dev648196.app837821;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Returned from a local service's onBind, so that bound clients in the same process reach the
 * service itself.
 */
public class ServiceBinder<S> extends Binder {

    public final WeakReference<S> serviceReference;

    public ServiceBinder(S service) {
        serviceReference = new WeakReference<>(service);
    }
}
