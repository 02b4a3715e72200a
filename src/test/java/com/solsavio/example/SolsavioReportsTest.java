/*
 * Checks what the shared server receives when the example reports role data and behaviour events.
 * The first test sends role data of types 1, 2, 4 and 5 directly plus one more through the
 * example's button. It expects five getUserInfo.php requests carrying the example role's fields,
 * then checks that the id kept under game_role_id is written once and not overwritten. The second
 * test clicks the exit button and reads the first event.php request.
 */
package com.solsavio.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.solsavio.game.sdk.GRUserExtraData;
import com.solsavio.game.sdk.connect.GrConnectSDK;
import com.solsavio.mobile.utils.ImageUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeSet;

import server.solsavio.SolsavioServer;

/** Jobs 3 and 4: role data and behaviour reports reach the stand-in. */
public class SolsavioReportsTest extends ExampleGameRun {

    @Test
    public void roleDataOfEachTypeReachesGetUserInfoAndANewRoleIsKeptOnce() throws Exception {
        ExampleActivity a = launch();
        // The button's report supplies type 3, which the loop leaves out, so five distinct types
        // arrive.
        click(a, "角色数据");
        for (int type : new int[]{1, 2, 4, 5}) {
            GrConnectSDK.getInstance().submitExtendData(a, ExampleActivity.roleData(type));
        }
        // waitFor does not fail on timeout; the set assertion below catches any missing type.
        waitFor(() -> server.requests("/getUserInfo.php", null).size() == 5);
        TreeSet<String> types = new TreeSet<>();
        for (SolsavioServer.Request r : server.requests("/getUserInfo.php", null)) {
            types.add(r.param("dataType"));
            assertEquals("1001", r.param("appid"));
            assertEquals("10001", r.param("roleID"));
            assertEquals("示例角色", r.param("roleName"));
            assertEquals("一区", r.param("serverName"));
            assertEquals("nologin", r.param("userid"));
            assertEquals("1", r.param("role_sex"));
        }
        assertEquals(new TreeSet<>(Arrays.asList("1", "2", "3", "4", "5")), types);

        GRUserExtraData role = ExampleActivity.roleData(3);
        // A fresh id from nanoTime keeps the stored value from matching anything left over from
        // before.
        role.setRoleID("r" + System.nanoTime());
        GrConnectSDK.getInstance().submitExtendData(a, role);
        assertEquals(role.getRoleID(), ImageUtils.getStringKeyForValue(a, "game_role_id"));
        // Overwriting the stored value and then resubmitting the same role shows that a second
        // submit does not write again.
        ImageUtils.setSharePreferences(a, "game_role_id", "kept");
        GrConnectSDK.getInstance().submitExtendData(a, role);
        assertEquals("kept", ImageUtils.getStringKeyForValue(a, "game_role_id"));
    }

    @Test
    public void behaviourReportCarriesDeviceAndLoginFields() throws Exception {
        ExampleActivity a = launch();
        // Cleared after launch so that the first event.php request seen comes from the exit click.
        server.clearRequests();
        click(a, "退出");
        waitFor(() -> !server.requests("/event.php", null).isEmpty());
        SolsavioServer.Request r = server.requests("/event.php", null).get(0);
        assertEquals("44", r.param("sdk_action_id"));
        assertEquals("GR", r.param("platform"));
        assertEquals("1001", r.param("game_id"));
        assertEquals("67", r.param("channel_id"));
        assertEquals("0", r.param("uid"));
        assertEquals("null", r.param("user_name"));
        assertEquals(android.os.Build.MODEL, r.param("device_model"));
        assertFalse(r.param("device_id").isEmpty());
        assertFalse(r.param("memory").isEmpty());
    }
}
