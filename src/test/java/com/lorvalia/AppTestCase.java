package com.lorvalia;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Does the host's part that Robolectric leaves out. On a device the manifest's content providers
 * (Firebase's and Facebook's init providers among them) are created as the process starts, and
 * Application.onCreate runs once per process; Robolectric creates no providers and makes the
 * Application anew for every test, so the providers are created here and Koin, which the
 * Application starts, is stopped after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @Before
    @SuppressWarnings("unchecked")
    public void createProviders() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        ProviderInfo[] providers = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(pkg, PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers) {
            Robolectric.buildContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
    }

    @After
    public void stopKoin() {
        GlobalContext.INSTANCE.stopKoin();
    }
}
