/*
 * Wraps a measurement object supplied at construction and forwards each public call to one method
 * on it, returning that method's result unchanged. The wrapper keeps no state of its own beyond
 * that reference. Instances come either from the constructor or from create, which goes through
 * the wrapped type's own static factory.
 */
package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.measurement.EventCallback;

import com.google.android.gms.internal.measurement.x2_2;

import java.util.List;
import java.util.Map;

public class AppMeasurementWrapper {

    /**
     * Assigned once by the constructor without checks, and every method delegates through it, so a
     * null here makes each later call throw NullPointerException.
     */
    private final x2_2 measurement;

    public AppMeasurementWrapper(x2_2 appMeasurement) {
        measurement = appMeasurement;
    }

    /**
     * Adds no members to EventCallback; registerListener accepts only this type, so a callback
     * must implement this interface to be registered.
     */
    public interface EventListener extends EventCallback {
    }

    /**
     * All five arguments are passed through as given; the wrapper is whatever r() returns on the
     * factory's result, so this class's constructor is not called here.
     */
    public static AppMeasurementWrapper create(Context context, String origin, String tag, String appId, Bundle options) {
        return x2_2.u(context, origin, tag, appId, options).r();
    }

    public void setUserId(String id) {
        measurement.G(id);
    }

    public void logEvent(String origin, String name, Bundle params) {
        measurement.H(origin, name, params);
    }

    public void clearConditionalUserProperty(String name) {
        measurement.I(name);
    }

    public long getCurrentTime() {
        return measurement.p();
    }

    public String getAppInstanceId() {
        return measurement.w();
    }

    public String getAppId() {
        return measurement.x();
    }

    public List<Bundle> getUserProperties(String origin, String prefix) {
        return measurement.B(origin, prefix);
    }

    public String getOrigin() {
        return measurement.y();
    }

    public String getName() {
        return measurement.z();
    }

    public String getSessionId() {
        return measurement.A();
    }

    public int getMaxUserProperties(String origin) {
        return measurement.o(origin);
    }

    public Map<String, Object> getUserPropertyMap(String origin, String prefix, boolean includeInternal) {
        return measurement.C(origin, prefix, includeInternal);
    }

    public void setConditionalUserProperty(String origin, String name, Bundle params) {
        measurement.K(origin, name, params);
    }

    /**
     * Shares q with recordEvent: this variant passes false and discards the returned Bundle, while
     * recordEvent passes true and returns it.
     */
    public void logEventInternal(Bundle params) {
        measurement.q(params, false);
    }

    public Bundle recordEvent(Bundle params) {
        return measurement.q(params, true);
    }

    public void registerListener(EventListener listener) {
        measurement.b(listener);
    }

    public void setDefaultEventParameters(Bundle params) {
        measurement.c(params);
    }

    public void setConsent(Bundle consent) {
        measurement.d(consent);
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
        measurement.e(activity, screenName, screenClass);
    }

    /**
     * The fourth argument is fixed at true, so callers cannot choose the other value through this
     * wrapper.
     */
    public void setUserPropertyValue(String origin, String name, Object value) {
        measurement.g(origin, name, value, true);
    }

    /**
     * Declared final, unlike the other delegating methods, so subclasses cannot override it.
     */
    public final void setMeasurementEnabled(boolean enabled) {
        measurement.f(enabled);
    }

}
