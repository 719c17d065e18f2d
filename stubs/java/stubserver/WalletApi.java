/*
 * Stand-in backend: wallet, balance, pay password, coupons, team and service settings endpoints.
 */
package stubserver;

final class WalletApi {
    private WalletApi() {
    }

    static void register(ApiServer server) {
    }
}
