/*
 * Stand-in for the Tencent IM userSig service: the stand-in backend issues signatures here
 * (im/getUserSig.json) and the Tencent IM stand-in (com.tencent.imsdk.TIMManager.login) accepts
 * only a signature issued for that identifier.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class Signatures {
    private static final SecureRandom RANDOM = new SecureRandom();
    /** identifier -> every signature issued for it (all stay valid for the life of the process). */
    private static final Map<String, Set<String>> ISSUED = new ConcurrentHashMap<>();

    private Signatures() {
    }

    /** Makes a random signature for the identifier and remembers it. */
    public static String issue(String identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("identifier is null");
        }
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        StringBuilder sig = new StringBuilder("sig-");
        for (byte b : bytes) {
            sig.append(String.format("%02x", b & 0xff));
        }
        String s = sig.toString();
        ISSUED.computeIfAbsent(identifier, k -> ConcurrentHashMap.newKeySet()).add(s);
        return s;
    }

    /** True when sig was issued for identifier. */
    public static boolean isValid(String identifier, String sig) {
        if (identifier == null || sig == null) {
            return false;
        }
        Set<String> sigs = ISSUED.get(identifier);
        return sigs != null && sigs.contains(sig);
    }
}
