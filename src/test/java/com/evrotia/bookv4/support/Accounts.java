package com.evrotia.bookv4.support;

import java.io.IOException;

import org.robolectric.RuntimeEnvironment;

import unnamed.AppConfig;
import unnamed.PrefUtil;

/** The app signed in as a user of the server replacement, as it holds one after start-up or login. */
public final class Accounts {
    private Accounts() {
    }

    /** A device account of the server (new for a new device name), signed in. */
    public static String newUser(String device) throws IOException {
        return signIn(TestServer.get().store().deviceUser(null, device).ggid);
    }

    /** The user's ggid in the prefs and the session, as the app keeps them. */
    public static String signIn(String ggid) {
        // The app's prefs and AppConfig both get the ggid; the session id is the ggid itself here,
        // not a separate token.
        PrefUtil.putString(RuntimeEnvironment.getApplication(), "ggid", ggid);
        AppConfig.getInstance().sessionId = ggid;
        return ggid;
    }
}
