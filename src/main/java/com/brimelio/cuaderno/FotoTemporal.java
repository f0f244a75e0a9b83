/*
 * Mutable holder for a pending photo's file uri and an alumnoId, shared through the activity.
 */
package com.brimelio.cuaderno;

import android.net.Uri;

final class FotoTemporal {
    Uri uri;
    int alumnoId;
}
