/*
 * Checks that the anti dialog stays open on a back press and closes when its submit button is
 * clicked.
 */
package com.valrera.android.sdk.utils;

import android.app.Activity;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AntiDialogTest extends TestSupport {

    @Test
    public void backDoesNotCloseItTheButtonDoes() {
        AntiDialog dialog = new AntiDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        // Calls onBackPressed directly, which runs the dialog's own back handling without a key
        // event.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btSubmit).performClick();
        assertFalse(dialog.isShowing());
    }
}
