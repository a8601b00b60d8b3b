package com.daltatro.etnamobile.android.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.daltatro.etnamobile.android.StandInTest;
import com.daltatro.etnamobile.android.entities.enums.ResponseType;
import com.daltatro.etnamobile.android.entities.enums.TraderException;
import com.daltatro.etnamobile.android.entities.operations.LoginOperation;
import com.daltatro.etnamobile.android.entities.responses.Response;
import com.daltatro.etnamobile.android.messaging.messages.rest.LoginMessage;

import org.junit.Test;

import java.util.Arrays;

public class DataManagerTest extends StandInTest {

    @Test
    public void signInRunsInitSettingsLoginAndUserInfoThenOpensBothStreamers() throws Exception {
        signIn();
        assertEquals(Arrays.asList("GetServiceAddress", "GetApplicationSettings", "Login", "GetApplicationSettings", "GetUserInfo"),
                endpoints().subList(0, 5));
        assertEquals("Dana", AccountInfoStoreManager.getUserInfo().getFirstName());
    }

    @Test
    public void wrongPasswordReachesTheLoginListenerWithTheServersCode() {
        Recorder recorder = new Recorder(ResponseType.LOGIN);
        DataManager.getInstance().sendMessage(new LoginMessage(new LoginOperation(USER, "wrong")));
        waitFor("login reply", () -> recorder.first(ResponseType.LOGIN) != null);
        Response login = recorder.first(ResponseType.LOGIN);
        assertTrue(login.isExceptionThrown());
        assertEquals(TraderException.INVALID_CREDENTIALS, TraderException.getById(login.getExceptionCode()));
    }
}
