/*
 * Part of the stand-in for the app's servers (see WalletServer): the user's active sessions, one a
 * phone signed in (Users.Device: its User-Agent, Source header and address at the login), the one
 * calling marked current. Closing another ends it: its tokens are refused from then on.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.UMAI;
import static ru.solvanor.beeline_wallet.standin.WalletServer.fail;
import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

import java.util.ArrayList;
import java.util.List;

class Sessions {
    private final Users users;

    Sessions(Users users) { this.users = users; }

    void addRoutes(Loans.Routes routes) {
        routes.add(UMAI, "GET", "site-api/userdata/sessions", true, this::list);
        routes.add(UMAI, "DELETE", "site-api/userdata/sessions/{}", true, this::close);
    }

    private Users.Device current(WalletServer.Request r) {
        return users.byAccess(r.authorization.substring(7).trim()).device;
    }

    /** GET userdata/sessions: the user's signed-in devices. */
    private WalletServer.Answer list(WalletServer.Request r, Users.User u) {
        long current = current(r).id;
        List<Object> list = new ArrayList<>();
        for (Users.Device d : users.devices(u.number))
            list.add(obj("sessionId", d.id, "deviceName", d.name, "ip", d.ip, "source", d.source, "current", d.id == current));
        return ok(list);
    }

    /** DELETE userdata/sessions/{id}: ends another device's session of the user. */
    private WalletServer.Answer close(WalletServer.Request r, Users.User u) {
        long id;
        try {
            id = Long.parseLong(r.params.get(0));
        } catch (NumberFormatException e) {
            return fail(404, "No such session");
        }
        if (id == current(r).id) return fail(400, "The current session can't be closed here");
        if (users.devices(u.number).stream().noneMatch(d -> d.id == id)) return fail(404, "No such session");
        users.closeDevice(id);
        return ok("Session closed");
    }
}
