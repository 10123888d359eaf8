/*
 * Tests that the entry activity passes the incoming intent to Matrix and closes.
 */
package com.prirotor.game.skqz.qihoo.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void handsWeChatResultToMatrixAndFinishes() {
        // The only extra on the incoming intent is the command type, which the test expects to be
        // copied across.
        Intent intent = new Intent().putExtra("_wxapi_command_type", 1);
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        assertTrue(activity.isFinishing());
        // Exactly one intent reaches Matrix, and it carries function_code 2070 plus the copied
        // command type.
        assertEquals(1, Matrix.intents.size());
        Intent handed = Matrix.intents.get(0);
        assertEquals(2070, handed.getIntExtra("function_code", 0));
        assertEquals(1, handed.getIntExtra("_wxapi_command_type", 0));
    }
}
