package com.fennotia.yousefmetany;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host, Robolectric: launches Main2Activity with the launcher intent, lets
 * the 2 s splash pass and prints the title and the visible texts of the screen then shown.
 * Not a test: `mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        Main2Activity activity = AppHost.start();
        System.out.println("== " + activity.getTitle());
        for (String text : AppHost.texts(activity.findViewById(R.id.fragContent))) System.out.println(text);
    }
}
