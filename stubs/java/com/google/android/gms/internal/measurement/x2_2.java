package com.google.android.gms.internal.measurement;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.analytics.AppMeasurementWrapper;
import app.measurement.EventCallback;

/**
 * Stand-in for the Play-services measurement client, under the names the app's wrapper
 * (app.analytics.AppMeasurementWrapper) uses, each member doing what the wrapper's method says.
 * Nothing is sent anywhere: events, user properties, conditional user properties and consent are
 * kept in memory, and the wrapper's queries are answered from them.
 */
public final class x2_2 {
    private static final int MAX_USER_PROPERTIES = 25;

    private final String origin;
    private final String name;
    private final String appId;
    private final String appInstanceId = UUID.randomUUID().toString();
    private final String sessionId = Long.toString(System.currentTimeMillis());
    private final List<Bundle> events = new ArrayList<>();
    private final Map<String, Object> userProperties = new HashMap<>();
    private final Map<String, Bundle> conditionalUserProperties = new HashMap<>();
    private final Bundle defaultEventParameters = new Bundle();
    private final Bundle consent = new Bundle();
    private final List<EventCallback> listeners = new ArrayList<>();
    private String userId;
    private String screenName;
    private String screenClass;
    private boolean measurementEnabled = true;

    private x2_2(String origin, String name, String appId) {
        this.origin = origin;
        this.name = name;
        this.appId = appId;
    }

    public static x2_2 u(Context context, String origin, String name, String appId, Bundle options) {
        return new x2_2(origin, name, appId);
    }

    public AppMeasurementWrapper r() {
        return new AppMeasurementWrapper(this);
    }

    /** Sets the user id. */
    public void G(String id) {
        userId = id;
    }

    /** Logs an event: its parameters over the default ones, with its origin and name. */
    public void H(String origin, String name, Bundle params) {
        Bundle event = new Bundle(defaultEventParameters);
        if (params != null) {
            event.putAll(params);
        }
        event.putString("origin", origin);
        event.putString("name", name);
        q(event, false);
    }

    /** Clears a conditional user property. */
    public void I(String name) {
        conditionalUserProperties.remove(name);
    }

    public long p() {
        return System.currentTimeMillis();
    }

    public String w() {
        return appInstanceId;
    }

    public String x() {
        return appId;
    }

    /** The conditional user properties of an origin (any when null) whose names begin with the prefix. */
    public List<Bundle> B(String origin, String prefix) {
        List<Bundle> found = new ArrayList<>();
        for (Map.Entry<String, Bundle> property : conditionalUserProperties.entrySet()) {
            Bundle params = property.getValue();
            if ((origin == null || origin.equals(params.getString("origin")))
                    && (prefix == null || property.getKey().startsWith(prefix))) {
                found.add(new Bundle(params));
            }
        }
        return found;
    }

    public String y() {
        return origin;
    }

    public String z() {
        return name;
    }

    public String A() {
        return sessionId;
    }

    public int o(String origin) {
        return MAX_USER_PROPERTIES;
    }

    /** The user property values whose names begin with the prefix; internal ones ("_") only if asked. */
    public Map<String, Object> C(String origin, String prefix, boolean includeInternal) {
        Map<String, Object> found = new HashMap<>();
        for (Map.Entry<String, Object> property : userProperties.entrySet()) {
            String key = property.getKey();
            if ((prefix == null || key.startsWith(prefix)) && (includeInternal || !key.startsWith("_"))) {
                found.put(key, property.getValue());
            }
        }
        return found;
    }

    /** Sets a conditional user property, kept with its origin. */
    public void K(String origin, String name, Bundle params) {
        Bundle property = params == null ? new Bundle() : new Bundle(params);
        property.putString("origin", origin);
        property.putString("name", name);
        conditionalUserProperties.put(name, property);
    }

    /** Records an event while measurement is enabled; returns what was recorded when asked to. */
    public Bundle q(Bundle params, boolean returnResult) {
        if (!measurementEnabled || params == null) {
            return null;
        }
        Bundle event = new Bundle(params);
        event.putLong("timestamp", p());
        if (userId != null) {
            event.putString("user_id", userId);
        }
        if (screenName != null) {
            event.putString("screen_name", screenName);
            event.putString("screen_class", screenClass);
        }
        events.add(event);
        return returnResult ? new Bundle(event) : null;
    }

    public void b(EventCallback listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void c(Bundle params) {
        defaultEventParameters.clear();
        if (params != null) {
            defaultEventParameters.putAll(params);
        }
    }

    public void d(Bundle consent) {
        this.consent.putAll(consent);
    }

    public void e(Activity activity, String screenName, String screenClass) {
        this.screenName = screenName;
        this.screenClass = screenClass != null ? screenClass : activity.getClass().getSimpleName();
    }

    /** Sets a user property; a new name past the limit is dropped, a null value clears it. */
    public void g(String origin, String name, Object value, boolean fromApp) {
        if (value == null) {
            userProperties.remove(name);
        } else if (userProperties.containsKey(name) || userProperties.size() < MAX_USER_PROPERTIES) {
            userProperties.put(name, value);
        }
    }

    public void f(boolean enabled) {
        measurementEnabled = enabled;
    }
}
