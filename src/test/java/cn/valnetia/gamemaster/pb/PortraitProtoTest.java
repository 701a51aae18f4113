package cn.valnetia.gamemaster.pb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The stored session and user info come back from their bytes as written (the login survives a
 * restart); a field never set reads back as absent.
 */
public class PortraitProtoTest {

    @Test
    public void sessionAndUserInfoSurviveTheirBytes() throws Exception {
        byte[] session = PortraitProto.SessionToken.newBuilder().setUserId("u1").setAccessToken("a")
                .setRefreshToken("r").setExpiresIn(7200).setSessionId("s").setUpdateTokenTimeMillis(1_700_000_000_000L)
                .build().toByteArray();
        PortraitProto.SessionToken read = PortraitProto.SessionToken.parseFrom(session);
        assertEquals("u1", read.getUserId());
        assertEquals("a", read.getAccessToken());
        assertEquals("r", read.getRefreshToken());
        assertEquals(7200, read.getExpiresIn());
        assertEquals("s", read.getSessionId());
        assertEquals(1_700_000_000_000L, read.getUpdateTokenTimeMillis());

        byte[] user = PortraitProto.UserInfo.newBuilder().setUserId("u1").setNickName("nick").setScore(30)
                .build().toByteArray();
        PortraitProto.UserInfo info = PortraitProto.UserInfo.parseFrom(user);
        assertTrue(info.hasNickName());
        assertEquals("nick", info.getNickName());
        assertEquals(30, info.getScore());
        assertFalse(info.hasPhoneNumber());
        assertFalse(info.hasAvatar());
    }
}
