package com.fennotia.yousefmetany;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tests run the app on Robolectric and close it after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @After
    public void closeTheApp() {
        AppHost.end();
    }
}
