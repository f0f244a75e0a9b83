package com.brimelio.cuaderno;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.brimelio.cuaderno.lite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    @Test
    public void appResourcesComeThroughTheAppsR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.brimelio.cuaderno.lite", context.getPackageName());
        assertEquals("Lengua (40%, base 10)", context.getString(R.string.calificar_criterio, "Lengua", "40", 10));
    }
}
