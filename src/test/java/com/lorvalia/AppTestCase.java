package com.lorvalia;

import org.junit.After;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric creates the Application anew for every test in one process, while on a device
 * Application.onCreate runs once per process: Koin, which the Application starts, is stopped
 * after each test so that the next one can start it again.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }
}
