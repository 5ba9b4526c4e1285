/*
 * Resolves the launcher activity from the package manager, builds it with its launch intent and
 * prints its visible texts. When user.login is set, it fills the login fields, clicks sign-in and
 * waits for the next started intent. It then builds that screen and prints it too. Backend.restart
 * runs first so requests made while the screens start get answers, and Backend.stop ends the run.
 */
package com.elrivia.chatadoc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;



import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Starts the app the way a launcher does, under Robolectric with the backend stand-in running,
 * and prints the screen it opens (README: "Start the app"). With -Duser.login=… -Duser.password=… it signs
 * in on that screen and prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Backend.restart();
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup().get();
        print(activity);
        String user = System.getProperty("user.login");
        if (user != null) {
            ((TextView) activity.findViewById(R.id.editUsername)).setText(user);
            ((TextView) activity.findViewById(R.id.editPwd)).setText(System.getProperty("user.password", ""));
            activity.findViewById(R.id.btn_login).performClick();
            // Copied into a final variable so the wait's lambda can use it.
            Activity signedIn = activity;
            Screens.waitFor(() -> shadowOf(signedIn).peekNextStartedActivity() != null);
            Intent next = shadowOf(activity).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Screens.waitFor(() -> true);
            print(screen);
        }
        Backend.stop();
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        // A hidden view is left out along with everything under it.
        if (view.getVisibility() != View.VISIBLE) return;
        // A text view prints its text, or its hint in brackets when the text is empty. For
        // example, "  TextView: Welcome" or "  EditText [hint]".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getHint() != null) {
            System.out.println(indent + view.getClass().getSimpleName() + " [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            // Children get the same indent as their parent, so the output is a flat list in layout
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
