/*
 * Calls the token and Umai clients from App directly, as the screens do, against a WalletServer
 * started per test, and blocks on each call's first emission. login sends the number and a code
 * with a Basic header built from Utils.getHash(). loggedIn first registers the number, so the
 * server records a code, and then logs in with that code. The tests check that SMS codes and
 * refresh tokens work only once, that two calls share one refresh of a spent access token, and
 * that accepted offers leave the unsigned list.
 */
package ru.solvanor.beeline_wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import retrofit2.Response;
import ru.solvanor.beeline_wallet.entities.AccessToken;
import ru.solvanor.beeline_wallet.entities.CacheHelper;
import ru.solvanor.beeline_wallet.entities.Offer;
import ru.solvanor.beeline_wallet.entities.ReferredCode;
import ru.solvanor.beeline_wallet.entities.ResponseModel;
import ru.solvanor.beeline_wallet.entities.ServerStatus;
import ru.solvanor.beeline_wallet.standin.WalletServer;

/** The server calls the jobs rest on, made through App's clients as the screens make them. */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {

    private static final String NUMBER = "996555123456";
    private WalletServer server;

    @Before
    public void setUp() {
        server = WalletServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Response<AccessToken> login(String code) {
        // blockingFirst waits for the Observable's first item; a Retrofit Response comes back even
        // for an error status, so callers test isSuccessful instead of catching an exception.
        return App.getTokenApi().getToken("Basic " + Utils.getHash(), NUMBER, code).blockingFirst();
    }

    private AccessToken loggedIn() {
        // Registration must succeed, or lastCode would have no code to log in with.
        assertEquals(ServerStatus.SUCCESS, App.getTokenApi().register(NUMBER, new ReferredCode("")).blockingFirst().getStatus());
        return login(server.lastCode(NUMBER)).body();
    }

    @Test
    public void onlyTheSentCodeGivesATokenAndOnlyOnce() {
        App.getTokenApi().register(NUMBER, new ReferredCode("")).blockingFirst();
        String code = server.lastCode(NUMBER);
        // The wrong code differs from the sent one in either case: "1111" if the code is "0000",
        // otherwise "0000".
        assertFalse(login(code.equals("0000") ? "1111" : "0000").isSuccessful());
        Response<AccessToken> ok = login(code);
        assertTrue(ok.isSuccessful());
        assertTrue(ok.body().hasAccessToken());
        // The same code is refused on its second use.
        assertFalse(login(code).isSuccessful());
    }

    @Test
    public void refreshGivesANewTokenAndRetiresTheOld() {
        AccessToken first = loggedIn();
        String basic = "Basic " + Utils.getHash();
        Response<AccessToken> refreshed = App.getTokenApi().refreshToken(basic, first.getRefreshToken()).blockingFirst();
        assertTrue(refreshed.isSuccessful());
        assertNotEquals(first.getAccessToken(), refreshed.body().getAccessToken());
        // The first refresh token is refused once it has been used.
        assertFalse(App.getTokenApi().refreshToken(basic, first.getRefreshToken()).blockingFirst().isSuccessful());
    }

    /** Two calls refused together for a spent access token both go through after one refresh. */
    @Test
    public void callsRefusedTogetherShareOneRefresh() throws Exception {
        AccessToken first = loggedIn();
        // The refresh returns a fresh pair; with the old access token put back, the cached token
        // holds an access token the server refuses next to a refresh token it accepts.
        AccessToken live = App.getTokenApi().refreshToken("Basic " + Utils.getHash(), first.getRefreshToken()).blockingFirst().body();
        live.setAccessToken(first.getAccessToken());  // spent by that refresh
        CacheHelper.saveToken(RuntimeEnvironment.getApplication(), live);
        ExecutorService phone = Executors.newFixedThreadPool(2);
        List<Future<Response<ResponseModel<List<Offer>>>>> calls = new ArrayList<>();
        // Both calls are submitted on two threads while this thread holds the server object's
        // monitor for 500 ms.
        synchronized (server) {  // both reach the server before it answers either
            for (int i = 0; i < 2; i++) calls.add(phone.submit(() -> App.getUmaiAPI().getNewOffers().blockingFirst()));
            Thread.sleep(500);
        }
        // Both must succeed; two separate refreshes could not, because the second would reuse a
        // refresh token that the previous test shows is refused once used.
        for (Future<Response<ResponseModel<List<Offer>>>> call : calls) assertTrue(call.get().isSuccessful());
    }

    @Test
    public void acceptedOffersAreNoLongerUnsigned() {
        // The saved token is what the Umai client authorizes its calls with.
        CacheHelper.saveToken(RuntimeEnvironment.getApplication(), loggedIn());
        List<Offer> unsigned = App.getUmaiAPI().getNewOffers().blockingFirst().body().getData();
        // A non-empty list first keeps the final empty check from passing trivially.
        assertFalse(unsigned.isEmpty());
        List<Integer> ids = new ArrayList<>();
        for (Offer o : unsigned) ids.add(o.getId());
        // All unsigned offer ids are accepted in one call.
        assertTrue(App.getUmaiAPI().acceptOffers(ids).blockingFirst().isSuccessful());
        assertTrue(App.getUmaiAPI().getNewOffers().blockingFirst().body().getData().isEmpty());
    }
}
