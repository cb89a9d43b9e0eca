package com.norlavex.platform.payment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.norlavex.platform.R;
import com.norlavex.platform.TestPlatform;
import com.pelsaro.game.GameEvent;
import com.pelsaro.game.GameEvents;

import org.cocos2dx.javascript.AppActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Test helper of the purchase tests: a signed-in game, and the pay services' screens answering. */
class PayTesting {

    /** A new install's game, signed in as a guest. */
    static AppActivity signedInGame() {
        AppActivity game = TestPlatform.start();
        TestPlatform.openSignIn(game).findViewById(R.id.iv_signin_confirm).performClick();
        TestPlatform.waitForEvent(GameEvent.SNS_LOGIN_OK);
        return game;
    }

    /** The pay service's screen that the purchase screen started for a result once the server had made the order. */
    static Intent serviceRequest(final Activity screen, final Class<? extends Activity> service) {
        final Intent[] request = new Intent[1];
        TestPlatform.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // what the app started for a result before (the permission prompt...) is passed over
                for (ShadowActivity.IntentForResult next; request[0] == null
                        && (next = shadowOf(screen).getNextStartedActivityForResult()) != null; ) {
                    ComponentName started = next.intent.getComponent();
                    request[0] = started != null && started.getClassName().equals(service.getName()) ? next.intent : null;
                }
                return request[0] != null;
            }
        });
        return request[0];
    }

    /** The pay service's screen answers at once, and its result goes back to the purchase screen. */
    static Intent answerFromService(Activity screen, Class<? extends Activity> service) {
        Intent request = serviceRequest(screen, service);
        Activity answered = Robolectric.buildActivity(service, request).setup().get();
        shadowOf(screen).receiveResult(request, shadowOf(answered).getResultCode(), shadowOf(answered).getResultIntent());
        return request;
    }

    /** The purchase results the game got, in order. */
    static List<String> payments() {
        List<String> events = new ArrayList<>();
        for (String event : GameEvents.sent()) {
            if (event.startsWith("EVT_PAYMENT")) {
                events.add(event);
            }
        }
        return events;
    }
}
