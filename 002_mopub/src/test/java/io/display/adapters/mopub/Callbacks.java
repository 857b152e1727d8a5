/*
 * Records callbacks as the InvocationHandler of a dynamic proxy for any MoPub listener interface.
 * Each call is stored as its method name with every enum argument's name in brackets, so a no-fill
 * failure becomes "onBannerFailed(NETWORK_NO_FILL)". A non-null printAs also prints each call with
 * that label.
 */
package io.display.adapters.mopub;

import android.view.View;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A host listener that records each callback it gets: its name, with an error code in brackets,
 * and keeps the last view it was given.
 */
class Callbacks implements InvocationHandler {
    final List<String> calls = new ArrayList<>();
    /**
     * Set from any View argument, as onBannerLoaded gives one; each new view replaces the last,
     * and the field stays null until one arrives.
     */
    View view;
    private final String printAs;

    Callbacks(String printAs) {
        this.printAs = printAs;
    }

    <T> T as(Class<T> listenerType) {
        return listenerType.cast(Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType}, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        // Object's own methods, such as hashCode and toString, run on this handler and are not
        // recorded as callbacks.
        if (method.getDeclaringClass() == Object.class) return method.invoke(this, args);
        String call = method.getName();
        for (Object arg : args == null ? new Object[0] : args) {
            if (arg instanceof Enum) call += "(" + ((Enum<?>) arg).name() + ")";
            if (arg instanceof View) view = (View) arg;
        }
        calls.add(call);
        if (printAs != null) System.out.println(printAs + ": " + call);
        return null;
    }
}
