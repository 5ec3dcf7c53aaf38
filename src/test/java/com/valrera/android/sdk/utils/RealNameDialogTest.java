/*
 * Drives the real-name dialog against the test game server. A valid ID closes the dialog and
 * stores the birth date. Malformed or under-twelve input is refused with a toast and stores
 * nothing. A second identity on the same device gets the server's refusal, and a stopped server
 * gives the network message. Each test fills both fields and clicks submit through one helper,
 * then waits for the closing or toast that follows.
 */
package com.valrera.android.sdk.utils;

import android.app.Activity;
import android.widget.EditText;

import com.valrera.android.TestSupport;
import com.valrera.android.sdk.R;
import com.valrera.android.stubs.GameServer;
import com.valrera.android.xsbusi.database.DataCenter;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RealNameDialogTest extends TestSupport {

    /**
     * Eighteen characters with the birth date 19900307 as the 7th to 14th, which is the value the
     * stored birthday reads back.
     */
    private static final String ADULT_ID = "110101199003071234";
    private Activity activity;

    @Before
    public void startActivity() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Opens a new dialog on each call, so a second submit in one test never reuses the first
     * dialog.
     */
    private RealNameDialog submit(String name, String id) {
        RealNameDialog dialog = new RealNameDialog(activity);
        dialog.show();
        ((EditText) dialog.findViewById(R.id.etRealName)).setText(name);
        ((EditText) dialog.findViewById(R.id.etRealId)).setText(id);
        dialog.findViewById(R.id.btSubmit).performClick();
        return dialog;
    }

    private static void awaitToast(String text) {
        // Waits on the latest toast because the server's answer arrives after the click returns.
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void validIdIsAcceptedStoredAndClosesTheDialog() {
        RealNameDialog dialog = submit("张三", ADULT_ID);
        await(() -> !dialog.isShowing());
        // The stored birthday is the ID's eight birth-date digits.
        assertEquals("19900307", DataCenter.getString(RealNameDialog.KEY_BDAY, null));
    }

    @Test
    public void malformedOrUnderTwelveIsRefusedWithoutAPost() {
        // An empty name is refused with the format toast even with a valid ID, and so are
        // seventeen digits.
        RealNameDialog dialog = submit("", ADULT_ID);
        assertEquals("请填写正确的姓名和身份证号", ShadowToast.getTextOfLatestToast());
        submit("张三", "11010119900307123");
        assertEquals("请填写正确的姓名和身份证号", ShadowToast.getTextOfLatestToast());
        // Eleven years old today.
        submit("张三", "110101" + LocalDate.now().minusYears(11).format(DateTimeFormatter.BASIC_ISO_DATE) + "1234");
        // A birth date exactly eleven years back makes the age 11 today, under the limit of 12.
        assertEquals("本产品限定满12岁及以上年龄适用", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // None of the three refusals stored a birthday.
        assertEquals(null, DataCenter.getString(RealNameDialog.KEY_BDAY, null));
    }

    @Test
    public void serverRefusalShowsTheServersMessage() {
        RealNameDialog first = submit("张三", ADULT_ID);
        await(() -> !first.isShowing());
        // A different identity on the same device, after a successful bind, is refused by the
        // server, and the dialog stays open.
        RealNameDialog second = submit("李四", "110101198512120017");
        awaitToast("该设备已绑定其他身份信息");
        assertTrue(second.isShowing());
    }

    @Test
    public void noAnswerShowsTheNetworkMessage() throws Exception {
        GameServer.stop();
        try {
            RealNameDialog dialog = submit("张三", ADULT_ID);
            awaitToast("实名信息提交失败，请检查您的网络环境。");
            assertTrue(dialog.isShowing());
        } finally {
            // Restarts in finally so later tests find the server on PORT.
            GameServer.start(PORT);
        }
    }
}
