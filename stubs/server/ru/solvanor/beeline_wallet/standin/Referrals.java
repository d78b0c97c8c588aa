/*
 * Part of the stand-in for the app's servers (see WalletServer): how many people used the user's
 * referral code. A new number that asked for its SMS code with someone's code (WalletServer.sendCode)
 * counts for the code's owner; count_targeted_users are those of them who have since paid.
 */
package ru.solvanor.beeline_wallet.standin;

import static ru.solvanor.beeline_wallet.standin.WalletServer.UMAI;
import static ru.solvanor.beeline_wallet.standin.WalletServer.obj;
import static ru.solvanor.beeline_wallet.standin.WalletServer.ok;

class Referrals {
    private final Users users;

    Referrals(Users users) { this.users = users; }

    void addRoutes(Loans.Routes routes) {
        routes.add(UMAI, "GET", "site-api/referrals/count", true, this::count);
    }

    private WalletServer.Answer count(WalletServer.Request r, Users.User u) {
        int count = 0, paid = 0;
        for (Users.User other : users.all()) {
            if (!u.number.equals(other.referredBy)) continue;
            count++;
            if (!other.spent.isEmpty()) paid++;
        }
        return ok(obj("count", count, "count_targeted_users", paid));
    }
}
