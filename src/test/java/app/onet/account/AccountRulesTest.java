/*
 * Tests AccountManager and AccountUtil directly. It covers when the account version moves, the
 * layout of the account advert and its parsing, and how a peer's account is matched. The match
 * tests use AccountServiceStandIn as a content provider holding the current account. The rough
 * match compares an advert hash with the local hash, giving rank 2 for a full match, 1 for a
 * partial one and 0 for none. The exact match feeds negotiation messages to onMessage and records
 * the verdicts through a match callback.
 */
package app.onet.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.oplus.ndsf.service.AccountServiceStandIn;
import com.oplus.onet.account.AccountPayload;
import com.oplus.onet.datasync.DataSyncMessage;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.ability.AbilityQuerySetting;
import app.ability2.RusConstants;
import app.codec.HexUtils2;

/** The account version and advert rules, and the account match with a peer as the account service decides it. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {
    @Test
    public void versionChangesOnlyWithTheAccountHash() {
        AccountManager manager = new AccountManager();
        manager.accountVersion = 5;
        // Per the comment on the next line, this first read sets the hash without changing the
        // version from 5.
        manager.refreshAccountInfo(new byte[] {1, 2, 3}, 1L, 130, true);
        assertEquals(5, manager.accountVersion);   // the first read sets no new version
        assertTrue(manager.loggedIn);
        manager.refreshAccountInfo(new byte[] {1, 2, 3}, 1L, 130, false);
        assertEquals(5, manager.accountVersion);
        // The hash changes from {1,2,3} to null, so the version goes from 5 to 6 and loggedIn
        // becomes false. Repeating the same null hash leaves it at 6.
        manager.refreshAccountInfo(null, 0L, 128, false);
        assertEquals(6, manager.accountVersion);
        assertFalse(manager.loggedIn);
        manager.refreshAccountInfo(null, 0L, 128, false);
        assertEquals(6, manager.accountVersion);
        // As a byte, 254 is -2. A new hash adds one, giving -1, which equals (byte) 255.
        manager.accountVersion = (byte) 254;
        manager.refreshAccountInfo(new byte[] {4, 5, 6}, 2L, 130, false);
        assertEquals((byte) 255, manager.accountVersion);
    }

    @Test
    public void accountAdvertCarriesHashAndVersion() {
        // The singleton is used here because getAccountAdvData reads the hash and version from it.
        AccountManager manager = AccountManager.InstanceHolder.INSTANCE;
        manager.accountHash = new byte[] {7, 8, 9};
        manager.accountVersion = 4;
        byte[] advert = AccountUtil.getAccountAdvData();
        // The advert is tag 1, then length 4 (three hash bytes plus one version byte), then the
        // hash, then version 4.
        assertArrayEquals(new byte[] {1, 4, 7, 8, 9, 4}, advert);
        AbilityQuerySetting setting = new AbilityQuerySetting();
        AccountUtil.parseAccountAdv(setting, advert);
        assertArrayEquals(new byte[] {7, 8, 9}, setting.mAccountHash);
        assertEquals(4, (int) setting.mAccountVersion);
        try {
            // The same bytes with tag 2 are rejected with InvalidParameterException.
            AccountUtil.parseAccountAdv(setting, new byte[] {2, 4, 7, 8, 9, 4});
            throw new AssertionError("not an account TLV");
        } catch (InvalidParameterException expected) {
            // the tag must be 1
        }
        // There is no advert while TLV support is off, or while there is no hash. The flag is set
        // back to true before the null-hash case.
        RusConstants.supportAccountTlv = false;
        assertNull(AccountUtil.getAccountAdvData());
        RusConstants.supportAccountTlv = true;
        manager.accountHash = null;
        assertNull(AccountUtil.getAccountAdvData());
    }

    @Test
    public void peerMatchIsTheAccountServicesVerdict() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(AccountServiceStandIn.class, AccountServiceStandIn.AUTHORITY);
        AccountServiceStandIn.setAccount(app, "1001");
        AccountManager manager = new AccountManager();

        // the rough match of an advert's hash
        byte[] hash = AccountUtil.getAccountHash();
        assertEquals(3, hash.length);
        assertEquals(2, manager.getAccountMatchRank(hash));
        // Flipping only the first byte lowers the rank from 2 to 1. A null hash gives 0.
        assertEquals(1, manager.getAccountMatchRank(new byte[] {(byte) ~hash[0], hash[1], hash[2]}));
        assertEquals(0, manager.getAccountMatchRank(null));

        // the exact match: the peer's answer to a session this side opened
        List<String> verdicts = new ArrayList<>();
        manager.matchCallback = new AccountMatchCallback() {
            @Override public void onMatchFail(int type, String device) { verdicts.add("fail " + type + " " + device); }
            @Override public void onMatchSuccess(int type, String device) { verdicts.add("match " + type + " " + device); }
        };
        // Both negotiations are built while the account is "1001". The account changes to "2002"
        // before the second message is handled, so the first gives "match 2" and the second "fail
        // 1".
        byte[] sameAccount = AccountUtil.buildNegotiation("session-1");
        manager.onMessage("peer", matchMessage(sameAccount, "session-1"));
        byte[] otherAccount = AccountUtil.buildNegotiation("session-2");
        AccountServiceStandIn.setAccount(app, "2002");
        manager.onMessage("peer", matchMessage(otherAccount, "session-2"));
        assertEquals("[match 2 peer, fail 1 peer]", verdicts.toString());
    }

    /**
     * Wraps negotiation bytes as module 21's "account_match_msg_type" message. The payload is JSON
     * holding the bytes in hex and the session id.
     */
    private static DataSyncMessage matchMessage(byte[] data, String sessionId) {
        DataSyncMessage.Builder builder = new DataSyncMessage.Builder();
        builder.setModuleId(21);
        builder.setType("account_match_msg_type");
        builder.setPayload(new Gson().toJson(new AccountPayload(HexUtils2.bytesToHex(data), sessionId)));
        return builder.build();
    }
}
